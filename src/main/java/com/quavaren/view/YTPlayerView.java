package com.quavaren.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class YTPlayerView extends FrameLayout {

    public interface YTPlayerViewListener {
        public void onReady(YTPlayerView view);
        public void onStateChanged(YTPlayerView view, PlayerState state);
        public void onQualityChanged(YTPlayerView view, PlaybackQuality quality);
        public void onError(YTPlayerView view, PlayerError error);
        /**
         * Called for every touch event on the WebView, not only for taps, before the WebView
         * handles the event itself.
         */
        public void onTouch(YTPlayerView view);
    }

    public enum PlaybackQuality {
        SMALL,
        MEDIUM,
        LARGE,
        HD720,
        HD1080,
        HIGHRES,
        UNKNOWN
    }

    public enum PlayerState {
        UNSTARTED,
        ENDED,
        PLAYING,
        PAUSED,
        BUFFERING,
        QUEUED,
        UNKNOWN
    }

    public enum PlayerError {
        INVALID_PARAM,
        HTML5_ERROR,
        VIDEO_NOT_FOUND,
        NOT_EMBEDDABLE,
        UNKNOWN;

    }
    private static final String TAG = YTPlayerView.class.getSimpleName();

    /**
     * Becomes the player's "events" object: each key is an IFrame player event and each value
     * names the page function that handles it. The error event is routed to onPlayerError, which
     * reports back under the host onError.
     */
    private static final Map<String, String> PLAYER_CALLBACKS = new HashMap<>(4);

    private static final String CALLBACK_READY = "onReady";
    private static final String CALLBACK_STATE_CHANGE = "onStateChange";
    private static final String CALLBACK_QUALITY_CHANGE = "onPlaybackQualityChange";
    private static final String CALLBACK_ERROR = "onPlayerError";

    static {
        PLAYER_CALLBACKS.put(CALLBACK_READY, "onReady");
        PLAYER_CALLBACKS.put(CALLBACK_STATE_CHANGE, "onStateChange");
        PLAYER_CALLBACKS.put(CALLBACK_QUALITY_CHANGE, "onPlaybackQualityChange");
        PLAYER_CALLBACKS.put("onError", CALLBACK_ERROR);
    }

    /**
     * Player state codes are kept as strings because they arrive as URL query text or script
     * results. Code "5" maps to QUEUED, and any code not listed here maps to UNKNOWN.
     */
    private static final String PlayerStateUnstarted = "-1";
    private static final String PlayerStateEndedCode = "0";
    private static final String PlayerStatePlayingCode = "1";
    private static final String PlayerStatePausedCode = "2";
    private static final String PlayerStateBufferingCode = "3";
    private static final String PlayerStateCuedCode = "5";

    private static final String PlaybackQualitySmall = "small";
    private static final String PlaybackQualityMedium = "medium";
    private static final String PlaybackQualityLarge = "large";
    private static final String PlaybackQualityHD720 = "hd720";
    private static final String PlaybackQualityHD1080 = "hd1080";
    private static final String PlaybackQualityHighRes = "highres";

    /**
     * Both "100" and "105" map to VIDEO_NOT_FOUND; any other code maps to UNKNOWN.
     */
    private static final String PlayerErrorInvalidParam = "2";
    private static final String PlayerErrorHtml5 = "5";
    private static final String PlayerErrorVideoNotFound = "100";
    private static final String PlayerErrorCannotFindVideo = "105";
    private static final String PlayerErrorNotEmbeddable = "101";

    private static final String HTML_TEMPLATE = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "    <style>\n" +
            "        body { margin: 0;}\n" +
            "    </style>\n" +
            "</head>\n" +
            "<body>\n" +
            "    <div style=\"position:absolute;\" id=\"player\"></div>\n" +
            "    <script src=\"https://www.youtube.com/iframe_api\"></script>\n" +
            "    <script>\n" +
            "    var player;\n" +
            "    YT.ready(function() {\n" +
            "      player = new YT.Player('player', %@);\n" +
            "      window.location.href = 'ytplayer://onYouTubeIframeAPIReady';\n" +
            "    });\n" +
            "    function onReady(event) {\n" +
            "        window.location.href = 'ytplayer://onReady?data=' + event.data;\n" +
            "    }\n" +
            "    function onStateChange(event) {\n" +
            "        window.location.href = 'ytplayer://onStateChange?data=' + event.data;\n" +
            "    }\n" +
            "\n" +
            "    function onPlaybackQualityChange(event) {\n" +
            "        window.location.href = 'ytplayer://onPlaybackQualityChange?data=' + event.data;\n" +
            "    }\n" +
            "    function onPlayerError(event) {\n" +
            "        window.location.href = 'ytplayer://onError?data=' + event.data;\n" +
            "    }\n" +
            "    </script>\n" +
            "</body>\n" +
            "</html>";

    private static final Pattern EMBED_PATTERN = Pattern.compile("^https?://(?:www\\.)?youtube\\.com/embed/");

    private YTPlayerViewListener _listener;

    private WebView _webView;
    /**
     * The one pending result for the pre-KitKat bridge. A newer query replaces it, and it is
     * cleared after a single delivery.
     */
    private ValueCallback<String> _javascriptCallback;

    public YTPlayerView(Context context) {
        super(context);
    }

    public YTPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YTPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(YTPlayerViewListener listener) {
        _listener = listener;
    }

    public boolean loadVideoWithUrl(String url) {
        return loadVideoWithUrl(url, null);
    }

    /**
     * Returns false when no video ID can be extracted from the link.
     */
    public boolean loadVideoWithUrl(String url, Map<String, String> playerVars) {
        String videoId = extractYouTubeIdFromLink(url);
        return videoId != null && loadVideoWithId(videoId, playerVars);
    }

    public boolean loadVideoWithId(String videoId)  {
        return loadVideoWithId(videoId, null);
    }

    /**
     * Each call replaces and destroys the previous WebView, so any loaded player and a pending
     * bridge result are lost. A null map becomes an empty playerVars object, and the method
     * returns false only if building the JSON throws.
     */
    public boolean loadVideoWithId(String videoId, Map<String, String> playerVars) {

        if (playerVars == null) {
            playerVars = new HashMap<>(0);
        }

        JSONObject playerParams = new JSONObject();
        try {
            playerParams.put("videoId", videoId);
            playerParams.put("height", "100%");
            playerParams.put("width", "100%");
            playerParams.put("events", new JSONObject(PLAYER_CALLBACKS));
            playerParams.put("playerVars", new JSONObject(playerVars));
        } catch (JSONException e) {
            return false;
        }

        // The old WebView is detached before it is destroyed, and the new one is added to fill the
        // frame.
        removeAllViews();
        if (_webView != null) {
            _webView.destroy();
        }
        _webView = createNewWebView();
        addView(_webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        String embedHtml = HTML_TEMPLATE.replace("%@", playerParams.toString());
        _webView.loadData(embedHtml, "text/html", "UTF-8");
        return true;
    }

    public void playVideo() {
        evaluateJavaScript("player.playVideo();", null);
    }

    public void pauseVideo() {
        evaluateJavaScript("player.pauseVideo();", null);
    }

    public void stopVideo() {
        evaluateJavaScript("player.stopVideo();", null);
    }

    /**
     * Locale.US keeps the decimal separator a dot, so the command stays valid script: 90500 ms
     * becomes "player.seekTo(90.500000, true);".
     */
    public void seekTo(int milliseconds, boolean allowSeekAhead) {
        float seconds = milliseconds / 1000f;
        String command = String.format(Locale.US, "player.seekTo(%f, %s);", seconds, stringForBoolean(allowSeekAhead));
        evaluateJavaScript(command, null);
    }

    public void clearVideo() {
        evaluateJavaScript("player.clearVideo();", null);
    }

    /**
     * A result that is not a number, such as "null" when no player exists, is reported as 0.
     */
    public void getLoadedFraction(final ValueCallback<Float> callback) {
        String script = "player.getVideoLoadedFraction();";
        evaluateJavaScript(script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            float fraction = Float.valueOf(value);
                            callback.onReceiveValue(fraction);
                        } catch (NumberFormatException e) {
                            callback.onReceiveValue(0f);
                        }
                    }
                });
    }

    public void getPlayerState(final ValueCallback<PlayerState> callback) {
        String script = "player.getPlayerState();";
        evaluateJavaScript(script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onReceiveValue(playerStateForString(value));
                    }
                });
    }

    /**
     * Seconds are truncated to whole milliseconds: 12.3456 becomes 12345. A result that does not
     * parse is reported as 0.
     */
    public void getCurrentPosition(final ValueCallback<Integer> callback) {
        String script = "player.getCurrentTime();";
        evaluateJavaScript(script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            float position = Float.parseFloat(value);
                            callback.onReceiveValue((int)(position * 1000));
                        } catch (NumberFormatException e) {
                            callback.onReceiveValue(0);
                        }
                    }
                });
    }

    /**
     * A result that does not parse is reported as -1, unlike the 0 that getCurrentPosition
     * reports.
     */
    public void getDuration(final ValueCallback<Integer> callback) {
        String script = "player.getDuration();";
        evaluateJavaScript(script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            // Seconds, usually with a fraction, become whole milliseconds.
                            float duration = Float.parseFloat(value);
                            callback.onReceiveValue((int)(duration * 1000));
                        } catch (NumberFormatException e) {
                            callback.onReceiveValue(-1);
                        }
                    }
                });
    }


    /**
     * Both values come from one script call as a JSON array: "[213.5,12.25]" becomes {213500,
     * 12250}. A result such as "null", or an array that does not hold exactly two items, is
     * reported as null.
     */
    public void getDurationAndPosition(final ValueCallback<Integer[]> callback) {
        Log.d(TAG, "getDurationAndPosition");
        String script = "[player.getDuration(), player.getCurrentTime()];";
        evaluateJavaScript(script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            JSONArray json = new JSONArray(value);
                            if (json.length() == 2) {
                                double duration = json.getDouble(0);
                                double position = json.getDouble(1);
                                callback.onReceiveValue(new Integer[]{(int)(duration*1000), (int)(position*1000)});
                                return;
                            }
                        } catch (JSONException e) {
                            // Ignore, fall through
                        }

                        callback.onReceiveValue(null);
                    }
                });
    }

    /**
     * Reachable from the page as "wallaby" only on versions before KitKat. It hands the value to
     * the pending callback once and then clears that callback, so a late or repeated reply is
     * dropped.
     */
    @JavascriptInterface
    public void receiveJavaScriptData(String data) {
        if (_javascriptCallback != null) {
            _javascriptCallback.onReceiveValue(data);
        }
        _javascriptCallback = null;
    }

    private WebViewClient _webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            Uri url = Uri.parse(urlString);
            String scheme = url.getScheme();
            if ("ytplayer".equalsIgnoreCase(scheme)) {
                notifyListener(url);
                return true;
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return handleUri(url);
            }
            return false;
        }
    };

    /**
     * On KitKat and later, the script runs directly and its JSON-encoded result goes to the
     * callback. Before KitKat, a query is wrapped as an argument to the bridge, after its trailing
     * semicolon is dropped: "player.getDuration();" becomes
     * "javascript:wallaby.receiveJavaScriptData(player.getDuration());". A command without a
     * callback runs as a plain javascript: URL, and its result is discarded.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
        if (_webView == null) {
            // No video is loaded, so there is no player; a result reads as a page without one.
            if (resultCallback != null) {
                resultCallback.onReceiveValue("null");
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _webView.evaluateJavascript(script, resultCallback);
        } else if (resultCallback != null){
            _javascriptCallback = resultCallback;
            if (script.endsWith(";")) {
                script = script.substring(0, script.length() - 1);
            }
            _webView.loadUrl("javascript:wallaby.receiveJavaScriptData(" + script + ");");
        } else {
            _webView.loadUrl("javascript:" + script);
        }
    }

    private void notifyListener(Uri callbackUrl) {
        if (_listener == null) {
            return;
        }

        String command = callbackUrl.getHost();
        String data = callbackUrl.getQueryParameter("data");

        if (CALLBACK_READY.equals(command)) {
            _listener.onReady(this);
        } else if (CALLBACK_STATE_CHANGE.equals(command)) {
            _listener.onStateChanged(this, playerStateForString(data));
        } else if (CALLBACK_QUALITY_CHANGE.equals(command)) {
            _listener.onQualityChanged(this, playbackQualityForString(data));
        } else if ("onError".equals(command)) {
            // The page reports errors as ytplayer://onError
            _listener.onError(this, playerErrorForString(data));
        }
    }

    /**
     * Embed URLs are loaded in this WebView, and every other web link is opened through an
     * ACTION_VIEW intent. Either way the load is consumed.
     */
    private boolean handleUri(Uri url) {
        if (EMBED_PATTERN.matcher(url.toString()).find()) {
            _webView.loadUrl(url.toString());
        } else {
            Context context = getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * The bridge object is registered only on versions before KitKat, matching the path in
     * evaluateJavaScript that calls it. The touch listener returns false, so the WebView still
     * receives every touch.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createNewWebView() {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(_webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.addJavascriptInterface(this, "wallaby");
        }
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (_listener != null) {
                    _listener.onTouch(YTPlayerView.this);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                return false;
            }
        });
        return webView;
    }

    private static String stringForBoolean(boolean value) {
        return value ? "true" : "false";
    }

    /**
     * Calling equals on the constants makes a null input yield UNKNOWN instead of throwing.
     */
    private static PlayerState playerStateForString(String s) {
        if (PlayerStateUnstarted.equals(s)) {
            return PlayerState.UNSTARTED;
        } else if (PlayerStateEndedCode.equals(s)) {
            return PlayerState.ENDED;
        } else if (PlayerStatePlayingCode.equals(s)) {
            return PlayerState.PLAYING;
        } else if (PlayerStatePausedCode.equals(s)) {
            return PlayerState.PAUSED;
        } else if (PlayerStateBufferingCode.equals(s)) {
            return PlayerState.BUFFERING;
        } else if (PlayerStateCuedCode.equals(s)) {
            return PlayerState.QUEUED;
        }
        return PlayerState.UNKNOWN;
    }

    private static PlaybackQuality playbackQualityForString(String s) {
        if (PlaybackQualitySmall.equals(s)) {
            return PlaybackQuality.SMALL;
        } else if (PlaybackQualityMedium.equals(s)) {
            return PlaybackQuality.MEDIUM;
        } else if (PlaybackQualityLarge.equals(s)) {
            return PlaybackQuality.LARGE;
        } else if (PlaybackQualityHD720.equals(s)) {
            return PlaybackQuality.HD720;
        } else if (PlaybackQualityHD1080.equals(s)) {
            return PlaybackQuality.HD1080;
        } else if (PlaybackQualityHighRes.equals(s)) {
            return PlaybackQuality.HIGHRES;
        } else {
            return PlaybackQuality.UNKNOWN;
        }
    }

    private static PlayerError playerErrorForString(String s) {
        if (PlayerErrorInvalidParam.equals(s)) {
            return PlayerError.INVALID_PARAM;
        } else if (PlayerErrorHtml5.equals(s)) {
            return PlayerError.HTML5_ERROR;
        } else if (PlayerErrorNotEmbeddable.equals(s)) {
            return PlayerError.NOT_EMBEDDABLE;
        } else if (PlayerErrorVideoNotFound.equals(s) || PlayerErrorCannotFindVideo.equals(s)) {
            return PlayerError.VIDEO_NOT_FOUND;
        } else {
            return PlayerError.UNKNOWN;
        }
    }

    /**
     * Tries the "v" query parameter first, then the path after "/v/", then the path after
     * "/embed/". For example, watch?v=abc123 gives "abc123", and the path "/embed/abc123" splits
     * into "" and "abc123", giving "abc123". Anything after the ID in the path is kept:
     * "/embed/abc/x" gives "abc/x". A link that matches none of these yields null.
     */
    public static String extractYouTubeIdFromLink(String url) {

        Uri uri = Uri.parse(url);
        String videoId = uri.getQueryParameter("v");
        if (videoId == null) {
            String path = uri.getPath();
            if (path != null) {
                String[] segments = path.split("/v/");
                if (segments.length == 2) {
                    videoId = segments[1];
                } else {
                    segments = path.split("/embed/");
                    if (segments.length == 2) {
                        videoId = segments[1];
                    }
                }
            }
        }
        return videoId;
    }
}
