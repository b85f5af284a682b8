/*
 * Drives one Robolectric run of the app from the launcher to its first loaded page and reports
 * what appeared. run polls the main looper until a visible WebView has received data through
 * loadDataWithBaseURL, then fires the page-loaded callbacks. It reads the toolbar title, the
 * bottom tab titles, the page's base URL and its HTML title, and draws the decor view into a PNG.
 * find walks the view tree for the first visible view of a type, and text uses it when the toolbar
 * has no title. The wait limit comes from the app.wait system property and the output path from
 * app.png.
 */
package host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.content.TordelorContentActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the host's part of running the app here (Robolectric stands in for the device).
 * It starts the launcher activity, starts the activity the launcher asks for, lets the main
 * looper run until the first page is loaded, prints what the screen shows and saves a PNG of the
 * window. tools/run-app.sh starts the stand-in site and then this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TordelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ModuleActivity> launcher =
                Robolectric.buildActivity(ModuleActivity.class, launch).setup();
        // The launcher only starts another activity; the intent it started is read from its shadow
        // and used to build the content activity.
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        ActivityController<TordelorContentActivity> main =
                Robolectric.buildActivity(TordelorContentActivity.class, next).setup();
        View root = main.get().getWindow().getDecorView();
        ShadowWebView.LoadDataWithBaseURL page = null;
        WebView webView = null;
        // app.wait is in milliseconds and defaults to 30000. If no page arrives by then, the loop
        // ends with page null and the report prints nulls rather than failing.
        long deadline = System.currentTimeMillis() + Long.getLong("app.wait", 30000L);
        while (page == null && System.currentTimeMillis() < deadline) {
            // Robolectric's main looper runs queued tasks only when idled; the sleep gives work on
            // other threads time to post results.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // The WebView is searched again on each pass because the view tree can change while
            // the activity sets itself up.
            webView = find(root, WebView.class);
            page = webView == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL();
        }
        if (page != null) {
            // What a device's WebView reports once the page has loaded.
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
            // Twenty rounds of 50 ms give about one second for the work those callbacks start.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
        Toolbar toolbar = find(root, Toolbar.class);
        // Prints the toolbar's own title when set, otherwise the text of the first visible
        // TextView inside the toolbar, and null when there is no toolbar.
        System.out.println("toolbar title: " + (toolbar == null ? null : toolbar.getTitle() != null
                ? toolbar.getTitle() : text(toolbar)));
        BottomNavigationView tabs = find(root, BottomNavigationView.class);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; tabs != null && i < tabs.getMenu().size(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getMenu().getItem(i).getTitle());
        }
        System.out.println("tabs: " + titles);
        System.out.println("page URL: " + (page == null ? null : page.baseUrl));
        // The match is non-greedy and has no DOTALL flag, so it finds the first title on a single
        // line and gives null for a title spread over lines.
        java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>(.*?)</title>")
                .matcher(page == null ? "" : page.data);
        System.out.println("page title: " + (title.find() ? title.group(1) : null));
        // Measuring and laying out at exactly 1080x1920 makes the drawn view fill a bitmap of the
        // same size whatever its earlier layout was.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("app.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png);
    }

    /**
     * Depth-first, in tree order. A matching view that is not VISIBLE is skipped, but if it is a
     * ViewGroup its children are still searched, so a visible child of a hidden group can be
     * returned.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        TextView text = find(view, TextView.class);
        return text == null ? null : String.valueOf(text.getText());
    }
}
