/*
 * Declares the binding type for the reward game layout, exposing a single WebView and no bindable
 * variables. The inflate overloads inflate R.layout.view_reward_game, and bind wraps a view
 * already inflated from it. Overloads without a component pass DataBindingUtil's default component
 * to the deprecated component-taking versions, which call into ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellavex.kidsworldforgoogleplay.R;

public abstract class ViewRewardGameBinding extends ViewDataBinding {
    public final WebView webView;
    /**
     * The WebView is the only view reference; a subclass supplies it here and it never changes
     * afterwards.
     */
    protected ViewRewardGameBinding(Object _bindingComponent, View _root, int _localFieldCount
        , WebView webView ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView;
    }
    public static ViewRewardGameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewRewardGameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewRewardGameBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewRewardGameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.view_reward_game, root, attachToRoot, component);
    }
    @Deprecated
    public static ViewRewardGameBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.view_reward_game, null, false, component);
    }
    @Deprecated
    public static ViewRewardGameBinding bind(View view, Object component) {
        return (ViewRewardGameBinding)bind(component, view, R.layout.view_reward_game);
    }
}
