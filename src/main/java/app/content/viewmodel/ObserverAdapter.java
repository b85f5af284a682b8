/*
 * Routes each value an observed source emits either to a stored callback or to toolbar colouring,
 * depending on the kind fixed at construction. The constructor only stores the target and the
 * kind. onChanged then casts the target on every call. A target of the wrong type is therefore not
 * caught when the adapter is built; it fails with ClassCastException at the first value delivered.
 * The adapter keeps no state between calls, so the same instance can observe again after being
 * removed and re-added.
 */
package app.content.viewmodel;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import tordelor.site.SiteTheme;

import app.activity.PluginActivity;


/**
 * One Observer class for several uses, chosen by kind. Kinds 0 to 8 require target to be a
 * Function1 and pass each value to it; any other kind requires a PluginActivity target and
 * SiteTheme values.
 */
public final class ObserverAdapter implements Observer<Object> {

    /**
     * Read only through a cast inside onChanged, so its declared type says nothing about what the
     * kind needs.
     */
    public final Object target;
    /**
     * Fixed for the adapter's lifetime; any value outside 0 to 8, including negatives, selects the
     * toolbar branch.
     */
    public final int kind;

    /**
     * Performs no validation; a kind and target that do not match only surface when a value
     * arrives.
     */
    public ObserverAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                Function1 callback = (Function1) this.target;
                // Fails before invoking if the target is null, so the callback never runs with a
                // missing receiver.
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                // Passes the value through unchanged, including null, so the callback must accept
                // whatever the source emits.
                callback.invoke(value);
            }
            break;
            case 1: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            case 2: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            case 3: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            case 4: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            case 5: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            case 6: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            case 7: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            case 8: {
                Function1 callback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
            }
            break;
            // Applies the theme colour as the activity toolbar's background. A null theme, or an
            // activity without a toolbar, leaves the background unchanged.
            default: {
                // Throws ClassCastException here if the adapter was built with a non-activity
                // target and a kind outside 0 to 8.
                PluginActivity target = (PluginActivity) this.target;
                // A null value passes this cast and is then rejected by the theme null check
                // below.
                SiteTheme theme = (SiteTheme) value;
                String TAG = PluginActivity.TAG;
                View view;
                // Reads the toolbar once into a local so that the null check and the call below
                // use the same reference.
                if ((view = target.toolbar) != null && theme != null) {
                    // Builds a fresh drawable on every change, so the previous background is
                    // replaced rather than recoloured.
                    view.setBackground(new ColorDrawable(theme.color));
                }
            }
        }
    }
}
