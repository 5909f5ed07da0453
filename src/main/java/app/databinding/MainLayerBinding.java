/*
 * Binds the main screen layout to a MainLayer click target and a RewardViewModel whose three
 * LiveData values drive the channel list contents, the reward image visibility and the login
 * button area visibility. Setters and LiveData callbacks OR bits into dirtyFlags, and
 * invalidateAll resets it to 32, before a rebind is requested. executeBindings later takes and
 * clears those bits and updates only the views whose mask overlaps them. LiveData slots 0, 1 and 2
 * are registered inside executeBindings, and onFieldChange routes their change callbacks back into
 * dirty bits 1, 2 and 4. Clicks on the reward image and the close button return through
 * handleClick, which forwards them to whatever MainLayer is set at that moment.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.tellavex.ui.custom.BannerView;
import com.tellavex.ui.custom.TouchSoundButton;
import com.tellavex.ui.main.MainLayer;

import app.ui.RewardViewModel;
import androidx.appcompat.content.res.AppCompatResources;
import app.model.ChannelItem;
import java.util.List;
import callback.ClickHandler;
import ui.binding.RewardBindings;

public class MainLayerBinding extends MainLayerLayoutBinding implements ClickHandler.Listener {
    /**
     * Maps layout view ids to their slot in the 114-entry array filled by mapBindings; slots below
     * 9 have no entry here and are not found through this map.
     */
    private static final SparseIntArray viewIndexMap;
    // Bit set of bindings that still have to be re-evaluated
    private long dirtyFlags;
    /**
     * Created once in the constructor with action id 2 and attached to closeButton during the pass
     * that has bit 32 set, so handleClick sends it to the close branch.
     */
    private final View.OnClickListener closeClickListener;
    /**
     * Created with action id 1 and attached to rewardImage in the bit-32 pass, which selects
     * onRewardImageClick in handleClick.
     */
    private final View.OnClickListener mainClickListener;

    static {
        // Indices run from 9 to 113 without gaps, so together with the slots below 9 they cover
        // the 114-entry array passed to mapBindings.
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIndexMap = sparseIntArray;
        sparseIntArray.put(R.id.mainlayer_recommend_scrollview, 9);
        sparseIntArray.put(R.id.mainlayer_recommend_constlayout, 10);
        sparseIntArray.put(R.id.rewardBackground, 11);
        sparseIntArray.put(R.id.rewardBackgroundArea, 12);
        sparseIntArray.put(R.id.mainlayer_recommend_icon_x, 13);
        sparseIntArray.put(R.id.rewardStartGuideline, 14);
        sparseIntArray.put(R.id.rewardEndGuideline, 15);
        sparseIntArray.put(R.id.rewardSpace, 16);
        sparseIntArray.put(R.id.rewardStartSpace, 17);
        sparseIntArray.put(R.id.rewardEndSpace, 18);
        sparseIntArray.put(R.id.rewardLine, 19);
        sparseIntArray.put(R.id.dotHeightSpace, 20);
        sparseIntArray.put(R.id.goalHeightSpace, 21);
        sparseIntArray.put(R.id.mainBanner, 22);
        sparseIntArray.put(R.id.newTopBackground, 23);
        sparseIntArray.put(R.id.newTitleArea, 24);
        sparseIntArray.put(R.id.mainlayer_new_icon, 25);
        sparseIntArray.put(R.id.mainlayer_recommend_new_text, 26);
        sparseIntArray.put(R.id.mainlayer_newupdate_scroll, 27);
        sparseIntArray.put(R.id.mainlayer_recommend_question_newupdate_error_layout, 28);
        sparseIntArray.put(R.id.mainlayer_recommend_question_newupdate_error_txt_y, 29);
        sparseIntArray.put(R.id.mainlayer_recommend_question_newupdate_error_txt_x, 30);
        sparseIntArray.put(R.id.mainlayer_recommend_question_newupdate_error_text, 31);
        sparseIntArray.put(R.id.recommendTitleArea, 32);
        sparseIntArray.put(R.id.mainlayer_recommend_icon, 33);
        sparseIntArray.put(R.id.mainlayer_recommend_class_text, 34);
        sparseIntArray.put(R.id.mainlayer_class_recommend_scroll, 35);
        sparseIntArray.put(R.id.mainlayer_recommend_question_class_error_layout, 36);
        sparseIntArray.put(R.id.mainlayer_recommend_question_class_error_txt_y, 37);
        sparseIntArray.put(R.id.mainlayer_recommend_question_class_error_txt_x, 38);
        sparseIntArray.put(R.id.mainlayer_recommend_question_class_error_text, 39);
        sparseIntArray.put(R.id.mainlayer_recommend_login_btn_y, 40);
        sparseIntArray.put(R.id.mainlayer_recommend_login_btn, 41);
        sparseIntArray.put(R.id.favoriteTitleArea, 42);
        sparseIntArray.put(R.id.mainlayer_favorite_icon, 43);
        sparseIntArray.put(R.id.mainlayer_recommend_favorite_text, 44);
        sparseIntArray.put(R.id.mainlayer_favorite_recommend_scroll, 45);
        sparseIntArray.put(R.id.mainlayer_recommend_question_favorite_error_layout, 46);
        sparseIntArray.put(R.id.mainlayer_recommend_question_favorite_error_txt_y, 47);
        sparseIntArray.put(R.id.mainlayer_recommend_question_favorite_error_txt_x, 48);
        sparseIntArray.put(R.id.mainlayer_recommend_question_favorite_error_text, 49);
        sparseIntArray.put(R.id.recentTitleArea, 50);
        sparseIntArray.put(R.id.mainlayer_recent_icon, 51);
        sparseIntArray.put(R.id.mainlayer_recommend_recent_text, 52);
        sparseIntArray.put(R.id.mainlayer_recentcontents_scroll, 53);
        sparseIntArray.put(R.id.mainlayer_recentcontents_cover, 54);
        sparseIntArray.put(R.id.mainlayer_recentcontents_cover_info_txt, 55);
        sparseIntArray.put(R.id.mainlayer_recentcontents_info_txt_1, 56);
        sparseIntArray.put(R.id.mainlayer_recentcontents_info_txt_2, 57);
        sparseIntArray.put(R.id.barrier, 58);
        sparseIntArray.put(R.id.barrierSpace, 59);
        sparseIntArray.put(R.id.mainlayer_recommend_default_banner, 60);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_allpass_txt_x, 61);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_allpass_txt_x1, 62);
        sparseIntArray.put(R.id.mainlayer_recommend_default_banner_img, 63);
        sparseIntArray.put(R.id.recommendDefaultBannerSpace, 64);
        sparseIntArray.put(R.id.recommendDefaultTextTopSpace, 65);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_txt4, 66);
        sparseIntArray.put(R.id.recommendDefaultTextMidSpace, 67);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_txt5, 68);
        sparseIntArray.put(R.id.mainlayer_recommend_allpass_banner, 69);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_purchase_txt_x, 70);
        sparseIntArray.put(R.id.mainlayer_recommend_allpass_banner_clickimg, 71);
        sparseIntArray.put(R.id.mainlayer_recommend_event_banner_img, 72);
        sparseIntArray.put(R.id.recommendEventBannerSpace, 73);
        sparseIntArray.put(R.id.recommendEventTextTopSpace, 74);
        sparseIntArray.put(R.id.recommendEventText1StartSpace, 75);
        sparseIntArray.put(R.id.recommendEventText2StartSpace, 76);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_txt1, 77);
        sparseIntArray.put(R.id.recommendEventTextMidSpace, 78);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_txt2, 79);
        sparseIntArray.put(R.id.mainlayer_recommend_banner_txt3, 80);
        sparseIntArray.put(R.id.mainlayer_channellist_scroll_layout_y, 81);
        sparseIntArray.put(R.id.mainlayer_channellist_scroll_layout, 82);
        sparseIntArray.put(R.id.topSpace, 83);
        sparseIntArray.put(R.id.mainlayer_toplayer, 84);
        sparseIntArray.put(R.id.rewardStarGuideline, 85);
        sparseIntArray.put(R.id.rewardLevelTopSpace, 86);
        sparseIntArray.put(R.id.rewardLevelText, 87);
        sparseIntArray.put(R.id.rewardNewStarGuideline, 88);
        sparseIntArray.put(R.id.rewardNewTopGuideline, 89);
        sparseIntArray.put(R.id.rewardMileageArea, 90);
        sparseIntArray.put(R.id.rewardMileageImage, 91);
        sparseIntArray.put(R.id.rewardMileageText, 92);
        sparseIntArray.put(R.id.mainlayer_searchlayer, 93);
        sparseIntArray.put(R.id.searchTextStartSpace, 94);
        sparseIntArray.put(R.id.searchSpace, 95);
        sparseIntArray.put(R.id.mainlayer_downloadlayer, 96);
        sparseIntArray.put(R.id.mainlayer_favorite, 97);
        sparseIntArray.put(R.id.main_purchase_x_guide, 98);
        sparseIntArray.put(R.id.mainlayer_purchase, 99);
        sparseIntArray.put(R.id.quickMenuArea, 100);
        sparseIntArray.put(R.id.mainlayer_quickmnenu, 101);
        sparseIntArray.put(R.id.mainlayer_quickmnenu_newmark, 102);
        sparseIntArray.put(R.id.mainlayer_channellist_layout, 103);
        sparseIntArray.put(R.id.mainlayer_recommend_tab, 104);
        sparseIntArray.put(R.id.mainlayer_yanadookids_tab, 105);
        sparseIntArray.put(R.id.mainlayer_kke_tab, 106);
        sparseIntArray.put(R.id.mainlayer_hansol_tab, 107);
        sparseIntArray.put(R.id.mainlayer_daekyo_tab, 108);
        sparseIntArray.put(R.id.mainlayer_kbstv_tab, 109);
        sparseIntArray.put(R.id.mainlayer_yanadoo_tab, 110);
        sparseIntArray.put(R.id.main_thumb_layout_top_guide, 111);
        sparseIntArray.put(R.id.gameContainer, 112);
        sparseIntArray.put(R.id.levelUpContainer, 113);
    }

    /**
     * Collects the views of the inflated layout into a 114-slot array, using viewIndexMap for id
     * lookups and no included layouts, then hands that array to the private constructor.
     */
    public MainLayerBinding(DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 114, null, viewIndexMap));
    }

    private MainLayerBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Passes 3 as the count of local observable fields, matching LiveData slots 0 to 2 in
        // executeBindings, then casts each array slot to the type of the base class field it
        // fills; a slot number changed here without the same change in viewIndexMap puts a
        // different view into that field or throws ClassCastException.
        super(component, root, 3, (Barrier) bindings[58], (Space) bindings[59], (RecyclerView) bindings[8], (ConstraintLayout) bindings[0], (Space) bindings[20], (ConstraintLayout) bindings[42], (FrameLayout) bindings[112], (Space) bindings[21], (FrameLayout) bindings[113], (BannerView) bindings[22], (Guideline) bindings[98], (Space) bindings[111], (ConstraintLayout) bindings[103], (ConstraintLayout) bindings[82], (Guideline) bindings[81], (RecyclerView) bindings[35], (BSC_ImageView) bindings[108], (BSC_ImageView) bindings[96], (BSC_ImageView) bindings[97], (ImageView) bindings[43], (RecyclerView) bindings[45], (BSC_ImageView) bindings[107], (BSC_ImageView) bindings[109], (BSC_ImageView) bindings[106], (ImageView) bindings[25], (RecyclerView) bindings[27], (BSC_ImageView) bindings[99], (BSC_ImageView) bindings[101], (BSC_ImageView) bindings[102], (ImageView) bindings[51], (ConstraintLayout) bindings[54], (Guideline) bindings[55], (TextView) bindings[56], (TextView) bindings[57], (RecyclerView) bindings[53], (ConstraintLayout) bindings[69], (BSC_ImageView) bindings[71], (Guideline) bindings[61], (Guideline) bindings[62], (Guideline) bindings[70], (TextView) bindings[77], (TextView) bindings[79], (TextView) bindings[80], (TextView) bindings[66], (TextView) bindings[68], (TextView) bindings[34], (ConstraintLayout) bindings[10], (ConstraintLayout) bindings[60], (ImageView) bindings[63], (ImageView) bindings[72], (TextView) bindings[44], (ImageView) bindings[33], (Guideline) bindings[13], (BSC_ImageView) bindings[41], (Guideline) bindings[40], (ConstraintLayout) bindings[5], (TextView) bindings[26], (ImageView) bindings[4], (ConstraintLayout) bindings[36], (TextView) bindings[39], (Guideline) bindings[38], (Guideline) bindings[37], (ImageView) bindings[6], (ConstraintLayout) bindings[46], (TextView) bindings[49], (Guideline) bindings[48], (Guideline) bindings[47], (ImageView) bindings[3], (ConstraintLayout) bindings[28], (TextView) bindings[31], (Guideline) bindings[30], (Guideline) bindings[29], (TextView) bindings[52], (ScrollView) bindings[9], (BSC_ImageView) bindings[104], (BSC_ImageView) bindings[93], (ConstraintLayout) bindings[84], (BSC_ImageView) bindings[110], (BSC_ImageView) bindings[105], (ConstraintLayout) bindings[24], (View) bindings[23], (ConstraintLayout) bindings[100], (ConstraintLayout) bindings[50], (Space) bindings[64], (Space) bindings[67], (Space) bindings[65], (Space) bindings[73], (Space) bindings[75], (Space) bindings[76], (Space) bindings[78], (Space) bindings[74], (ConstraintLayout) bindings[32], (ConstraintLayout) bindings[1], (ImageView) bindings[11], (Space) bindings[12], (TouchSoundButton) bindings[2], (Guideline) bindings[15], (Space) bindings[18], (TouchSoundButton) bindings[7], (TextView) bindings[87], (Space) bindings[86], (Space) bindings[19], (View) bindings[90], (ImageView) bindings[91], (TextView) bindings[92], (Guideline) bindings[88], (Guideline) bindings[89], (Space) bindings[16], (Guideline) bindings[85], (Guideline) bindings[14], (Space) bindings[17], (Space) bindings[95], (Space) bindings[94], (Space) bindings[83]);
        // Marks everything dirty before setup; invalidateAll at the end of the constructor
        // replaces this value with bit 32 alone.
        this.dirtyFlags = -1L;
        // Clears the binding tags on these views, and setRootTag then ties the root to this
        // binding.
        this.channelList.setTag(null);
        this.newUpdateList.setTag(null);
        this.recommendGuestCover.setTag(null);
        this.newUpdateErrorImage.setTag(null);
        this.classErrorImage.setTag(null);
        this.favoriteErrorImage.setTag(null);
        this.loginButtonArea.setTag(null);
        this.rewardImage.setTag(null);
        this.closeButton.setTag(null);
        setRootTag(root);
        // The ids given here are the actionId values handleClick switches on: 2 for the close
        // button, 1 for the reward image.
        this.closeClickListener = new ClickHandler(this, 2);
        this.mainClickListener = new ClickHandler(this, 1);
        // Sets only bit 32, which executeBindings treats as full setup: it loads the fixed
        // drawables, attaches both click listeners and evaluates all three LiveData branches,
        // because 32 is in masks 49, 50 and 52.
        invalidateAll();
    }

    /**
     * Handles slot 1, the items LiveData; fieldId 0 is a whole-value change, which sets bit 2 so
     * the next pass re-reads the list under mask 50 without touching the reward or login bits. Any
     * other fieldId is ignored, and false reports that no rebind is needed.
     */
    private boolean onChannelItemsChanged(MutableLiveData<List<ChannelItem>> viewModelState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    /**
     * Handles slot 0, the premium-state LiveData; bit 1 is contained only in mask 49, so a change
     * here re-evaluates only the reward image visibility.
     */
    private boolean onRewardVisibleChanged(MutableLiveData<Boolean> viewModelState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Handles slot 2, the login-state LiveData; bit 4 is picked up only by mask 52, which drives
     * the login button area.
     */
    private boolean onLoginStateChanged(MutableLiveData<Boolean> viewModelState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        // Locked because setters and LiveData callbacks write dirtyFlags under the same monitor;
        // any set bit, including 8 from setMainLayer, counts as pending work.
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings:
        // 0 for premium state, 1 for items and 2 for login state; any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onRewardVisibleChanged((MutableLiveData) object, fieldId);
            case 1:
                return onChannelItemsChanged((MutableLiveData) object, fieldId);
            case 2:
                return onLoginStateChanged((MutableLiveData) object, fieldId);
            default:
                return false;
        }
    }

    @Override // app.databinding.MainLayerLayoutBinding
    public void setMainLayer(MainLayer mainLayer) {
        // Bit 8 matches none of the masks in executeBindings, so this setter triggers no view
        // update; the stored value is instead read at click time in handleClick.
        this.mainLayer = mainLayer;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        // 3 is the same variable id that setVariable maps to this setter.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override // app.databinding.MainLayerLayoutBinding
    public void setViewModel(RewardViewModel viewModel) {
        // Bit 16 is in masks 49, 50 and 52, so a new view model makes the next pass re-read all
        // three of its LiveData values and re-register them in slots 0 to 2, replacing the earlier
        // observers.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        // 5 is the variable id that setVariable maps to this setter.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so pending bits are overwritten; nothing is lost because
            // 32 lies in every mask and re-evaluates every branch.
            this.dirtyFlags = 32L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable) {
        // Generic entry point for the data binding runtime: id 3 goes to setMainLayer and id 5 to
        // setViewModel, each cast to the setter's type, so a value of the wrong type throws
        // ClassCastException; other ids return false and change nothing.
        boolean variableSet = true;
        if (3 == variableId) {
            setMainLayer((MainLayer) variable);
        } else if (5 == variableId) {
            setViewModel((RewardViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override // callback.ClickHandler.Listener
    public final void handleClick(int actionId, View view) {
        // Action 1 comes from mainClickListener on the reward image and action 2 from
        // closeClickListener on the close button; any other id does nothing.
        if (actionId != 1) {
            if (actionId == 2) {
                // Read into a local once so the null check and the call use the same reference;
                // with no MainLayer set, the click is dropped.
                MainLayer mainLayer = this.mainLayer;
                if (mainLayer != null) {
                    mainLayer.onCloseButtonClick();
                    return;
                }
                return;
            }
            return;
        }
        MainLayer mainLayer2 = this.mainLayer;
        if (mainLayer2 != null) {
            mainLayer2.onRewardImageClick();
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        int rewardImageVisibility;
        int loginButtonAreaVisibility;
        List<ChannelItem> channelItems;
        long dirtyFlagSet;
        // Takes and clears the flags in one locked step, so bits set by a change that arrives
        // during this pass stay set for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlagSet = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // May be null; then each LiveData below is null, its registration slot is cleared, the
        // reward image ends up VISIBLE (0), the login area GONE (8) and the channel list receives
        // null.
        RewardViewModel rewardViewModel = this.viewModel;
        // 55 is the union of bits 1, 2, 4, 16 and 32, every bit any LiveData branch needs; with
        // only bit 8 set, all three branches are skipped and the later view updates, guarded by
        // the same bits, do nothing.
        if ((55 & dirtyFlagSet) != 0) {
            // Mask 49 is bits 1, 16 and 32: the premium-state value changed, the view model
            // changed, or the binding was fully invalidated.
            long dirtyBitRewardVisible = dirtyFlagSet & 49;
            if (dirtyBitRewardVisible != 0) {
                LiveData liveData;
                if (rewardViewModel != null) {
                    liveData = rewardViewModel.getPremiumState();
                } else {
                    liveData = null;
                }
                updateLiveDataRegistration(0, liveData);
                // safeUnbox turns a null value into false, so an unset premium state keeps the
                // reward image visible; true hides it with GONE (8).
                boolean isRewardHidden = ViewDataBinding.safeUnbox(liveData != null ? (Boolean) liveData.getValue() : null);
                if (dirtyBitRewardVisible != 0) {
                    dirtyFlagSet |= isRewardHidden ? 128L : 64L;
                }
                if (isRewardHidden) {
                    rewardImageVisibility = 8;
                } else {
                    rewardImageVisibility = 0;
                }
            } else {
                rewardImageVisibility = 0;
            }
            // Mask 50 is bits 2, 16 and 32; registering slot 1 here is what lets
            // onChannelItemsChanged fire on later list changes.
            if ((50 & dirtyFlagSet) != 0) {
                LiveData channelItemsModel;
                if (rewardViewModel != null) {
                    channelItemsModel = rewardViewModel.getItems();
                } else {
                    channelItemsModel = null;
                }
                updateLiveDataRegistration(1, channelItemsModel);
                if (channelItemsModel != null) {
                    channelItems = (List<ChannelItem>) channelItemsModel.getValue();
                } else {
                    channelItems = null;
                }
            } else {
                channelItems = null;
            }
            // Mask 52 is bits 4, 16 and 32.
            long dirtyBitLoginButtonArea = dirtyFlagSet & 52;
            if (dirtyBitLoginButtonArea != 0) {
                LiveData loginAreaModel;
                if (rewardViewModel != null) {
                    loginAreaModel = rewardViewModel.getLoginState();
                } else {
                    loginAreaModel = null;
                }
                updateLiveDataRegistration(2, loginAreaModel);
                // A null or false login state gives GONE (8) for the login area and true gives
                // VISIBLE (0); for example, after setViewModel with an unset login value, 16 & 52
                // = 16 is nonzero, the value unboxes to false and the area is hidden.
                boolean isloginAreaVisible = ViewDataBinding.safeUnbox(loginAreaModel != null ? (Boolean) loginAreaModel.getValue() : null);
                if (dirtyBitLoginButtonArea != 0) {
                    dirtyFlagSet |= isloginAreaVisible ? 512L : 256L;
                }
                loginButtonAreaVisibility = isloginAreaVisible ? 0 : 8;
            } else {
                loginButtonAreaVisibility = 0;
            }
        } else {
            rewardImageVisibility = 0;
            loginButtonAreaVisibility = 0;
            channelItems = null;
        }
        // Uses the same mask as the read above, so channelItems here is the value just read, which
        // may be null.
        if ((dirtyFlagSet & 50) != 0) {
            RewardBindings.setChannelItems(this.channelList, channelItems);
        }
        // Bit 32 is set only by invalidateAll, which the constructor calls, so the fixed drawables
        // and both click listeners are applied on the first pass and again after any later
        // invalidateAll.
        if ((dirtyFlagSet & 32) != 0) {
            ViewGroup viewGroup = this.recommendGuestCover;
            // Each drawable is resolved with the target view's own context through
            // AppCompatResources and handed to RewardBindings.loadImage; the three error images
            // share one resource.
            RewardBindings.loadImage(viewGroup, AppCompatResources.getDrawable(viewGroup.getContext(), R.drawable.recommend_edu_guest_cover));
            ImageView imageView = this.newUpdateErrorImage;
            RewardBindings.loadImage(imageView, AppCompatResources.getDrawable(imageView.getContext(), R.drawable.recommend_error_img));
            ImageView imageView2 = this.classErrorImage;
            RewardBindings.loadImage(imageView2, AppCompatResources.getDrawable(imageView2.getContext(), R.drawable.recommend_error_img));
            ImageView imageView3 = this.favoriteErrorImage;
            RewardBindings.loadImage(imageView3, AppCompatResources.getDrawable(imageView3.getContext(), R.drawable.recommend_error_img));
            this.rewardImage.setOnClickListener(this.mainClickListener);
            ImageView imageView4 = this.rewardImage;
            // The reward image starts with the no-login drawable, and this class never assigns it
            // another one.
            RewardBindings.loadImage(imageView4, AppCompatResources.getDrawable(imageView4.getContext(), R.drawable.main_reward_no_login_img));
            this.closeButton.setOnClickListener(this.closeClickListener);
        }
        if ((52 & dirtyFlagSet) != 0) {
            // Applied only under mask 52, which is inside 55, so loginButtonAreaVisibility always
            // holds a value computed from the login state in this pass.
            this.loginButtonArea.setVisibility(loginButtonAreaVisibility);
        }
        if ((dirtyFlagSet & 49) != 0) {
            // Mask 49 likewise guarantees that rewardImageVisibility was derived from the premium
            // state in this pass.
            this.rewardImage.setVisibility(rewardImageVisibility);
        }
    }
}
