/*
 * Builds this thumb binding from an inflated root: mapBindings fills a six-slot array by the
 * static id table, and the private constructor casts slots 1 to 5 into the parent's two
 * ImageViews, RelativeLayout and two TextViews. With no expressions bound, the cycle of
 * invalidateAll, requestRebind and executeBindings only sets and clears mDirtyFlags.
 */
package com.zaldelia.sp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

/**
 * Binds no expressions. ResThumbView fills the views through the parent's fields.
 */
public class ViewResThumbBindingImpl extends ViewResThumbBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the LinearLayout root (a child of the ResThumbView that inflated it). Ids take
        // slots 1 to 5 in layout order, so mapBindings is given 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_media, 1);
        sViewsWithIds.put(R.id.iv_image, 2);
        sViewsWithIds.put(R.id.iv_play, 3);
        sViewsWithIds.put(R.id.tv_plan_title, 4);
        sViewsWithIds.put(R.id.tv_plan_repeat, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewResThumbBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ViewResThumbBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parent parameter order: ivImage is slot 2, ivPlay 3, rlMedia 1, tvPlanRepeat 5 and
        // tvPlanTitle 4.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Slot 0 must be a LinearLayout, or construction throws here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Drops the binding tag from the root so it no longer marks the view.
        this.mboundView0.setTag(null);
        // Links the root to this binding, so looking up the binding of that view returns this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag needs only bit 0; it is set before requestRebind so the pass that
                // follows sees work pending.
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
        // No field was registered (0 local fields), so this has nothing to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is declared to set; the arguments are ignored and true is returned.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // All a pass does: clearing the flag makes hasPendingBindings false again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
