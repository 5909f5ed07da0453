/*
 * Typed binding for the mileage layout, whose one exposed view is a WebView. Every static bind and
 * inflate variant ends in the data binding runtime with R.layout.mileage_layer. The short forms
 * fill in the default component, the deprecated forms take it explicitly, and each result is cast
 * to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellavex.kidsworldforgoogleplay.R;

public abstract class MileageLayerBinding extends ViewDataBinding {
    public final WebView webView;

    /**
     * _localFieldCount goes straight to ViewDataBinding and sets how many observable slots a
     * subclass may register.
     */
    protected MileageLayerBinding(Object _bindingComponent, View _root, int _localFieldCount, WebView webView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView2;
    }

    public static MileageLayerBinding bind(View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    public static MileageLayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MileageLayerBinding bind(View root, Object component) {
        // Wraps a view that is already inflated, looking up its binding by the mileage_layer
        // layout id.
        return (MileageLayerBinding) ViewDataBinding.bind(component, root, R.layout.mileage_layer);
    }

    @Deprecated
    public static MileageLayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (MileageLayerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.mileage_layer, root, attachToRoot, component);
    }

    public static MileageLayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MileageLayerBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and attachToRoot false, so no parent layout params are applied
        // to the root.
        return (MileageLayerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.mileage_layer, null, false, component);
    }
}
