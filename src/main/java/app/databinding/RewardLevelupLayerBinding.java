/*
 * Declares the binding type for the reward level-up layout, which exposes a single WebView and no
 * bindable variables. The inflate overloads inflate R.layout.reward_levelup_layer, and bind wraps
 * a view already inflated from it. Overloads without a component pass DataBindingUtil's default
 * component to the deprecated component-taking versions, which call into ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellavex.kidsworldforgoogleplay.R;

public abstract class RewardLevelupLayerBinding extends ViewDataBinding {
    public final WebView webView;
    /**
     * The WebView is the only view reference; a subclass supplies it here and it never changes
     * afterwards.
     */
    protected RewardLevelupLayerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , WebView webView ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView;
    }
    public static RewardLevelupLayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static RewardLevelupLayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static RewardLevelupLayerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RewardLevelupLayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.reward_levelup_layer, root, attachToRoot, component);
    }
    @Deprecated
    public static RewardLevelupLayerBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.reward_levelup_layer, null, false, component);
    }
    @Deprecated
    public static RewardLevelupLayerBinding bind(View view, Object component) {
        return (RewardLevelupLayerBinding)bind(component, view, R.layout.reward_levelup_layer);
    }
}
