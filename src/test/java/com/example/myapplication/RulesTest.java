/*
 * Pins down the lower-level behaviour that the jobs depend on: ACache values that persist across
 * instances, and FilePathUtils' folder layout, its choice between external and internal storage,
 * its parsing of names from URLs and its choice of system video folder.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.example.myapplication.file.FilePathUtils;
import com.example.myapplication.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The rules that the jobs rest on, by part: ACache, then FilePathUtils. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCacheKeepsAValueForANewInstanceAndNullForAKeyNeverPut() {
        ACache.get(app).put("weburl", "file:///a/index.html");
        assertEquals("file:///a/index.html", ACache.get(app).getAsString("weburl"));
        // A key that was never put has no file, so the result is null rather than an empty string.
        assertNull(ACache.get(app).getAsString("never put"));
    }

    @Test
    public void filePathsArePerTypeFoldersUnderTheMarkedRoot() {
        // Every expected path ends with a slash, and each is built on this root.
        String root = app.getFilesDir() + "/com.live.sfdsfsa.ad/";
        assertEquals(root, FilePathUtils.getDefaultFilePath());
        // Asking for the default path also creates the .nomedia marker file in the root.
        assertTrue(new File(root, ".nomedia").exists());
        assertEquals(root + "photo/", FilePathUtils.getPhotoDir(app));
        assertTrue(new File(root, "photo").isDirectory());
        assertEquals(root + "gift/", FilePathUtils.getAudioDir(app));
        // An unrecognised type, 99 here, falls back to the file/ folder.
        assertEquals(root + "file/", FilePathUtils.getDefaultFilePathByType(app, 99));
    }

    @Test
    public void filePathsAreExternalWhenAskedAndMountedElseInternal() {
        // External storage is used only when true is passed and the state is mounted; when
        // unmounted, the path falls back to the internal files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(app.getExternalFilesDir(null) + "/com.live.sfdsfsa.ad/", FilePathUtils.getDefaultFilePath(app, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(app.getFilesDir() + "/com.live.sfdsfsa.ad/", FilePathUtils.getDefaultFilePath(app, true));
    }

    @Test
    public void nameAndTypeFromAUrl() {
        // The name is the text after the last slash, or the whole string when there is no slash.
        assertEquals("c.mp4", FilePathUtils.getFileNameFromUrl("http://host/a/c.mp4"));
        assertEquals("c.mp4", FilePathUtils.getFileNameFromUrl("c.mp4"));
        // The type is the text after the last dot, so x.tar.gz gives gz; a name with no dot comes
        // back whole.
        assertEquals("gz", FilePathUtils.getFileTypeFromUrl("x.tar.gz"));
        assertEquals("readme", FilePathUtils.getFileTypeFromUrl("readme"));
    }

    @Test
    public void systemVideoDirPrefersVideoElseCamera() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // With no video folder under DCIM, the Camera folder is returned and created.
        assertEquals(new File(dcim, "Camera").getAbsolutePath(), FilePathUtils.getSystemVideoDir());
        assertTrue(new File(dcim, "Camera").isDirectory());
        File video = new File(dcim, "video");
        video.mkdirs();
        // Once DCIM/video exists, it is chosen over Camera.
        assertEquals(video.getAbsolutePath(), FilePathUtils.getSystemVideoDir());
    }
}
