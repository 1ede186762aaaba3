/*
 * Hosts a full-screen WebView and exposes a JavaScript bridge named "android" to the page it
 * shows. The first page is either a previously extracted web bundle or the bundled asset page.
 * Page script can open URLs in other apps, read a device identifier, save a base64 PNG to the
 * album, or trigger an update. An update downloads a zip on a worker thread, extracts it with
 * p7zip, stores the extracted index.html path in ACache under "weburl" and restarts the process,
 * so the next onCreate loads that path instead of the asset page. Windows that page script opens
 * are shown in a second WebView hosted by a dialog.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.example.myapplication.file.FilePathUtils;
import com.example.myapplication.permission.ApplicationDetailsSetting;
import com.example.myapplication.utils.ACache;
import com.example.myapplication.utils.Command;
import com.example.myapplication.utils.DeviceIdUtil;
import com.example.myapplication.utils.DownloadUtils;
import com.example.myapplication.utils.ImageSaveUtil;
import com.hzy.libp7zip.P7ZipApi;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private WebView webView, webViewPopUp;
    private AlertDialog builder; // Show popup
    /**
     * Default page, used only when ACache holds no "weburl" value.
     */
    private String fileUrl = "file:///android_asset/index.html";
    private AlphaAnimation alphaAnimation;
    boolean isRefuse = true;
    private ImageView imageView;
    /**
     * Holds the default agent with "; wv" removed; popup WebViews reuse it with a suffix appended.
     */
    private String userAgent;
    private Context globalContext;
    private ACache aCache = null;
    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing cache entry of either kind falls
     * back to fileUrl.
     */
    private String CacheUrl = "";
    private String deviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        aCache = ACache.get(this);
        // Read before initWebview runs, so a URL stored by a previous update decides the first
        // page loaded.
        CacheUrl = aCache.getAsString("weburl");
        imageView = findViewById(R.id.iv_image);
        // Kept in a field so the bridge's getDeviceId can return it without recomputing.
        deviceId = DeviceIdUtil.getDeviceId(this);
        Log.d(TAG, "deviceId: " + deviceId);

        // onCreate does not request permissions; it builds the splash fade and WebView directly.
        isRefuse = false;
        initAnims();
        initWebview();
    }

    /**
     * 权限检测
     */
    private void getPermissions() {
        // Asks for media permissions on Android 13 and later, and legacy storage permissions below
        // that. On grant it runs the same setup as onCreate; on denial it opens the app settings
        // screen.
        RxPermissions rxPermissions = new RxPermissions(this);
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }else{
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        rxPermissions.request(perms)
                .subscribe(granted -> {
                    if (granted) {
                        Log.w(TAG, "允许了权限");
                        isRefuse = false;
                        initAnims();
                        initWebview();
                    } else {
                        Log.w(TAG, "拒绝了权限");
                        // 跳转到应用程序设置界面：
                        ApplicationDetailsSetting.goSetting(MainActivity.this);
                        isRefuse = true;
                    }
                });
    }

    /**
     * 初始化Anims
     */
    private void initAnims() {
        // Fades the splash image from opaque to transparent over 3000 ms.
        alphaAnimation = new AlphaAnimation(1f, .0f);
        alphaAnimation.setDuration(3000);
        imageView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without GONE the image would return to full opacity after the fade and keep
                // covering the WebView.
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 初始化WebView
     */
    private void initWebview() {
        webView = findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webView.getSettings();
        userAgent = settings.getUserAgentString();
        // Removes the "; wv" token that marks the agent as an embedded WebView; the result is
        // saved in the field for popups.
        userAgent = userAgent.replace("; wv", "");
        settings.setUserAgentString(userAgent);
        settings.setDomStorageEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebChromeClient(new CustomChromeClient());
        // set this off to disable game openning as popup
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // get global context
        globalContext = getApplicationContext();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        settings.setEnableSmoothTransition(true);
        // Page script reaches JSInterface as window.android; only methods annotated
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Registered before the first load so the page's Adjust script finds the bridge; onDestroy
        // unregisters it.
        AdjustBridge.registerAndGetInstance(getApplication(), webView);
        try {
            if (!TextUtils.isEmpty(CacheUrl)) {
                webView.loadUrl(CacheUrl);
            } else {
                webView.loadUrl(fileUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each bridge method catches its own exceptions and reports them with a toast, so failures
     * never propagate back into page script.
     */
    private final class JSInterface {
        @JavascriptInterface
        public void openUrl(String url) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    startWebClient(url);
                } else {
                    Toast.makeText(MainActivity.this, "url不能为空", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "未知异常", Toast.LENGTH_LONG).show();
                return;
            }

            Log.d(TAG, "openUrl: " + url);
        }

        @JavascriptInterface
        public void versionUpdate(String url) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    startDownloadUtil(url);
                } else {
                    Toast.makeText(MainActivity.this, "url不能为空", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "未知异常", Toast.LENGTH_LONG).show();
                return;
            }
            Log.d(TAG, "openUrl: " + url);
        }

        @JavascriptInterface
        public String getDeviceId() {
            String id = "";
            try {
                if (!TextUtils.isEmpty(deviceId)) {
                    id = deviceId;
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "未知异常", Toast.LENGTH_LONG).show();
            }
            return id;
        }

        @JavascriptInterface
        public void downloadImg(String imageData) {
            try {
                if (!TextUtils.isEmpty(imageData)) {
                    // Strips the PNG data-URL prefix so only the base64 payload reaches the
                    // decoder.
                    Bitmap bitmap = base64ToPicture(imageData.replaceAll("data:image/png;base64,", ""));
                    Uri success;
                    success = ImageSaveUtil.saveAlbum(MainActivity.this, bitmap, Bitmap.CompressFormat.PNG, 100, true);
                    // The success toast appears only when saveAlbum returns a Uri; a null result
                    // shows nothing.
                    if (success != null) {
                        Toast.makeText(MainActivity.this, "二维码保存成功", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "二维码保存失败", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                Toast.makeText(MainActivity.this, "二维码保存失败", Toast.LENGTH_LONG).show();
                return;
            }
            Log.d(TAG, "imageData: " + imageData);
        }
    }

    /**
     * 打开外部独立app
     */
    private void startWebClient(String url) {
        // The system picks the handling app by the URI's scheme. If none exists, startActivity
        // throws and openUrl's catch shows the error toast.
        Uri uri = Uri.parse(url);
        Intent data = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(data);
    }

    @Override
    protected void onDestroy() {
        AdjustBridge.unregister();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 下载文件
     */
    private void startDownloadUtil(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This directory must stay in step with the path unZip hardcodes, which appends
                // "webcode.zip-ext/index.html" to the same prefix.
                String fileDir = getFilesDir() + File.separator + getPackageName() + File.separator + "/web";
                Log.w(TAG, "----文件夹--" + FilePathUtils.getFileDir(MainActivity.this));
                DownloadFile(url, fileDir);
            }
        }).start();
    }

    /**
     * 下载文件
     */
    private void DownloadFile(String fileUrl, String filePath) {
        // Saves the response as webcode.zip inside filePath; onResponse extracts it only when the
        // name ends in ".zip".
        DownloadUtils.doGetFile(fileUrl, new FileCallBack(filePath, "webcode.zip") {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(MainActivity.this, "更新失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(File response, int id) {
                if (response != null && response.getName() != null && response.getName().endsWith(".zip")) {
                    unZip(response.getAbsolutePath());
                }
            }
        });
    }

    /**
     * 解压缩
     */
    private void unZip(String zipFile) {
        // Extracts into a sibling directory named after the archive plus "-ext", e.g.
        // .../web/webcode.zip becomes .../web/webcode.zip-ext. Exit code 0 means success; any
        // other code leaves the cache alone, and the current page stays.
        int code = P7ZipApi
                .executeCommand(Command.getExtractCmd(zipFile, zipFile + "-ext"));
        Log.d(TAG, "unZip: " + code);
        if (code == 0) {
            // The URL is rebuilt from fixed parts rather than from zipFile. It matches only while
            // startDownloadUtil's directory and file name are unchanged and the archive has
            // index.html at its root.
            String webUrl = "file://" + getFilesDir() + File.separator + getPackageName() + File.separator + "/web/webcode.zip-ext/index.html";
            aCache = ACache.get(MainActivity.this);
            if (!TextUtils.isEmpty(webUrl)) {
                aCache.put("weburl", webUrl);
            }
            // Restarting makes onCreate read the newly stored "weburl".
            restartApp(MainActivity.this);//重启app
        }
    }

    /**
     * 重新启动应用
     */
    private void restartApp(Context context) {
        // Starts a fresh task rooted at the launcher activity, then exits the process so no old
        // activity or WebView state survives.
        ComponentName componentName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        Intent intent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(intent);
        Toast.makeText(MainActivity.this, "更新完成，重新启动app", Toast.LENGTH_LONG).show();
        Runtime.getRuntime().exit(0);
    }

    //base64转Bitmap
    public Bitmap base64ToPicture(String base64Data) {
        // decodeByteArray returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

    /**
     * Each popup gets its own CustomChromeClient, so a window opened from a popup creates another
     * popup and overwrites the webViewPopUp and builder fields.
     */
    class CustomChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup WebView is created with the application context saved in initWebview.
            webViewPopUp = new WebView(globalContext);
            webViewPopUp.setVerticalScrollBarEnabled(false);
            webViewPopUp.setHorizontalScrollBarEnabled(false);
            webViewPopUp.setWebChromeClient(new CustomChromeClient());

            webViewPopUp.getSettings().setJavaScriptEnabled(true);
            webViewPopUp.getSettings().setSaveFormData(true);
            webViewPopUp.getSettings().setEnableSmoothTransition(true);
            webViewPopUp.getSettings().setUserAgentString(userAgent + "yourAppName");

            builder = new AlertDialog.Builder(MainActivity.this).create();
            builder.setTitle("");
            builder.setView(webViewPopUp);
            builder.show();
            // Clearing these flags lets the soft keyboard open for inputs inside the popup
            // WebView.
            builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webViewPopUp, true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            // Handing the new WebView back through the transport and sending the message is what
            // makes WebView load the requested window into it; returning true confirms that a
            // window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webViewPopUp);
            resultMsg.sendToTarget();

            return true;

        }

        @Override
        public void onCloseWindow(WebView window) {
            // Tears down the most recently created popup and dialog, whatever window is passed.
            // Each step has its own try, so dismiss still runs if destroy throws.
            try {
                webViewPopUp.destroy();
            } catch (Exception e) {
                Log.d("Destroyed with Error ", e.getStackTrace().toString());
            }

            try {
                builder.dismiss();
            } catch (Exception e) {
                Log.d("Dismissed with Error: ", e.getStackTrace().toString());
            }
        }

    }

}
