/*
 * Builds its whole view in code: a status line, a connect button, one row per track, and a hidden
 * WebView laid over them for the connect page. Every request goes through add, which tags it with
 * the fragment so onDestroyView cancels any still in flight. The loaded tracks are kept in
 * _tracks, which play reads by row position. _pendingFavorite carries a tapped track across a
 * connect or token refresh until TokenListener calls favorite again.
 */
package com.quavaren.wallaby;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavaren.media.queue.PlayQueue;
import com.quavaren.media.queue.QueueItem;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.volley.VolleyErrorWithCachedResponse;
import com.quavaren.wallaby.data.SoundCloudToken;
import com.quavaren.wallaby.data.SoundCloudTrack;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.SoundCloud;
import com.quavaren.wallaby.util.SoundCloudUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of the feature's SoundCloud account, newest first up to the feature's limit (the
 * tracks saved last time when offline). A tap plays a track through the app's playback; with audio
 * auto play on, the list from that track on is queued. Favorite adds a track to the listener's
 * SoundCloud favorites: the account is connected first on SoundCloud's connect page in a WebView,
 * whose redirect carries the code that is exchanged for a token; the token is kept in the main
 * preferences and refreshed once it has expired.
 */
public class SoundCloudFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    private static final String ARG_IN_SCROLLER = "in_scroller";
    /**
     * Key of the token's JSON in the default preferences, written by TokenListener and read by
     * getToken.
     */
    private static final String PREF_TOKEN = "com.quavaren.wallaby.SOUNDCLOUD_TOKEN";
    /**
     * Padding in dp, turned into pixels for the screen's density by dp.
     */
    private static final int PADDING_DP = 12;

    private SoundCloud _feature;
    private SharedPreferences _preferences;
    private TextView _status;
    private Button _connect;
    private LinearLayout _rows;
    private WebView _webView;
    /**
     * The shown tracks in row order, so a row's position indexes straight into this list.
     */
    private final List<SoundCloudTrack> _tracks = new ArrayList<>();
    /**
     * The track to favorite once a token arrives; null when nothing is waiting.
     */
    private SoundCloudTrack _pendingFavorite;

    public static SoundCloudFragment newInstance(SoundCloud feature, boolean inScroller) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        args.putBoolean(ARG_IN_SCROLLER, inScroller);
        SoundCloudFragment fragment = new SoundCloudFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are set before load and the listeners use them, since all of them run after
        // onCreateView.
        _feature = getArguments().getParcelable(ARG_FEATURE);
        _preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int padding = dp(PADDING_DP);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        _status = new TextView(getActivity());
        _status.setPadding(padding, padding, padding, padding);
        _status.setTextColor(foreground());
        layout.addView(_status);
        _connect = new Button(getActivity());
        _connect.setText(R.string.soundcloud_connect);
        _connect.setTextColor(_feature.getLogoColor());
        // The button shows only while getToken finds no valid token, and TokenListener hides it
        // once a token is stored.
        _connect.setVisibility(getToken() == null ? View.VISIBLE : View.GONE);
        _connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        layout.addView(_connect, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _rows = new LinearLayout(getActivity());
        _rows.setOrientation(LinearLayout.VERTICAL);
        layout.addView(_rows);

        _webView = new WebView(getActivity());
        _webView.setVisibility(View.GONE);
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The connect flow's own pages load in the WebView as usual, and only the redirect
                // to REDIRECT_URI is taken over here.
                if (!url.startsWith(SoundCloudUtil.REDIRECT_URI)) {
                    return false;
                }
                view.setVisibility(View.GONE);
                String code = SoundCloudUtil.getCodeFromConnectResponse(url);
                if (code == null) {
                    // A redirect without a code, for example when the listener declines access,
                    // ends with the error status and no token request.
                    showStatus(R.string.soundcloud_connect_error);
                } else {
                    add(new SoundCloudToken.SoundCloudTokenRequest(_feature.getClientId(), _feature.getClientSecret(),
                            code, new TokenListener(), statusOnError(R.string.soundcloud_connect_error)));
                }
                // Returning true keeps the WebView from loading the redirect address itself.
                return true;
            }
        });

        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(FeatureColors.getColorOrDefault(_feature.getColors().getBackground(), Color.WHITE));
        // When the host already scrolls, the layout goes in unwrapped; otherwise its own
        // ScrollView lets a long list scroll.
        if (getArguments().getBoolean(ARG_IN_SCROLLER)) {
            root.addView(layout);
        } else {
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(layout);
            root.addView(scrollView);
        }
        // Added last, the WebView lies above the list in the FrameLayout and covers it whenever it
        // is visible.
        root.addView(_webView);
        load();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cancelling every request tagged with this fragment keeps late replies from reaching
        // views that are gone.
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    private void load() {
        showStatus(R.string.social_loading);
        // Both parts are URL-encoded, so a permalink such as "band name" is sent as "band%20name".
        String url = SoundCloudUtil.BASE_ENDPOINT + "/users/" + Uri.encode(_feature.getPermalink())
                + "?client_id=" + Uri.encode(_feature.getClientId());
        add(new SoundCloudTrack.SoundCloudTrackListRequest(url, _feature.getLimit(),
                new Response.Listener<List<SoundCloudTrack>>() {
                    @Override
                    public void onResponse(List<SoundCloudTrack> tracks) {
                        // The loading status is hidden only on a fresh reply; the offline path
                        // keeps its own status visible.
                        _status.setVisibility(View.GONE);
                        showTracks(tracks);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onErrorResponse(VolleyError error) {
                        // When the queue fails but holds a saved copy, those tracks are shown
                        // under the offline status. The cached response is cast back to the list
                        // type this request delivers.
                        if (error instanceof VolleyErrorWithCachedResponse) {
                            showStatus(R.string.soundcloud_offline);
                            showTracks((List<SoundCloudTrack>) ((VolleyErrorWithCachedResponse) error).getCachedResponse());
                        } else {
                            showStatus(R.string.soundcloud_tracks_error);
                        }
                    }
                }));
    }

    private void showTracks(List<SoundCloudTrack> tracks) {
        // _tracks is replaced rather than added to, so it holds exactly the tracks whose rows are
        // built below.
        _tracks.clear();
        _tracks.addAll(tracks);
        int padding = dp(PADDING_DP);
        for (int i = 0; i < tracks.size(); i++) {
            // A final copy of the index lets each row's listener play its own track.
            final int position = i;
            final SoundCloudTrack track = tracks.get(i);
            LinearLayout row = new LinearLayout(getActivity());
            row.setPadding(padding, padding, padding, padding);
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(position);
                }
            };
            LinearLayout texts = new LinearLayout(getActivity());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getActivity());
            title.setText(track.getTitle());
            title.setTextColor(foreground());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setOnClickListener(onClick);
            texts.addView(title);
            // The date line is added only when the feature asks for dates; the title and date
            // share the row's play listener.
            if (_feature.hasDate()) {
                TextView date = new TextView(getActivity());
                date.setText(DateFormat.getMediumDateFormat(getActivity()).format(track.getDate()));
                date.setTextColor(foreground());
                date.setOnClickListener(onClick);
                texts.addView(date);
            }
            // Zero width with weight 1 gives the texts all the room left beside the favorite
            // button.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button favorite = new Button(getActivity());
            favorite.setText(R.string.soundcloud_favorite);
            favorite.setTextColor(_feature.getLogoColor());
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favorite(track);
                }
            });
            row.addView(favorite, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _rows.addView(row);
        }
    }

    private void play(int position) {
        Playback playback = Playback.getInstance(getActivity());
        // With auto play, every track is queued in list order, and the tapped position is passed
        // with the queue; for example, tapping the third of five rows passes position 2 with all
        // five items.
        if (SoundCloud.isAudioAutoPlayEnabled(_preferences)) {
            List<QueueItem> queue = new ArrayList<>(_tracks.size());
            for (SoundCloudTrack track : _tracks) {
                queue.add(new QueueItem(track.getStreamUrl(_feature.getClientId()), track.getTitle()));
            }
            PlayQueue.getInstance().setItems(position, queue);
            playback.play(PlayQueue.getInstance(), _feature, this, _feature.getName());
        } else {
            // Without auto play, only the tapped track is played, as a single item.
            SoundCloudTrack track = _tracks.get(position);
            playback.play(new QueueItem(track.getStreamUrl(_feature.getClientId()), track.getTitle()), _feature, this,
                    _feature.getName());
        }
    }

    /**
     * Without a token the account is connected first, and with an expired one the token is
     * refreshed first; the favorite follows once the new token is in.
     */
    private void favorite(SoundCloudTrack track) {
        // A refresh that fails falls back to connecting; _pendingFavorite stays set, so the
        // favorite still follows the new connection.
        SoundCloudToken token = getToken();
        if (token == null) {
            // The track is kept before connecting so that TokenListener can finish the favorite
            // after the redirect.
            _pendingFavorite = track;
            connect();
        } else if (token.isExpired()) {
            _pendingFavorite = track;
            add(new SoundCloudToken.SoundCloudTokenRequest(_feature.getClientId(), _feature.getClientSecret(), token,
                    new TokenListener(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            connect();
                        }
                    }));
        } else {
            // With a valid, unexpired token, the favorite is sent at once, and the result is
            // reported in the status line.
            add(new SoundCloudUtil.SoundCloudAddFavoriteRequest(token, track.getId(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    showStatus(R.string.soundcloud_favorited);
                }
            }, statusOnError(R.string.soundcloud_favorite_error)));
        }
    }

    /**
     * Shows the WebView over the list and opens the connect page for the feature's client id;
     * shouldOverrideUrlLoading catches the redirect that ends it.
     */
    private void connect() {
        _webView.setVisibility(View.VISIBLE);
        _webView.loadUrl(SoundCloudUtil.getConnectUrl(_feature.getClientId()));
    }

    /**
     * The kept token, or null when there is none that is valid.
     */
    private SoundCloudToken getToken() {
        // A missing entry, JSON that does not parse, or a token whose isValid is false all give
        // null; expiry is checked separately by favorite.
        String json = _preferences.getString(PREF_TOKEN, null);
        try {
            SoundCloudToken token = json != null ? new SoundCloudToken(new JSONObject(json)) : null;
            return token != null && token.isValid() ? token : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Serves both the code exchange after connecting and the refresh of an expired token: it
     * stores the token, hides the connect button and finishes any waiting favorite.
     */
    private class TokenListener implements Response.Listener<SoundCloudToken> {
        @Override
        public void onResponse(SoundCloudToken token) {
            _preferences.edit().putString(PREF_TOKEN, token.getJsonObject().toString()).apply();
            _connect.setVisibility(View.GONE);
            showStatus(R.string.soundcloud_connected);
            // The field is cleared before favorite runs, so that call can set it again if it needs
            // yet another token.
            SoundCloudTrack track = _pendingFavorite;
            _pendingFavorite = null;
            if (track != null) {
                favorite(track);
            }
        }
    }

    /**
     * Shows a fixed message whatever the error is.
     */
    private Response.ErrorListener statusOnError(final int message) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showStatus(message);
            }
        };
    }

    private void showStatus(int message) {
        _status.setText(message);
        _status.setVisibility(View.VISIBLE);
    }

    /**
     * The tag is what onDestroyView cancels by.
     */
    private void add(Request<?> request) {
        request.setTag(this);
        QuavaRenRequestQueue.getInstance(getActivity()).add(request);
    }

    /**
     * The feature's foreground colour, or black when it has none.
     */
    private int foreground() {
        return FeatureColors.getColorOrDefault(_feature.getColors().getForeground(), Color.BLACK);
    }

    /**
     * Converts by screen density; for example, 12 dp at density 2.0 gives 24 px, and the cast
     * drops any fraction.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
