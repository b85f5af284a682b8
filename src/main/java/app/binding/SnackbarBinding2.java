/*
 * Binds a SnackbarViewModel to a CoordinatorLayout screen by handing the model's splash value to
 * LazyFactory for the splashContainer frame. The splash is a plain field, so nothing is observed.
 * It is re-read only when the view model is set (bit 1) or on a full rebind (bit 2).
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.content.viewmodel.SplashViewModel;
import edu.sfsu.m.R;
import snackbar.SnackbarViewModel;
import views.LazyFactory;

public final class SnackbarBinding2 extends SingleViewBindingBase {
    /**
     * Maps snackbar_anchor to index 2 of the three-slot binding array; that view is passed to the
     * base class.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long dirtyFlags;
    public final FrameLayout splashContainer;

    static {
        viewIdMap.put(R.id.snackbar_anchor, 2);
    }

    public SnackbarBinding2(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 3, null, viewIdMap));
    }

    private SnackbarBinding2(View view, Object[] bindings) {
        // No observer slots are declared here, in line with onFieldChange always returning false.
        super(view, (FrameLayout) bindings[2]);
        this.dirtyFlags = -1L;
        ((CoordinatorLayout) bindings[0]).setTag(null);
        FrameLayout frameLayout = (FrameLayout) bindings[1];
        this.splashContainer = frameLayout;
        frameLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SnackbarViewModel snackbarViewModel = (SnackbarViewModel) this.viewModel;
        SplashViewModel splash = null;
        // A null view model binds a null splash into the container.
        if ((flags & 3) != 0 && snackbarViewModel != null) {
            splash = snackbarViewModel.splash;
        }
        if ((flags & 3) != 0) {
            LazyFactory.bindContent(this.splashContainer, splash);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variable id is taken as the view model; bit 1 makes the next pass re-bind the
        // splash.
        this.viewModel = (SnackbarViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }
}
