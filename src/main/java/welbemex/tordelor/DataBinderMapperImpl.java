package welbemex.tordelor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import app.binding.BR;
import edu.sfsu.m.R;

/**
 * The app's binding lookup, as the data binding compiler would generate it: each data-bound layout
 * id maps to its binding class, and the root view of an inflated layout must carry the tag
 * "layout/&lt;name&gt;_0".
 * <p>
 * The binding classes are named here rather than referenced, and loaded when a layout is first
 * bound, so this table stays whole while the binding classes join the build one at a time. A
 * layout whose binding class is not in the build fails with an IllegalStateException naming it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /** layout id, layout name, binding class: one row per data-bound layout. */
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_login, "activity_login", "app.binding.LoginBinding"},
            {R.layout.bottom_navigation_view_model, "bottom_navigation_view_model", "app.binding.BottomNavigationBinding"},
            {R.layout.channel_list_view_model, "channel_list_view_model", "app.binding.ChannelListBinding"},
            {R.layout.close_user_menu_view_model, "close_user_menu_view_model", "app.binding.ClickableTextBinding"},
            {R.layout.communicate_message_view_model, "communicate_message_view_model", "app.binding.ItemTextBinding"},
            {R.layout.connectivity_snackbar, "connectivity_snackbar", "app.binding.SnackbarBinding"},
            {R.layout.content_view_model, "content_view_model", "app.binding.FrameBinding2"},
            {R.layout.internal_browser_control_view_model, "internal_browser_control_view_model", "app.binding.BrowserToolbarBinding"},
            {R.layout.navigation_menu_footer_view_model, "navigation_menu_footer_view_model", "app.binding.LinkTextBinding"},
            {R.layout.navigation_menu_link_view_model, "navigation_menu_link_view_model", "app.binding.NavItemBinding"},
            {R.layout.navigation_menu_section_header_view_model, "navigation_menu_section_header_view_model", "app.binding.ListItemBinding"},
            {R.layout.navigation_menu_section_heading_view_model, "navigation_menu_section_heading_view_model", "app.binding.SearchViewBinding"},
            {R.layout.navigation_menu_view_model, "navigation_menu_view_model", "app.binding.NavigationMenuBinding"},
            {R.layout.navigation_view_model, "navigation_view_model", "app.binding.ToolbarLayoutBinding"},
            {R.layout.screen_view_model, "screen_view_model", "app.binding.DrawerBinding"},
            {R.layout.splash_view_model, "splash_view_model", "app.binding.SplashBinding"},
            {R.layout.tabbed_content_view_model, "tabbed_content_view_model", "app.binding.ModuleLoadingBinding"},
            {R.layout.user_menu_section_heading_view_model, "user_menu_section_heading_view_model", "app.binding.SwatchBinding"},
            {R.layout.user_menu_section_link_view_model, "user_menu_section_link_view_model", "app.binding.CardItemBinding"},
            {R.layout.user_menu_view_model, "user_menu_view_model", "app.binding.ListBinding"},
            {R.layout.web_content_view_model, "web_content_view_model", "app.binding.FrameBinding"},
            {R.layout.web_view_view_model, "web_view_view_model", "app.binding.WebPageBinding"},
    };

    /** Layout id to its row in LAYOUTS plus one; 0 (the default) for a layout that is not data-bound. */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(LAYOUTS.length);

    /** Root tag to layout id. */
    private static final Map<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<>();

    /** Variable id to its name. */
    private static final SparseArray<String> BR_NAMES = new SparseArray<>(2);

    static {
        for (int i = 0; i < LAYOUTS.length; i++) {
            int layoutId = (Integer) LAYOUTS[i][0];
            INTERNAL_LAYOUT_ID_LOOKUP.put(layoutId, i + 1);
            LAYOUT_ID_BY_TAG.put("layout/" + LAYOUTS[i][1] + "_0", layoutId);
        }
        BR_NAMES.put(0, "_all");
        BR_NAMES.put(BR.viewModel, "viewModel");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int row = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (row > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            Object[] layout = LAYOUTS[row - 1];
            if (!("layout/" + layout[1] + "_0").equals(tag)) {
                throw new IllegalArgumentException("The tag for " + layout[1] + " is invalid. Received: " + tag);
            }
            return newBinding((String) layout[2], view);
        }
        return null;
    }

    /**
     * No layout here is a merge layout, so none binds several root views.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BR_NAMES.get(localId);
    }

    /**
     * Constructs the binding class named by className on view (each binding takes the root view
     * of its layout).
     */
    private static ViewDataBinding newBinding(String className, View view) {
        try {
            return Class.forName(className).asSubclass(ViewDataBinding.class)
                    .getConstructor(View.class).newInstance(view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(className, cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Binding class " + className + " is not in the build", e);
        }
    }
}
