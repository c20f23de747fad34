/*
 * Builds and drives the live stream player for an AudioPlayer feature passed in the arguments.
 * onCreateView lays out the views and buttons, picks the first stream or the remembered one, and
 * may start playback. play() resolves the stream url for the chosen quality and network, decides
 * on a preroll (counted, fetched from an XML feed, or handed to the ad SDK), and hands the queue
 * to the shared Playback. onPlaybackChanged redraws the display on start, on each now-playing
 * broadcast between onStart and onStop, and after button actions. While a stream plays with no
 * known song it asks the song history, whose answer sets _song and redraws. The fields _stream and
 * _song are the shared state: choosing a stream or queueing items clears the song, and late
 * answers for another stream are dropped.
 */
package com.quavaren.wallaby;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavaren.media.Song;
import com.quavaren.media.queue.PlayQueue;
import com.quavaren.media.queue.QueueItem;
import com.quavaren.volley.QuavaRenImageLoader;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.Preroll;
import com.quavaren.wallaby.data.SimpleShareable;
import com.quavaren.wallaby.data.Stream;
import com.quavaren.wallaby.data.XappSettings;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.util.NowPlayingBroadcast;
import com.quavaren.wallaby.volley.AlbumArtLinkRequest;
import com.quavaren.wallaby.volley.SongHistoryRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vallelin.sdk.LoadCallback;
import vallelin.sdk.PlayListener;
import vallelin.sdk.Xapp;
import vallelin.sdk.XappAdController;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Advertisement;

/**
 * The live player: the feature's streams, a preroll before the stream, the song playing now with
 * its album art, and the buttons the feature enables. Playback itself is Playback's.
 */
public class AudioPlayerFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    /**
     * Holds the id of the last played stream; every play() writes it, and onCreateView reads it
     * when remembering the last stream is on.
     */
    private static final String PREFS_LAST_STREAM = "com.quavaren.wallaby.LAST_STREAM";
    /**
     * Prefix; the full key appends "artist - title", so two songs with the same artist and title
     * share one favourite flag.
     */
    private static final String PREFS_FAVORITE = "com.quavaren.wallaby.FAVORITE.";
    /**
     * Prefix; the full key appends the preroll id, and the value counts how many times
     * playWithPreroll has queued that preroll.
     */
    private static final String PREFS_PREROLL_PLAYS = "com.quavaren.wallaby.PREROLL_PLAYS.";

    private AudioPlayer _feature;
    /**
     * Currently chosen stream; it stays null only when the feature has no streams, and play() then
     * does nothing.
     */
    private Stream _stream;
    /**
     * Song the history reported for _stream; null until an answer arrives and reset whenever the
     * stream changes or new items are queued.
     */
    private Song _song;
    private SharedPreferences _preferences;
    /**
     * Kept in a field so the ad SDK's load callback can start the same controller.
     */
    private XappAdController _xappAd;
    private NetworkImageView _artView;
    private TextView _nowPlayingView;
    private Button _playButton;
    private View _prerollView;
    private NetworkImageView _prerollImageView;
    private Button _prerollLinkButton;
    private Button _muteButton;
    private Button _favoriteButton;

    /**
     * Registered in onStart and unregistered in onStop, so the display refreshes from broadcasts
     * only while the fragment is started.
     */
    private final NowPlayingBroadcast.NowPlayingBroadcastReceiver _receiver = new NowPlayingBroadcast.NowPlayingBroadcastReceiver() {
        @Override
        public void onReceive(NowPlayingBroadcast broadcast) {
            onPlaybackChanged();
        }
    };

    public static AudioPlayerFragment newInstance(AudioPlayer feature) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The stream's url for the chosen quality, the AAC one where set. DEFAULT takes the low
     * bandwidth url off Wi-Fi; a missing low bandwidth url falls back to the full one.
     */
    static String getStreamUrl(Stream stream, AudioPlayer.StreamQuality quality, boolean isOnWifi) {
        String url = null;
        // Example: with LOW quality, an empty AAC low bandwidth url and a low bandwidth url "a",
        // the result is "a". DEFAULT on Wi-Fi skips this branch and takes the AAC url or, failing
        // that, the plain url. If every url is empty the result is null.
        if (quality == AudioPlayer.StreamQuality.LOW || (quality == AudioPlayer.StreamQuality.DEFAULT && !isOnWifi)) {
            url = firstSet(stream.getAacUrlLowBandwidth(), stream.getUrlLowBandwidth());
        }
        return url != null ? url : firstSet(stream.getAacUrl(), stream.getUrl());
    }

    private static String firstSet(String first, String second) {
        // TextUtils.isEmpty treats null and "" alike, so either counts as unset.
        return !TextUtils.isEmpty(first) ? first : !TextUtils.isEmpty(second) ? second : null;
    }

    static boolean isOnWifi(Context context) {
        // With no active network the info is null and the result is false; mobile data or any
        // other connected type also gives false.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A preroll plays at most its limit of times (0: no limit), and a Wi-Fi only one only on Wi-Fi.
     */
    static boolean isPrerollAllowed(Preroll preroll, SharedPreferences preferences, boolean isOnWifi) {
        // Example: a limit of 3 with a stored count of 3 gives 3 < 3, false, so the preroll is
        // skipped. With a limit of 0 it is always allowed once the Wi-Fi condition passes.
        return (!preroll.isWifiOnly() || isOnWifi)
                && (preroll.getLimit() <= 0 || preferences.getInt(PREFS_PREROLL_PLAYS + preroll.getId(), 0) < preroll.getLimit());
    }

    static boolean isFavorite(SharedPreferences preferences, Song song) {
        // Callers must pass a song; the favourite button is enabled only while _song is set.
        return preferences.getBoolean(PREFS_FAVORITE + song.getArtistName() + " - " + song.getTitle(), false);
    }

    static void setFavorite(SharedPreferences preferences, Song song, boolean favorite) {
        preferences.edit().putBoolean(PREFS_FAVORITE + song.getArtistName() + " - " + song.getTitle(), favorite).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feature restored from the arguments supplies colours, streams, buttons and flags for
        // everything below.
        _feature = getArguments().getParcelable(ARG_FEATURE);
        _preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.audio_player, container, false);
        view.setBackgroundColor(_feature.getColors().getBackground());
        _artView = view.findViewById(R.id.audio_player_art);
        _artView.setBackgroundColor(_feature.getAlbumArtBackgroundColor());
        // Album art shows only for sizes whose constant name contains WITH_ALBUM_ART; a null size
        // hides it.
        _artView.setVisibility(hasAlbumArt(_feature.getPlayerSize()) ? View.VISIBLE : View.GONE);
        _nowPlayingView = view.findViewById(R.id.audio_player_now_playing);
        _nowPlayingView.setTextColor(_feature.getColors().getForeground());
        _playButton = view.findViewById(R.id.audio_player_play);
        // Besides the colour, the play button's layout params are cast to LinearLayout's, so its
        // parent must be a LinearLayout.
        _playButton.setTextColor(_feature.getColors().getButtonNormal());
        ((LinearLayout.LayoutParams) _playButton.getLayoutParams()).gravity =
                _feature.isPlayButtonCentered() ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        _playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: a stop goes straight to Playback, while a start goes through
                // play() so the url and preroll are chosen again.
                if (Playback.getInstance(getActivity()).isPlaying()) {
                    Playback.getInstance(getActivity()).stop();
                } else {
                    play();
                }
            }
        });
        _prerollView = view.findViewById(R.id.audio_player_preroll);
        _prerollImageView = view.findViewById(R.id.audio_player_preroll_image);
        _prerollLinkButton = view.findViewById(R.id.audio_player_preroll_link);
        ViewGroup buttons = view.findViewById(R.id.audio_player_buttons);
        // Buttons are built even for sizes that hide the row, so _muteButton and _favoriteButton
        // may be set while invisible.
        addButtons(buttons);
        buttons.setVisibility(hasButtons(_feature.getPlayerSize()) ? View.VISIBLE : View.GONE);

        // The first stream is the default. With remembering on, a stream whose id matches the
        // stored one replaces it; with no match, or a stored -1, the first stays.
        List<Stream> streams = _feature.getStreams();
        if (!streams.isEmpty()) {
            _stream = streams.get(0);
            int lastStreamId = _preferences.getInt(PREFS_LAST_STREAM, -1);
            for (Stream stream : streams) {
                if (AudioPlayer.isRememberLastStreamEnabled(_preferences) && stream.getId() == lastStreamId) {
                    _stream = stream;
                }
            }
        }
        // Autoplay runs only on first creation, so a recreated fragment with saved state does not
        // restart playback. It is also skipped when something is already playing.
        if (savedInstanceState == null && _feature.isAutoplay() && AudioPlayer.isAutostartAllowed(_preferences)
                && !Playback.getInstance(getActivity()).isPlaying()) {
            play();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        NowPlayingBroadcast.registerNowPlayingBroadcastReceiver(getActivity(), _receiver);
        // Redraws at once, because broadcasts sent while the fragment was stopped were not
        // received.
        onPlaybackChanged();
    }

    @Override
    public void onStop() {
        NowPlayingBroadcast.unregisterNowPlayingBroadcastReceiver(getActivity(), _receiver);
        super.onStop();
    }

    private static boolean hasAlbumArt(AudioPlayer.PlayerSize size) {
        return size != null && size.name().contains("WITH_ALBUM_ART");
    }

    private static boolean hasButtons(AudioPlayer.PlayerSize size) {
        // Every size except the two small ones shows buttons, including a null size.
        return size != AudioPlayer.PlayerSize.SMALL && size != AudioPlayer.PlayerSize.SMALL_WITH_ALBUM_ART;
    }

    private void addButtons(ViewGroup buttons) {
        for (AudioPlayer.AudioPlayerButton button : _feature.getButtons()) {
            // The stream picker is added only when there is more than one stream; button types
            // matching no branch add nothing.
            if (button.type == AudioPlayer.BUTTON_TYPE_SELECT_STREAM && _feature.getStreams().size() > 1) {
                addButton(buttons, R.string.audio_streams).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickStream();
                    }
                });
            } else if (button.type == AudioPlayer.BUTTON_TYPE_MUTE) {
                _muteButton = addButton(buttons, R.string.audio_mute);
                _muteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Redraws right after toggling so the label follows the new mute state.
                        Playback.getInstance(getActivity()).setMuted(!Playback.getInstance(getActivity()).isMuted());
                        onPlaybackChanged();
                    }
                });
            } else if (button.type == AudioPlayer.BUTTON_TYPE_INFO) {
                addButton(buttons, R.string.audio_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog shows the stream name and whatever text the now-playing view
                        // holds at that moment.
                        new AlertDialog.Builder(getActivity()).setTitle(_stream.getName())
                                .setMessage(_nowPlayingView.getText()).show();
                    }
                });
            }
        }
        // Share and favourite come from feature flags and follow the configured buttons, whatever
        // the button list holds.
        if (_feature.hasShare()) {
            addButton(buttons, R.string.audio_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareChooser.share(getActivity(), new SimpleShareable(_stream.getName(),
                            getString(R.string.audio_share_message, _nowPlayingView.getText()), _stream.getAlternateShareLink()));
                }
            });
        }
        if (_feature.hasFavorite()) {
            _favoriteButton = addButton(buttons, R.string.audio_favorite);
            _favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag for the current song and redraws so the label changes.
                    setFavorite(_preferences, _song, !isFavorite(_preferences, _song));
                    onPlaybackChanged();
                }
            });
        }
    }

    private Button addButton(ViewGroup buttons, int text) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setTextColor(_feature.getColors().getButtonNormal());
        buttons.addView(button);
        return button;
    }

    /**
     * Lists stream names in feature order, so the tapped index picks the matching stream.
     */
    private void pickStream() {
        final List<Stream> streams = _feature.getStreams();
        String[] names = new String[streams.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = streams.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing a stream clears the song. While playing it restarts through play(),
                // including any preroll; otherwise only the display changes.
                _stream = streams.get(which);
                _song = null;
                if (Playback.getInstance(getActivity()).isPlaying()) {
                    play();
                } else {
                    onPlaybackChanged();
                }
            }
        }).show();
    }

    /**
     * Plays the chosen stream, after its preroll where one is due.
     */
    private void play() {
        // Null only when the feature has no streams.
        if (_stream == null) {
            return;
        }
        // Stored before any preroll decision, so the chosen stream is remembered even if the
        // preroll or stream never starts.
        _preferences.edit().putInt(PREFS_LAST_STREAM, _stream.getId()).apply();
        String url = getStreamUrl(_stream, AudioPlayer.getStreamQuality(_preferences), isOnWifi(getActivity()));
        final QueueItem streamItem = new QueueItem(url, _stream.getPlayingDisplayText());
        Preroll preroll = _stream.getPreroll();
        // No preroll, a Wi-Fi only preroll off Wi-Fi, or a used-up limit all play the stream
        // alone.
        if (preroll == null || !isPrerollAllowed(preroll, _preferences, isOnWifi(getActivity()))) {
            playItems(streamItem);
        } else if (preroll.isQuavaren()) {
            playWithPreroll(preroll, streamItem);
        } else if (preroll.isQuavarenXml()) {
            // The preroll's XML feed is fetched and only the first preroll in the answer is used;
            // an empty answer or a failed request plays the stream alone.
            QuavaRenRequestQueue.getInstance(getActivity()).add(preroll.getXmlFeed().getRequest(preroll,
                    new Response.Listener<List<Preroll>>() {
                        @Override
                        public void onResponse(List<Preroll> prerolls) {
                            if (prerolls.isEmpty()) {
                                playItems(streamItem);
                            } else {
                                playWithPreroll(prerolls.get(0), streamItem);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(AudioPlayerFragment.class.getSimpleName(), "Preroll feed failed", error);
                            playItems(streamItem);
                        }
                    }));
        } else if (preroll.isXapp()) {
            playXappPreroll(preroll, streamItem);
        } else {
            // VAST, DFP and Abacast are outside ad services that the app cannot reach here.
            Log.i(AudioPlayerFragment.class.getSimpleName(), "Preroll type not played, going on to the stream");
            playItems(streamItem);
        }
    }

    /**
     * The ad SDK's preroll: XappSettings.getConfig() goes to the SDK, which requests the ad (as a
     * DFP unit where the settings name one) and plays it; the stream follows when it finishes, or
     * at once when no ad comes.
     */
    private void playXappPreroll(Preroll preroll, final QueueItem streamItem) {
        // The ad SDK gets the preroll's config and DFP unit; once the ad loads, the callback
        // starts it.
        XappSettings settings = preroll.getXappSettings();
        _xappAd = Xapp.from(getActivity()).config(settings.getConfig()).xappAds().newRequest()
                .setAsDfpUnit(settings.dfpAdUnit, settings.dfpNetwork)
                .loadAd(new LoadCallback<Advertisement>() {
                    @Override
                    public void onLoad(@NonNull Advertisement ad) {
                        // Starts the controller stored in _xappAd, the one returned by the same
                        // request chain.
                        _xappAd.start();
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        Log.i(AudioPlayerFragment.class.getSimpleName(), "No ad SDK preroll, going on to the stream", throwable);
                    }
                });
        _xappAd.setPlayListener(new PlayListener() {
            @Override
            public void onStart(Advertisement ad) {
            }

            @Override
            public void onStop(Advertisement ad) {
            }

            @Override
            public void onPause(Advertisement ad) {
            }

            @Override
            public void onFinish(Advertisement ad, @NonNull AdResult adResult) {
                // The stream is queued when the ad finishes, whatever result it reports.
                playItems(streamItem);
            }
        });
    }

    private void playWithPreroll(Preroll preroll, QueueItem streamItem) {
        // A preroll that is not audio only, or a fragment no longer attached, plays the stream
        // alone and leaves the play count unchanged.
        if (!preroll.isAudioOnly() || !isAdded()) {
            playItems(streamItem);
            return;
        }
        String plays = PREFS_PREROLL_PLAYS + preroll.getId();
        // The count rises each time the preroll is queued, keyed by this preroll's id;
        // isPrerollAllowed compares it with the limit next time.
        _preferences.edit().putInt(plays, _preferences.getInt(plays, 0) + 1).apply();
        // The preroll item goes first so the queue plays it before the stream.
        playItems(new PrerollItem(preroll, getString(R.string.audio_preroll)), streamItem);
    }

    private void playItems(QueueItem... items) {
        // Async answers can arrive after the fragment detaches, when getActivity() would be null.
        if (!isAdded()) {
            return;
        }
        // Clearing the song makes the next redraw show the playing text and ask the history again.
        _song = null;
        PlayQueue.getInstance().setItems(new ArrayList<>(Arrays.asList(items)));
        // The queue is replaced, not appended, and the stopped text is passed as the stream's idle
        // label.
        Playback.getInstance(getActivity()).play(PlayQueue.getInstance(), _feature, this, _stream.getStoppedDisplayText());
    }

    /**
     * Shows what plays now: the preroll with its image and link, or the stream with its song.
     */
    private void onPlaybackChanged() {
        // Called from broadcasts and network answers that can come after detaching.
        if (!isAdded()) {
            return;
        }
        Playback playback = Playback.getInstance(getActivity());
        boolean isPlaying = playback.isPlaying();
        _playButton.setText(isPlaying ? R.string.audio_stop : R.string.audio_play);
        if (_muteButton != null) {
            _muteButton.setText(playback.isMuted() ? R.string.audio_unmute : R.string.audio_mute);
        }
        if (_favoriteButton != null) {
            // Favouriting needs a known song, so the button stays disabled until the history
            // answers.
            _favoriteButton.setEnabled(_song != null);
            _favoriteButton.setText(_song != null && isFavorite(_preferences, _song) ? R.string.audio_unfavorite : R.string.audio_favorite);
        }
        ImageLoader imageLoader = QuavaRenImageLoader.getInstance(getActivity());
        // A preroll is recognised only by the current item being a PrerollItem.
        final Preroll preroll = playback.getItem() instanceof PrerollItem ? ((PrerollItem) playback.getItem()).preroll : null;
        _prerollView.setVisibility(preroll != null ? View.VISIBLE : View.GONE);
        if (preroll != null) {
            _nowPlayingView.setText(playback.getItem().getTitle());
            // The companion image shows only when the preroll is flagged for one; a null url
            // clears a previous image.
            _prerollImageView.setImageUrl(preroll.isCompanionImage() ? preroll.getCompanionLink() : null, imageLoader);
            _prerollLinkButton.setVisibility(TextUtils.isEmpty(preroll.getWebLink()) ? View.GONE : View.VISIBLE);
            // With no link text set, the localized default label is used.
            _prerollLinkButton.setText(TextUtils.isEmpty(preroll.getWebLinkText()) ? getString(R.string.audio_preroll_link) : preroll.getWebLinkText());
            _prerollLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrerollLink(preroll);
                }
            });
            // While a preroll plays, the stream's text and art are left as they were.
            return;
        }
        if (_stream == null) {
            return;
        }
        // Three cases: stopped shows the stored text and stream image, playing with a song shows
        // the song, and playing without one shows the playing text and asks for the song.
        if (!isPlaying) {
            _nowPlayingView.setText(_stream.getStoppedDisplayText());
            _artView.setImageUrl(_stream.getImageLink(), imageLoader);
        } else if (_song != null) {
            // Example: artist first with delimiter " - " shows "Artist - Title"; otherwise "Title
            // - Artist". The art is left for the album art answer.
            _nowPlayingView.setText(_stream.isArtistFirst()
                    ? _song.getArtistName() + _stream.getMetadataDelimiter() + _song.getTitle()
                    : _song.getTitle() + _stream.getMetadataDelimiter() + _song.getArtistName());
        } else {
            _nowPlayingView.setText(_stream.getPlayingDisplayText());
            _artView.setImageUrl(_stream.getImageLink(), imageLoader);
            // Each redraw while playing without a song asks again, so a redraw before the answer
            // arrives sends another request.
            requestSong();
        }
    }

    /**
     * Asks the stream's song history for the song playing now, then for its album art, and sends
     * both to the now-playing bar.
     */
    private void requestSong() {
        // Without a history link no song is ever known, so the playing text stays.
        if (TextUtils.isEmpty(_stream.getTuneGenieLink())) {
            return;
        }
        // Captures the stream so an answer can be matched against the stream chosen when it
        // arrives.
        final Stream stream = _stream;
        QuavaRenRequestQueue.getInstance(getActivity()).add(new SongHistoryRequest(stream.getTuneGenieLink(),
                stream.getId(), stream.getName(), new Response.Listener<List<Song>>() {
            @Override
            public void onResponse(List<Song> songs) {
                // Drops an empty answer, one for a stream no longer chosen, or one arriving after
                // playback stopped.
                if (songs.isEmpty() || stream != _stream || !Playback.getInstance(getActivity()).isPlaying()) {
                    return;
                }
                // The first entry of the history is taken as the song playing now.
                _song = songs.get(0);
                onPlaybackChanged();
                // The text is broadcast first without art, then again with the art url once that
                // request answers.
                Playback.getInstance(getActivity()).broadcast(_nowPlayingView.getText().toString(), null);
                if (stream.hasAlbumArt()) {
                    QuavaRenRequestQueue.getInstance(getActivity()).add(new AlbumArtLinkRequest(_song, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String artUrl) {
                            // An empty art url or a detached fragment leaves the art and the
                            // broadcast as they were.
                            if (!TextUtils.isEmpty(artUrl) && isAdded()) {
                                _artView.setImageUrl(artUrl, QuavaRenImageLoader.getInstance(getActivity()));
                                Playback.getInstance(getActivity()).broadcast(_nowPlayingView.getText().toString(), artUrl);
                            }
                        }
                    }, null));
                }
            }
        }, null));
    }

    private void openPrerollLink(Preroll preroll) {
        // External links open in whatever app handles ACTION_VIEW; other links open in the app's
        // web view inside this feature.
        if (preroll.isWebLinkExternal()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(preroll.getWebLink())));
            } catch (ActivityNotFoundException e) {
                // With no app to open the link, it is only logged.
                Log.e(AudioPlayerFragment.class.getSimpleName(), "No app opens " + preroll.getWebLink());
            }
        } else {
            ((FeatureSupportInterface) getActivity()).showFeatureFragment(_feature,
                    WebLinkFragment.newInstance(preroll.getWebLink(), null, null));
        }
    }

    /**
     * A preroll's audio in the play queue, so that whoever shows the queue can tell it apart.
     */
    static class PrerollItem extends QueueItem {
        /**
         * Kept so onPlaybackChanged can show the preroll's image and link while this item plays.
         */
        final Preroll preroll;

        PrerollItem(Preroll preroll, String title) {
            // The item's url is the preroll's audio link and its title is the localized preroll
            // label that the now-playing view shows.
            super(preroll.getAudioLink(), title);
            this.preroll = preroll;
        }
    }
}
