/*
 * Chooses one of two child steps by testing the input against a predicate, runs the chosen child
 * and completes once that child reports it is handled. The constructor makes this branch the
 * callback of both children, so their notifications come back here. busy is set when the selected
 * child starts and cleared when it moves on or is cancelled. onReset calls begin on the child only
 * when it is not busy. The output is the selected child's output, or null when no child was
 * selected.
 */
package vallelin.sdk.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@SuppressWarnings("unchecked")
final class BranchNode<Input, Output> extends FlowEvent<Input, Output> implements FlowEvent.Observer {
    private final Predicate<Input> predicate;

    private final FlowEvent<Input, Output> ifTrue;
    private final FlowEvent<Input, Output> ifFalse;

    private FlowEvent<Input, Output> selected;
    private boolean busy;

    public BranchNode(@NonNull Predicate<Input> predicate,
                      @Nullable FlowEvent<Input, Output> ifTrue,
                      @Nullable FlowEvent<Input, Output> ifFalse) {
        this.predicate = predicate;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;

        if(this.ifTrue != null) {
            this.ifTrue.callback = this;
        }

        if(this.ifFalse != null) {
            this.ifFalse.callback = this;
        }
    }

    @Override
    final void onBegin() {
        if(selected != null) {
            selected.finish();
        }
    }

    @Override
    final void onEnd() {
        if(selected != null) {
            selected.cancel();
        }
    }

    @Override
    final boolean start(@Nullable Input input) {
        // Either child may be null. For example, a false test with a null ifFalse leaves selected
        // null, so nothing is processed and true is returned.
        selected = predicate.test(input) ? ifTrue : ifFalse;

        if(selected != null) {
            selected.process(input);
            return false;
        } else {
            return true;
        }
    }

    @Override
    final void onReset() {
        if(selected != null) {
            if(!busy) {
                selected.begin();
            }
        }
    }

    @Nullable
    @Override
    final Output currentOutput(@Nullable Input input) {
        return selected != null ? selected.output : null;
    }

    @Override
    public final void onStarted() {
        busy = true;
    }

    @Override
    public final void onProcessing() {
        busy = false;
    }

    @Override
    public final void onCancelled() {
        busy = false;
    }

    @Override
    public final void onHandled(FlowEvent event) {
        event.begin();
        complete();
    }
}
