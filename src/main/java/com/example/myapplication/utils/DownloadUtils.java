/*
 * Starts file downloads through OkHttpUtils, passing the result to a caller-supplied FileCallBack.
 */
package com.example.myapplication.utils;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

public class DownloadUtils {

    private final static String TAG = "DownloadUtils";


    private boolean DelectWeb(Context context) {
        boolean res = false;
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir != null) {
            String webPath = filesDir.getAbsolutePath() + "/web";
            res = FileUtils.getInstance().deleteDirectory(webPath);
        }
        return res;
    }


    /**
     * Sends a plain GET with no headers or params; the FileCallBack decides where the file is
     * saved and receives the outcome.
     */
    public static void doGetFile(String url, FileCallBack callback) {

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(callback);

    }

}
