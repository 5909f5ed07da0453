/*
 * Declares the typed view holder for the reward screen layout: one public final reference per view
 * the layout names, plus two bindable variables, a RewardViewModel and a RewardLayer. A subclass
 * fills every reference once through the protected constructor and implements both setters. The
 * static inflate and bind methods build an instance either by inflating R.layout.rewardlayer or by
 * wrapping a view already inflated from it. The overloads without a component pass
 * DataBindingUtil's default component to the component-taking overloads, which do the work through
 * ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.TouchSoundButton;
import com.tellavex.ui.reward.RewardLayer;

import app.reward.RewardViewModel;

/**
 * Abstract so the concrete subclass decides how views are found and how the variables become view
 * updates; callers only see this type and its public fields.
 */
public abstract class RewardLayerBinding extends ViewDataBinding {
    /**
     * Each view field is final and assigned exactly once in the constructor, so it never changes
     * for the life of the binding; the Space and Guideline fields are only held, and no binding
     * pass writes to them.
     */
    public final TouchSoundButton backButton;
    public final Space backButtonTopSpace;
    public final Guideline backgroundEndGuideline;
    public final Space backgroundMargin;
    public final Guideline backgroundStartGuideline;
    public final ConstraintLayout cardArea;
    public final Space cardStartSpace;
    public final Space desc2TextSpace;
    public final Space descTextMargin;
    public final Space descTextSpace;
    /**
     * In RewardLayerBindingImpl this is slot 52 of the bindings array, a different FrameLayout
     * from the private slot-0 frame kept there.
     */
    public final FrameLayout gameContainer;
    public final TextView gameCountText;
    public final View gameCountBackground;
    public final Guideline gameEndGuideline;
    public final TouchSoundButton actionButton;
    public final View infoArea;
    public final Space infoButtonSpace;
    public final Guideline infoEndGuideline;
    public final Space nameEndSpace;
    public final Space nameStartSpace;
    public final Space nameTopSpace;
    /**
     * progressBar and profilePercentText both receive the same reward object through
     * RewardBindings.setPercent in the implementation's pass.
     */
    public final ProgressBar progressBar;
    public final ImageView rewardImage;
    public final Space profileCenterMargin;
    public final Space profileEarnMargin;
    public final Space profileEarnSpace;
    public final TextView profilePercentText;
    public final TextView profileEarnTitleText;
    public final Space profileEndMargin;
    public final Space profileGradeMargin;
    public final Space profileGradeSpace;
    public final TextView titleText;
    public final TextView levelText;
    public final Space profileMileageAmountEndMargin;
    public final TouchSoundButton profileButton;
    public final Space profileMileageAmountStartMargin;
    public final TextView priceText;
    public final Space profileMileageEndMargin;
    public final Space profileMileageStartMargin;
    public final Space profileNameMargin;
    public final TextView infoText;
    public final Space profilePercentMargin;
    public final Space profileTopSpace;
    /**
     * Filled by RewardBindings.bindItem with the current reward, which is null when no view model
     * or no reward value is present.
     */
    public final RecyclerView recyclerView;
    public final Space recyclerViewMargin;
    public final Guideline recyclerViewStartGuideline;
    /**
     * Both a data target, through RewardBindings.setRewardLottie, and a clickable view whose
     * clicks reach RewardLayer.onLottieClick.
     */
    public final LottieAnimationView rewardLottie;
    public final View rewardIcon;
    public final Space titleTopSpace;
    public final ConstraintLayout topArea;
    /**
     * Last value given to setRewardViewModel; protected so the subclass reads it during a binding
     * pass. It stays null until a view model is set.
     */
    protected RewardViewModel mRewardViewModel;
    /**
     * Last value given to setRewardLayer; the implementation reads it only when a click arrives,
     * so it may be null and clicks then do nothing.
     */
    protected RewardLayer mRewardLayer;
    /**
     * Takes every view in the same order the fields are declared. The order matters because many
     * parameters share a type, so swapping two Space or TextView arguments would still compile and
     * bind the wrong views.
     */
    protected RewardLayerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TouchSoundButton backButton, Space backButtonTopSpace, Guideline backgroundEndGuideline
        , Space backgroundMargin, Guideline backgroundStartGuideline, ConstraintLayout cardArea
        , Space cardStartSpace, Space desc2TextSpace, Space descTextMargin, Space descTextSpace
        , FrameLayout gameContainer, TextView gameCountText, View gameCountBackground
        , Guideline gameEndGuideline, TouchSoundButton actionButton, View infoArea, Space infoButtonSpace
        , Guideline infoEndGuideline, Space nameEndSpace, Space nameStartSpace, Space nameTopSpace
        , ProgressBar progressBar, ImageView rewardImage, Space profileCenterMargin, Space profileEarnMargin
        , Space profileEarnSpace, TextView profilePercentText, TextView profileEarnTitleText
        , Space profileEndMargin, Space profileGradeMargin, Space profileGradeSpace, TextView titleText
        , TextView levelText, Space profileMileageAmountEndMargin, TouchSoundButton profileButton
        , Space profileMileageAmountStartMargin, TextView priceText, Space profileMileageEndMargin
        , Space profileMileageStartMargin, Space profileNameMargin, TextView infoText
        , Space profilePercentMargin, Space profileTopSpace, RecyclerView recyclerView
        , Space recyclerViewMargin, Guideline recyclerViewStartGuideline, LottieAnimationView rewardLottie
        , View rewardIcon, Space titleTopSpace, ConstraintLayout topArea) {
        // _localFieldCount tells the base binding how many observable fields it tracks; the reward
        // screen implementation passes 2 for its two LiveData sources.
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.backButtonTopSpace = backButtonTopSpace;
        this.backgroundEndGuideline = backgroundEndGuideline;
        this.backgroundMargin = backgroundMargin;
        this.backgroundStartGuideline = backgroundStartGuideline;
        this.cardArea = cardArea;
        this.cardStartSpace = cardStartSpace;
        this.desc2TextSpace = desc2TextSpace;
        this.descTextMargin = descTextMargin;
        this.descTextSpace = descTextSpace;
        this.gameContainer = gameContainer;
        this.gameCountText = gameCountText;
        this.gameCountBackground = gameCountBackground;
        this.gameEndGuideline = gameEndGuideline;
        this.actionButton = actionButton;
        this.infoArea = infoArea;
        this.infoButtonSpace = infoButtonSpace;
        this.infoEndGuideline = infoEndGuideline;
        this.nameEndSpace = nameEndSpace;
        this.nameStartSpace = nameStartSpace;
        this.nameTopSpace = nameTopSpace;
        this.progressBar = progressBar;
        this.rewardImage = rewardImage;
        this.profileCenterMargin = profileCenterMargin;
        this.profileEarnMargin = profileEarnMargin;
        this.profileEarnSpace = profileEarnSpace;
        this.profilePercentText = profilePercentText;
        this.profileEarnTitleText = profileEarnTitleText;
        this.profileEndMargin = profileEndMargin;
        this.profileGradeMargin = profileGradeMargin;
        this.profileGradeSpace = profileGradeSpace;
        this.titleText = titleText;
        this.levelText = levelText;
        this.profileMileageAmountEndMargin = profileMileageAmountEndMargin;
        this.profileButton = profileButton;
        this.profileMileageAmountStartMargin = profileMileageAmountStartMargin;
        this.priceText = priceText;
        this.profileMileageEndMargin = profileMileageEndMargin;
        this.profileMileageStartMargin = profileMileageStartMargin;
        this.profileNameMargin = profileNameMargin;
        this.infoText = infoText;
        this.profilePercentMargin = profilePercentMargin;
        this.profileTopSpace = profileTopSpace;
        this.recyclerView = recyclerView;
        this.recyclerViewMargin = recyclerViewMargin;
        this.recyclerViewStartGuideline = recyclerViewStartGuideline;
        this.rewardLottie = rewardLottie;
        this.rewardIcon = rewardIcon;
        this.titleTopSpace = titleTopSpace;
        this.topArea = topArea;
    }
    /**
     * The implementation stores the view model, marks its flag and schedules a rebind of every
     * view that depends on it.
     */
    public abstract void setRewardViewModel(RewardViewModel rewardViewModel);
    /**
     * The implementation stores the click receiver and marks a flag, but no view update depends on
     * that flag.
     */
    public abstract void setRewardLayer(RewardLayer rewardLayer);
    /**
     * Inflates the reward layout; with attachToRoot false, root only supplies layout parameters
     * and the returned binding's root view is not added to it.
     */
    public static RewardLayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent, so the root view gets no parent layout parameters until it is
     * added somewhere.
     */
    public static RewardLayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Wraps an existing view inflated from R.layout.rewardlayer instead of inflating a new one.
     */
    public static RewardLayerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Component-taking variant behind the first overload; the component goes to
     * ViewDataBinding.inflateInternal together with the fixed layout id.
     */
    @Deprecated
    public static RewardLayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.rewardlayer, root, attachToRoot, component);
    }
    /**
     * Same as the overload above with a null parent and attachToRoot false.
     */
    @Deprecated
    public static RewardLayerBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.rewardlayer, null, false, component);
    }
    /**
     * Casts the result of the base bind lookup to this type; the fixed layout id selects which
     * binding class is built for the view.
     */
    @Deprecated
    public static RewardLayerBinding bind(View view, Object component) {
        return (RewardLayerBinding)bind(component, view, R.layout.rewardlayer);
    }
}
