/*
 * A listen starts with startListening. It creates the platform recognizer when none exists,
 * registers this object as its callback and posts a timer that stops input after the ad's longest
 * speech duration. The recognizer's callbacks fan out to the SpeechListener list: level changes
 * become progress and end of speech becomes idle. Results and errors are reported only after end()
 * has destroyed the recognizer. stopListening ends early and reports a cancel only when a listen
 * was in progress. The listening flag, the start time and the recognizer are shared by the timer,
 * the callbacks and the public methods.
 */
package vallelin.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.error.ErrorReport;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.vr.SpeechListener;
import vallelin.sdk.vr.SpeechResult;

/**
 * Listens for a spoken reply to an ad through the platform's SpeechRecognizer, at most for the
 * ad's longest speech duration, and reports progress, results and errors to its listeners. Use it
 * on the main thread.
 */
public class VoiceRecognizer implements RecognitionListener {
    private final Context context;
    /**
     * Bound to the main looper, so endOfInput runs on the same thread as the recognizer callbacks
     * and the public methods.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * breaking the loop that is calling it.
     */
    private final List<SpeechListener> listeners = new CopyOnWriteArrayList<>();
    private SpeechRecognizer recognizer;
    private boolean listening;
    /**
     * elapsedRealtime when the current listen began. elapsed() measures from here.
     */
    private long startedAt;

    private final Runnable endOfInput = new Runnable() {
        @Override
        public void run() {
            // Acts only while a listen is active. After end() the flag is false, so a late run
            // does nothing.
            if (listening) recognizer.stopListening();
        }
    };

    public VoiceRecognizer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(SpeechListener listener) {
        // A listener added twice is kept once, so it hears each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(SpeechListener listener) {
        listeners.remove(listener);
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Starts listening, biased toward the actions' phrases.
     */
    public void startListening(AdvertisementImpl ad, Collection<AdAction> actions) {
        // end() destroys the recognizer and sets it to null, so every listen after an end gets a
        // fresh recognizer here.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        ArrayList<String> phrases = new ArrayList<>();
        // Actions whose type has no phrase add nothing. With none at all, the biasing list is sent
        // empty.
        for (AdAction action : actions) {
            if (action.getActionType().getPhrase() != null) phrases.add(action.getActionType().getPhrase());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName())
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
                .putStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS, phrases);
        // The flag and start time are set before the recognizer starts, so endOfInput and
        // elapsed() already refer to this listen.
        listening = true;
        startedAt = SystemClock.elapsedRealtime();
        recognizer.startListening(intent);
        // Any timer left from an earlier listen is cleared first. A duration of 0 or less posts no
        // timer, so the listen runs until the recognizer finishes by itself. A duration of 5000
        // stops input after 5 s.
        handler.removeCallbacks(endOfInput);
        if (ad.getMaxSpeechDuration() > 0) handler.postDelayed(endOfInput, ad.getMaxSpeechDuration());
    }

    public void stopListening() {
        // The flag is read before end() clears it. onCancel therefore fires only for a listen that
        // was active, and a second call reports nothing.
        boolean wasListening = listening;
        end();
        if (wasListening) {
            for (SpeechListener listener : listeners) listener.onCancel();
        }
    }

    /**
     * Each listen has its own platform recognizer, destroyed when it ends.
     */
    private void end() {
        listening = false;
        handler.removeCallbacks(endOfInput);
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * Milliseconds since startedAt, cast to int. This is the elapsed value every listener
     * receives.
     */
    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - startedAt);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        for (SpeechListener listener : listeners) listener.onProgress(elapsed(), rmsdB);
    }

    @Override
    public void onEndOfSpeech() {
        for (SpeechListener listener : listeners) listener.onIdle();
    }

    @Override
    public void onError(int error) {
        // end() runs before the listeners are told, so inside onError isListening() is already
        // false and a new startListening creates a fresh recognizer.
        end();
        ErrorReport report = new ErrorReport("Speech recognition failed with error " + error + ".");
        for (SpeechListener listener : listeners) listener.onError(report);
    }

    @Override
    public void onResults(Bundle bundle) {
        end();
        List<String> texts = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        float[] scores = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
        // A missing results list gives an empty array, never null.
        SpeechResult[] results = new SpeechResult[texts != null ? texts.size() : 0];
        for (int i = 0; i < results.length; i++) {
            // Scores pair with texts by index. A missing or shorter score array gives -1 for the
            // rest, e.g. three texts and one score give scores[0], -1, -1.
            results[i] = new SpeechResult(texts.get(i), scores != null && i < scores.length ? scores[i] : -1f);
        }
        for (SpeechListener listener : listeners) listener.onResults(results, elapsed());
    }

    @Override
    public void onReadyForSpeech(Bundle params) { }

    @Override
    public void onBeginningOfSpeech() { }

    @Override
    public void onBufferReceived(byte[] buffer) { }

    @Override
    public void onPartialResults(Bundle partialResults) { }

    @Override
    public void onEvent(int eventType, Bundle params) { }
}
