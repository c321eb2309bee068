/*
 * Walks folders with java.io to count files and subfolders and to add up file sizes, recursing
 * through listFiles. checkFolder asks FileHelper whether new files can go into a folder, first
 * through java.io and then through the granted document tree, without creating anything.
 */
package com.fennolor.gallery.fileops;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * Counts and sizes of files and folders, and whether a folder can take new files.
 */
public class FileStats {

    /**
     * Returns {files, folders} under path, path itself included: a file gives {1, 0}, an empty
     * folder {0, 1}, and a missing path {0, 0}.
     */
    public int[] countFilesAndFolders(String path) {
        // counts[0] holds files and counts[1] folders, and count fills the array in place during
        // the recursion. For example, a folder holding a.jpg and a subfolder with b.jpg gives {2,
        // 2}.
        int[] counts = new int[2];
        count(new File(path), counts);
        return counts;
    }

    private void count(File file, int[] counts) {
        if (file.isFile()) {
            counts[0]++;
        } else if (file.isDirectory()) {
            counts[1]++;
            // listFiles returns null for an unreadable folder; that folder still counts itself but
            // adds nothing from below.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count(child, counts);
                }
            }
        }
    }

    /**
     * 1 when path is a folder that can take new files, directly or through the granted document
     * tree; 0 when it is not an existing folder; 2 when it exists but cannot be written.
     */
    public int checkFolder(String path, Context context) {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            return 0;
        }
        if (FileHelper.isWritable(folder)) {
            return 1;
        }
        // create is false, so the check never makes folders in the tree.
        DocumentFile document = FileHelper.getDocumentFile(folder, true, false, context);
        return document != null && document.canWrite() ? 1 : 2;
    }

    /**
     * Total bytes of the files inside folder and its subfolders.
     */
    public static long getFolderSize(File folder) {
        long size = 0L;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // A missing or unreadable folder gives 0, since its listFiles returns null.
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }
}
