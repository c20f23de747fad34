package vallelin.sdk.flow;

import android.support.annotation.Nullable;

/**
 * A step that performs a side effect on its input at once and passes the input on.
 */
public abstract class ActionNode<Input> extends FlowEvent<Input, Input> {

    protected abstract void fire(@Nullable Input input);

    @Override
    final boolean start(@Nullable Input input) {
        fire(input);
        return true;
    }

    @Override
    final Input currentOutput(@Nullable Input input) {
        return input;
    }
}
