/*
 * Implements the reward item binding. It resolves the layout's views once, records in a bit mask
 * which variables changed, and on each rebind pass recomputes only the views that depend on them.
 * Each setter stores its value, sets its bit and requests a rebind. executeBindings later takes
 * and clears the mask under a lock, formats the price text from the reward level's mileage, and
 * hands the stage image view, position and level to RewardBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ui.binding.RewardBindings;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.Reward;

public class ItemRewardLayerBindingImpl extends ItemRewardLayerBinding {

  /**
   * Maps each child view id to its slot in the 13-entry array built by mapBindings. Slots 0 to 2
   * (the root, the stage image and the price text) are not listed here; they are found through
   * their layout tags instead.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.leftBar, 3);
    sViewsWithIds.put(R.id.rightBar, 4);
    sViewsWithIds.put(R.id.space, 5);
    sViewsWithIds.put(R.id.centerMargin, 6);
    sViewsWithIds.put(R.id.startMargin, 7);
    sViewsWithIds.put(R.id.endMargin, 8);
    sViewsWithIds.put(R.id.imageSpace, 9);
    sViewsWithIds.put(R.id.textSpace, 10);
    sViewsWithIds.put(R.id.textReward, 11);
    sViewsWithIds.put(R.id.rewardIcon, 12);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  /**
   * Bit 0x1 marks the reward level, 0x2 the position and 0x4 a full invalidation. The constructor
   * resets the mask to 0x4 through invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public ItemRewardLayerBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
    this(component, root, mapBindings(component, root, 13, null, sViewsWithIds));
  }

  private ItemRewardLayerBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
    super(component, root, 0
        , (android.widget.Space) bindings[6]
        , (android.widget.Space) bindings[8]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.Space) bindings[9]
        , (android.view.View) bindings[3]
        , (android.widget.ImageView) bindings[12]
        , (android.view.View) bindings[4]
        , (android.widget.Space) bindings[5]
        , (android.widget.Space) bindings[7]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[2]
        , (android.widget.Space) bindings[10]
        );
    // Clears the tags that were used to find these three views, so no binding tag stays on them.
    this.rewardStageImage.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.priceText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the mask rather than ORing into it. 0x4 alone makes executeBindings refresh
        // both dependent views, because 0x4 passes both the 0x7 test and the 0x5 test.
        mDirtyFlags = 0x4L;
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

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Ids 1 and 2 are the ones the setters pass to notifyPropertyChanged. A value of the wrong
    // type makes the cast throw ClassCastException, and any other id returns false with nothing
    // stored.
    if (1 == variableId) {
      setRewardLevel((Reward.RewardLevel) variable);
    }
    else if (2 == variableId) {
      setPosition((Integer) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object variable, int fieldId) {
    // The constructor registers no observable fields (its local field count is 0), so any change
    // report is ignored and false is returned.
    return false;
  }

  @Override
  public void setRewardLevel(@Nullable Reward.RewardLevel RewardLevel) {
    this.mRewardLevel = RewardLevel;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setPosition(@Nullable Integer Position) {
    this.mPosition = Position;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the mask under the lock. A setter called while this pass runs then sets
    // fresh bits and schedules another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int androidxDatabindingViewDataBindingSafeUnboxPosition = 0;
    com.tellavex.model.Reward.RewardLevel rewardLevel = mRewardLevel;
    java.lang.Integer position = mPosition;
    java.lang.String priceFormatR3PriceRewardLevelRewardMileage = null;

    // Example: after only setPosition the mask is 0x2. Since 0x2 & 0x7 is nonzero, the stage image
    // is reloaded; since 0x2 & 0x5 is 0, the price text keeps its old value.
    if ((dirtyFlags & 0x7L) != 0) {

      // the price text only depends on the reward level
      if ((dirtyFlags & 0x5L) != 0) {
        // A null reward level is formatted as a mileage of 0.
        int rewardLevelRewardMileage = rewardLevel != null ? rewardLevel.getReward_mileage() : 0;
        priceFormatR3PriceRewardLevelRewardMileage = priceText.getResources().getString(R.string.price_format, Integer.valueOf(rewardLevelRewardMileage));
      }
      // safeUnbox turns a null position into 0 before it reaches the stage image loader.
      androidxDatabindingViewDataBindingSafeUnboxPosition = ViewDataBinding.safeUnbox(position);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      RewardBindings.loadRewardStageImage(this.rewardStageImage, androidxDatabindingViewDataBindingSafeUnboxPosition, rewardLevel);
    }
    if ((dirtyFlags & 0x5L) != 0) {
      this.priceText.setText(priceFormatR3PriceRewardLevelRewardMileage);
    }
  }
  /* flag mapping
      flag 0 (0x1L): rewardLevel
      flag 1 (0x2L): position
      flag 2 (0x4L): null
    flag mapping end*/
}
