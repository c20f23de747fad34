/*
 * A bar laid over the bottom of the activity's window that stays hidden until the first
 * NowPlayingBroadcast arrives. Each broadcast replaces the stored one and sets the bar's text, and
 * a tap asks the latest broadcast for a fragment and shows it through the activity as that
 * feature's screen.
 */
package com.quavaren.wallaby;

import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavaren.wallaby.util.NowPlayingBroadcast;

/**
 * The activity's now-playing bar along the bottom of the window: it shows what plays, or what
 * stopped, and a tap reopens the screen that plays it.
 */
public class NowPlayingBar extends NowPlayingBroadcast.NowPlayingBroadcastReceiver {

    private final MainActivity _activity;
    private final TextView _view;
    /**
     * The latest broadcast, null until onReceive; the bar is GONE until then, so a click can only
     * come after it is set.
     */
    private NowPlayingBroadcast _broadcast;

    public NowPlayingBar(MainActivity activity) {
        _activity = activity;
        _view = new TextView(activity);
        // Twelve dp in pixels for this screen's density, such as 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        _view.setPadding(padding, padding, padding, padding);
        _view.setBackgroundColor(0xFF1A237E);
        _view.setTextColor(0xFFFFFFFF);
        _view.setSingleLine(true);
        _view.setVisibility(View.GONE);
        _view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = _broadcast.createFragment();
                if (fragment != null) {
                    _activity.showFeatureFragment(_broadcast.getFeature(), fragment);
                }
            }
        });
        // addContentView lays the bar over the existing layout at the bottom rather than inside
        // core_content.
        activity.addContentView(_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void onReceive(NowPlayingBroadcast broadcast) {
        _broadcast = broadcast;
        // The playing text shows only while there is one and Playback still reports playing; a
        // stop broadcast carries no playing text, so it shows the stopped text.
        _view.setText(broadcast.getPlayingText() != null && Playback.getInstance(_activity).isPlaying()
                ? broadcast.getPlayingText() : broadcast.getStoppedText());
        // Once shown, the bar stays visible.
        _view.setVisibility(View.VISIBLE);
    }
}
