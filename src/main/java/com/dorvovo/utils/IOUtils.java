/*
 * Reads a whole input stream as UTF-8 text and returns it as a string.
 */
package com.dorvovo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class IOUtils {
	public static String InputStream2String(InputStream inputStream) throws IOException {
		StringBuilder textBuilder = new StringBuilder();
		// The try-with-resources closes the reader, and with it the given stream, even when
		// reading fails.
		try (Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			int c = 0;
			while ((c = reader.read()) != -1) {
				textBuilder.append((char) c);
			}
		}
		return textBuilder.toString();
	}
}
