/*
 * Shows the current page of a tabbed content view model inside one frame, painted with the theme's
 * content background color. The view model comes in through setVariable, and executeBindings
 * observes its theme in slot 0 and its currentPage in slot 1. A theme change sets bit 1, a page
 * change sets bit 2, setVariable sets bit 4, and construction or invalidateAll sets bit 8. Mask 13
 * repaints the background and mask 14 replaces the frame's child.
 */
package app.binding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.ui.bindings.ViewModelInflation;

import edu.sfsu.m.R;

import theme.SiteTheme;

import app.content.viewmodel.TabbedContentViewModel;

import app.menu.BaseMenuViewModel;

public final class ModuleLoadingBinding extends ViewModelBindingBase {

    public final FrameLayout container;

    public long dirtyFlags = -1L;

    @Override
    public final boolean setVariable(int variableId, Object viewModel) {
        this.viewModel = (TabbedContentViewModel) viewModel;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    public ModuleLoadingBinding(View containingView) {
        // Only one view is mapped and there is no index table, so slot 0 becomes the container.
        this(containingView, ViewDataBinding.mapBindings(null, containingView, 1, null, null));
    }

    private ModuleLoadingBinding(View containingView, Object[] bindingComponents) {
        // Two observable slots are reserved, matching the theme and currentPage registrations.
        super(null, containingView, 2);
        this.container = (FrameLayout) bindingComponents[0];
        this.container.setTag(null);
        containingView.setTag(R.id.dataBinding, this);

        synchronized (this) {
            // Bit 8 is in both masks 13 and 14, so the first executeBindings() applies background
            // and content.
            dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dataDirtyFlags;
        synchronized (this) {
            dataDirtyFlags = dirtyFlags;
            dirtyFlags = 0L;
        }

        // The view model may still be null on the first pass; both slots are then registered with
        // null and the defaults below stay.
        TabbedContentViewModel currentViewModel = (TabbedContentViewModel) this.viewModel;
        int backgroundColor = 0;
        BaseMenuViewModel page = null;

        if ((dataDirtyFlags & 15L) != 0L) {
            if ((dataDirtyFlags & 13L) != 0L) {
                LiveData themedTheme = currentViewModel != null
                        ? currentViewModel.theme
                        : null;
                // Re-registering on each pass moves the slot's observer to the current view
                // model's theme LiveData.
                updateLiveDataRegistration(0, themedTheme);
                SiteTheme theme = themedTheme != null
                        ? (SiteTheme) themedTheme.getValue()
                        : null;
                // Without a theme the color stays 0, so the container gets a ColorDrawable of 0,
                // which is fully transparent.
                if (theme != null) {
                    backgroundColor = theme.contentBackgroundColor;
                }
            }
            if ((dataDirtyFlags & 14L) != 0L) {
                LiveData themedPage = currentViewModel != null
                        ? currentViewModel.currentPage
                        : null;
                updateLiveDataRegistration(1, themedPage);
                if (themedPage != null) {
                    page = (BaseMenuViewModel) themedPage.getValue();
                }
            }
        }

        // Update background
        if ((dataDirtyFlags & 13L) != 0L) {
            this.container.setBackground(new ColorDrawable(backgroundColor));
        }
        
        // Update view
        if ((dataDirtyFlags & 14L) != 0L) {
            ViewGroup v = container;
            // All children are removed first, so at most one inflated page sits in the frame, and
            // a null page leaves it empty. For example, a page change sets bit 2, which hits mask
            // 14 but not 13, so the page is reinflated while the background is left alone.
            v.removeAllViews();
            if (page != null) {
                v.addView(ViewModelInflation.inflate(v, page));
            }
        }
    }

    private boolean onFieldChange_HasListener(int localFieldId, Object object, int fieldId) {
        // Bits are set only for fieldId 0: slot 0 sets bit 1 and slot 1 sets bit 2.
        if (localFieldId == 0) {
            {
                boolean changed = false;
                LiveData liveData = (LiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 1L;
                        changed = true;
                    }
                }
                return changed;
            }
        } else if (localFieldId == 1) {
            {
                boolean changed = false;
                LiveData liveData = (LiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 2L;
                        changed = true;
                    }
                }
                return changed;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean dontBreak = true;
        switch (localFieldId) {
            case 0: {
                dontBreak = onFieldChange_HasListener(localFieldId, object, fieldId);
                return dontBreak;
            }
            case 1: {
                dontBreak = onFieldChange_HasListener(localFieldId, object, fieldId);
                return dontBreak;
            }
        }
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8L;
        }
        requestRebind();
    }
}
