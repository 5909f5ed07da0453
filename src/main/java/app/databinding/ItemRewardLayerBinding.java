/*
 * Declares typed references to the views of the reward item layout, R.layout.item_reward_layer,
 * plus two bindable variables, a reward level and a position. The static inflate and bind methods
 * build an instance through ViewDataBinding, either by inflating the layout or by wrapping a view
 * already inflated from it. Callers then pass values through the abstract setters, which a
 * subclass implements to refresh the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.Reward;

/**
 * Abstract base for the layout's binding. It keeps final references to twelve child views and two
 * protected variable slots, and leaves all update logic to a subclass.
 */
public abstract class ItemRewardLayerBinding extends ViewDataBinding {
  @NonNull
  public final Space centerMargin;

  @NonNull
  public final Space endMargin;

  @NonNull
  public final ImageView rewardStageImage;

  @NonNull
  public final Space imageSpace;

  @NonNull
  public final View leftBar;

  @NonNull
  public final ImageView rewardIcon;

  @NonNull
  public final View rightBar;

  @NonNull
  public final Space space;

  @NonNull
  public final Space startMargin;

  @NonNull
  public final TextView textReward;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final Space textSpace;

  /**
   * Last reward level passed to setRewardLevel. It may be null, and the subclass reads it on each
   * rebind pass.
   */
  protected Reward.RewardLevel mRewardLevel;

  /**
   * Boxed, so it stays null until a position is set, and it can be cleared back to null.
   */
  protected Integer mPosition;

  /**
   * Stores the child views the subclass has already resolved. The arguments are matched by
   * position only, so their order must match the subclass's call exactly, or views end up under
   * the wrong names.
   */
  protected ItemRewardLayerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Space centerMargin, Space endMargin, ImageView rewardStageImage,
      Space imageSpace, View leftBar, ImageView rewardIcon, View rightBar, Space space,
      Space startMargin, TextView textReward, TextView priceText, Space textSpace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centerMargin = centerMargin;
    this.endMargin = endMargin;
    this.rewardStageImage = rewardStageImage;
    this.imageSpace = imageSpace;
    this.leftBar = leftBar;
    this.rewardIcon = rewardIcon;
    this.rightBar = rightBar;
    this.space = space;
    this.startMargin = startMargin;
    this.textReward = textReward;
    this.priceText = priceText;
    this.textSpace = textSpace;
  }

  public abstract void setRewardLevel(@Nullable Reward.RewardLevel rewardLevel);

  public abstract void setPosition(@Nullable Integer position);

  @NonNull
  public static ItemRewardLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, so callers without a custom component need not pass
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemRewardLayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from item_reward_layer instead of inflating a new one.
   */
  public static ItemRewardLayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRewardLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_reward_layer and returns its binding. When attachToRoot is true, the new view
    // is added to root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_reward_layer, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemRewardLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the inflated view is not attached and gets no layout
    // parameters from a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_reward_layer, null, false, component);
  }

  @Deprecated
  public static ItemRewardLayerBinding bind(@NonNull View view, @Nullable Object component) {
    return ViewDataBinding.bind(component, view, R.layout.item_reward_layer);
  }
}
