/*
 * Binds one user-menu link row to its view model. The constructor maps seven views, marks the
 * binding dirty with bit 0x2 and schedules a pass. executeBindings then copies the title,
 * subtitle, image URL, target and theme values onto those views. setVariable stores the view model
 * and sets bit 0x1, and invalidateAll sets bit 0x2; either bit makes executeBindings refresh every
 * view property, but only 0x2 attaches the click listener. Within a pass, bits 0x4 through 0x200
 * are added locally to choose whether the with-icon or the without-icon theme padding is read, and
 * taps on the row container come back through onClick to the view model's onClick.
 */
package app.binding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.binding.callback.OnClickListener;
import app.ui.bindings.CommonBindings;
import app.ui.bindings.ImageBindings;
import edu.sfsu.m.R;
import theme.Padding;
import theme.UserMenuTheme;
import usermenu.UserMenuLinkViewModel;

public final class CardItemBinding extends ThreeViewBindingBase implements OnClickListener.Listener {
  /**
   * Pending-work bits, written and read only under the lock on this; the constructor replaces the
   * initial -1 with 0x2.
   */
  public long dirtyFlags = -1;

  public final View rowBackground;

  public final LinearLayout rowContainer;

  public final ImageView icon;

  public final OnClickListener clickHandler;

  public CardItemBinding(View contentView) {
    // Mapping finds the seven bound views of the layout by their tags, and the constructor below
    // reads indices 0 through 6 from the resulting array.
    this(contentView, ViewDataBinding.mapBindings(null, contentView, 7, null, null));
  }

  private CardItemBinding(View contentView, Object[] bindings) {
    // Indices 4, 6 and 5 become the base class's container, titleView and subtitleView, so the
    // view at index 6 fills titleView.
    super(contentView, (LinearLayout) bindings[4], (TextView) bindings[6], (TextView) bindings[5]);
    ((LinearLayout) bindings[0]).setTag(null);
    this.rowBackground = (View) bindings[1];
    this.rowBackground.setTag(null);
    this.rowContainer = (LinearLayout) bindings[2];
    this.rowContainer.setTag(null);
    this.icon = (ImageView) bindings[3];
    this.icon.setTag(null);
    ((LinearLayout) container).setTag(null);
    ((TextView) titleView).setTag(null);
    ((TextView) subtitleView).setTag(null);
    // Registering the binding on the root view lets data binding find this instance again from the
    // view.
    contentView.setTag(R.id.dataBinding, this);
    // Created with this binding as its listener so a tap reaches onClick; executeBindings attaches
    // it to the row container only when bit 0x2 is set.
    this.clickHandler = new OnClickListener(this, 1);
    synchronized (this) {
      // Bit 0x2 makes the first pass apply every property and attach the click handler.
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public final void onClick(int callbackArg0) {
    // The callback argument is ignored, and with no view model set a tap does nothing.
    final UserMenuLinkViewModel viewModel = (UserMenuLinkViewModel) this.viewModel;
    if (viewModel != null) {
      viewModel.onClick.invoke();
    }
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // The flags are copied and cleared under the lock, so a setVariable call during the pass
      // sets bits for the next pass instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final UserMenuLinkViewModel viewModel = (UserMenuLinkViewModel) this.viewModel;
    boolean viewModelIsFirst = false;
    String vmTitle = null;
    String vmSubtitle = null;
    UserMenuTheme vmTheme = null;
    String vmUrl = null;
    String vmTarget = null;
    ColorStateList vmThemeLinkColorLinkSelectedColor1 = null;
    int vmThemeLinkSecondaryColor = 0;
    float vmThemeLinkSecondaryTextSize = 0f;
    int theme3TogglePrimaryBackgroundColor2 = 0;
    float theme3LinkHeadingTextSize4 = 0f;
    int theme3LinkBackgroundColor5 = 0;
    boolean viewModelHasIcon6 = false;
    boolean viewModelHasSubtitle = false;
    int vmThemeLinkContainerPaddingIfIconVisibleA9 = 0;
    int vmThemeLinkContainerPaddingIfIconVisibleB12 = 0;
    int vmThemeLinkContainerPaddingIfIconVisibleC14 = 0;
    int vmThemeLinkContainerPaddingIfIconVisibleD15 = 0;
    int vmThemeLinkContainerPaddingIfIconNotVisibleA16 = 0;
    int vmThemeLinkContainerPaddingIfIconNotVisibleB19 = 0;
    int vmThemeLinkContainerPaddingIfIconNotVisibleC21 = 0;
    int vmThemeLinkContainerPaddingIfIconNotVisibleD22 = 0;

    // Either bit 0x1 or bit 0x2 triggers a full reread of the view model and its theme.
    if ((dirtyFlags & 0x3L) != 0) {
      if (viewModel != null) {
        viewModelIsFirst = viewModel.isFirst;
        vmUrl = viewModel.url;
        vmTarget = viewModel.target;
        vmTheme = viewModel.theme;
        vmTitle = viewModel.title;
        vmSubtitle = viewModel.subtitle;
      }
      // A non-null image URL means the icon is shown, and it also decides which of the two padding
      // sets applies below.
      viewModelHasIcon6 = vmUrl != null;
      vmThemeLinkColorLinkSelectedColor1 = CommonBindings.linkColors(vmTheme.linkPrimaryTextColor, vmTheme.linkSelectedColor);
      viewModelHasSubtitle = vmSubtitle != null;
      // 0x8/0x20/0x80/0x200 pick the container padding used with an icon, 0x4/0x10/0x40/0x100 the one without
      if (viewModelHasIcon6) {
        // Example: with a URL the local flags gain 0x2A8, so the icon-visible padding block runs
        // and the four icon-not-visible values stay 0.
        dirtyFlags = dirtyFlags | 0x8L | 0x20L | 0x80L | 0x200L;
      } else {
        dirtyFlags = dirtyFlags | 0x4L | 0x10L | 0x40L | 0x100L;
      }
      vmThemeLinkSecondaryColor = vmTheme.linkSecondaryColor;
      theme3LinkHeadingTextSize4 = vmTheme.linkHeadingTextSize;
      theme3TogglePrimaryBackgroundColor2 = vmTheme.headingBackgroundColor;
      theme3LinkBackgroundColor5 = vmTheme.linkBackgroundColor;
      vmThemeLinkSecondaryTextSize = vmTheme.linkSecondaryTextSize;
    }

    // 0x2A8 is 0x8|0x20|0x80|0x200, the four icon-visible padding bits.
    if ((dirtyFlags & 0x2A8L) != 0) {
      Padding vmThemeLinkContainerPaddingIfIconVisible = null;
      if (vmTheme != null) {
        vmThemeLinkContainerPaddingIfIconVisible = vmTheme.linkContainerPaddingIfIconVisible;
      }
      // Each side is read only when its own bit is set, and a null padding object leaves that side
      // at 0.
      if ((dirtyFlags & 0x80L) != 0 && vmThemeLinkContainerPaddingIfIconVisible != null) {
        vmThemeLinkContainerPaddingIfIconVisibleB12 = vmThemeLinkContainerPaddingIfIconVisible.end;
      }
      if ((dirtyFlags & 0x8L) != 0 && vmThemeLinkContainerPaddingIfIconVisible != null) {
        vmThemeLinkContainerPaddingIfIconVisibleD15 = vmThemeLinkContainerPaddingIfIconVisible.start;
      }
      if ((dirtyFlags & 0x200L) != 0 && vmThemeLinkContainerPaddingIfIconVisible != null) {
        vmThemeLinkContainerPaddingIfIconVisibleC14 = vmThemeLinkContainerPaddingIfIconVisible.bottom;
      }
      if ((dirtyFlags & 0x20L) != 0 && vmThemeLinkContainerPaddingIfIconVisible != null) {
        vmThemeLinkContainerPaddingIfIconVisibleA9 = vmThemeLinkContainerPaddingIfIconVisible.top;
      }
    }

    // 0x154 is 0x4|0x10|0x40|0x100, the four icon-not-visible bits added when there is no image
    // URL.
    if ((dirtyFlags & 0x154L) != 0) {
      Padding vmThemeLinkContainerPaddingIfIconNotVisible = null;
      if (vmTheme != null) {
        vmThemeLinkContainerPaddingIfIconNotVisible = vmTheme.linkContainerPaddingIfIconNotVisible;
      }
      if ((dirtyFlags & 0x10L) != 0 && vmThemeLinkContainerPaddingIfIconNotVisible != null) {
        vmThemeLinkContainerPaddingIfIconNotVisibleA16 = vmThemeLinkContainerPaddingIfIconNotVisible.top;
      }
      if ((dirtyFlags & 0x100L) != 0 && vmThemeLinkContainerPaddingIfIconNotVisible != null) {
        vmThemeLinkContainerPaddingIfIconNotVisibleC21 = vmThemeLinkContainerPaddingIfIconNotVisible.bottom;
      }
      if ((dirtyFlags & 0x40L) != 0 && vmThemeLinkContainerPaddingIfIconNotVisible != null) {
        vmThemeLinkContainerPaddingIfIconNotVisibleB19 = vmThemeLinkContainerPaddingIfIconNotVisible.end;
      }
      if ((dirtyFlags & 0x4L) != 0 && vmThemeLinkContainerPaddingIfIconNotVisible != null) {
        vmThemeLinkContainerPaddingIfIconNotVisibleD22 = vmThemeLinkContainerPaddingIfIconNotVisible.start;
      }
    }

    int containerPaddingTop = 0;
    int containerPaddingEnd = 0;
    int containerPaddingBottom = 0;
    int containerPaddingStart = 0;
    // Example: with a URL the start padding is the icon-visible start value; without one it is the
    // icon-not-visible start value, and the same choice applies to the other three sides.
    if ((dirtyFlags & 0x3L) != 0) {
      containerPaddingStart = viewModelHasIcon6 ? vmThemeLinkContainerPaddingIfIconVisibleD15 : vmThemeLinkContainerPaddingIfIconNotVisibleD22;
      containerPaddingTop = viewModelHasIcon6 ? vmThemeLinkContainerPaddingIfIconVisibleA9 : vmThemeLinkContainerPaddingIfIconNotVisibleA16;
      containerPaddingBottom = viewModelHasIcon6 ? vmThemeLinkContainerPaddingIfIconVisibleC14 : vmThemeLinkContainerPaddingIfIconNotVisibleC21;
      containerPaddingEnd = viewModelHasIcon6 ? vmThemeLinkContainerPaddingIfIconVisibleB12 : vmThemeLinkContainerPaddingIfIconNotVisibleB19;
    }

    if ((dirtyFlags & 0x3L) != 0) {
      // The row background takes the theme's heading background color and is shown only when the
      // view model is marked as the first item.
      this.rowBackground.setBackground(new ColorDrawable(theme3TogglePrimaryBackgroundColor2));
      this.rowBackground.setVisibility(CommonBindings.visibleOrGone(viewModelIsFirst));
      this.rowContainer.setBackground(new ColorDrawable(theme3LinkBackgroundColor5));
      this.icon.setVisibility(CommonBindings.visibleOrGone(viewModelHasIcon6));
      // With a null URL the icon is hidden, and the null is still passed on to bindImageUri.
      ImageBindings.bindImageUri(this.icon, vmUrl, null);
      ViewBindingAdapter.setPaddingTop((LinearLayout) container, containerPaddingTop);
      ViewBindingAdapter.setPaddingEnd((LinearLayout) container, containerPaddingEnd);
      ViewBindingAdapter.setPaddingBottom((LinearLayout) container, containerPaddingBottom);
      ViewBindingAdapter.setPaddingStart((LinearLayout) container, containerPaddingStart);
      // titleView receives the subtitle text in the secondary color and size and is hidden when
      // there is no subtitle; setTextSize unit 0 means pixels.
      TextViewBindingAdapter.setText((TextView) titleView, vmSubtitle);
      ((TextView) titleView).setTextColor(vmThemeLinkSecondaryColor);
      ((TextView) titleView).setVisibility(CommonBindings.visibleOrGone(viewModelHasSubtitle));
      ((TextView) titleView).setTextSize(0, vmThemeLinkSecondaryTextSize);
      // subtitleView receives the title text with the link color state list, built from the
      // primary text and selected colors, and the heading text size in pixels.
      TextViewBindingAdapter.setText((TextView) subtitleView, vmTitle);
      ((TextView) subtitleView).setTextColor(vmThemeLinkColorLinkSelectedColor1);
      ((TextView) subtitleView).setTextSize(0, theme3LinkHeadingTextSize4);
      // setContentDescription exists from API level 4 onward, so the target string becomes the
      // icon's description only on those platforms.
      if (ViewDataBinding.getBuildSdkInt() >= 4) {
        this.icon.setContentDescription(vmTarget);
      }
    }
    // Only bit 0x2, set by the constructor and invalidateAll, attaches the listener; a view model
    // change alone keeps the listener already in place.
    if ((dirtyFlags & 0x2L) != 0) {
      this.rowContainer.setOnClickListener(this.clickHandler);
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    // Returns true while any bit remains, meaning a pass is still owed.
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    // variableId is not checked, so any call replaces the view model, and an object of another
    // type fails the cast.
    this.viewModel = (UserMenuLinkViewModel) variable;
    synchronized (this) {
      // Bit 0x1 alone makes the next pass reread the view model but not reattach the click
      // listener.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    requestRebind();
    return true;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false reports that a field change marked nothing dirty, and this happens for every
    // field.
    return false;
  }

  /**
   * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
   */
  @Override
  public final void invalidateAll() {
    // Overwriting rather than OR-ing drops a pending 0x1, which loses nothing because 0x2 also
    // triggers the full pass.
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }
}
