/*
 * Creates the fragment_screen_bind binding from an inflated root: mapBindings uses the static id
 * table to gather the root and both text views into three slots, and the private constructor hands
 * them to the parent in the parent's own order. With no expressions bound, invalidateAll only sets
 * mDirtyFlags to 1 and schedules executeBindings, which sets it back to 0.
 */
package com.zaldelia.sp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

public class FragmentScreenBindBindingImpl extends FragmentScreenBindBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the LinearLayout root. tv_device_id comes first in the layout, so it is slot 1
        // and tv_check_code slot 2; mapBindings is given 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_device_id, 1);
        sViewsWithIds.put(R.id.tv_check_code, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentScreenBindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentScreenBindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parent parameter order is alphabetical: tvCheckCode (slot 2) comes before tvDeviceId
        // (slot 1).
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag the layout carried for binding, so it no longer marks the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves hasPendingBindings true until the scheduled pass clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 1 stands for the single rebind this binding can have; any nonzero value makes
                // hasPendingBindings true.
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
        // Zero local fields were passed to super, so there is no observed field whose change could
        // matter.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // Guarded by the same lock that invalidateAll sets the flag under.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
