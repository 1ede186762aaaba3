/*
 * Builds and creates the app's storage directories: a root folder, named by a configurable
 * segment, sits under the internal files dir, or under the external app files dir when external
 * mode is on and storage is mounted, with typed subfolders beneath it. init sets the static root
 * segment and external flag that every getter without explicit arguments reads, so it should run
 * before those getters for its values to apply. Each getter creates missing directories as a side
 * effect and returns the path string, and typed paths end with a separator. It also resolves
 * public DCIM folders and pulls names and extensions out of URLs.
 */
package com.example.myapplication.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.example.myapplication.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Description:文件路径
 */
public class FilePathUtils {

    public static final int TYPE_FILE = 0;//存储于mContext.getFilesDir()的file目录
    public static final int TYPE_PHOTO = 1;//存储于mContext.getFilesDir()的photo目录
    public static final int TYPE_VIDEO = 2;//存储于mContext.getFilesDir()的video目录
    public static final int TYPE_AUDIO = 3;//存储于mContext.getFilesDir()的gift目录
    public static final int TYPE_APK = 4;//存储于mContext.getFilesDir()的apk目录
    public static final int TYPE_MUSIC = 5;//存储于mContext.getFilesDir()的music目录
    public static final String DEFAULT_FILE_DIR_NAME = "file";
    public static final String DEFAULT_PHOTO_DIR_NAME = "photo";
    public static final String DEFAULT_VIDEO_DIR_NAME = "video";
    public static final String DEFAULT_GIFT_DIR_NAME = "gift";
    public static final String DEFAULT_MUSIC_DIR_NAME = "music";
    public static final String DEFAULT_APK_DIR_NAME = "apk";
    /**
     * Root folder segment placed under the base dir; init replaces it only with a non-empty value,
     * so init(null) keeps the current one.
     */
    private static String rootSDCardFilePath = "com.live.sfdsfsa.ad";
    /**
     * Storage choice used by overloads without an explicit flag; false until init sets it.
     */
    private static boolean sIsExternal;

    public static void init(String sdCardRootPath) {
        init(sdCardRootPath, false);
    }

    public static void init(String sdCardRootPath, boolean isExternal) {
        // A null or empty path leaves the root untouched, while the external flag below is
        // assigned either way.
        if (!TextUtils.isEmpty(sdCardRootPath)) {
            rootSDCardFilePath = sdCardRootPath;
        }
        sIsExternal = isExternal;
    }

    public static String getDefaultFilePath() {
        return getDefaultFilePath(BaseApplication.getContext());
    }

    public static String getDefaultFilePath(Context pContext) {
        return getDefaultFilePath(pContext, sIsExternal);
    }

    public static String getDefaultFilePath(Context pContext, boolean pSDCard) {
        // The internal path is the fallback; it is swapped only when external is requested,
        // storage reports mounted and getExternalFilesDir returns non-null, e.g.
        // <filesDir>/<root>/.
        String filePath = pContext.getFilesDir() + File.separator + rootSDCardFilePath + File.separator;
        try {
            if (pSDCard && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (pContext.getExternalFilesDir(null) != null) {
                    filePath = pContext.getExternalFilesDir(null) + File.separator + rootSDCardFilePath + File.separator;
                }
            }
            // The mkdirs result is not checked; the .nomedia marker keeps media scanners out of
            // this tree. createNewFile returns false if the marker already exists, and an
            // IOException is only printed, so the path is returned regardless.
            new File(filePath).mkdirs();
            new File(filePath, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public static String getVideoDir(Context context) {
        return getDefaultFilePathByType(context, TYPE_VIDEO);
    }

    public static String getPhotoDir(Context context) {
        return getDefaultFilePathByType(context, TYPE_PHOTO);
    }

    public static String getAudioDir(Context context) {
        return getDefaultFilePathByType(context, TYPE_AUDIO);
    }

    public static String getMusicDir(Context context) {
        return getDefaultFilePathByType(context, TYPE_MUSIC);
    }

    public static String getApkDir(Context context) {
        return getDefaultFilePathByType(context, TYPE_APK);
    }

    public static String getFileDir(Context context) {

        return getDefaultFilePathByType(context, TYPE_FILE);
    }

    /**
     * Gives DCIM/hello on shared storage, creating it when absent.
     */
    public static String getHelloAlbumDir() {
        String absolutePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "hello";
        File file = new File(absolutePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return absolutePath;
    }

    public static String getSystemVideoDir() {
        File dcimRoot = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // listFiles returns null when DCIM is missing or unreadable; the loop is then skipped and
        // the Camera fallback applies.
        File[] files = dcimRoot.listFiles();
        File videoDir = null;
        File cameraDir = null;
        if (files != null && files.length > 0) {
            // Names match case-insensitively; if several entries match, the last one listed wins.
            for (File file : files) {
                if (file.isDirectory()) {
                    String dirName = file.getName();
                    if ("Video".equalsIgnoreCase(dirName)) {
                        videoDir = file;
                    }
                    if ("Camera".equalsIgnoreCase(dirName)) {
                        cameraDir = file;
                    }
                }
            }
        }
        // A Video folder takes priority over Camera; with neither present, DCIM/Camera is created.
        if (videoDir != null) {
            return videoDir.getAbsolutePath();
        } else {
            if (cameraDir == null) {
                cameraDir = new File(dcimRoot, "Camera");
                if (!cameraDir.exists()) {
                    cameraDir.mkdirs();
                }
            }
        }
        return cameraDir.getAbsolutePath();
    }

    public static String getDefaultFilePathByType(Context context, @FileType int pType) {
        return getDefaultFilePathByType(context, pType, sIsExternal);
    }

    public static String getDefaultFilePathByType(Context context, @FileType int pType, boolean isExternal) {
        // This call also creates the root folder and its .nomedia file before the subfolder is
        // built.
        String defaultFilePath = getDefaultFilePath(context, isExternal);
        String filePath;
        switch (pType) {
            case TYPE_PHOTO:
                filePath = defaultFilePath + DEFAULT_PHOTO_DIR_NAME;
                break;
            case TYPE_VIDEO:
                filePath = defaultFilePath + DEFAULT_VIDEO_DIR_NAME;
                break;
            case TYPE_AUDIO:
                // Audio files go to the folder named gift.
                filePath = defaultFilePath + DEFAULT_GIFT_DIR_NAME;
                break;
            case TYPE_APK:
                filePath = defaultFilePath + DEFAULT_APK_DIR_NAME;
                break;
            case TYPE_MUSIC:
                filePath = defaultFilePath + DEFAULT_MUSIC_DIR_NAME;
                break;
            case TYPE_FILE:
            // Unknown type values land here, e.g. type 9 yields <root>/file/.
            default:
                filePath = defaultFilePath + DEFAULT_FILE_DIR_NAME;
                break;

        }
        // Typed paths always end with a separator, e.g. TYPE_PHOTO gives <root>/photo/.
        filePath = filePath + File.separator;
        if (!new File(filePath).exists()) {
            new File(filePath).mkdirs();
        }
        return filePath;
    }

    /**
     * Returns the text after the last slash; null or empty input comes back as is. split drops
     * trailing empty strings, so "a/b/" gives "b", and a query stays attached: "x/y.png?v=1" gives
     * "y.png?v=1".
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        String[] path = url.split("/");
        if (path.length > 1) {
            url = path[path.length - 1];
        }

        return url;
    }

    /**
     * Returns the text after the last dot, e.g. "b.tar.gz" gives "gz"; input with no dot is
     * returned unchanged.
     */
    public static String getFileTypeFromUrl(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        String[] path = url.split("\\.");
        if (path.length > 1) {
            url = path[path.length - 1];
        }
        return url;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileType {

    }
}
