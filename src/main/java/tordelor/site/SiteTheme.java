package tordelor.site;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import theme.ThemeValues;

/**
 * The legacy site theme that TordelorSite keeps in its preferences: the navigation bar colours,
 * the background of the drawer and content, and the navigation bar's icon style. restore() reads
 * them from the saved theme object of the site config API.
 */
public final class SiteTheme {
    /**
     * Listeners are held weakly; ThemeUpdateNotifier, posted on handler, tells them of a change.
     */
    public static final ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** Navigation bar background, also the primary colour of the task description. */
    public int color = Color.WHITE;
    /** Navigation bar text. */
    public int text = Color.BLACK;
    /** Background of the drawer and the content. */
    public int primaryBackground = Color.WHITE;
    /** The navigation bar's icon style ("dark" or "light"), null when the theme names none. */
    public String iconStyle;

    public interface Listener {
        void onSiteThemeUpdated();
    }

    /**
     * Reads the colours from a site config theme object; a missing or unreadable colour keeps its
     * default.
     */
    public void restore(JsonNode theme) {
        color = ThemeValues.parseColor(theme.get("navbar_background_color"), color);
        text = ThemeValues.parseColor(theme.get("navbar_text_color"), text);
        primaryBackground = ThemeValues.parseColor(theme, primaryBackground, "navmenu_background_color", "body_background_color");
        JsonNode style = theme.get("navbar_icon_style");
        iconStyle = style != null && !style.isNull() ? style.asText() : null;
    }

    /**
     * True when the navigation bar's icon style is "dark" (in any case), as the in-app browser
     * toolbar reads its own style.
     */
    public boolean isDark() {
        return iconStyle != null && iconStyle.toLowerCase(Locale.ENGLISH).equals("dark");
    }
}
