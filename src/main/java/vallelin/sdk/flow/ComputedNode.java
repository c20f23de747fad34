/*
 * Base for steps that do no asynchronous work. start returns true at once, the lifecycle hooks do
 * nothing, and the output is whatever compute returns each time currentOutput is called.
 */
package vallelin.sdk.flow;

import android.support.annotation.Nullable;

@SuppressWarnings("unchecked")
abstract class ComputedNode<Input, Output> extends FlowEvent<Input, Output> {

    abstract Output compute();

    @Override
    final void onBegin() {

    }

    @Override
    final void onEnd() {

    }

    @Override
    final boolean start(@Nullable Input input) {
        return true;
    }

    @Override
    final void onReset() {

    }

    @Override
    final Output currentOutput(@Nullable Input input) {
        return compute();
    }
}
