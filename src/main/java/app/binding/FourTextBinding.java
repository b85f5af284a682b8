/*
 * Abstract base for bindings with four text views and a message view model; it only stores the
 * views passed in and leaves all binding logic to subclasses.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.viewmodel.CommunicateMessageViewModel;

public abstract class FourTextBinding extends ViewDataBinding {
  public CommunicateMessageViewModel stateHolder;
  public final TextView titleView;

  public final TextView subtitleView;

  public final TextView valueView;

  public final TextView footerView;

  public FourTextBinding(View contentView, TextView titleView, TextView subtitleView, TextView valueView, TextView footerView) {
    // Passes no component and one local field count to data binding.
    super(null, contentView, 1);
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.valueView = valueView;
    this.footerView = footerView;
  }
}
