/*
 * Fills the fragment_screen_info binding from a single mapBindings walk: the root plus the sixteen
 * views in sViewsWithIds go into a seventeen-slot array, and the private constructor casts every
 * slot into its field. With no variables or observed fields, the rebind cycle is only a flag that
 * invalidateAll sets before scheduling a pass, executeBindings clears, and hasPendingBindings
 * reports, all under the object lock.
 */
package com.zaldelia.sp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

public class FragmentScreenInfoBindingImpl extends FragmentScreenInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id's value is its index in the bindings array; slot 0 is the root, so sixteen ids
        // end at 16 and mapBindings needs 17 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_app_banner, 1);
        sViewsWithIds.put(R.id.tv_expire_tip, 2);
        sViewsWithIds.put(R.id.tv_play_title, 3);
        sViewsWithIds.put(R.id.ll_plan, 4);
        sViewsWithIds.put(R.id.rtv_res1, 5);
        sViewsWithIds.put(R.id.rtv_res2, 6);
        sViewsWithIds.put(R.id.rtv_res3, 7);
        sViewsWithIds.put(R.id.rtv_res4, 8);
        sViewsWithIds.put(R.id.tv_plan_res_num, 9);
        sViewsWithIds.put(R.id.btn_start, 10);
        sViewsWithIds.put(R.id.tv_no_plan_title, 11);
        sViewsWithIds.put(R.id.tv_no_plan_subtitle, 12);
        sViewsWithIds.put(R.id.ll_bottom, 13);
        sViewsWithIds.put(R.id.tv_screen_device_id, 14);
        sViewsWithIds.put(R.id.tv_shop_name, 15);
        sViewsWithIds.put(R.id.pb_loading, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentScreenInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentScreenInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's alphabetical order, not slot order: btn_start at
        // slot 10 comes first, and tv_no_plan_subtitle at slot 12 precedes tv_no_plan_title at
        // slot 11.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[16]
            , (com.zaldelia.sp.view.common.ResThumbView) bindings[5]
            , (com.zaldelia.sp.view.common.ResThumbView) bindings[6]
            , (com.zaldelia.sp.view.common.ResThumbView) bindings[7]
            , (com.zaldelia.sp.view.common.ResThumbView) bindings[8]
            , (com.zaldelia.sp.view.common.AppBannerView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the plain tag the mapping step read to recognise the root; setRootTag then
        // records this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // The local field count passed up is 0, so returning false means a reported change never
        // marks this binding dirty.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // With no declared variables, any id is accepted and its value ignored; the result is true
        // whatever is passed.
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
