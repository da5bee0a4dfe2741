/*
 * Builds a small project tree in a temporary folder and checks the counts that Quote.scanProject
 * gathers for package declarations and for plain, static and star imports.
 */
package com.dorvovo.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuoteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    @Test
    public void scanProjectCountsPackagesAndImports() throws Exception {
        write("src/A.java", "package qt.pkg;\nimport qt.dep.One;\nimport qt.star.*;\nimport static qt.dep.Two.max;\nclass A {}\n");
        // This file has no .java ending, CRLF line ends and a doubled semicolon, yet it is
        // expected to count, giving qt.pkg and qt.dep.One a count of 2.
        write("src/B.java.bak", "package qt.pkg;\r\nimport qt.dep.One;;\r\n");
        // Anything under node_modules is expected to be skipped, so neither its package nor its
        // import shows up.
        write("node_modules/lib/C.java", "package qt.skipped;\nimport qt.dep.Skipped;\n");

        Quote.scanProject(folder.getRoot().getPath());

        assertEquals(Integer.valueOf(2), Quote.getDocumentUserPackagesMap().get("qt.pkg"));
        assertFalse(Quote.getDocumentUserPackagesMap().containsKey("qt.skipped"));
        assertEquals(Integer.valueOf(2), Quote.getDocumentImportsMap().get("qt.dep.One"));
        // Static imports are keyed with the word static in front, star imports by the package
        // without the .*.
        assertEquals(Integer.valueOf(1), Quote.getDocumentImportsMap().get("static qt.dep.Two.max"));
        assertFalse(Quote.getDocumentImportsMap().containsKey("qt.dep.Skipped"));
        assertEquals(Integer.valueOf(1), Quote.getDocumentStarImportsMap().get("qt.star"));
    }
}
