/*
 * Turns an inflated activity_main root into its binding: mapBindings uses the static id-to-slot
 * table to fill an Object array, and the private constructor casts those slots into the parent's
 * four view fields. Construction ends with invalidateAll, which sets mDirtyFlags to 1 and
 * schedules one executeBindings pass that just resets it to 0. hasPendingBindings reports that
 * flag, read under the same instance lock.
 */
package com.zaldelia.sp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

/**
 * No expressions are bound. A rebind only clears the dirty flag.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the FrameLayout root, so ids use slots 1 to 4 and mapBindings is given 5. A new
        // id needs the count raised.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_container, 1);
        sViewsWithIds.put(R.id.tv_dev, 2);
        sViewsWithIds.put(R.id.tv_notice, 3);
        sViewsWithIds.put(R.id.pb_loading, 4);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parent parameter order, not slot order: flContainer is slot 1, pbLoading 4, tvDev 2 and
        // tvNotice 3.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Slot 0 is the root itself; a root of any type other than FrameLayout fails this cast at
        // construction.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overrides the all-ones start value; hasPendingBindings stays true until the scheduled
        // pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Locked like executeBindings, so a call from another thread cannot interleave
                // with a pass that is clearing the flag.
                mDirtyFlags = 0x1L;
        }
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
        // Zero local fields were passed up, so no observed field exists and this never asks for a
        // rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // No variables exist; any id and value are ignored and true is returned.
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
