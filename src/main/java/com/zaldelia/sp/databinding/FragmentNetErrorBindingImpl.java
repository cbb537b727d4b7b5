/*
 * Binds an inflated fragment_net_error root: mapBindings places the root and the two id-bearing
 * views into a three-slot array through the static id table, and the private constructor casts
 * them into avLoading and btnRetry. The constructor's invalidateAll marks the binding dirty and
 * schedules executeBindings, whose only job is to reset mDirtyFlags under the instance lock.
 */
package com.zaldelia.sp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

/**
 * Nothing is bound from data. A rebind only clears the dirty flag.
 */
public class FragmentNetErrorBindingImpl extends FragmentNetErrorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the LinearLayout root; the spinner and button take slots 1 and 2, so
        // mapBindings is given 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.av_loading, 1);
        sViewsWithIds.put(R.id.btn_retry, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentNetErrorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentNetErrorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // avLoading is slot 1 and btnRetry slot 2, the parent parameter order.
        super(bindingComponent, root, 0
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[1]
            , (android.widget.Button) bindings[2]
            );
        // A root other than a LinearLayout makes this cast throw while the binding is built.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Keeps this binding on the root view so a later bind of the same view finds it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Runs after the flag is written, so the scheduled pass will see it set.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field: with zero local fields nothing is being observed.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so nothing is stored and true is returned regardless of the
        // id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
