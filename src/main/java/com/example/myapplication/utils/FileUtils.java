package com.example.myapplication.utils;

import java.io.File;

public class FileUtils {

    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the folder with all that is in it. Returns true when it is gone.
     */
    public boolean deleteDirectory(String path) {
        File dir = new File(path);
        delete(dir);
        return !dir.exists();
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
