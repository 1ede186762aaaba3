package com.example.myapplication.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.example.myapplication.file.FilePathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageSaveUtil {

    /**
     * Writes the bitmap to a new file in the album folder and tells the media scanner of it.
     * Returns the file's Uri, or null when it could not be written.
     */
    public static Uri saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean compressed = bitmap.compress(format, quality, bytes);
        if (recycle) {
            bitmap.recycle();
        }
        if (!compressed) {
            return null;
        }
        File file = new File(FilePathUtils.getHelloAlbumDir(),
                System.currentTimeMillis() + "." + format.name().toLowerCase(Locale.ROOT));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return Uri.fromFile(file);
    }
}
