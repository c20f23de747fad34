/*
 * Runs a fixed queue of steps in order as a single step, feeding each step the previous step's
 * output and finishing with the last step's output. start takes the first queued step, makes
 * itself that step's callback and processes the input. Each onHandled detaches the finished step
 * and calls begin on it, then processes the next step or, at the end, stores the output and
 * completes. onBegin and onEnd pass finish and cancel to the current step. Builder appends every
 * step to one shared queue.
 */
package vallelin.sdk.flow;

import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

@SuppressWarnings("unchecked")
final class SequenceNode<Input, Output> extends FlowEvent<Input, Output> implements FlowEvent.Observer {

    private final Queue<FlowEvent> queue;
    private Iterator<FlowEvent> iterator;

    private FlowEvent current;
    private Output lastOutput;

    SequenceNode(Queue<FlowEvent> queue) {
        this.queue = queue;
    }

    public static <FirstInput, FirstOutput> Builder<FirstInput, FirstOutput> builder(FlowEvent<FirstInput, FirstOutput> first) {
        return new Builder<>(new LinkedList<>(), first);
    }

    @Override
    final void onBegin() {
        if(current != null) {
            current.finish();
        }
    }

    @Override
    final void onEnd() {
        if(current != null) {
            current.cancel();
        }
    }

    @Override
    final boolean start(@Nullable Input input) {
        iterator = queue.iterator();
        // Expects at least one queued step. Builder adds the first step in its constructor and
        // build adds one more, so a built sequence holds at least two.
        current = iterator.next();
        current.callback = this;
        current.process(input);
        return false;
    }

    @Override
    final void onReset() {
        if(current != null) {
            current.callback = null;
            current.begin();
        }

        current = null;
    }

    @Nullable
    @Override
    final Output currentOutput(@Nullable Input input) {
        return lastOutput;
    }

    @Override
    public final void onStarted() {

    }

    @Override
    public final void onProcessing() {

    }

    @Override
    public final void onHandled(FlowEvent event) {
        final FlowEvent previous = current;

        previous.callback = null;
        previous.begin();

        current = iterator.hasNext() ? iterator.next() : null;

        if(current != null) {
            current.callback = this;
            current.process(previous.output);
        } else {
            // For example, with steps A, B and C, the third onHandled finds no next step and keeps
            // C's output as the sequence's own output.
            lastOutput = (Output) previous.output;
            complete();
        }
    }

    @Override
    public final void onCancelled() {

    }

    public static final class Builder<Input, ToResult> {
        final Queue<FlowEvent> queue;

        public Builder(Queue<FlowEvent> queue, FlowEvent<Input, ToResult> first) {
            this.queue = queue;
            this.queue.add(first);
        }

        public final <NextResult> Builder<ToResult, NextResult> andThen(FlowEvent<ToResult, NextResult> next) {
            return new Builder<ToResult, NextResult>(this.queue, next);
        }

        public final <NextResult> SequenceNode<ToResult, NextResult> build(FlowEvent<ToResult, NextResult> next) {
            this.queue.add(next);
            return new SequenceNode<>(queue);
        }
    }
}
