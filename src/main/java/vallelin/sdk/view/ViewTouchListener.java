package vallelin.sdk.view;

/**
 * Lets the host take an ad view's touches and back presses; true when it handled one.
 */
public interface ViewTouchListener {
    boolean onTouch(float x, float y);

    boolean onBackPressed();
}
