/*
 * Copies and deletes directory trees by recursion. copyDir creates the target, then walks the
 * source's entries, recursing into folders and streaming each file through an 8 KB buffer.
 * deleteDir empties each folder before removing it.
 */
package com.lanlafen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Recursive directory copy and delete.
 */
public class FileUtils {

    /** Copies the tree at from into to, creating to. */
    public static void copyDir(String from, String to) throws IOException {
        File source = new File(from);
        File target = new File(to);
        target.mkdirs();
        File[] children = source.listFiles();
        // listFiles gives null when from is not a readable directory, so a missing source still
        // leaves an empty target folder.
        if (children == null)
            return;
        for (File child : children) {
            File dest = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDir(child.getAbsolutePath(), dest.getAbsolutePath());
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                }
            }
        }
    }

    /** Deletes the file or tree at path. */
    public static void deleteDir(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteDir(child.getAbsolutePath());
        // Children go first because File.delete removes only empty folders; for a plain file
        // listFiles is null and only this line runs.
        file.delete();
    }
}
