/*
 * Connects an XappAdController to local broadcasts in both directions. Controller methods called
 * on this object go straight to the wrapped controller, and the constructor makes this object that
 * controller's play listener, so each start, pause, stop and finish event lands here, is passed to
 * an optional PlayListener and is then sent as a synchronous "sendAction" broadcast carrying the
 * ad. Incoming intents are matched on their action in onReceive, run as controller calls or
 * queries, and each is answered with a "returnAcknowledge" broadcast holding the action name and
 * any result.
 */
package vallelin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Advertisement;

class PlayerCommandReceiver extends BroadcastReceiver implements PlayListener, XappAdController {
    boolean receiving;
    final LocalBroadcastManager broadcastManager;
    private final XappAdController adController;
    private PlayListener playListener;

    /**
     * Takes over the controller's play listener slot; a listener set later through setPlayListener
     * on this object stays here and is called from the event methods, not handed to the
     * controller.
     */
    public PlayerCommandReceiver(Context context,
                                 XappAdController adController) {
        this.adController = adController;
        this.broadcastManager = LocalBroadcastManager.getInstance( context );
        adController.setPlayListener( this );
    }

    /**
     * The action name is added after the extras, so an "action" key inside extras is replaced;
     * sendBroadcastSync runs matching receivers before it returns.
     */
    final void sendAction(String action, Bundle extras ) {
        Intent broadcast = new Intent( "sendAction" );
        broadcast.putExtras( extras );
        broadcast.putExtra( "action", action );
        broadcastManager.sendBroadcastSync( broadcast );
    }

    @Nullable
    @Override
    public Advertisement currentAd() {
        return adController.currentAd();
    }

    @Override
    public boolean isLoaded() {
        return adController.isLoaded();
    }

    @Override
    public boolean isPlaying() {
        return adController.isPlaying();
    }

    @Override
    public void pause() {
        adController.pause();
    }

    @Override
    public void release() {
        adController.release();
    }

    @Override
    public void setPlayListener(@Nullable PlayListener playListener) {
        // Stored here only, because the wrapped controller must keep this receiver as its listener
        // for the event broadcasts to continue.
        this.playListener = playListener;
    }

    @Override
    public void setVolume(int volume ) {
        adController.setVolume( volume );
    }

    @Override
    public void start() {
        adController.start();
    }

    @Override
    public void stop() {
        adController.stop();
    }

    @Override
    @CallSuper
    public void onFinish( Advertisement advertisement, @NonNull AdResult finishType) {
        // Read once into a local so the null check and the call see the same listener even if
        // setPlayListener runs in between.
        PlayListener listener = this.playListener;
        if ( listener != null ) {
            listener.onFinish( advertisement, finishType );
        }
        Bundle bundle = new Bundle( 1 );
        // The cast requires the ad to be an AdvertisementImpl or null. The ad is stored under the
        // event name and the result under "result".
        bundle.putParcelable( "onFinish", (AdvertisementImpl) advertisement );
        // The AdResult is stored under "result" next to the ad, so the bundle ends up with two
        // entries despite the capacity hint of 1.
        bundle.putParcelable( "result", finishType );

        sendAction("onFinish", bundle);
    }

    @Override
    @CallSuper
    public void onPause( Advertisement advertisement ) {
        PlayListener listener = this.playListener;
        if ( listener != null ) {
            listener.onPause( advertisement );
        }
        Bundle bundle = new Bundle( 1 );
        bundle.putParcelable( "onPause", (AdvertisementImpl) advertisement );

        sendAction( "onPause", bundle );
    }

    @Override
    @CallSuper
    public void onReceive( Context context, Intent intent ) {
        // Intents must carry an action, since switching on a null String throws
        // NullPointerException.
        String action = intent.getAction();
        Bundle returnData = null;

        // Unmatched actions do nothing here but still receive an acknowledgment below.
        switch( action ) {
            case "isReceiving":
                returnData = new Bundle( 1 );
                returnData.putBoolean( "returnReceiving", true );
                break;

            case "getAd":
                Advertisement advertisement = currentAd();
                returnData = new Bundle( 1 );
                // The current ad must be an AdvertisementImpl or null for this cast; a null ad is
                // stored as a null entry.
                returnData.putParcelable( "returnAd", (AdvertisementImpl) advertisement );
                break;

            case "isLoaded":
                returnData = new Bundle( 1 );
                returnData.putBoolean( "returnLoaded", isLoaded() );
                break;

            case "isPlaying":
                returnData = new Bundle( 1 );
                returnData.putBoolean( "returnPlaying", isPlaying() );
                break;

            case "pause":
                pause();
                break;

            case "release":
                release();
                break;

            case "start":
                start();
                break;

            case "stop":
                stop();
                break;

            case "volume":
                // A missing extra defaults to -1, so it and any negative volume are ignored; 0 is
                // accepted.
                int volume = intent.getIntExtra("volume", -1 );
                if ( volume >= 0 ) {
                    setVolume( volume );
                }
                break;
        }

        // Sent for every received intent, including commands that return no data, so the sender
        // can match replies by the "action" extra.
        Intent acknowledge = new Intent( "returnAcknowledge" );
        if ( returnData != null ) {
            acknowledge.putExtras( returnData );
        }
        acknowledge.putExtra( "action", action );

        broadcastManager.sendBroadcastSync( acknowledge );
    }

    @Override
    @CallSuper
    public void onStart( Advertisement advertisement ) {
        PlayListener listener = this.playListener;
        if ( listener != null ) {
            listener.onStart( advertisement );
        }
        Bundle bundle = new Bundle( 1 );
        // Sent only after the external listener has run, with the ad stored under the event name
        // "onStart".
        bundle.putParcelable( "onStart", (AdvertisementImpl) advertisement );

        sendAction( "onStart", bundle );
    }

    @Override
    @CallSuper
    public void onStop( Advertisement advertisement ) {
        PlayListener listener = this.playListener;
        if ( listener != null ) {
            listener.onStop( advertisement );
        }
        Bundle bundle = new Bundle( 1 );
        // Follows the same order as the other events: external listener first, then a broadcast
        // with the ad under "onStop".
        bundle.putParcelable( "onStop", (AdvertisementImpl) advertisement );

        sendAction( "onStop", bundle );
    }
}
