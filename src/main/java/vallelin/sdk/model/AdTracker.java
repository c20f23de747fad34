/*
 * Keeps a mutable record of what happened during one advertisement and turns it into an AdResult.
 * forAdvertisement looks up or creates the tracker for an advertisement in a shared class-wide
 * map, holding a lock on the class, and release removes it again. Between those calls, other code
 * fills the fields either directly or through the setters. build() then snapshots the current
 * state into a new AdResult, which also derives values from these fields. The sentinel defaults
 * (-1 for the error code, touch position and timestamp, null for objects, false for flags) are
 * what AdResult reads as "did not happen".
 */
package vallelin.sdk.model;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.WeakHashMap;

import vallelin.sdk.vr.SpeechResult;

public class AdTracker {
    /**
     * Keys are held weakly, so an entry can vanish once its advertisement is no longer strongly
     * reachable elsewhere. The map is null until the first lookup and is reset to null when the
     * last entry is released.
     */
    private static WeakHashMap<Advertisement, AdTracker> trackers;

    AdAction action = null;
    public SpeechResult[] utterances = null;
    /**
     * AdResult keeps this flag only when action is non-null, so it is ignored if no action was
     * set.
     */
    boolean background = false;
    CallType callType = null;
    String errorMessage = null;
    /**
     * -1 means no code was given; AdResult.hasError treats only values of zero or more as an error
     * code.
     */
    int errorCode = -1;
    /**
     * When true, AdResult also reports a voice action, whatever voiceActionTaken holds.
     */
    public boolean moreInfoUttered = false;
    public SpeechResult[] moreInfoUtterances = null;
    String cancellationMethod = null;
    String cancellationDetails = null;
    public UserData userData = null;
    public boolean voiceActionTaken = false;
    public boolean imageDismissed = false;
    boolean customActionRecognized = false;
    /**
     * -1 on both axes marks no touch; AdResult.isTouchClicked needs both coordinates to be zero or
     * more.
     */
    public float touchLocationX = -1;
    public float touchLocationY = -1;
    /**
     * Stays -1 until setAction runs, so the result reports a negative time when no action was
     * caught.
     */
    long actionTimestamp = -1;

    public boolean backgroundedAtStart = false;
    public boolean backgroundedAtEnd = false;

    AdTracker() {
    }

    /**
     * Both this method and release lock on the class, so the lookup and the create happen as one
     * step and two callers for the same advertisement get one tracker. WeakHashMap accepts a null
     * key, so calls with null share a single tracker until it is released.
     */
    public static AdTracker forAdvertisement(@Nullable final Advertisement advertisement) {
        synchronized (AdTracker.class) {
            if (trackers == null) {
                trackers = new WeakHashMap<>(3);
            }

            AdTracker tracker = trackers.get(advertisement);
            if (tracker == null) {
                tracker = new AdTracker();
                trackers.put(advertisement, tracker);
            }

            return tracker;
        }
    }

    public static void release(@Nullable final Advertisement advertisement) {
        synchronized (AdTracker.class) {
            if (trackers != null) {
                // Dropping the map when it becomes empty lets the next forAdvertisement start a
                // fresh one. A tracker already handed out stays usable, but lookup no longer finds
                // it.
                trackers.remove(advertisement);

                if (trackers.isEmpty()) {
                    trackers = null;
                }
            }
        }
    }

    /**
     * Each call makes a new result from the fields as they are now. The result holds the same
     * utterance arrays, not copies, and its getters copy them.
     */
    public final AdResult build() {
        return new AdResult(this);
    }

    public final void setError(final String message, final int code) {
        errorMessage = message;
        errorCode = code;
    }

    public final void setCancellation(final String method, final String details) {
        cancellationMethod = method;
        cancellationDetails = details;
    }

    public final void setCallType(final CallType callType) {
        this.callType = callType;
    }

    /**
     * The timestamp is taken now even when action is null. A later call replaces the action, the
     * flag and the time together.
     */
    public final void setAction(@Nullable final AdAction action, final boolean background) {
        this.action = action;
        this.background = background;
        this.actionTimestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // A negative actionTimestamp is printed as the raw number; otherwise it is formatted as a
        // US-locale date with milliseconds and zone offset.
        final StringBuilder builder = new StringBuilder()
                                              .append("AdTracker:\n")
                                              .append("\taction: ")
                                              .append(action != null ? "phrase - " + action.getActionType().getPhrase() + "; type - " + action.getActionType().getName() : "is null.")
                                              .append("\n")
                                              .append("\tutterances: ")
                                              .append(utterances != null ? "length - " + utterances.length : " is null")
                                              .append("\n")
                                              .append("\tbackground: ")
                                              .append(background)
                                              .append("\n")
                                              .append("\tcall type: ")
                                              .append(callType != null ? callType.name() : " is null.")
                                              .append("\n")
                                              .append("\terror message: ")
                                              .append(errorMessage)
                                              .append("\n")
                                              .append("\terror code: ")
                                              .append(errorCode)
                                              .append("\n")
                                              .append("\tmore info uttered: ")
                                              .append(moreInfoUttered)
                                              .append("\n")
                                              .append("\tmore info utterances: ")
                                              .append(moreInfoUtterances != null ? "length - " + moreInfoUtterances.length : " is null")
                                              .append("\n")
                                              .append("\tcancellation method: ")
                                              .append(cancellationMethod)
                                              .append("\n")
                                              .append("\tcancellation details: ")
                                              .append(cancellationDetails)
                                              .append("\n")
                                              .append("\tvoice action taken: ")
                                              .append(voiceActionTaken)
                                              .append("\n")
                                              .append("\timage dismissed: ")
                                              .append(imageDismissed)
                                              .append("\n")
                                              .append("\tcustom action recognized: ")
                                              .append(customActionRecognized)
                                              .append("\n")
                                              .append("\ttouch location x: ")
                                              .append(touchLocationX)
                                              .append("\n")
                                              .append("\ttouch location y: ")
                                              .append(touchLocationY)
                                              .append("\n")
                                              .append("\taction timestampe: ")
                                              .append(actionTimestamp < 0 ? actionTimestamp : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(actionTimestamp)));

        return builder.toString();
    }
}
