// Stands in for androidx.databinding.DataBindingComponent of the androidx data-binding runtime
// (not served on Maven).
package androidx.databinding;

/**
 * Carries the binding adapters of an app. The compiler fills it with one getter per adapter class;
 * this app's layouts use no adapters, so it has no members.
 */
public interface DataBindingComponent {
}
