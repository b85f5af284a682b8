/*
 * Binds a web content view model to two frames. The root frame gets the download handler's content
 * and is shown when openInNativeBrowser is true, and an inner container gets the web view model's
 * content. The constructor maps three views, sets bit 0x2 and schedules a pass, while setVariable
 * adds bit 0x1; either bit makes executeBindings rebind both frames.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.content.viewmodel.InternalBrowserControlViewModel;
import app.content.viewmodel.WebContentViewModel;
import app.content.viewmodel.WebViewViewModel;
import app.ui.bindings.CommonBindings;
import views.LazyFactory;
import edu.sfsu.m.R;

public final class FrameBinding extends SingleViewBindingBase {
  public long dirtyFlags = -1;

  public final FrameLayout container;

  public FrameBinding(View contentView) {
    this(contentView, ViewDataBinding.mapBindings(null, contentView, 3, null, null));
  }

  private FrameBinding(View contentView, Object[] bindings) {
    // Index 1 becomes the base class's root frame; index 0 is the outer constraint layout and
    // index 2 is the inner container.
    super(contentView, (FrameLayout) bindings[1]);
    ((FrameLayout) this.root).setTag(null);
    ((ConstraintLayout) bindings[0]).setTag(null);
    this.container = (FrameLayout) bindings[2];
    this.container.setTag(null);
    contentView.setTag(R.id.dataBinding, this);
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean viewModelOpenInNativeBrowser0 = false;
    final WebContentViewModel viewModel = (WebContentViewModel) this.viewModel;
    InternalBrowserControlViewModel viewModelDownloadHandler2 = null;
    WebViewViewModel viewModelWebViewModelWebView3 = null;

    // With no view model, both content objects are bound as null and false is passed for the root
    // frame's visibility.
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      viewModelOpenInNativeBrowser0 = viewModel.openInNativeBrowser;
      viewModelDownloadHandler2 = viewModel.downloadHandler;
      viewModelWebViewModelWebView3 = viewModel.webViewModel;
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // The same bindContent call serves both frames, each with its own content object.
      LazyFactory.bindContent((FrameLayout) this.root, viewModelDownloadHandler2);
      ((FrameLayout) this.root).setVisibility(CommonBindings.visibleOrGone(viewModelOpenInNativeBrowser0));
      LazyFactory.bindContent(container, viewModelWebViewModelWebView3);
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    // variableId is ignored, and an object that is not a WebContentViewModel fails the cast.
    this.viewModel = (WebContentViewModel) variable;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    requestRebind();
    return true;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
   */
  @Override
  public final void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }
}
