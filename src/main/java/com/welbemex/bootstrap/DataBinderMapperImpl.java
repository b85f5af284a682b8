/*
 * Maps layout ids to view bindings for this module, but its layout table is empty, so both
 * getDataBinder overloads return null. collectDependencies lists two other mappers, one from the
 * base adapters library and one from the welbemex.tordelor package.
 */
package com.welbemex.bootstrap;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Created with capacity zero and never filled in this class, so get returns the default 0 for
     * every id and the tag checks below are not reached.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new welbemex.tordelor.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutIds.get(layoutId) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        // An empty array returns null before view[0] is read, which avoids an
        // ArrayIndexOutOfBoundsException.
        if (view.length == 0) {
            return null;
        }
        if (layoutIds.get(layoutId) > 0) {
            if (view[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * This module has no layouts of its own, so no tag names one.
     */
    @Override
    public final int getLayoutId(String tag) {
        return 0;
    }

    /**
     * This module declares no variables of its own.
     */
    @Override
    public final String convertBrIdToString(int localId) {
        return null;
    }
}
