/*
 * Drives MainActivity under Robolectric as an interactive harness. main runs only the run method
 * through JUnitCore. run registers a browser, traps exits and builds the activity through started,
 * then hands each stdin line to call, which reaches the bridge, the chrome client or the back key.
 * call and report print what happened after idling the main looper. An Exit thrown by the
 * installed SecurityManager unwinds to run, which reports and starts the activity again; JobsTest
 * reuses the static helpers.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's start (README), with Robolectric as its host: starts MainActivity as Android would, then
 * reads the page's calls from standard input, one a line, makes each on the bridge "android" (or
 * the WebChromeClient) and prints what came of it. No test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Runtime.exit, trapped so that the app can be started again in the same run. */
    static final class Exit extends SecurityException {
        /**
         * The status passed to System.exit, kept so that the catcher can print it or assert on it.
         */
        final int status;

        Exit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    private MainActivity activity;
    private WebView popUp;
    private Toast lastToast;

    public static void main(String[] args) {
        // Request.method runs only the run test, so the Robolectric runner sets up the Android
        // environment that a plain main would lack.
        Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // run's finally block has already removed the SecurityManager, so this exit is not turned
        // into an Exit.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // As on a device, a browser opens web addresses, and no app other schemes.
        Application application = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no registered activity resolves throws,
        // as it would on a device, instead of being recorded.
        shadowOf(application).checkActivities(true);
        // Installed before the first start, but only exits raised inside call are caught and
        // restarted; an exit thrown by this first started call ends run through the finally block.
        trapExit();
        try {
            started();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+", 2);
                try {
                    call(words[0], words.length > 1 ? words[1] : "");
                } catch (Exit exit) {
                    // Prints the toast and the started activities left by the exiting call before
                    // the activity is replaced.
                    report();
                    System.out.println("app exited with code " + exit.status + "; starting it again");
                    started();
                }
            }
        } finally {
            // Removes the trap whether input ended or something threw, so later exits, including
            // main's, stop the JVM normally.
            System.setSecurityManager(null);
        }
    }

    private void started() {
        activity = start();
        // Printed before idling, so it shows the URL that was chosen while the activity was
        // created.
        System.out.println("loaded: " + shadowOf(webView(activity)).getLastLoadedUrl());
        // Advances the main looper by three seconds, the length of the splash fade that JobsTest
        // measures, before the splash view is checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View splash = activity.findViewById(R.id.iv_image);
        System.out.println("splash: " + (splash.getVisibility() == View.GONE ? "gone" : "shown"));
    }

    /**
     * Every known name ends by idling the looper and reporting; popup, close and back each print
     * one more line about the dialog or the navigation.
     */
    private void call(String name, String arg) throws Exception {
        WebView webView = webView(activity);
        switch (name) {
            case "getDeviceId":
                System.out.println("getDeviceId: " + invoke(bridge(activity), name));
                break;
            case "openUrl":
            case "downloadImg":
                invoke(bridge(activity), name, arg);
                break;
            case "versionUpdate":
                invoke(bridge(activity), name, arg);
                // The update downloads in the background, so the looper is pumped until a new
                // toast shows; an Exit thrown while awaitToast runs the looper goes up to run.
                if (!awaitToast(20)) {
                    System.out.println("no toast in 20 s");
                }
                break;
            case "popup":
                // Kept so that a later close passes this same WebView to onCloseWindow.
                popUp = openWindow(webView);
                break;
            case "close":
                shadowOf(webView).getWebChromeClient().onCloseWindow(popUp);
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                System.out.println("unknown call: " + name);
                // return skips the idle and report steps that follow the switch.
                return;
        }
        ShadowLooper.idleMainLooper();
        report();
        if (name.equals("popup") || name.equals("close")) {
            System.out.println("dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        } else if (name.equals("back")) {
            System.out.println("url: " + webView.getUrl() + "; finished: " + activity.isFinishing());
        }
    }

    /** Prints the newest toast, when there is a new one, and the activities started. */
    private void report() {
        // Compared by identity with the last toast printed, so the same toast is never printed
        // twice across reports.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the queue of started intents, so each intent is printed once.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent);
        }
    }

    static void trapExit() {
        // The empty checkPermission allows every permission, so exit is the only check this
        // manager intercepts.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throws instead of returning, so Runtime.exit never halts the JVM while this
                // manager is installed.
                throw new Exit(status);
            }
        });
    }

    static MainActivity start() {
        // setup takes the activity through create, start, post-create, resume and visible, as a
        // launch on a device would.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    static Object bridge(MainActivity activity) {
        // The object that the activity registered with addJavascriptInterface under the name
        // android.
        return shadowOf(webView(activity)).getJavascriptInterface("android");
    }

    /** Calls a method of the bridge as the page's JavaScript would, or one of the activity's own. */
    static Object invoke(Object bridge, String name, String... args) throws Exception {
        // Every parameter is looked up as String, the way the page passes its arguments;
        // getDeclaredMethod also finds private methods, such as the activity's own.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        try {
            return method.invoke(bridge, (Object[]) args);
        } catch (InvocationTargetException e) {
            // Unwraps the exception the method threw, so an Exit raised by System.exit inside it
            // reaches the caller as itself.
            throw (Exception) e.getCause();
        }
    }

    /** Runs the main looper, while the background works, until a new toast shows. */
    static boolean awaitToast(int seconds) throws InterruptedException {
        Toast before = ShadowToast.getLatestToast();
        // The toast shown before the wait is captured first, so only a newer toast counts.
        return await(seconds, () -> ShadowToast.getLatestToast() != before);
    }

    /** Runs the main looper, while the background works, until done or the seconds are over. */
    static boolean await(int seconds, BooleanSupplier done) throws InterruptedException {
        // Checks about 20 times a second: 20 seconds allows up to 400 rounds of idling and then
        // sleeping 50 ms, which gives background threads time to post to the main looper.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more, so a condition met during the last sleep still counts.
        return done.getAsBoolean();
    }

    /** The page opens a window: returns the WebView that the app made for it. */
    static WebView openWindow(WebView webView) {
        // The message targets a handler on the main looper, where the WebView messages of the app
        // are handled.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        // The chrome client is expected to put its new WebView into the transport; the arguments
        // say that this is not a dialog and that it comes from a user gesture.
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
        return ((WebView.WebViewTransport) message.obj).getWebView();
    }
}
