/*
 * Binds the splash layout and, on a bindings pass, starts the frame animation of the title view's
 * background if that background is an AnimationDrawable. The view model is stored but observed
 * through no slot, so only the constructor and invalidateAll lead to a pass that does any work.
 */
package app.binding;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import edu.sfsu.m.R;

import app.content.viewmodel.SplashViewModel;

public final class SplashBinding extends ThreeViewBindingBase  {

    public long dirtyFlags = -1L;
    
    public static final SparseIntArray viewIndexes = new SparseIntArray();
    static {
        viewIndexes.put(R.id.splashBackground, 2);
        viewIndexes.put(R.id.splashLogo, 3);
    }
    
    public SplashBinding(View containingView) {
        // Maps four views. viewIndexes puts splashBackground at 2 and splashLogo at 3, and the
        // constructor hands slots 2, 1 and 3, in that order, to the base.
        this(containingView, ViewDataBinding.mapBindings(null, containingView, 4, null, viewIndexes));
    }

    private SplashBinding(View containingView, Object[] bIndices) {
        super(containingView, (ImageView) bIndices[2],
                (ImageView) bIndices[1],
                (ImageView) bIndices[3]);
        ((RelativeLayout) bIndices[0]).setTag(null);
        ((ImageView) titleView).setTag(null);
        containingView.setTag(R.id.dataBinding, this);

        synchronized(this) {
            // Bit 2 is the only flag executeBindings() checks, so the first pass starts the background
            // animation.
            dirtyFlags = 2L;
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
        
        // Background animation
        if ((dataDirtyFlags & 2L) != 0L) {
            View view = (ImageView) titleView;
            Drawable background = view.getBackground();
            AnimationDrawable dAnim;
            // A null or non-animation background fails the instanceof test, so nothing is started.
            if (background instanceof AnimationDrawable) {
                dAnim = (AnimationDrawable) background;
            } else {
                dAnim = null;
            }
            if (dAnim != null) {
                dAnim.start();
            }
        }
    }
    
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData is registered, so no field change ever marks anything dirty.
        return false;
    }
    
    @Override
    public final boolean setVariable(int variableId, Object object) {
        boolean isHandled = true;
        // No dirty bit is set, so storing the view model never triggers work in executeBindings().
        viewModel = (SplashViewModel) object;
        return isHandled;
    }
    
    @Override
    public final boolean hasPendingBindings() {
        // Stays true between construction and the first pass, because bit 2 remains set until
        // executeBindings clears it.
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
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }
}
