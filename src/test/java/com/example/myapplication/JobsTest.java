/*
 * Checks each job of MainActivity end to end under Robolectric, using AppStart's static helpers to
 * start the activity, fetch the bridge and call its methods by reflection. Network jobs fetch from
 * a local HttpServer made by serveZip and wait for a toast or a callback while pumping the main
 * looper. Tests that expect the app to exit install AppStart's SecurityManager, and untrapExit
 * removes it after every test.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.example.myapplication.file.FilePathUtils;
import com.example.myapplication.utils.ACache;
import com.example.myapplication.utils.DeviceIdUtil;
import com.example.myapplication.utils.DownloadUtils;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;

/** One test a job of the app, through MainActivity and its bridge as AppStart runs them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The Robolectric application of this test, used for its files, assets, cache and queue of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void untrapExit() {
        // Runs even when a test fails, so a trap installed by one test never outlives it.
        System.setSecurityManager(null);
    }

    @Test
    public void startShowsTheBundledPageWithTheBridges() throws IOException {
        // The default agent carries the wv token, so the assertion below shows that the activity
        // strips "; wv" from it.
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15; wv) Chrome/1");
        long started = SystemClock.uptimeMillis();
        MainActivity activity = AppStart.start();
        WebView webView = AppStart.webView(activity);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        // Throws when the assets hold no index.html, so the loaded URL must point at a real
        // bundled file.
        app.getAssets().open("index.html").close();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Mozilla/5.0 (Linux; Android 15) Chrome/1", webView.getSettings().getUserAgentString());
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("AdjustBridge"));
        // Robolectric's frames run the splash's fade out while the activity starts.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_image).getVisibility());
        long fade = SystemClock.uptimeMillis() - started;
        // Starting the activity includes the fade, so the uptime clock must move at least 3000 ms
        // and less than 3100 ms.
        assertTrue("faded out in " + fade + " ms", fade >= 3000 && fade < 3100);
    }

    @Test
    public void startLoadsTheUpdatedPage() {
        // A stored weburl replaces the bundled page at the next start.
        ACache.get(app).put("weburl", "file:///data/web/index.html");
        assertEquals("file:///data/web/index.html", shadowOf(AppStart.webView(AppStart.start())).getLastLoadedUrl());
    }

    @Test
    public void openUrlStartsAViewerElseToasts() throws Exception {
        Object bridge = AppStart.bridge(AppStart.start());
        AppStart.invoke(bridge, "openUrl", "https://example.org");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org", intent.getDataString());
        // An empty URL starts nothing and shows the toast for an empty argument.
        AppStart.invoke(bridge, "openUrl", "");
        assertEquals("url不能为空", ShadowToast.getTextOfLatestToast());
        // From here on, an intent that nothing resolves makes startActivity throw, and the bridge
        // answers with its generic error toast.
        shadowOf(app).checkActivities(true);
        AppStart.invoke(bridge, "openUrl", "foo://bar");
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionUpdateUnpacksTheWebCodeAndRestarts() throws Exception {
        // The server starts first, so its port is known when the URL is built.
        HttpServer server = serveZip();
        MainActivity activity = AppStart.start();
        Object bridge = AppStart.bridge(activity);
        AppStart.invoke(bridge, "versionUpdate", "");
        assertEquals("url不能为空", ShadowToast.getTextOfLatestToast());
        // The trap is set just before the call whose update ends in System.exit(0).
        AppStart.trapExit();
        AppStart.invoke(bridge, "versionUpdate", url(server, "/web.zip"));
        // The download runs in the background; the Exit of the restart comes out of awaitToast,
        // which runs the posted callbacks on this thread.
        AppStart.Exit exit = assertThrows(AppStart.Exit.class, () -> AppStart.awaitToast(20));
        server.stop(0);
        assertEquals(0, exit.status);
        assertEquals("更新完成，重新启动app", ShadowToast.getTextOfLatestToast());
        // The zip is saved under files/<package>/web and unpacked beside it into a folder named
        // after the zip with -ext added.
        File web = new File(activity.getFilesDir(), activity.getPackageName() + "/web");
        assertTrue(new File(web, "webcode.zip-ext/index.html").exists());
        // The stored URL has a double slash before web, and the test requires that exact string.
        String page = "file://" + activity.getFilesDir() + "/" + activity.getPackageName() + "//web/webcode.zip-ext/index.html";
        assertEquals(page, ACache.get(app).getAsString("weburl"));
        // The restart launches MainActivity itself again.
        assertEquals(activity.getComponentName(), shadowOf(app).getNextStartedActivity().getComponent());
        // A folder whose name has a quote in it.
        File quoted = new File(web, "it's");
        quoted.mkdirs();
        // Copies the downloaded zip into the quoted folder, so unZip gets a path that contains a
        // single quote.
        File zip = Files.copy(new File(web, "webcode.zip").toPath(), new File(quoted, "webcode.zip").toPath()).toFile();
        // unZip is called directly through AppStart.invoke; it ends in an exit, and the assertion
        // after it checks that it still unpacked the zip.
        assertThrows(AppStart.Exit.class, () -> AppStart.invoke(activity, "unZip", zip.getPath()));
        assertTrue(new File(quoted, "webcode.zip-ext/index.html").exists());
    }

    @Test
    public void aFailedDownloadReachesOnErrorAndSavesNothing() throws Exception {
        HttpServer server = serveZip();
        File dir = new File(app.getFilesDir(), "web");
        Exception[] error = new Exception[1];
        // The server has no context for /missing.zip, so it answers 404.
        DownloadUtils.doGetFile(url(server, "/missing.zip"), new FileCallBack(dir.getPath(), "webcode.zip") {
            @Override
            public void onError(Call call, Exception e, int id) {
                error[0] = e;
            }

            @Override
            public void onResponse(File response, int id) {
                fail("a 404 was saved");
            }
        });
        // Waits up to 20 s for onError, pumping the main looper on which the callback is posted.
        assertTrue(AppStart.await(20, () -> error[0] != null));
        server.stop(0);
        // An answer that isn't 2xx must leave no file behind.
        assertFalse(new File(dir, "webcode.zip").exists());
    }

    @Test
    public void getDeviceIdGivesThisDevicesStableId() throws Exception {
        Object id = AppStart.invoke(AppStart.bridge(AppStart.start()), "getDeviceId");
        // 40 lowercase hex digits, the length of a SHA-1 digest in hex.
        assertTrue(((String) id).matches("[0-9a-f]{40}"));
        // The bridge gives the same value as DeviceIdUtil does for this context.
        assertEquals(id, DeviceIdUtil.getDeviceId(app));
    }

    @Test
    public void downloadImgSavesThePngInTheAlbum() throws Exception {
        Object bridge = AppStart.bridge(AppStart.start());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG, which the next call sends as a base64 data URL, the way the page would.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AppStart.invoke(bridge, "downloadImg", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(FilePathUtils.getHelloAlbumDir()).listFiles();
        // Exactly one file is expected in the album folder after the single save.
        assertEquals(1, saved.length);
        byte[] savedPng = Files.readAllBytes(saved[0].toPath());
        assertEquals(4, BitmapFactory.decodeByteArray(savedPng, 0, savedPng.length).getWidth());
        // Both an empty string and a base64 payload that is not a valid image must give the
        // failure toast.
        for (String bad : new String[]{"", "data:image/png;base64,AAAA"}) {
            // Clears the earlier toasts, so each pass checks only the toast of its own call.
            ShadowToast.reset();
            AppStart.invoke(bridge, "downloadImg", bad);
            assertEquals("二维码保存失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPopUpWindowShowsInADialogUntilThePageClosesIt() {
        WebView webView = AppStart.webView(AppStart.start());
        WebView popUp = AppStart.openWindow(webView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(webView).getWebChromeClient().onCloseWindow(popUp);
        // Closing the window destroys the popup's WebView and dismisses its dialog.
        assertTrue(shadowOf(popUp).wasDestroyCalled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backGoesBackInTheWebViewElseFinishes() {
        MainActivity activity = AppStart.start();
        ShadowWebView webView = shadowOf(AppStart.webView(activity));
        // With history, back goes back once in the WebView and leaves the activity open; without
        // history, back finishes the activity.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Serves a zip holding index.html at /web.zip, on 127.0.0.1; other paths answer 404. */
    private static HttpServer serveZip() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            // A single entry, index.html, which versionUpdate's test looks for after unpacking.
            out.write("<h1>v2</h1>".getBytes());
        }
        // Port 0 lets the system pick a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/web.zip", exchange -> {
            // The content length is the exact size of the zip, so the client reads the whole body.
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
