package vallelin.sdk.flow;

import android.support.annotation.Nullable;

/**
 * An ActionNode that takes in its input: it records or reports it, and passes it on.
 */
public abstract class Sink<Input> extends ActionNode<Input> {

    protected abstract void accept(@Nullable Input input);

    @Override
    protected final void fire(@Nullable Input input) {
        accept(input);
    }
}
