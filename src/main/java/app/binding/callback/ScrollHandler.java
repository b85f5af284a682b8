package app.binding.callback;

/**
 * Passes a bound view's vertical scroll position to its binding (through
 * app.ui.bindings.ScrollChangeListener).
 */
public final class ScrollHandler {
    final ScrollCallback mCallback;

    public ScrollHandler(ScrollCallback callback) {
        mCallback = callback;
    }

    public void onScrollChanged(int scrollY) {
        mCallback.onScrollChanged(scrollY);
    }

    public interface ScrollCallback {
        void onScrollChanged(int scrollY);
    }
}
