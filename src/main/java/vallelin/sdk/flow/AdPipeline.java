/*
 * Drives one ad from start to finish as a chain of flow events built on Playback. The first
 * advance() with an ad and no player creates the AudioPlayer and then builds the whole series. The
 * series plays the intro and prompt audio with pixel tracking and runs an optional listening pass.
 * It then takes either the expansion path (success cue, more-info audio, then a start step or a
 * second listening pass) or the response handler, and ends with a cleanup step that pauses. State
 * numbers from setState and the cue steps pass through PlaybackListener, which filters them and
 * forwards them to the host Listener along with amplitude, progress and the chosen action. State 2
 * releases the player, so a later advance() builds a fresh series.
 */
package vallelin.sdk.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.component.Homophones;
import vallelin.sdk.component.ServiceRegistry;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdTracker;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.SpotAudio;
import vallelin.sdk.rest.XappRestApi;
import vallelin.sdk.service.StateManager;
import vallelin.sdk.service.VoiceRecognizer;
import vallelin.sdk.vr.SpeechResult;

public final class AdPipeline extends Playback {
    /**
     * Host callbacks; a no-op implementation stands in when none is set, so the pipeline calls
     * them without null checks.
     */
    public interface Listener {
        void onAmplitude (int elapsed, float amp);
        void onPartialResult (String text, int confidence);
        void onAction (AdAction action);
        void onState (AdvertisementImpl ad, int state);
    }

    public AdvertisementImpl ad;
    /**
     * Created in advance() and cleared on state 2; while it is non-null, advance() does not build
     * another series.
     */
    AudioPlayer player;

    final VoiceRecognizer voice;
    final PlaybackListener events;
    final StateManager stateManager;

    private final XappRestApi api;
    private final Homophones homophones;

    /**
     * Starts at 100 and is kept so that a player created later gets the latest value passed to
     * setThreshold.
     */
    private int threshold;

    /**
     * Services are looked up by string key and cast, so an object of the wrong type under any of
     * these keys throws ClassCastException here.
     */
    public AdPipeline(ServiceRegistry locator) {
        this.api = (XappRestApi) locator.get ("api");
        this.voice = (VoiceRecognizer) locator.get ("voice");
        this.homophones = (Homophones) locator.get ("homophones");
        this.stateManager = (StateManager) locator.get ("state_manager");
        this.events = new PlaybackListener();
        this.threshold = 100;
    }

    /**
     * Captures the player current at build time, so steps must be built after advance() assigns
     * the player.
     */
    private <Input> FlowEvent<Input, Input> audioStep (SpotAudio audio) {
        return new AudioPlaybackNode<>(audio, player);
    }

    /**
     * Sets state 8 and then lets AdResponseHandler play the recognition cue and any trailing audio
     * for the chosen action.
     */
    private FlowEvent<AdAction, AdAction> adStep(AdvertisementImpl ad) {
        return SequenceNode.<AdAction, AdAction>builder(cueStep(8))
                .build(new AdResponseHandler(ad, player));
    }

    private FlowEvent<Object, AdAction> listenStep(final AdvertisementImpl ad,
                                                                  final Collection<AdAction> actions,
                                                                  FlowEvent<SpeechResult[], SpeechResult[]> transform) {

        // One listening sequence serves both the first pass and the more-info pass; the caller
        // chooses the actions to recognize and the transform that records utterances. The
        // ComputedNode replaces the flowing value with the action collection for SpeechNode, and
        // ResponseNode turns the recognition result into an AdAction.
        return SequenceNode.builder(audioStep (ad.getListeningStartCueAudio()))
                .andThen(cueStep(6))
                .andThen(new ComputedNode<Object, Collection<AdAction>>() {
                    @Override
                    Collection<AdAction> compute() {
                        return actions;
                    }
                })
                .andThen(new SpeechNode(ad, voice, events))
                .andThen(transform)
                .andThen(cueStep(7))
                .andThen(audioStep (ad.getListeningEndCueAudio()))
                .build(new ResponseNode(stateManager, homophones, ad));
    }

    /**
     * Reports the state through events directly and bypasses this class's setState, so a cue step
     * never triggers the state-2 player release.
     */
    private <Input> FlowEvent<Input, Input> cueStep (final int state) {
        return new Sink<Input>() {
            @Override
            protected void accept(@Nullable Input input) {
                events.setState(state);
            }
        };
    }

    @Override
    public void advance () {
        //If an ad is available, and no player has been created, then the pipeline is ready to process
        //an ad
        EventSeries sequence = null;

        // The player check keeps the series from being rebuilt on every advance. Once state 2
        // clears the player, the next advance with an ad builds a new series.
        if (ad != null && player == null) {
            // The player must exist before any step is built, because audioStep and adStep capture
            // it.
            player = new AudioPlayer();
            player.setThreshold(threshold);
            player.setListener(events);

            final AdvertisementImpl localAd = ad;

            if (localAd != null) {
                final AdType type = localAd.adType();
                final Collection<AdAction> actions = localAd.getActions();

                // First stage: records the background state, plays the intro, fires the pixel
                // trackers and plays the prompt. It then listens for an action unless there is
                // nothing to listen for, and a final sink records whether any action was
                // recognized.
                EventSeries.Step<Object, AdAction> playbackSeries =
                        EventSeries
                                //AT START
                                .startWith(new Sink<Object>() {
                                    @Override
                                    protected void accept(@Nullable Object input) {
                                        AdTracker.forAdvertisement(ad).backgroundedAtStart = stateManager.isInBackground();
                                    }
                                })

                                .then(cueStep(5))
                                .then(audioStep(localAd.getIntroCueAudio()))

                                //PIXEL TRACKING HERE!
                                .then(new PixelTracker(api, localAd.getPixelTrackers()))

                                .then(audioStep(localAd.getPromptAudio()))

                                //Now we split up the work
                                .branchOn(new Predicate () {
                                    @Override
                                    public boolean test(@Nullable Object input) {
                                        // Branding ads and ads with an empty action list take the
                                        // null branch and skip listening.
                                        return type == AdType.BRANDING || actions.isEmpty ();
                                    }
                                }, null ,//Nothing to listen for on branding ads or ads without actions
                                        listenStep(localAd, localAd.getActions(), new Sink<SpeechResult[]>() {
                                            @Override
                                            protected void accept(@Nullable SpeechResult[] input) {
                                                AdTracker.forAdvertisement(localAd).utterances = input;
                                            }
                                        }))

                                .then(new Sink() {
                                    @Override
                                    protected void accept(@Nullable Object input) {
                                        final AdAction action = (AdAction) input;
                                        // A null action counts as no voice action; the tracker
                                        // still records it together with the current background
                                        // state.
                                        AdTracker.forAdvertisement(localAd).voiceActionTaken = action != null;
                                        AdTracker.forAdvertisement(localAd).setAction(action, stateManager.isInBackground());
                                    }
                                });

                // Sends a recognized expansion action to the more-info path; null and every other
                // action go to the response handler.
                final Predicate isExpansion = new Predicate () {
                    @Override
                    public boolean test(@Nullable Object action) {
                        return action != null
                                && ((AdAction) action).isActionType(ActionType.EXPANSION);
                    }
                };

                // One handler instance is shared by the start and listenOnAction branches, and
                // only one of them runs in a pass.
                final FlowEvent<AdAction, AdAction> response = adStep(localAd);

                final SequenceNode<AdAction, AdAction> start =
                        SequenceNode
                                .<AdAction, AdAction>builder(new ListenStart(AdPipeline.this))
                                .build(response);

                // Used when other more-info actions remain: it marks that more info was asked for,
                // listens again over getMoreInfoActions, and plays the response to what was heard.
                final SequenceNode<AdAction, AdAction> listenOnAction =
                        SequenceNode.
                                <Object, Object>builder(new Sink() {
                                    @Override
                                    protected void accept(@Nullable Object input) {
                                        final AdAction action = (AdAction) input;
                                        AdTracker.forAdvertisement(localAd).moreInfoUttered = true;
                                        AdTracker.forAdvertisement(localAd).setAction(action, stateManager.isInBackground());
                                    }
                                })
                                .andThen(listenStep(localAd, localAd.getMoreInfoActions(), new Sink<SpeechResult[]>() {
                                    @Override
                                    protected void accept (@Nullable SpeechResult[] input) {
                                        AdTracker.forAdvertisement(localAd).moreInfoUtterances = input;
                                    }
                                }))
                                .build(response);

                //Plays the success cue and the tell me more audio before the next step
                final SequenceNode.Builder expansion =
                        SequenceNode.builder(audioStep(localAd.getRecognitionSuccessCueAudio()))
                                .andThen(audioStep(localAd.getTellMeMoreAudio()));

                //True when the chosen action is the only more info action
                final Predicate onlyAction = new Predicate () {
                    @Override
                    public boolean test(@Nullable Object input) {
                        final AdAction action = (AdAction) input;
                        // Removal relies on AdAction's equals and hashCode. Example: with
                        // more-info actions {expansion} and expansion chosen, the set ends up
                        // empty and the start branch runs; if a second action remains,
                        // listenOnAction runs.
                        final Set<AdAction> remaining = new HashSet<>(localAd.getMoreInfoActions());
                        remaining.remove(action);
                        return remaining.isEmpty();
                    }
                };
                // The branch is appended directly to the builder's queue, so it runs after the
                // success cue and the more-info audio.
                expansion.queue.add(new BranchNode<>(onlyAction, start, listenOnAction));

                // Final stage: the expansion or response branch, then the host's onAction with the
                // resulting action, then a cleanup step that pauses the pipeline.
                sequence = playbackSeries
                        .branchOn(isExpansion, new SequenceNode(expansion.queue), adStep(localAd))
                        //Happens either at success or fail
                        .then(new Sink() {
                            @Override
                            protected void accept(@Nullable Object input) {
                                final AdAction action = (AdAction) input;
                                events.listener.onAction(action);
                            }
                        })
                        .toSeries(new Sink() {
                            @Override
                            protected void accept(@Nullable Object input) {
                                pause();
                            }
                            @Override
                            public String toString() {
                                return "Cleanup Event";
                            }
                        });
            }

            setSeries(sequence);
        }

        // Runs on every call, whether or not a new series was just built.
        super.advance ();
    }

    @Override
    protected void setState(int state) {
        super.setState(state);

        // Only state 2 does extra work: it records the background state at the end and detaches
        // and releases the player, which lets advance() build a new series.
        switch (state) {
            case 2: {
                AdTracker.forAdvertisement(ad).backgroundedAtEnd = stateManager.isInBackground();

                if (player != null) {
                    player.removeListener(events);
                    player.release();
                    player = null;
                }
                break;
            }
        }

        // Every state, including 2, goes through the listener filter after the superclass has
        // handled it.
        events.setState(state);
    }

    public void setListener(Listener listener) {
        // Null is replaced by a no-op, so this setter never leaves events.listener null.
        this.events.listener = listener == null ? new NoopListener() : listener;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
        // The value is applied at once to a live player and also stored for the next one.
        if (player != null) {
            player.setThreshold(threshold);
        }
    }

    /**
     * Receives player and pipeline events, forwards them to the host listener, and filters state
     * changes on the way.
     */
    final class PlaybackListener implements AudioPlayer.Listener, PlaybackTracker {
        private int currentState;
        private int previousState;

        public PlaybackListener () {
            // Starting at -1 ensures the first state reported is always forwarded.
            this.currentState = -1;
        }

        Listener listener = new NoopListener ();

        @Override
        public void onTrailingStart (@NonNull String location) {
        }

        @Override
        public void onTrailingProgress(@NonNull String location, int position) {
            final float millis = position;
            final float total = player.duration();
            // Playback progress as a percentage of the player's duration, sent through
            // onPartialResult's confidence argument. Example: position 1500 of a 6000 duration
            // gives 25.
            final int progress = (int) ((millis / total) * 100.0f);
            listener.onPartialResult (location, progress);
        }

        @Override
        public void onTrailingEnd (@NonNull String location) {

        }

        @Override
        public void onTrailingError(@Nullable String location) {

        }

        @Override
        public void onProgress(float elapsed, float amplitude) {
            // Amplitude reaches the host only while the recognizer is listening; otherwise zero is
            // reported for both values.
            if (voice.isListening()) {
                listener.onAmplitude((int) elapsed, amplitude);
            } else {
                listener.onAmplitude(0, 0);
            }
        }

        public void setState (int newState) {
            // Repeated states are dropped. State 3 saves the state it interrupts, and a following
            // state 1 reports that saved state instead of 1. Example: 6, then 3, then 1 reports 6,
            // 3 and 6; a state 1 arriving from any state other than 3 is reported as 1.
            if (currentState != newState) {
                int assigned = newState;
                switch (newState) {
                    case 3:
                        previousState = currentState;
                        break;

                    case 1:
                        if (currentState == 3) {
                            assigned = previousState;
                        }
                        break;

                    default:
                        assigned = newState;
                }

                listener.onState (ad, assigned);
                currentState = assigned;
            }
        }
    }

    private static final class NoopListener implements Listener {
        @Override
        public void onAmplitude(int elapsed, float amp) { }

        @Override
        public void onPartialResult(String text, int confidence) { }

        @Override
        public void onAction (AdAction action) { }

        @Override
        public void onState (AdvertisementImpl ad, int state) {}
    }
}
