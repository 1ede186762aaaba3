/*
 * Stand-in for com.hzy:libp7zip, which no registry here serves and whose native 7-Zip can't load
 * here: runs the same command line through /bin/sh with Debian's 7z (package p7zip-full).
 */
package com.hzy.libp7zip;

import java.io.IOException;

public class P7ZipApi {

    /**
     * Returns 7z's exit code, 0 on success, or -1 when it could not be run.
     */
    public static int executeCommand(String command) {
        try {
            return new ProcessBuilder("/bin/sh", "-c", command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start()
                    .waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
