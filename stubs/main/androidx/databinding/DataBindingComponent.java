/*
 * Stand-in for androidx.databinding.DataBindingComponent of the data binding runtime
 * (androidx.databinding:databinding-runtime, not served). The app declares no binding adapters
 * that need instances, so the component has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
