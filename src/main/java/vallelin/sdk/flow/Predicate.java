/*
 * Tests a possibly null input; BranchNode uses the result to choose which child runs.
 */
package vallelin.sdk.flow;

import android.support.annotation.Nullable;

interface Predicate<Input> {
    boolean test(@Nullable Input input);
}
