/*
 * Receives show and slide events from the snackbar animation listeners.
 */
package snackbar;

public interface SnackbarCallback
{
    void onViewShown(int i);
    void onSlide(int i, int j);
}
