/*
 * Controls an ad with no view. onSuccess stores the ad, and start builds an AdPipeline over the
 * invoker's service registry on first use and advances it. pause, stop and release drive that
 * pipeline and mirror each step to the PlayListener. When the pipeline reports state 2, or release
 * finds no pipeline, finish clears playing and the pipeline and reports an AdResult, and a load
 * error becomes a result from an AdTracker carrying the error. AdActivityController extends this
 * class, reusing its fields and finish but replacing the playback methods.
 */
package vallelin.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import vallelin.sdk.flow.AdPipeline;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.AdTracker;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.Advertisement;
import vallelin.sdk.model.CallType;
import vallelin.sdk.permissions.ui.Permission;
import vallelin.sdk.permissions.ui.RequestPermissionsBaseActivity;
import vallelin.sdk.permissions.ui.RequestPermissionsPagerActivity;

/**
 * Plays an ad's audio through an AdPipeline, with no view, and reports to its PlayListener:
 * onFinish when the ad has run to its end or is released. An ad that listens for a reply first
 * asks for the microphone when it is not granted.
 */
class ContextAdController implements XappAdController, AdResponseListener<AdvertisementImpl>,
        AdPipeline.Listener {
    final Context context;
    final AdInvoker invoker;
    AdvertisementImpl ad;
    boolean playing;
    PlayListener playListener;
    private AdPipeline pipeline;
    /**
     * This is set once the permission screen has been launched, so later starts do not open it
     * again even if the microphone is still denied.
     */
    private boolean askedForMicrophone;

    ContextAdController(Context context, AdInvoker invoker) {
        this.context = context;
        this.invoker = invoker;
    }

    @Override
    public void onSuccess(AdvertisementImpl result) {
        ad = result;
    }

    @Override
    public void onError(Throwable error) {
        // The tracker is built for no ad because none loaded, and String.valueOf turns a null
        // message into "null" instead of failing.
        final AdTracker tracker = AdTracker.forAdvertisement(null);
        tracker.setError(String.valueOf(error.getMessage()), 3000);
        finish(tracker.build());
    }

    @Nullable
    @Override
    public Advertisement currentAd() {
        return ad;
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlayListener(@Nullable PlayListener listener) {
        playListener = listener;
    }

    @Override
    public void start() {
        // Nothing happens until an ad has loaded, and a second start while playing is ignored.
        if (ad == null || playing) return;
        // The permission screen is launched before playback and is not waited on, so the pipeline
        // starts at once.
        askForMicrophone();
        // The pipeline is reused after pause or stop, and rebuilt only after finish has dropped
        // it.
        if (pipeline == null) {
            pipeline = new AdPipeline(invoker.services.locator);
            pipeline.ad = ad;
            pipeline.setListener(this);
        }
        playing = true;
        pipeline.advance();
        if (playListener != null) playListener.onStart(ad);
    }

    @Override
    public void pause() {
        if (!playing) return;
        playing = false;
        // The pipeline is kept, so the next start advances the same one.
        pipeline.interrupt();
        if (playListener != null) playListener.onPause(ad);
    }

    @Override
    public void stop() {
        // stop also works from the paused state and keeps the pipeline, so a later start goes on
        // with it.
        if (pipeline == null) return;
        playing = false;
        pipeline.stop();
        if (playListener != null) playListener.onStop(ad);
    }

    @Override
    public void release() {
        // With a pipeline, release pauses it and does not call finish itself; without one, finish
        // is called at once with a tracker result.
        if (pipeline != null) {
            pipeline.pause();
        } else {
            finish(AdTracker.forAdvertisement(ad).build());
        }
    }

    @Override
    public void setVolume(int volume) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is a percentage clamped to 0..100 and scaled to the music stream, so 50 on a
        // stream whose maximum is 15 gives 50*15/100 = 7 after integer division, and 150 is
        // treated as 100.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(100, volume)) * max / 100, 0);
    }

    /**
     * Reports the result, and lets the ad be played again.
     */
    void finish(@NonNull AdResult result) {
        playing = false;
        // Dropping the pipeline makes the next start build a new one over the same ad.
        pipeline = null;
        AdTracker.release(ad);
        if (playListener != null) playListener.onFinish(ad, result);
    }

    private void askForMicrophone() {
        // The screen is skipped when it was already shown, for branding ads, for ads with no
        // actions, or when RECORD_AUDIO is already granted.
        if (askedForMicrophone || ad.adType() == AdType.BRANDING || ad.getActions().isEmpty()
                || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        askedForMicrophone = true;
        final ArrayList<Permission> permissions = new ArrayList<>();
        permissions.add(Permission.newPermission(Manifest.permission.RECORD_AUDIO)
                .title(context.getString(R.string.sdk2_microphone_title))
                .rationale(context.getString(R.string.sdk2_microphone_rationale)).build());
        final Intent intent = new Intent(context, RequestPermissionsPagerActivity.class)
                .putParcelableArrayListExtra(RequestPermissionsBaseActivity.PARAM_PERMISSION_ARR_LIST, permissions)
                .putExtra(RequestPermissionsPagerActivity.PARAM_API_KEY, invoker.config.apiKey)
                .putExtra(RequestPermissionsPagerActivity.PARAM_APP_KEY, invoker.config.appKey);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Amplitude and partial-result events from the pipeline have no use without a view, so both
     * are left empty.
     */
    @Override
    public void onAmplitude(int elapsed, float amp) {
    }

    @Override
    public void onPartialResult(String text, int confidence) {
    }

    /**
     * Carries out the chosen action: a call action dials its number, a web or install action opens
     * its link.
     */
    @Override
    public void onAction(AdAction action) {
        final Intent intent;
        // A null action, or an action type other than call, web or install, opens nothing.
        if (action == null) {
            return;
        } else if (action.isActionType(ActionType.CALL)) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + action.getNumberString()));
            // ACTION_DIAL only fills in the dialer without placing the call, so the ad's tracker
            // records CallType.DIAL.
            AdTracker.forAdvertisement(ad).setCallType(CallType.DIAL);
        } else if (action.isActionType(ActionType.WEB) || action.isActionType(ActionType.INSTALL)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.isActionType(ActionType.WEB)
                    ? action.getWebURLString() : action.getInstallString()));
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * State 2 comes when the ad has run to its end, or is released.
     */
    @Override
    public void onState(AdvertisementImpl ad, int state) {
        // Other states are ignored, and the tracker is built from the ad the pipeline passes in
        // rather than from the field.
        if (state == 2) {
            finish(AdTracker.forAdvertisement(ad).build());
        }
    }
}
