/*
 * Builds the InterstitialPlayer for the ad of the controller that added this fragment, and hands
 * the player back to that controller.
 */
package vallelin.sdk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vallelin.sdk.view.ViewTouchListener;

/**
 * The view of a FragmentAdController's ad: an InterstitialPlayer with its skip offset and touch
 * listener.
 */
public class InterstitialFragment extends Fragment {
    /**
     * A negative value keeps the skip button hidden. Both this field and the touch listener are
     * read only once, in onCreateView.
     */
    long skipOffset = -1;
    ViewTouchListener touchListener;
    FragmentAdController playerRef;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final InterstitialPlayer player = new InterstitialPlayer(inflater.getContext(), playerRef.ad);
        player.setSkipOffset(skipOffset);
        player.setTouchListener(touchListener);
        // Gives the controller a handle on the view it shows.
        playerRef.player = player;
        return player;
    }
}
