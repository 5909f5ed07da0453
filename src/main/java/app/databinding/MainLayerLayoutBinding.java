/*
 * Declares typed references to the views of the mainlayerlayout layout, together with two bindable
 * variables, a RewardViewModel and a MainLayer. The constructor receives the views in a fixed
 * order from a subclass and stores each under a generic field. It then points thirteen descriptive
 * fields at some of the same objects, so one view can be reached under two names. The static
 * inflate and bind methods build an instance through ViewDataBinding, either by inflating the
 * layout or by wrapping a view already inflated from it. The abstract setters leave all view
 * updates to the subclass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.tellavex.ui.custom.BannerView;
import com.tellavex.ui.custom.TouchSoundButton;
import com.tellavex.ui.main.MainLayer;
import app.ui.RewardViewModel;

/**
 * Abstract base binding whose public fields are final and set only in the constructor, so a caller
 * can keep any of them for the binding's lifetime.
 */
public abstract class MainLayerLayoutBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Barrier: a helper that takes its position from other views and draws no
   * content of its own.
   */
  @NonNull
  public final Barrier barrier;

  /**
   * The Space fields in this class are lightweight views that only reserve room in the layout;
   * they draw nothing.
   */
  @NonNull
  public final Space space;

  /**
   * Same object as channelList, because both are assigned from the same constructor argument.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Same object as newUpdateList.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Space space1;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  /**
   * Same object as gameContainer.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Space space2;

  /**
   * Same object as popupContainer.
   */
  @NonNull
  public final FrameLayout frameLayout1;

  /**
   * Typed as the app's BannerView rather than a plain View, so its own methods can be called
   * without a cast.
   */
  @NonNull
  public final BannerView bannerView;

  /**
   * The Guideline fields are ConstraintLayout helpers that only mark a line for other views to
   * constrain against; they are not drawn.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Space space3;

  /**
   * Same object as tabContainer.
   */
  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final RecyclerView recyclerView1;

  /**
   * The BSC_ImageView fields keep that custom type, so callers reach its methods directly, unlike
   * the plain ImageView fields named image.
   */
  @NonNull
  public final BSC_ImageView imageView;

  @NonNull
  public final BSC_ImageView imageView1;

  @NonNull
  public final BSC_ImageView imageView2;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RecyclerView recyclerView2;

  @NonNull
  public final BSC_ImageView imageView3;

  @NonNull
  public final BSC_ImageView imageView4;

  @NonNull
  public final BSC_ImageView imageView5;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final RecyclerView recyclerView3;

  @NonNull
  public final BSC_ImageView imageView6;

  @NonNull
  public final BSC_ImageView imageView7;

  /**
   * Same object as newEventBadge.
   */
  @NonNull
  public final BSC_ImageView imageView8;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ConstraintLayout constraintLayout4;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final RecyclerView recyclerView4;

  @NonNull
  public final ConstraintLayout constraintLayout5;

  @NonNull
  public final BSC_ImageView imageView9;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final ConstraintLayout constraintLayout6;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final ImageView image5;

  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final BSC_ImageView imageView10;

  @NonNull
  public final Guideline guideline7;

  /**
   * Same object as recommendGuestCover.
   */
  @NonNull
  public final ConstraintLayout constraintLayout8;

  @NonNull
  public final TextView textView9;

  /**
   * Same object as classErrorImage.
   */
  @NonNull
  public final ImageView image6;

  @NonNull
  public final ConstraintLayout constraintLayout9;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final Guideline guideline9;

  /**
   * Same object as favoriteErrorImage.
   */
  @NonNull
  public final ImageView image7;

  @NonNull
  public final ConstraintLayout constraintLayout10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final Guideline guideline11;

  /**
   * Same object as newUpdateErrorImage.
   */
  @NonNull
  public final ImageView image8;

  @NonNull
  public final ConstraintLayout constraintLayout11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final Guideline guideline12;

  @NonNull
  public final Guideline guideline13;

  @NonNull
  public final TextView textView13;

  /**
   * As a ScrollView, it accepts one direct child, which scrolls inside it.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final BSC_ImageView imageView11;

  @NonNull
  public final BSC_ImageView imageView12;

  @NonNull
  public final ConstraintLayout constraintLayout12;

  @NonNull
  public final BSC_ImageView imageView13;

  @NonNull
  public final BSC_ImageView imageView14;

  @NonNull
  public final ConstraintLayout constraintLayout13;

  /**
   * A plain View, with no subclass methods to call.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout constraintLayout14;

  @NonNull
  public final ConstraintLayout constraintLayout15;

  @NonNull
  public final Space space4;

  @NonNull
  public final Space space5;

  @NonNull
  public final Space space6;

  @NonNull
  public final Space space7;

  @NonNull
  public final Space space8;

  @NonNull
  public final Space space9;

  @NonNull
  public final Space space10;

  @NonNull
  public final Space space11;

  @NonNull
  public final ConstraintLayout constraintLayout16;

  /**
   * Same object as loginButtonArea.
   */
  @NonNull
  public final ConstraintLayout constraintLayout17;

  @NonNull
  public final ImageView image9;

  @NonNull
  public final Space space12;

  /**
   * Same object as closeButton.
   */
  @NonNull
  public final TouchSoundButton touchSoundButton;

  @NonNull
  public final Guideline guideline14;

  @NonNull
  public final Space space13;

  /**
   * Same object as rewardImage.
   */
  @NonNull
  public final TouchSoundButton touchSoundButton1;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final Space space14;

  @NonNull
  public final Space space15;

  @NonNull
  public final View divider1;

  @NonNull
  public final ImageView image10;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final Guideline guideline15;

  @NonNull
  public final Guideline guideline16;

  @NonNull
  public final Space space16;

  @NonNull
  public final Guideline guideline17;

  @NonNull
  public final Guideline guideline18;

  @NonNull
  public final Space space17;

  @NonNull
  public final Space space18;

  @NonNull
  public final Space space19;

  @NonNull
  public final Space space20;

  /**
   * The names MainLayer and MainLayerBinding use for the views above.
   */
  @NonNull
  public final RecyclerView channelList;

  /**
   * None of the fields from here down is a separate view. Each is assigned in the constructor from
   * a parameter that is already stored in a generic field, so a change made through either name
   * shows under both.
   */
  @NonNull
  public final ConstraintLayout newUpdateList;

  @NonNull
  public final ConstraintLayout recommendGuestCover;

  @NonNull
  public final ConstraintLayout loginButtonArea;

  @NonNull
  public final ImageView newUpdateErrorImage;

  @NonNull
  public final ImageView classErrorImage;

  @NonNull
  public final ImageView favoriteErrorImage;

  @NonNull
  public final TouchSoundButton closeButton;

  /**
   * Holds touchSoundButton1, which is typed as TouchSoundButton.
   */
  @NonNull
  public final TouchSoundButton rewardImage;

  @NonNull
  public final ConstraintLayout tabContainer;

  @NonNull
  public final FrameLayout gameContainer;

  @NonNull
  public final FrameLayout popupContainer;

  @NonNull
  public final BSC_ImageView newEventBadge;

  /**
   * Protected so the subclass's setViewModel can store it. It stays null until something assigns
   * it.
   */
  protected RewardViewModel viewModel;

  /**
   * Protected for the subclass's setMainLayer. It is null until it is set.
   */
  protected MainLayer mainLayer;

  /**
   * Every view argument is matched by position only. The order here must match the subclass's call
   * exactly; shifting one slot would store views under the wrong names and also move the aliases
   * assigned below.
   */
  protected MainLayerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, Space space, RecyclerView recyclerView, ConstraintLayout constraintLayout,
      Space space1, ConstraintLayout constraintLayout1, FrameLayout frameLayout, Space space2,
      FrameLayout frameLayout1, BannerView bannerView, Guideline guideline, Space space3,
      ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, Guideline guideline1,
      RecyclerView recyclerView1, BSC_ImageView imageView, BSC_ImageView imageView1,
      BSC_ImageView imageView2, ImageView image, RecyclerView recyclerView2, BSC_ImageView imageView3,
      BSC_ImageView imageView4, BSC_ImageView imageView5, ImageView image1,
      RecyclerView recyclerView3, BSC_ImageView imageView6, BSC_ImageView imageView7,
      BSC_ImageView imageView8, ImageView image2, ConstraintLayout constraintLayout4,
      Guideline guideline2, TextView textView, TextView textView1, RecyclerView recyclerView4,
      ConstraintLayout constraintLayout5, BSC_ImageView imageView9, Guideline guideline3,
      Guideline guideline4, Guideline guideline5, TextView textView2, TextView textView3,
      TextView textView4, TextView textView5, TextView textView6, TextView textView7,
      ConstraintLayout constraintLayout6, ConstraintLayout constraintLayout7, ImageView image3,
      ImageView image4, TextView textView8, ImageView image5, Guideline guideline6,
      BSC_ImageView imageView10, Guideline guideline7, ConstraintLayout constraintLayout8,
      TextView textView9, ImageView image6, ConstraintLayout constraintLayout9, TextView textView10,
      Guideline guideline8, Guideline guideline9, ImageView image7,
      ConstraintLayout constraintLayout10, TextView textView11, Guideline guideline10,
      Guideline guideline11, ImageView image8, ConstraintLayout constraintLayout11, TextView textView12,
      Guideline guideline12, Guideline guideline13, TextView textView13, ScrollView scrollView,
      BSC_ImageView imageView11, BSC_ImageView imageView12, ConstraintLayout constraintLayout12,
      BSC_ImageView imageView13, BSC_ImageView imageView14, ConstraintLayout constraintLayout13,
      View divider, ConstraintLayout constraintLayout14, ConstraintLayout constraintLayout15,
      Space space4, Space space5, Space space6, Space space7, Space space8, Space space9,
      Space space10, Space space11, ConstraintLayout constraintLayout16,
      ConstraintLayout constraintLayout17, ImageView image9, Space space12,
      TouchSoundButton touchSoundButton, Guideline guideline14, Space space13,
      TouchSoundButton touchSoundButton1, TextView textView14, Space space14, Space space15,
      View divider1, ImageView image10, TextView textView15, Guideline guideline15,
      Guideline guideline16, Space space16, Guideline guideline17, Guideline guideline18,
      Space space17, Space space18, Space space19, Space space20) {
    // _localFieldCount tells ViewDataBinding how many observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.space = space;
    this.recyclerView = recyclerView;
    this.constraintLayout = constraintLayout;
    this.space1 = space1;
    this.constraintLayout1 = constraintLayout1;
    this.frameLayout = frameLayout;
    this.space2 = space2;
    this.frameLayout1 = frameLayout1;
    this.bannerView = bannerView;
    this.guideline = guideline;
    this.space3 = space3;
    this.constraintLayout2 = constraintLayout2;
    this.constraintLayout3 = constraintLayout3;
    this.guideline1 = guideline1;
    this.recyclerView1 = recyclerView1;
    this.imageView = imageView;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.image = image;
    this.recyclerView2 = recyclerView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.image1 = image1;
    this.recyclerView3 = recyclerView3;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.image2 = image2;
    this.constraintLayout4 = constraintLayout4;
    this.guideline2 = guideline2;
    this.textView = textView;
    this.textView1 = textView1;
    this.recyclerView4 = recyclerView4;
    this.constraintLayout5 = constraintLayout5;
    this.imageView9 = imageView9;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.constraintLayout6 = constraintLayout6;
    this.constraintLayout7 = constraintLayout7;
    this.image3 = image3;
    this.image4 = image4;
    this.textView8 = textView8;
    this.image5 = image5;
    this.guideline6 = guideline6;
    this.imageView10 = imageView10;
    this.guideline7 = guideline7;
    this.constraintLayout8 = constraintLayout8;
    this.textView9 = textView9;
    this.image6 = image6;
    this.constraintLayout9 = constraintLayout9;
    this.textView10 = textView10;
    this.guideline8 = guideline8;
    this.guideline9 = guideline9;
    this.image7 = image7;
    this.constraintLayout10 = constraintLayout10;
    this.textView11 = textView11;
    this.guideline10 = guideline10;
    this.guideline11 = guideline11;
    this.image8 = image8;
    this.constraintLayout11 = constraintLayout11;
    this.textView12 = textView12;
    this.guideline12 = guideline12;
    this.guideline13 = guideline13;
    this.textView13 = textView13;
    this.scrollView = scrollView;
    this.imageView11 = imageView11;
    this.imageView12 = imageView12;
    this.constraintLayout12 = constraintLayout12;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.constraintLayout13 = constraintLayout13;
    this.divider = divider;
    this.constraintLayout14 = constraintLayout14;
    this.constraintLayout15 = constraintLayout15;
    this.space4 = space4;
    this.space5 = space5;
    this.space6 = space6;
    this.space7 = space7;
    this.space8 = space8;
    this.space9 = space9;
    this.space10 = space10;
    this.space11 = space11;
    this.constraintLayout16 = constraintLayout16;
    this.constraintLayout17 = constraintLayout17;
    this.image9 = image9;
    this.space12 = space12;
    this.touchSoundButton = touchSoundButton;
    this.guideline14 = guideline14;
    this.space13 = space13;
    this.touchSoundButton1 = touchSoundButton1;
    this.textView14 = textView14;
    this.space14 = space14;
    this.space15 = space15;
    this.divider1 = divider1;
    this.image10 = image10;
    this.textView15 = textView15;
    this.guideline15 = guideline15;
    this.guideline16 = guideline16;
    this.space16 = space16;
    this.guideline17 = guideline17;
    this.guideline18 = guideline18;
    this.space17 = space17;
    this.space18 = space18;
    this.space19 = space19;
    this.space20 = space20;
    // The aliases are taken from the parameters, not from the fields above, so their order among
    // these lines does not matter. Renaming or reordering a parameter does change which view an
    // alias points to.
    this.channelList = recyclerView;
    this.newUpdateList = constraintLayout;
    this.recommendGuestCover = constraintLayout8;
    this.loginButtonArea = constraintLayout17;
    // The three error-image aliases map to image8, image6 and image7, which is not field order, so
    // check this mapping before moving any of those views.
    this.newUpdateErrorImage = image8;
    this.classErrorImage = image6;
    this.favoriteErrorImage = image7;
    // closeButton and rewardImage are the two TouchSoundButton parameters, in declaration order.
    this.closeButton = touchSoundButton;
    this.rewardImage = touchSoundButton1;
    // tabContainer shares its object with constraintLayout2, not with the first ConstraintLayout.
    this.tabContainer = constraintLayout2;
    // gameContainer and popupContainer are the only two FrameLayout parameters, taken in the order
    // they are passed.
    this.gameContainer = frameLayout;
    this.popupContainer = frameLayout1;
    // newEventBadge is a BSC_ImageView, the ninth of that type in parameter order.
    this.newEventBadge = imageView8;
  }

  public abstract void setViewModel(@Nullable RewardViewModel viewModel);

  /**
   * Abstract. Like setViewModel, it accepts null.
   */
  public abstract void setMainLayer(@Nullable MainLayer mainLayer);

  @NonNull
  public static MainLayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, so callers without a custom component need not pass
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainLayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout's root is not attached and gets no layout parameters
    // from a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from mainlayerlayout instead of inflating a new one.
   */
  public static MainLayerLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainLayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.mainlayerlayout. When attachToRoot is true, the view is added to root;
    // when it is false, root only supplies layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.mainlayerlayout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MainLayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false to inflateInternal.
    return ViewDataBinding.inflateInternal(inflater, R.layout.mainlayerlayout, null, false, component);
  }

  @Deprecated
  public static MainLayerLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding from an existing view, checked against the mainlayerlayout layout id.
    return ViewDataBinding.bind(component, view, R.layout.mainlayerlayout);
  }
}
