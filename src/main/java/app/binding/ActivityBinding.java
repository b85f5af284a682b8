/*
 * Abstract base for activity data bindings that holds the content frame, custom view container and
 * drawer layout passed in by subclasses, plus an untyped view model that each subclass casts to
 * its own type.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

public abstract class ActivityBinding extends ViewDataBinding {

	public Object viewModel;
	public final FrameLayout contentFrame;
	public final FrameLayout customViewContainer;
	public final DrawerLayout drawerLayout;

	public ActivityBinding(View containingView, int localFieldCount, FrameLayout contentFrame,
			FrameLayout customViewContainer, DrawerLayout drawerLayout) {
		super(null, containingView, localFieldCount);
		this.contentFrame = contentFrame;
		this.customViewContainer = customViewContainer;
		this.drawerLayout = drawerLayout;
	}
}
