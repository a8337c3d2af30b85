/*
 * Two file helpers: one gives the path of MainActivity's external cache folder, and the other
 * deletes a folder tree depth first.
 */
package com.pellalix.nativeaccess;

import com.pellalix.MainActivity;

import java.io.File;

public class FileUtil {

    /**
     * MainActivity's external cache folder, ending in "/".
     */
    public static String externalCacheDir() {
        // Requires MainActivity.Get() to be non-null and an external cache folder to exist.
        return MainActivity.Get().getExternalCacheDir().getAbsolutePath() + "/";
    }

    /**
     * Deletes the folder with all it holds.
     */
    public static void delDirectory(String path) {
        File dir = new File(path);
        // listFiles gives null when the path is missing or is a plain file, and then only
        // dir.delete runs.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // Runs after the children are gone, because a folder must be empty to be deleted.
        dir.delete();
    }
}
