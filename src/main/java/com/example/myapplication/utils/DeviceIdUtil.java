/*
 * Derives a device id by putting ANDROID_ID and the Build hardware fields through SHA-1 and
 * hex-encoding the digest.
 */
package com.example.myapplication.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdUtil {

    /**
     * The SHA-1, in lowercase hex, of ANDROID_ID and the device's hardware fields: never empty,
     * the same on every call.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fields are joined with no separators. A null ANDROID_ID becomes the text "null"
        // through string concatenation.
        String device = androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(device.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each of the 20 digest bytes gives two hex digits, so the result is 40 characters
                // long; a negative byte such as -1 prints as ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
