package com.example.myapplication.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class ApplicationDetailsSetting {

    /**
     * Opens this app's page in the system settings, where the user can grant what was refused.
     */
    public static void goSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
