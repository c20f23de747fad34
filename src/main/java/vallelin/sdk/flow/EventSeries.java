/*
 * Chains flow steps into one queue that runs in order, with each step fed the output of the step
 * before it. startWith makes an initial step that queues itself with null input. then and branchOn
 * queue further steps sourced from the current step's node, and toSeries queues the last step and
 * wraps the shared queue. When running, advance detaches the current link, calls its cancel and
 * moves to the next link, making the series its callback so that onHandled triggers the next
 * advance. cancel does the same detaching but does not move on.
 */
package vallelin.sdk.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import vallelin.sdk.util.ObjectUtils;

public final class EventSeries implements FlowEvent.Observer {

    abstract static class Link<Input, Output> {
        FlowEvent<Input, Output> node;

        public Link(@NonNull FlowEvent<Input, Output> node) {
            this.node = node;
        }

        public FlowEvent<Input, Output> getNode() {
            return node;
        }

        @Nullable
        abstract Input getInput();

        /**
         * Calls begin on the node only when the node is done or cancelled; a node in any other
         * state is left as it is.
         */
        public final void cancel() {
            if(node.isDone() || node.isCancelled()) {
                node.begin();
            }
        }
    }

    private EventSeries(Queue<? extends Link> steps) {
        ObjectUtils.checkNotNull(steps, "Events can not be null in an EventSeries.");

        this.steps = steps;
        this.iterator = this.steps.iterator();
    }

    /**
     * The queue shared by all builder steps. Playback replaces iterator with a fresh one to replay
     * from the first step, and reads current to see which link is running.
     */
    final Queue<? extends Link> steps;

    /* package */ Iterator<? extends Link> iterator;

    /* package */ Link current;

    public static <Output> Step<?, Output> startWith(FlowEvent<?, Output> first) {
        return new InitialStep<>(first);
    }

    @Override
    public final void onStarted() {

    }

    @Override
    public final void onProcessing() {

    }

    @Override
    public final void onHandled(FlowEvent event) {
        advance();
    }

    @Override
    public final void onCancelled() {

    }

    public final void cancel() {
        final Link current = this.current;

        this.current = null;
        if(current != null) {
            current.getNode().callback = null;
            current.cancel();
        }
    }

    final void advance() {
        final Link current = this.current;

        this.current = null;

        if(current != null) {
            current.getNode().callback = null;
            current.cancel();
        }

        if(iterator.hasNext()) {
            this.current = iterator.next();
            this.current.getNode().callback = this;
            // The input is read only at this point, so a sourced step gets its source node's
            // output as it stands after the earlier steps have run.
            this.current.node.process(this.current.getInput());
        }
    }

    public abstract static class Step<Input, ToResult>
            extends EventSeries.Link<Input, ToResult> {

        private final Queue<Step> queue;

        public Step(@NonNull Queue<Step> queue,
                    @NonNull FlowEvent<Input, ToResult> node) {
            super(node);
            this.queue = queue;
        }

        public final <NextResult> Step<ToResult, NextResult> then(@NonNull FlowEvent<ToResult, NextResult> next) {
            SourcedStep<ToResult, NextResult>
                    nextStep = new SourcedStep<>(queue, node, next);
            enqueue(nextStep);
            return nextStep;
        }

        public final <NextResult> Step<ToResult, NextResult> branchOn(
                @NonNull Predicate<ToResult> predicate,
                FlowEvent<ToResult, NextResult> ifTrue,
                FlowEvent<ToResult, NextResult> ifFalse
        ) {
            // The branch is queued as an ordinary step; which child runs is decided only when that
            // step is processed.
            BranchNode<ToResult, NextResult> branchNode =
                    new BranchNode<>(predicate, ifTrue, ifFalse);

            SourcedStep<ToResult, NextResult>
                    nextStep = new SourcedStep<>(queue, node, branchNode);
            enqueue(nextStep);
            return nextStep;
        }

        public final void enqueue(Step step) {
            queue.add(step);
        }

        public final EventSeries toSeries(@NonNull FlowEvent<ToResult, ?> last) {
            // A raw SourcedStep is used because the output type of last is unknown. The returned
            // series runs the whole queue, beginning with the initial step.
            enqueue(new SourcedStep(queue, node, last));
            return new EventSeries(queue);
        }
    }

    private static final class SourcedStep<FromEventResult, ToEventResult> extends Step<FromEventResult, ToEventResult> {

        private final FlowEvent<?, FromEventResult> source;

        SourcedStep(@NonNull Queue<Step> queue,
                    @NonNull FlowEvent<?, FromEventResult> source,
                    @NonNull FlowEvent<FromEventResult, ToEventResult> node) {
            super(queue, node);
            this.source = source;
        }

        @Nullable
        @Override
        final FromEventResult getInput() {
            return source.output;
        }
    }

    private static final class InitialStep<InitialInput, ToResult> extends Step<InitialInput, ToResult> {

        private final InitialInput initialInput;

        InitialStep(FlowEvent<InitialInput, ToResult> first) {
            // The initial step creates the shared queue and enqueues itself first, with a null
            // input.
            super(new LinkedList<>(), first);
            this.initialInput = null;
            this.enqueue(this);
        }

        @Nullable
        @Override
        final InitialInput getInput() {
            return initialInput;
        }
    }
}
