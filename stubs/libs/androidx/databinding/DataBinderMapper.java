// Stands in for androidx.databinding.DataBinderMapper of the androidx data-binding runtime
// (not served on Maven).
package androidx.databinding;

import android.view.View;

/**
 * Turns an inflated layout into its binding. Generated per module, one case per layout.
 */
public abstract class DataBinderMapper {
    /** Returns null when the layout is not one of this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
