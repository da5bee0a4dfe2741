/*
 * Counts package and import declarations across Java sources. scanProject walks a directory tree,
 * reads each matching file as UTF-8 and passes its text to document. document tallies the file's
 * package line into one map and each import into either the plain-import map or the star-import
 * map, keyed by the name with trailing semicolons removed. The three static maps are never
 * cleared, so counts build up across every scan in the same process, and main runs one scan and
 * prints each map.
 */
package com.dorvovo.quote;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class Quote {

    /**
     * Maps each declared package name to the number of scanned files declaring it, so two files
     * both in com.a give com.a -> 2.
     */
    static volatile Map<String, Integer> documentUserPackagesMap = new HashMap<String, Integer>();  //document package all results
    static volatile Map<String, Integer> documentImportsMap = new HashMap<String, Integer>();  //document import without star all results
    /**
     * Keys here drop the trailing '.*', so 'import java.util.*;' is counted under java.util.
     */
    static volatile Map<String, Integer> documentStarImportsMap = new HashMap<String, Integer>(); //document import star all results (result processing star package string)

    /**
     * HashMap iteration order is unspecified, so the printed order of k/v lines can differ between
     * runs.
     */
    public static void main(String[] args) throws IOException {
        scanProject("/Users/sampleuser/Desktop/git-work/intellij-plugin");
        System.out.println("documentUserPackagesMap");
        Iterator<Map.Entry<String, Integer>> iterator= documentUserPackagesMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, Integer> entry = iterator.next();
            String k = entry.getKey();
            Integer v = entry.getValue();
            System.out.println("k:"+k+" v:"+v);
        }

        System.out.println("documentImportsMap");
        Iterator<Map.Entry<String, Integer>>  iterator1= documentImportsMap.entrySet().iterator();
        while (iterator1.hasNext()){
            Map.Entry<String, Integer> entry = iterator1.next();
            String k = entry.getKey();
            Integer v = entry.getValue();
            System.out.println("k:"+k+" v:"+v);
        }

        System.out.println("documentStarImportsMap");
        Iterator<Map.Entry<String, Integer>>  iterator2= documentStarImportsMap.entrySet().iterator();
        while (iterator2.hasNext()){
            Map.Entry<String, Integer> entry = iterator2.next();
            String k = entry.getKey();
            Integer v = entry.getValue();
            System.out.println("k:"+k+" v:"+v);
        }

    }


    /**
     * Returns the live shared map, not a copy, so a caller's changes are seen by later scans.
     */
    public static Map<String, Integer> getDocumentUserPackagesMap() {
        return documentUserPackagesMap;
    }

    public static Map<String, Integer> getDocumentImportsMap() {
        return documentImportsMap;
    }

    public static Map<String, Integer> getDocumentStarImportsMap() {
        return documentStarImportsMap;
    }

    public static  void scanProject(String projectPath){
        // Commons IO iterateFiles takes a file filter and then a directory filter, and the second
        // one decides which subdirectories are descended into.
        Iterator<File> files = FileUtils.iterateFiles(new File(projectPath), new IOFileFilter() {
            @Override
            public boolean accept(File file) {
                if(file.isDirectory()){
                    return  false;
                }else{
                    String fileName=file.getName();
                    // Matches any name containing '.java' anywhere, not only at the end, so
                    // Foo.java.orig would also be read.
                    if(fileName.lastIndexOf(".java")!=-1){
                        return  true;
                    }else{
                        return false;
                    }
                }
            }

            @Override
            public boolean accept(File dir, String name) {
                return false;
            }
        }, new IOFileFilter() {
            @Override
            public boolean accept(File file) {
                // Skips directories named exactly node_modules and searches every other
                // subdirectory.
                if(file.getName().equals("node_modules")){
                    return  false;
                }else{
                    return  true;
                }
            }

            @Override
            public boolean accept(File dir, String name) {
                return false;
            }
        });

        while (files.hasNext()){
            File file =files.next();
            // A file that fails to read is reported and skipped, and the scan goes on with the
            // next file.
            try {
                String filestr=FileUtils.readFileToString(file,"utf-8");
                document(filestr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Prints the number of distinct package names collected so far, including any from earlier
        // scans.
        System.out.println("\u93c2\u56e6\u6b22\u5bee\u66e0\u6564:"+documentUserPackagesMap.size());
    }



    /**
     * Walks the text one line at a time by index instead of splitting it, with prevPos holding the
     * position of the last newline consumed. Lines are trimmed so indented declarations still
     * match.
     */
    public static void document(final String text) {
        // Starting at -1 makes the first substring begin at index 0.
        int prevPos = -1;

        String packageName = null;

        do {
            int newLineChar = text.indexOf('\n', prevPos + 1);
            if (newLineChar == -1) newLineChar = text.length(); //可能最后一行没有换行符,没有的话将length设定为换行符好算一点
            String untrimmed = text.substring(prevPos + 1, newLineChar);
            final String trimmed = untrimmed.trim();
            prevPos = newLineChar;

            // Only the first package line per call is counted, because packageName is non-null
            // afterwards.
            if (packageName == null && trimmed.startsWith("package ")) {
                packageName = processingPackageName(trimmed.substring("package ".length()));
                // Puts 1 on first sight and increments after that, so com.a seen in three files
                // ends at 3.
                if (!documentUserPackagesMap.containsKey(packageName)) {
                    documentUserPackagesMap.put(packageName, 1);
                } else {
                    documentUserPackagesMap.put(packageName, documentUserPackagesMap.get(packageName) + 1);
                }
            } else if (trimmed.startsWith("import ")) {

                packageName = processingPackageName(trimmed.substring("import ".length()));
                // 'java.io.*' loses its last two characters and becomes java.io.
                if (packageName.endsWith(".*")) {
                    String removeStarPackage = packageName.substring(0, packageName.length() - 2);
                    packageName = removeStarPackage;
                    if (!documentStarImportsMap.containsKey(removeStarPackage)) {
                        documentStarImportsMap.put(removeStarPackage, 1);
                    } else {
                        documentStarImportsMap.put(removeStarPackage, documentStarImportsMap.get(removeStarPackage) + 1);
                    }
                } else {
                    if (!documentImportsMap.containsKey(packageName)) {
                        documentImportsMap.put(packageName, 1);
                    } else {
                        documentImportsMap.put(packageName, documentImportsMap.get(packageName) + 1);
                    }
                }
            }


        } while (prevPos != text.length());
    }

    //package processing
    private static String processingPackageName(String packageName) {
        // Removes every trailing semicolon, so 'a.b;;' becomes a.b; only semicolons at the very
        // end are removed.
        while (packageName.endsWith(";")) {
            packageName = packageName.substring(0, packageName.length() - 1); //evict ';'
        }
        return packageName;
    }
}
