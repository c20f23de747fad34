/*
 * Passes now-playing state between parts of the app through LocalBroadcastManager, so the intent
 * stays inside the process. sendNowPlayingBroadcast packs a Feature, a fragment class name with
 * its arguments, playing and stopped texts and an image URL into extras under the EXTRA_ keys.
 * NowPlayingBroadcastReceiver unpacks the same keys into a NowPlayingBroadcast value and hands it
 * to its abstract onReceive. Receivers are added and removed with the two register helpers, and
 * createFragment lets the receiving side rebuild the fragment the sender named.
 */
package com.quavaren.wallaby.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.quavaren.wallaby.feature.Feature;

public class NowPlayingBroadcast {

    public static final String ACTION_NOW_PLAYING = "com.quavaren.wallaby.NOW_PLAYING";
    public static final String EXTRA_FEATURE = "com.quavaren.wallaby.FEATURE";
    public static final String EXTRA_FRAGMENT_CLASS = "com.quavaren.wallaby.FRAGMENT_CLASS";
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "com.quavaren.wallaby.FRAGMENT_ARGUMENTS";
    public static final String EXTRA_PLAYING_TEXT = "com.quavaren.wallaby.PLAYING_TEXT";
    public static final String EXTRA_STOPPED_TEXT = "com.quavaren.wallaby.STOPPED_TEXT";
    public static final String EXTRA_IMAGE_URL = "com.quavaren.wallaby.IMAGE_URL";

    public static void sendNowPlayingBroadcast(Context context, Feature feature,
                                               String fragmentClass, Bundle fragmentArgs,
                                               String playingText, String stoppedText,
                                               String imageUrl) {

        Intent intent = new Intent(ACTION_NOW_PLAYING);
        intent.putExtra(EXTRA_FEATURE, feature);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass);
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, fragmentArgs);
        intent.putExtra(EXTRA_PLAYING_TEXT, playingText);
        intent.putExtra(EXTRA_STOPPED_TEXT, stoppedText);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);

        // Delivered only to receivers registered with LocalBroadcastManager for
        // ACTION_NOW_PLAYING, such as those added through registerNowPlayingBroadcastReceiver.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerNowPlayingBroadcastReceiver(Context context, NowPlayingBroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_NOW_PLAYING));
    }

    public static void unregisterNowPlayingBroadcastReceiver(Context context, NowPlayingBroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Immutable snapshot of one broadcast's extras; a field is null when the sender passed null
     * for it.
     */
    private final Feature _feature;
    private final String _fragmentClass;
    private final Bundle _fragmentArguments;
    private final String _playingText;
    private final String _stoppedText;
    private final String _imageUrl;

    /**
     * Private, so instances come only from NowPlayingBroadcastReceiver, which builds them from
     * intent extras.
     */
    private NowPlayingBroadcast(Feature feature, String fragmentClass, Bundle fragmentArguments,
                                String playingText, String stoppedText, String imageUrl) {
        _feature = feature;
        _fragmentClass = fragmentClass;
        _fragmentArguments = fragmentArguments;
        _playingText = playingText;
        _stoppedText = stoppedText;
        _imageUrl = imageUrl;
    }

    public Feature getFeature() {
        return _feature;
    }

    public String getFragmentClass() {
        return _fragmentClass;
    }

    public Bundle getFragmentArguments() {
        return _fragmentArguments;
    }

    public String getPlayingText() {
        return _playingText;
    }

    public String getStoppedText() {
        return _stoppedText;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    /**
     * Rebuilds the sender's fragment by reflection: the class name must name a Fragment subclass
     * with a public no-argument constructor, and the checked failures are rethrown as
     * RuntimeException; a null class name returns null, and arguments are attached only when the
     * sender supplied them.
     */
    public Fragment createFragment() {
        Fragment fragment = null;
        if (_fragmentClass != null) {
            try {
                Class<? extends Fragment> fragmentClass = Class.forName(_fragmentClass)
                        .asSubclass(Fragment.class);
                fragment = fragmentClass.newInstance();
                if (_fragmentArguments != null) {
                    fragment.setArguments(_fragmentArguments);
                }
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to instantiate fragment", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Default constructor not public", e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Could not find fragment class: " + _fragmentClass, e);
            }
        }
        return fragment;
    }

    public static abstract class NowPlayingBroadcastReceiver extends BroadcastReceiver {

        public abstract void onReceive(NowPlayingBroadcast broadcast);

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents carrying any other action are ignored.
            if (ACTION_NOW_PLAYING.equals(intent.getAction())) {
                // The Feature and the Bundle come back through getParcelableExtra and the strings
                // through getStringExtra, matching how the sender put them.
                Feature feature = intent.getParcelableExtra(EXTRA_FEATURE);
                Bundle fragmentArgs = intent.getParcelableExtra(EXTRA_FRAGMENT_ARGUMENTS);
                NowPlayingBroadcast broadcast = new NowPlayingBroadcast(
                        feature,
                        intent.getStringExtra(EXTRA_FRAGMENT_CLASS),
                        fragmentArgs,
                        intent.getStringExtra(EXTRA_PLAYING_TEXT),
                        intent.getStringExtra(EXTRA_STOPPED_TEXT),
                        intent.getStringExtra(EXTRA_IMAGE_URL));
                // Subclasses receive the unpacked value instead of the raw intent.
                onReceive(broadcast);
            }
        }
    }
}
