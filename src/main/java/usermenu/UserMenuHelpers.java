package usermenu;

import android.app.Activity;

import edu.sfsu.m.R;

/** Small rules of the user menu. */
public final class UserMenuHelpers {
    private UserMenuHelpers() {
    }

    /** The text trimmed, or null when nothing is left of it. */
    public static String normalizeText(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return text.trim();
    }

    /**
     * Phones show the user menu over the whole screen, so it needs a close item; tablets show it as
     * a drop-down that a tap outside closes.
     */
    public static boolean shouldShowClose(Activity activity) {
        return !activity.getResources().getBoolean(R.bool.is_tablet);
    }
}
