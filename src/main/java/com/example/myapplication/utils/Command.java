package com.example.myapplication.utils;

public class Command {

    /**
     * -aoa overwrites existing files without prompting. Paths are single-quoted for the shell, with
     * each quote in them written as '\''.
     */
    public static String getExtractCmd(String archive, String outDir) {
        return String.format("7z x '%s' '-o%s' -aoa", escapeQuotes(archive), escapeQuotes(outDir));
    }

    public static String getCompressCmd(String sourceDir, String archive, String archiveFormat) {

        return String.format("7z a -t%s '%s' '%s'", archiveFormat, escapeQuotes(archive), escapeQuotes(sourceDir));
    }

    private static String escapeQuotes(String path) {
        return path.replace("'", "'\\''");
    }

}
