package com.quavaren.wallaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quavaren.volley.QuavaRenRequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer;
import vallelin.sdk.AdInvoker;
import vallelin.sdk.rest.HttpClient;

/**
 * Runs the app under Robolectric, the Android host here: starts the stand-in server, launches
 * MainActivity, taps the items named in -Dlaunch.tap (comma-separated; "Back" presses back),
 * then prints the text on screen and the intents the app started, and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** The app's requests queued and not yet finished. */
    private static final AtomicInteger __inFlight = new AtomicInteger();

    @Test
    public void launch() throws Exception {
        try (StandInServer server = new StandInServer().start()) {
            // The device's own apps: a dialer, a messaging app, a mail app and a browser.
            installApp(Intent.ACTION_DIAL, "tel");
            installApp(Intent.ACTION_VIEW, "sms");
            installApp(Intent.ACTION_SENDTO, "mailto");
            installApp(Intent.ACTION_VIEW, "http");
            installApp(Intent.ACTION_VIEW, "https");
            // The device's media player: every url plays for an hour, the ad server's audio for a
            // tenth of a second. Frames come as the clock moves, so that the player's scrolling
            // text lets the looper go idle.
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                    return new ShadowMediaPlayer.MediaInfo(ReflectionHelpers.<String>getField(source, "dataSource").contains("://api.adsdk.example/") ? 100 : 3600000, 0);
                }
            });
            final List<ShadowMediaPlayer> players = new ArrayList<>();
            ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
                @Override
                public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                    players.add(shadow);
                }
            });
            ShadowChoreographer.setPaused(true);

            // The user's answers to the app's permission requests, e.g. -Dlaunch.grant=RECORD_AUDIO.
            for (String permission : System.getProperty("launch.grant", "").split(",")) {
                if (!permission.trim().isEmpty()) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + permission.trim());
                }
            }

            countRequests();
            AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(server);
            for (String name : System.getProperty("launch.tap", "").split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                if (name.trim().equals("Back")) {
                    activity.onBackPressed();
                } else {
                    tap(activity, name.trim());
                }
                settle(server);
                for (View root : windows(activity)) {
                    followWebViewRedirects(root);
                }
                settle(server);
                // The user's spoken reply to the app's listening recognizer, -Dlaunch.say="call now",
                // or none heard.
                SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                if (recognizer != null && !shadowOf(recognizer).isDestroyed()) {
                    if (System.getProperty("launch.say") != null) {
                        Bundle results = new Bundle();
                        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                                new ArrayList<>(Collections.singletonList(System.getProperty("launch.say"))));
                        shadowOf(recognizer).triggerOnResults(results);
                    } else {
                        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
                    }
                    settle(server);
                }
            }

            System.out.println("---- screen");
            for (String text : screenTexts(activity)) {
                System.out.println(text);
            }
            // The media of each player in the order the app made them: what it plays, or played last.
            for (ShadowMediaPlayer player : players) {
                if (player.getDataSource() != null) {
                    System.out.println((player.isReallyPlaying() ? "---- playing " : "---- played ")
                            + ReflectionHelpers.getField(player.getDataSource(), "dataSource"));
                }
            }
            List<String> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                started.add(0, "---- started " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction())
                        + " " + intent.getDataString()
                        + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            }
            for (String line : started) {
                System.out.println(line);
            }
            System.out.println("---- screenshot " + screenshot(activity).getAbsolutePath());
        }
    }

    /**
     * Counts the requests of the app's queue that are on their way.
     */
    public static void countRequests() {
        __inFlight.set(0);
        QuavaRenRequestQueue.getInstance(RuntimeEnvironment.getApplication()).addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    __inFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    __inFlight.decrementAndGet();
                }
            }
        });
    }

    /**
     * Runs the main looper until it, the app's and the ad SDK's requests and the network have been
     * quiet for a while, or 10 s pass.
     */
    public static void settle(StandInServer server) throws InterruptedException {
        int quiet = 0;
        int requests = server.getRequestCount();
        for (int i = 0; i < 100 && quiet < 5; i++) {
            // The ad SDK's worker is idle once it has run this, after the requests queued before it.
            final AtomicBoolean sdkIdle = new AtomicBoolean();
            ReflectionHelpers.<Executor>getStaticField(AdInvoker.class, "WORKER").execute(new Runnable() {
                @Override
                public void run() {
                    sdkIdle.set(true);
                }
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            boolean busy = server.getRequestCount() != requests || !shadowOf(Looper.getMainLooper()).isIdle()
                    || __inFlight.get() > 0 || !sdkIdle.get() || HttpClient.getInstance().dispatcher().runningCallsCount() > 0;
            requests = server.getRequestCount();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * The activity's window, then the window of each dialog on show.
     */
    static List<View> windows(AppCompatActivity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    private static File screenshot(AppCompatActivity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows(activity)) {
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/launch.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Makes an app of the device answer the action for the scheme.
     */
    public static void installApp(String action, String scheme) throws Exception {
        ComponentName component = new ComponentName("device." + scheme, "device." + scheme + ".App");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * The device's web engine: loads the page of each WebView on show and hands a redirect to a
     * scheme other than http(s), an app's own, to the view's WebViewClient, as a phone does.
     */
    public static void followWebViewRedirects(View view) throws IOException {
        if (view instanceof WebView && view.isShown() && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            WebView webView = (WebView) view;
            HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (location != null && !location.startsWith("http")) {
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                followWebViewRedirects(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A tap on the view: a click, or an item click for a row of a list.
     */
    public static void click(View view) {
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * Taps the first view on show, in any window, whose text or description is the given text,
     * then runs the main looper.
     */
    public static void tap(AppCompatActivity activity, String text) {
        View view = null;
        for (View root : windows(activity)) {
            view = view != null ? view : findView(root, text);
        }
        if (view == null) {
            throw new AssertionError("Nothing on screen shows \"" + text + "\"");
        }
        click(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts on show in every window, in layout order.
     */
    public static List<String> screenTexts(AppCompatActivity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : windows(activity)) {
            texts.addAll(visibleTexts(root));
        }
        return texts;
    }

    /**
     * The first view on show whose text or description is the given text.
     */
    public static View findView(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(view.getContentDescription() != null ? view.getContentDescription() : "")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the text views on show, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
