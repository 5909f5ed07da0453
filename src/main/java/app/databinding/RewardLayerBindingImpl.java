/*
 * Implements the reward screen binding: it finds the views, observes two LiveData values from the
 * view model, and copies their content into the views in executeBindings. State lives in one bit
 * set, dirtyFlags, guarded by the instance lock; setters and LiveData callbacks set bits, and each
 * pass takes and clears the set, then runs only the blocks whose mask intersects it. Four
 * ClickHandler listeners, created once with source ids 1 to 4, call handleClick, which forwards to
 * whatever RewardLayer is set at that moment. invalidateAll must run before the first pass so
 * every block, listener attachment included, fires.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.Reward;
import com.tellavex.ui.custom.TouchSoundButton;
import com.tellavex.ui.reward.RewardLayer;

import ui.binding.RewardBindings;
import callback.ClickHandler;
import app.reward.RewardViewModel;

/**
 * Implements ClickHandler.Listener so the four listener objects can share one handleClick,
 * switched on their source id.
 */
public class RewardLayerBindingImpl extends RewardLayerBinding implements ClickHandler.Listener {

    /**
     * Maps view resource ids to slots 15 to 52 of the bindings array, for views that are only held
     * as references; slots 0 to 14 are not in this map and are exactly the views the pass writes
     * to or attaches listeners to.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.topArea, 15);
        VIEWS_WITH_IDS.put(R.id.backButtonTopSpace, 16);
        VIEWS_WITH_IDS.put(R.id.backButton, 17);
        VIEWS_WITH_IDS.put(R.id.titleTopSpace, 18);
        VIEWS_WITH_IDS.put(R.id.backgroundStartGuideline, 19);
        VIEWS_WITH_IDS.put(R.id.backgroundEndGuideline, 20);
        VIEWS_WITH_IDS.put(R.id.cardArea, 21);
        VIEWS_WITH_IDS.put(R.id.profileTopSpace, 22);
        VIEWS_WITH_IDS.put(R.id.nameTopSpace, 23);
        VIEWS_WITH_IDS.put(R.id.cardStartSpace, 24);
        VIEWS_WITH_IDS.put(R.id.profileCenterMargin, 25);
        VIEWS_WITH_IDS.put(R.id.profileEndMargin, 26);
        VIEWS_WITH_IDS.put(R.id.nameStartSpace, 27);
        VIEWS_WITH_IDS.put(R.id.nameEndSpace, 28);
        VIEWS_WITH_IDS.put(R.id.profileNameMargin, 29);
        VIEWS_WITH_IDS.put(R.id.profileGradeSpace, 30);
        VIEWS_WITH_IDS.put(R.id.profileGradeMargin, 31);
        VIEWS_WITH_IDS.put(R.id.profileEarnSpace, 32);
        VIEWS_WITH_IDS.put(R.id.profileEarnTitleText, 33);
        VIEWS_WITH_IDS.put(R.id.profileEarnMargin, 34);
        VIEWS_WITH_IDS.put(R.id.profilePercentMargin, 35);
        VIEWS_WITH_IDS.put(R.id.profileMileageStartMargin, 36);
        VIEWS_WITH_IDS.put(R.id.profileMileageEndMargin, 37);
        VIEWS_WITH_IDS.put(R.id.profileMileageAmountStartMargin, 38);
        VIEWS_WITH_IDS.put(R.id.profileMileageAmountEndMargin, 39);
        VIEWS_WITH_IDS.put(R.id.gameEndGuideline, 40);
        VIEWS_WITH_IDS.put(R.id.gameCountBackground, 41);
        VIEWS_WITH_IDS.put(R.id.backgroundMargin, 42);
        VIEWS_WITH_IDS.put(R.id.descTextSpace, 43);
        VIEWS_WITH_IDS.put(R.id.desc2TextSpace, 44);
        VIEWS_WITH_IDS.put(R.id.rewardIcon, 45);
        VIEWS_WITH_IDS.put(R.id.recyclerViewStartGuideline, 46);
        VIEWS_WITH_IDS.put(R.id.descTextMargin, 47);
        VIEWS_WITH_IDS.put(R.id.recyclerViewMargin, 48);
        VIEWS_WITH_IDS.put(R.id.infoArea, 49);
        VIEWS_WITH_IDS.put(R.id.infoEndGuideline, 50);
        VIEWS_WITH_IDS.put(R.id.infoButtonSpace, 51);
        VIEWS_WITH_IDS.put(R.id.gameContainer, 52);
    }
    // views
    private final FrameLayout gameContainer2;
    /**
     * Slot 12 view, held outside the public fields and written only by executeBindings with the
     * formatted info sentence.
     */
    private final TextView rewardInfoText;
    /**
     * Slot 14 button, held outside the public fields; its only role here is to carry the listener
     * with source id 4.
     */
    private final TouchSoundButton infoButton;
    // listeners
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;

    /**
     * 53 is the size of the bindings array, slots 0 to 52, matching the highest slot in
     * VIEWS_WITH_IDS.
     */
    public RewardLayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 53, null, VIEWS_WITH_IDS));
    }
    /**
     * Casts each slot to the superclass parameter in declaration order, e.g. slot 17 is the back
     * button and slot 15 the top area. The 2 passed first is the count of observed LiveData
     * fields, ids 0 and 1 in onFieldChange.
     */
    private RewardLayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (TouchSoundButton) bindings[17]
            , (Space) bindings[16]
            , (Guideline) bindings[20]
            , (Space) bindings[42]
            , (Guideline) bindings[19]
            , (ConstraintLayout) bindings[21]
            , (Space) bindings[24]
            , (Space) bindings[44]
            , (Space) bindings[47]
            , (Space) bindings[43]
            , (FrameLayout) bindings[52]
            , (TextView) bindings[11]
            , (View) bindings[41]
            , (Guideline) bindings[40]
            , (TouchSoundButton) bindings[10]
            , (View) bindings[49]
            , (Space) bindings[51]
            , (Guideline) bindings[50]
            , (Space) bindings[28]
            , (Space) bindings[27]
            , (Space) bindings[23]
            , (ProgressBar) bindings[7]
            , (ImageView) bindings[1]
            , (Space) bindings[25]
            , (Space) bindings[34]
            , (Space) bindings[32]
            , (TextView) bindings[6]
            , (TextView) bindings[33]
            , (Space) bindings[26]
            , (Space) bindings[31]
            , (Space) bindings[30]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (Space) bindings[39]
            , (TouchSoundButton) bindings[8]
            , (Space) bindings[38]
            , (TextView) bindings[9]
            , (Space) bindings[37]
            , (Space) bindings[36]
            , (Space) bindings[29]
            , (TextView) bindings[3]
            , (Space) bindings[35]
            , (Space) bindings[22]
            , (RecyclerView) bindings[13]
            , (Space) bindings[48]
            , (Guideline) bindings[46]
            , (LottieAnimationView) bindings[2]
            , (View) bindings[45]
            , (Space) bindings[18]
            , (ConstraintLayout) bindings[15]
            );
        // Every view in slots 0 to 14 has its tag reset once its reference is taken, including the
        // three private views; a new view in that range needs the same reset.
        this.actionButton.setTag(null);
        // Slot 0 is a FrameLayout kept apart from the public gameContainer field, which is slot
        // 52.
        this.gameContainer2 = (FrameLayout) bindings[0];
        this.gameContainer2.setTag(null);
        this.infoButton = (TouchSoundButton) bindings[14];
        this.infoButton.setTag(null);
        this.profileButton.setTag(null);
        this.profilePercentText.setTag(null);
        this.progressBar.setTag(null);
        this.rewardImage.setTag(null);
        this.recyclerView.setTag(null);
        this.levelText.setTag(null);
        this.titleText.setTag(null);
        this.gameCountText.setTag(null);
        this.priceText.setTag(null);
        this.rewardInfoText = (TextView) bindings[12];
        this.rewardInfoText.setTag(null);
        this.infoText.setTag(null);
        this.rewardLottie.setTag(null);
        // Ties the root view to this binding so the binding can be found again from the view.
        setRootTag(root);
        // listeners
        mCallback4 = new ClickHandler(this, 4);
        mCallback3 = new ClickHandler(this, 3);
        mCallback2 = new ClickHandler(this, 2);
        mCallback1 = new ClickHandler(this, 1);
        // Sets the full-refresh flag 0x10 and schedules the first pass; without it the views stay
        // empty and no click listener is attached.
        invalidateAll();
    }

    /**
     * The constructor's invalidateAll replaces this -1 before any pass runs.
     */
    private long dirtyFlags = -1L;

    /**
     * Assigns rather than ORs, dropping any pending bits; nothing is lost because every mask
     * tested in executeBindings includes 0x10.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, that is from a setter or LiveData change until the next pass
     * clears the set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by id: 5 goes to setRewardViewModel and 4 to setRewardLayer; any other id
     * returns false and changes nothing. A value of the wrong type fails with ClassCastException
     * at the cast.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (5 == variableId) {
            setRewardViewModel((RewardViewModel) variable);
        }
        else if (4 == variableId) {
            setRewardLayer((RewardLayer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x8, which lies inside masks 0x19 and 0x1a but not 0x10, so the next pass rereads
     * both LiveData sources and rewrites their views while leaving listeners alone. Null is
     * accepted: the pass then shows zeros and null text.
     */
    @Override
    public void setRewardViewModel(RewardViewModel RewardViewModel) {
        this.mRewardViewModel = RewardViewModel;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        // Uses the same id 5 that setVariable routes here.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Bit 0x4 is in no mask tested by executeBindings, so setting a layer updates no view;
     * handleClick reads mRewardLayer when a click arrives instead.
     */
    @Override
    public void setRewardLayer(RewardLayer RewardLayer) {
        this.mRewardLayer = RewardLayer;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * localFieldId is the id given to updateLiveDataRegistration in executeBindings: 0 for the
     * reward LiveData, 1 for the profile name LiveData; other ids return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRewardViewModelRewardLiveData((LiveData<Reward>) object, fieldId);
            case 1 :
                return onChangeRewardViewModelTitleLiveData((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 marks bit 0x1; returning true reports the change as relevant to this binding,
     * and false leaves the flags untouched.
     */
    private boolean onChangeRewardViewModelRewardLiveData(LiveData<Reward> RewardViewModelRewardLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule for the name LiveData, marking bit 0x2; any other fieldId is ignored.
     */
    private boolean onChangeRewardViewModelTitleLiveData(MutableLiveData<String> RewardViewModelTitleLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the view model's LiveData, builds display strings, then writes only the views whose
     * flag bits are set, in separate read and write phases.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, then work on the copy, so a bit set by a setter during
        // the pass survives for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local so every block in this pass uses the same view model even if the
        // setter runs meanwhile.
        RewardViewModel rewardViewModel = mRewardViewModel;
        Reward rewardViewModelRewardLiveDataGetValue = null;
        String gameCountTextAndroidString = null;
        String priceTextString = null;
        String levelTextString = null;
        String rewardTitle = null;
        String rewardViewModelGetReward_BgPath = null;
        String rewardViewModelTitle = null;
        String rewardInfoTextString = null;

        // 0x1b is 0x10|0x8|0x2|0x1, so all value reading is skipped when only the layer bit 0x4 is
        // set.
        if ((dirtyFlags & 0x1bL) != 0) {
            // 0x19 covers the reward LiveData, the view model and the full refresh. Example: after
            // setRewardViewModel alone the set is 0x8, and 0x8 & 0x19 is nonzero, so this block
            // runs.
            if ((dirtyFlags & 0x19L) != 0) {
                LiveData<Reward> rewardViewModelRewardLiveData = null;
                if (rewardViewModel != null) {
                    // read rewardViewModel.reward
                    rewardViewModelRewardLiveData = rewardViewModel.getReward();
                }
                // Re-registers slot 0 on every run, so after a view model change the old LiveData
                // stops triggering this binding and the new one starts; a null view model leaves
                // slot 0 unobserved.
                updateLiveDataRegistration(0, rewardViewModelRewardLiveData);
                if (rewardViewModelRewardLiveData != null) {
                    rewardViewModelRewardLiveDataGetValue = rewardViewModelRewardLiveData.getValue();
                }
                // Defaults used when there is no view model or the LiveData holds null: level and
                // game count show 0, the price is formatted with 0, and title and background path
                // stay null.
                int rewardViewModelGetReward_Level = 0;
                int rewardViewModelGetReward_Mileage = 0;
                int rewardViewModelGetReward_GameCnt = 0;
                if (rewardViewModelRewardLiveDataGetValue != null) {
                    rewardViewModelGetReward_Level = rewardViewModelRewardLiveDataGetValue.getLevel();
                    rewardViewModelGetReward_Mileage = rewardViewModelRewardLiveDataGetValue.getMileage();
                    rewardViewModelGetReward_GameCnt = rewardViewModelRewardLiveDataGetValue.getGame_cnt();
                    rewardTitle = rewardViewModelRewardLiveDataGetValue.getTitle();
                    rewardViewModelGetReward_BgPath = rewardViewModelRewardLiveDataGetValue.getReward_bg_path();
                }
                // A fixed prefix, a space, then the number; e.g. level 3 gives the prefix followed
                // by "3".
                levelTextString = "\ub808\ubca8 " + rewardViewModelGetReward_Level;
                // Boxes the mileage as the single argument for the price_format resource string.
                priceTextString = priceText.getResources().getString(R.string.price_format, Integer.valueOf(rewardViewModelGetReward_Mileage));
                gameCountTextAndroidString = Integer.toString(rewardViewModelGetReward_GameCnt);
            }
            // 0x1a covers the name LiveData, the view model and the full refresh; a reward-only
            // change (0x1) skips this block.
            if ((dirtyFlags & 0x1aL) != 0) {
                LiveData rewardViewModelTitleLiveData = null;
                if (rewardViewModel != null) {
                    // read rewardViewModel.title
                    rewardViewModelTitleLiveData = rewardViewModel.getProfileName();
                }
                updateLiveDataRegistration(1, rewardViewModelTitleLiveData);
                if (rewardViewModelTitleLiveData != null) {
                    // The raw LiveData value is cast to String, so a non-String value would fail
                    // here with ClassCastException.
                    rewardViewModelTitle = (String) rewardViewModelTitleLiveData.getValue();
                }
                // The name, possibly null, is formatted into reward_info_text for the info label.
                rewardInfoTextString = rewardInfoText.getResources().getString(R.string.reward_info_text, rewardViewModelTitle);
            }
        }
        // Writes happen only for the bits that asked for them; the same reward object, null
        // included, is passed to every RewardBindings helper here.
        if ((dirtyFlags & 0x19L) != 0) {
            this.gameCountText.setText(gameCountTextAndroidString);
            RewardBindings.setPercent(this.progressBar, rewardViewModelRewardLiveDataGetValue);
            RewardBindings.loadImage(this.rewardImage, rewardViewModelGetReward_BgPath);
            RewardBindings.setPercent(this.profilePercentText, rewardViewModelRewardLiveDataGetValue);
            this.titleText.setText(rewardTitle);
            this.levelText.setText(levelTextString);
            this.priceText.setText(priceTextString);
            RewardBindings.bindItem(this.recyclerView, rewardViewModelRewardLiveDataGetValue);
            RewardBindings.setRewardLottie(this.rewardLottie, rewardViewModelRewardLiveDataGetValue);
        }
        // Only the full refresh attaches listeners, so they are set once after invalidateAll and
        // not on every data change.
        if ((dirtyFlags & 0x10L) != 0) {
            this.actionButton.setOnClickListener(mCallback3);
            this.infoButton.setOnClickListener(mCallback4);
            this.profileButton.setOnClickListener(mCallback2);
            this.rewardLottie.setOnClickListener(mCallback1);
        }
        // infoText receives the raw name, while rewardInfoText receives the sentence formatted
        // from it.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.rewardInfoText.setText(rewardInfoTextString);
            this.infoText.setText(rewardViewModelTitle);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        // Reads the layer at click time, so a layer set after the listeners were attached is still
        // used; with no layer set, every click is ignored.
        RewardLayer rewardLayer = mRewardLayer;
        boolean rewardLayerNotNull = false;

        // Source ids match the ClickHandler construction: 1 lottie, 2 profile button, 3 action
        // button, 4 info button; an unknown id does nothing.
        switch(sourceId) {
            case 1: {
                // rewardLayer != null
                rewardLayerNotNull = (rewardLayer) != (null);
                if (rewardLayerNotNull) {
                    rewardLayer.onLottieClick();
                }
                break;
            }
            case 2: {
                // rewardLayer != null
                rewardLayerNotNull = (rewardLayer) != (null);
                if (rewardLayerNotNull) {
                    rewardLayer.onProfileButtonClick();
                }
                break;
            }
            case 3: {
                // rewardLayer != null
                rewardLayerNotNull = (rewardLayer) != (null);
                if (rewardLayerNotNull) {
                    rewardLayer.onActionButtonClick();
                }
                break;
            }
            case 4: {
                // rewardLayer != null
                rewardLayerNotNull = (rewardLayer) != (null);
                if (rewardLayerNotNull) {
                    rewardLayer.onInfoButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): rewardViewModel.reward
        flag 1 (0x2L): rewardViewModel.title
        flag 2 (0x4L): rewardLayer
        flag 3 (0x8L): rewardViewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
