/*
 * Stand-in for com.adjust.sdk:adjust-android-webbridge, which no registry here serves. Attribution
 * is an ad service and is not rebuilt: this only registers itself on the WebView, keeping it while
 * registered, and lets it go on unregister.
 */
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public class AdjustBridge {

    private static final String NAME = "AdjustBridge";
    private static AdjustBridge instance;

    private final WebView webView;

    private AdjustBridge(WebView webView) {
        this.webView = webView;
    }

    public static AdjustBridge registerAndGetInstance(Application application, WebView webView) {
        unregister();
        instance = new AdjustBridge(webView);
        webView.addJavascriptInterface(instance, NAME);
        return instance;
    }

    public static void unregister() {
        if (instance != null) {
            instance.webView.removeJavascriptInterface(NAME);
            instance = null;
        }
    }
}
