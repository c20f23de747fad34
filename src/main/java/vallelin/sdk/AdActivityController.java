/*
 * Hands a loaded ad to XappInterstitialActivity and then acts as its remote. Commands go out as
 * local broadcasts. The activity's replies come back as "sendAction" broadcasts that carry an
 * "action" extra. start must run first, because until it has launched the activity every other
 * command is dropped. The receiver is registered on that first launch and unregistered when
 * "onFinish" arrives, which also clears shown, so the next start launches a fresh activity.
 */
package vallelin.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import vallelin.sdk.model.AdResult;

/**
 * Plays the loaded ad in an XappInterstitialActivity (for the activity host's result, or in a new
 * task from a plain context) and drives it through the local broadcasts of its
 * PlayerCommandReceiver, whose events it passes on to its PlayListener.
 */
class AdActivityController extends ContextAdController {
    private final int requestCode;
    private final LocalBroadcastManager broadcasts;
    private boolean shown;

    /**
     * Each event sets playing, and only "onStart" leaves it true, so a pause, a stop or any other
     * action marks the ad as not playing.
     */
    private final BroadcastReceiver events = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getStringExtra("action");
            playing = "onStart".equals(action);
            if ("onFinish".equals(action)) {
                // The receiver unregisters itself so no events arrive until the next launch, and
                // clearing shown makes that launch a new activity rather than a "start" broadcast.
                broadcasts.unregisterReceiver(this);
                shown = false;
                finish((AdResult) intent.getParcelableExtra("result"));
            } else if (playListener != null) {
                // Any action other than "onStart" and "onPause" is reported to the listener as a
                // stop.
                if (playing) playListener.onStart(ad);
                else if ("onPause".equals(action)) playListener.onPause(ad);
                else playListener.onStop(ad);
            }
        }
    };

    AdActivityController(AdInvoker invoker, Activity host, int requestCode) {
        this(invoker, (Context) host, requestCode);
    }

    AdActivityController(AdInvoker invoker, Context host) {
        this(invoker, host, -1);
    }

    /**
     * requestCode is -1 for a plain context, where it goes unused because start passes it only to
     * startActivityForResult on an Activity host.
     */
    private AdActivityController(AdInvoker invoker, Context host, int requestCode) {
        super(host, invoker);
        this.requestCode = requestCode;
        broadcasts = LocalBroadcastManager.getInstance(host);
    }

    @Override
    public void start() {
        if (ad == null) return;
        // Once the activity is up, start only tells it to resume through a "start" broadcast.
        if (shown) {
            command(new Intent("start"));
            return;
        }
        shown = true;
        broadcasts.registerReceiver(events, new IntentFilter("sendAction"));
        final Intent intent = new Intent(context, XappInterstitialActivity.class)
                .putExtra(XappInterstitialActivity.PARAM_CURRENT_AD, ad);
        // An Activity host gets the result under requestCode, while a plain context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside one.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void pause() {
        command(new Intent("pause"));
    }

    @Override
    public void stop() {
        command(new Intent("stop"));
    }

    @Override
    public void release() {
        command(new Intent("release"));
    }

    @Override
    public void setVolume(int volume) {
        command(new Intent("volume").putExtra("volume", volume));
    }

    private void command(Intent command) {
        // Commands sent before start has launched the activity, or after onFinish, are ignored;
        // sendBroadcastSync delivers to receivers before it returns.
        if (shown) broadcasts.sendBroadcastSync(command);
    }
}
