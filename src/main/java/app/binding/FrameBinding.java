package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.content.viewmodel.InternalBrowserControlViewModel;
import app.content.viewmodel.WebContentViewModel;
import app.content.viewmodel.WebViewViewModel;
import app.views.LazyFactory;
import edu.sfsu.m.R;

/**
 * Hosts web content. The root is bound to the download handler and the container to the web view
 * model.
 */
public final class FrameBinding extends SingleViewBindingBase {
  public long dirtyFlags = -1;

  public final FrameLayout container;

  public FrameBinding(View contentView) {
    Object[] bindings = ViewDataBinding.r(null, contentView, 3, null);
    super(contentView, (FrameLayout) bindings[1]);
    ((FrameLayout) this.root).setTag(null);
    ((ConstraintLayout) bindings[0]).setTag(null);
    this.container = (FrameLayout) bindings[2];
    this.container.setTag(null);
    contentView.setTag(R.id.dataBinding, this);
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    u();
  }

  @Override
  public final void l() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean viewModelOpenInNativeBrowser0 = false;
    final WebContentViewModel viewModel = (WebContentViewModel) this.viewModel;
    InternalBrowserControlViewModel viewModelDownloadHandler2 = null;
    WebViewViewModel viewModelWebViewModelWebView3 = null;

    // A null view model leaves openInNativeBrowser false and both bound objects null. Those nulls
    // are still passed to bindTo.
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      viewModelOpenInNativeBrowser0 = viewModel.openInNativeBrowser;
      viewModelDownloadHandler2 = viewModel.downloadHandler;
      viewModelWebViewModelWebView3 = viewModel.webViewModel;
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // The root's visibility follows openInNativeBrowser.
      LazyFactory.bindTo((FrameLayout) this.root, viewModelDownloadHandler2);
      ((FrameLayout) this.root).setVisibility(androidx.activity.l_2.m(viewModelOpenInNativeBrowser0));
      LazyFactory.bindTo(container, viewModelWebViewModelWebView3);
    }
  }

  @Override
  public final boolean o() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final boolean x(Object variable) {
    // The cast throws ClassCastException for any type other than WebContentViewModel.
    this.viewModel = (WebContentViewModel) variable;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    j(7);
    u();
    return true;
  }

  @Override
  public final boolean s(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
