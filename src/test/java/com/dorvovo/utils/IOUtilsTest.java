/*
 * Checks that InputStream2String turns multi-byte UTF-8 text, newline included, back into the same
 * string.
 */
package com.dorvovo.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IOUtilsTest {
	@Test
	public void readsUtf8TextWhole() throws Exception {
		String text = "文件 größe ✓\nline two";
		assertEquals(text, IOUtils.InputStream2String(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
	}
}
