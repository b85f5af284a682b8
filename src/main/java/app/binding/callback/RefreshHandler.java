package app.binding.callback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh listener a binding sets on its SwipeRefreshLayout: a pull calls the binding
 * back, which asks its view model for the page again.
 */
public final class RefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
    final RefreshCallback mCallback;

    public RefreshHandler(RefreshCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onRefresh() {
        mCallback.onRefresh();
    }

    public interface RefreshCallback {
        void onRefresh();
    }
}
