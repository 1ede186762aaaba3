package com.example.myapplication.utils;

public class Command {

    /**
     * -aoa overwrites existing files without prompting. Paths are single-quoted for the shell.
     */
    public static String getExtractCmd(String archive, String outDir) {
        return String.format("7z x '%s' '-o%s' -aoa", archive, outDir);
    }

    public static String getCompressCmd(String sourceDir, String archive, String archiveFormat) {

        return String.format("7z a -t%s '%s' '%s'", archiveFormat, archive, sourceDir);
    }

}
