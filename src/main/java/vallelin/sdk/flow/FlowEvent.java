package vallelin.sdk.flow;

import android.support.annotation.Nullable;

/**
 * Base class for all events in an event graph. An event represents a single node that takes
 * some input, produces some output, and triggers some side-effects. Different Event
 * implementations may treat their input and output differently, depending on what the event
 * is doing.
 *
 * @param <Input> A reference to the type of inputs that are processed by this event.
 * @param <Output> A reference to the type of outputs that are produced by this event.
 */
public abstract class FlowEvent<Input, Output> {
    //The listener notified of this event's progress
    Observer callback;

    //The current input for this event
    private Input input;

    //The current output for this event
    Output output;

    //The current state of the event (1 started, 2 cancelled, 3 done)
    private int state;

    /**
     * Executes the event with user-defined input to begin processing. When processing is complete,
     * this will result in a call to {@link vallelin.sdk.flow.FlowEvent.Observer#onHandled(FlowEvent)}.
     *
     * @param data initial input for the event
     */
    public final void process (@Nullable Input data) {
        // start decides whether output is produced now. When it returns false, the event must
        // call complete() itself later, for example when asynchronous playback ends.
        input = data;
        boolean transition = start(data);

        // The state becomes done even when start returned false, so isDone can be true while
        // output is still pending. onProcessing always fires before any onHandled.
        state = 3;
        if (callback != null) callback.onProcessing();

        if (transition) complete();
    }

    /**
     * Starts the event, resetting it for processing data
     */
    public final void begin() {
        // onReset runs before the state is set to started and before observers hear onStarted.
        onReset();

        state = 1;
        if (callback != null) callback.onStarted();
    }

    /**
     * Ends the event, taking the current output and notifying observers that the event has
     * completed.
     */
    protected final void complete() {
        // Output is always computed from the input last passed to process.
        output = currentOutput(input);

        if (callback != null) callback.onHandled(this);
    }

    /**
     * Called when the event begins, to reset any side-effects in the event and prepare it
     * for more data
     */
    void onReset() { }

    /**
     * Performs side-effects that are appropriate when the event is finished
     */
    void onBegin() { }

    /**
     * Performs side-effects that are appropriate when the event is cancelled
     */
    void onEnd() { }

    /**
     * Processes the incoming input and returns an object representing the output
     * of the event.
     *
     * @param input some input consumed by the event
     * @return some output produced by the event
     */
    @Nullable abstract Output currentOutput (@Nullable Input input);

    /**
     * Returns true if the event is ready for {@link #currentOutput(Object)}.
     * @param input some input for the event
     * @return true if the event is ready to produce output
     */
    abstract boolean start (@Nullable Input input);

    /**
     * Checks whether the event has completed
     * @return true if the event is completed
     */
    public final boolean isDone () {
        // A fresh event has state 0, so neither isDone nor isCancelled holds before begin.
        return state == 3;
    }

    /**
     * Checks whether the event has been cancelled
     * @return true if the event was cancelled
     */
    public final boolean isCancelled () {
        return state == 2;
    }

    /**
     * Stops the event, allowing it to clean up any side-effects
     */
    public final void cancel () {
        // onEnd runs before the state changes. No callback is notified on cancel.
        onEnd();
        state = 2;
    }

    /**
     * Finishes the event without producing output.
     */
    public final void finish () {
        // Runs onBegin, marks the event done and reports onCancelled. Output is not recomputed, so
        // it keeps any earlier value.
        onBegin();
        state = 3;
        if (callback != null) callback.onCancelled();
    }

    @Override
    public String toString() {
        return "Event: " + getClass().getSimpleName();
    }

    /* package */ interface Observer {
        void onStarted ();
        void onHandled (FlowEvent<?, ?> event);
        void onProcessing();
        void onCancelled();
    }
}
