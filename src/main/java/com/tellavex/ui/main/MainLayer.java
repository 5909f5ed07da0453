/*
 * Runs the app's main screen as a scroll layer: it inflates a data-bound layout, fills a grid of
 * channel items from JSON, and sends taps on tabs and buttons to other layers. The constructor
 * loads study data, inflates the binding and attaches a RewardViewModel whose lifecycle owner is
 * this view, which reports RESUMED on attach and STARTED on detach. canHandle builds the
 * RecommendSection presenter, sets up the grid and loads items; removeIntroPopup then marks the
 * tabs and handles the launch push, which can lead to a guide dialog, an SD card prompt, an event
 * popup and a review prompt in turn. Each clickable image carries a ChannelItem in its tag,
 * onImageSelected reads it to choose an action, and canNavigate throttles those taps.
 */
package com.tellavex.ui.main;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;

import app.account.LoginFlowManager;
import app.content.ButtonListenerHolder;
import app.content.ContentsLockStore;
import app.content.ContentsViewManager;
import app.content.DecodedAssetReader;
import app.content.SoundPlayer;
import app.databinding.MainLayerLayoutBinding;
import app.download.FavoriteManager;
import app.navigation.LayerNavigator;
import app.recommend.RecommendSection;
import app.util.AppUtils;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.StudyDataHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.tellavex.ui.reward.GameView;

import event.EventPopupDialog;

import app.ui.ChannelAdapter;
import app.ui.GridSpacingDecoration;
import app.ui.RewardViewModel;

import app.model.ChannelItem;

import app.reward.RewardGuideDialog;

import timer.KidsTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main layer for the kids world application.
 * Handles the main screen with tabs, content grid, and navigation.
 */
public class MainLayer extends BSC_ScrollLayer implements View.OnClickListener, LifecycleOwner {

    // region Fields

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Inflated once in the constructor and only read after that, including after onHide has
     * emptied the views it holds.
     */
    private final MainLayerLayoutBinding binding;
    
    /**
     * Created in canHandle and set to null in onHide, so it is null before canHandle runs and
     * after the layer is hidden.
     */
    public RecommendSection mainPresenter;
    /**
     * Obtained from the hosting Context's ViewModelStore, so the instance lives as long as that
     * owner's store and not just this layer.
     */
    private final RewardViewModel viewModel;

    /**
     * Static, so once checkReviewPrompt sets it, the review logic is skipped for the rest of the
     * process, whatever number of MainLayer instances are created.
     */
    public static boolean isDidReviewAction = false;

    // endregion

    // region Constructor

    public MainLayer(Context context) {
        // The name passed here is the same key this layer uses when it stores itself with
        // ContentsViewManager.putView.
        super(context, "BSC_MainLayer");
        // Makes this layer the current button listener; onDestroy registers it again.
        ButtonListenerHolder.setCurrentButtonListener(this);

        preloadStudyProgress();
        binding = initializeBinding(context);
        // The inherited layoutView holds the root view; canHandle casts it to ConstraintLayout, so
        // the layout root must be one.
        layoutView = binding.getRoot();

        // The view model must exist before it is bound, and setting this as lifecycle owner makes
        // bound LiveData follow lifecycleRegistry, which reaches RESUMED only in
        // onAttachedToWindow.
        viewModel = setupViewModel();
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);
        binding.setMainLayer(this);

        startKidsTimerIfNeeded();
    }

    /**
     * Preload study progress data.
     */
    private void preloadStudyProgress() {
        StudyDataHelper.getInstance().loadUserData();
    }

    /**
     * Initialize the layout binding.
     */
    private MainLayerLayoutBinding initializeBinding(Context context) {
        // Inflates with attachToParent true, so the layout's views become children of this layer.
        return MainLayerLayoutBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    /**
     * Setup the ViewModel for the layer.
     */
    private RewardViewModel setupViewModel() {
        // The cast requires the hosting Context to be a ViewModelStoreOwner, such as an AndroidX
        // activity, or it throws ClassCastException.
        return new ViewModelProvider((ViewModelStoreOwner) getContext()).get(RewardViewModel.class);
    }

    /**
     * Start the Kids Timer if required.
     */
    private void startKidsTimerIfNeeded() {
        if (KidsTimer.needKidsTimer()) {
            KidsTimer.startTimer();
        }
    }

    // endregion

    // region Push Handling

    /**
     * Handle start push notifications.
     */
    private void handleStartPush() {
        // Calling equals on the constant keeps a null startPushType safe and sends it to the
        // default launch branch; exactly one branch runs.
        if ("mypage".equals(NDKActivity.BSC_Activity.startPushType)) {
            handleMyPagePush();
        } else if ("event_web".equals(NDKActivity.BSC_Activity.startPushType)) {
            handleEventWebPush();
        } else if ("default_web".equals(NDKActivity.BSC_Activity.startPushType)) {
            handleDefaultWebPush();
        } else {
            handleDefaultLaunch();
        }
        // Set after whichever branch ran, so handleDefaultLaunch sees the earlier value, and later
        // runs of this method skip the SD card prompt.
        NDKActivity.isAskSdcard = true;
    }

    /**
     * Handle MyPage push notification.
     */
    private void handleMyPagePush() {
        NDKActivity.BSC_Activity.resetPushData();
        LoginFlowManager.getInstance().startKakaoLogin();
    }

    /**
     * Handle Event Web push notification.
     */
    private void handleEventWebPush() {
        try {
            ChannelItem config = new ChannelItem();
            config.type = "openevent";
            // optString returns an empty string for a missing key, so the empty check falls back
            // to the default event URL; malformed push data throws and is caught, so nothing
            // opens, but the push data is still reset below.
            String url = new JSONObject(NDKActivity.BSC_Activity.startPushData).optString("url");
            if (url == null || TextUtils.isEmpty(url)) {
                url = "https://events.example/event/v1/kr/google/default";
            }
            config.targetPath = url;
            ContentsViewManager.getinstance().handleAction(config, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NDKActivity.BSC_Activity.resetPushData();
    }

    /**
     * Handle Default Web push notification.
     */
    private void handleDefaultWebPush() {
        try {
            ChannelItem config = new ChannelItem();
            // getString throws when "url" is missing, so unlike the event case there is no
            // fallback and no page opens.
            config.targetPath = new JSONObject(NDKActivity.BSC_Activity.startPushData).getString("url");
            config.type = "openweb";
            ContentsViewManager.getinstance().handleAction(config, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NDKActivity.BSC_Activity.resetPushData();
    }

    /**
     * Handle default launch (no push).
     */
    private void handleDefaultLaunch() {
        // The branches are checked in priority order: first-launch guide (which leads on to the
        // event popup), then the SD card prompt, then the event popup only when online; offline
        // with no SD card case shows nothing, not even the review prompt.
        if (AppUtils.DeviceState.getFirstLaunch()) {
            showFirstLaunchDialog();
        } else if (!NDKActivity.isAskSdcard && isSdcardMountRequired()) {
            NDKActivity.SdcardMount();
        } else if (NDKActivity.mNdkNetWork.isConnected()) {
            showEventPopup();
        }
    }

    /**
     * Check if SD card mount is required.
     */
    private boolean isSdcardMountRequired() {
        // All four must hold: storage location 0, a non-null and non-empty storage path, and the
        // stored "don't ask again" choice not being "true".
        return NDKActivity.getNDKPathinfo().getLocation() == 0 
                && NDKActivity.getNDKPathinfo().getStoragePath() != null 
                && NDKActivity.getNDKPathinfo().getStoragePath().length() > 0 
                && !KidsWORLDGGHelper.getPreferences("sdcardmountdontaskagain", "").equals("true");
    }

    /**
     * Show the first launch dialog.
     */
    private void showFirstLaunchDialog() {
        // The guide's start callback carries the launch chain on to showEventPopup; making it
        // non-cancelable means the user must press start for the chain to go on.
        RewardGuideDialog msgDialog = new RewardGuideDialog(NDKActivity.BSC_Activity, new RewardGuideDialog.OnStartListener() {
            @Override
            public void onStart() {
                showEventPopup();
            }
        });
        msgDialog.setCancelable(false);
        msgDialog.show();
    }

    /**
     * Show event popup if available.
     */
    private void showEventPopup() {
        // "event_popup_version" holds an event id, and a non-empty "event_popup" plus that id
        // marks it as already seen; for example, version "12" with "event_popup12" set makes
        // isEventCheck true, so the popup is skipped and the review check runs.
        String preEventId = KidsWORLDGGHelper.getPreferences("event_popup_version", "");
        boolean isEventCheck = false;
        if (preEventId.length() > 0 && KidsWORLDGGHelper.getPreferences("event_popup" + preEventId, "").length() > 0) {
            isEventCheck = true;
        }
        
        // The popup shows only when stored popup content exists and was not already seen; it then
        // writes "neweventshow" as "true", which updateNewEventBadge reads, and the review prompt
        // is not checked on this run.
        if (KidsWORLDGGHelper.getPreferences("event_popup", "").length() > 0 && !isEventCheck) {
            EventPopupDialog popDialog = new EventPopupDialog(NDKActivity.BSC_Activity, 
                    KidsWORLDGGHelper.getPreferences("event_popup", ""));
            popDialog.setCancelable(false);
            popDialog.show();
            KidsWORLDGGHelper.writePreferences("neweventshow", "true", "");
        } else {
            checkReviewPrompt();
        }
    }

    /**
     * Check and show review prompt.
     */
    private void checkReviewPrompt() {
        // Setting the flag before any checks means even an early return below counts as the one
        // review check for this process.
        if (isDidReviewAction) return;
        isDidReviewAction = true;
        
        // Both flags are read with the same "reviewevent" argument that the writes below use.
        String review1NotShow = KidsWORLDGGHelper.getPreferences("review1_not_show", "reviewevent");
        String review2NotShow = KidsWORLDGGHelper.getPreferences("review2_not_show", "reviewevent");
        
        // When both flags are "false" the counter is left alone and no prompt is shown again.
        if (review1NotShow.equals("false") && review2NotShow.equals("false")) return;
        
        // Counter trace: missing becomes "1"; counts 1 to 4 just increase by one; at 5 both flags
        // become "true" and the count becomes 6; from 6 on the dialog shows when either flag is
        // "true". A non-numeric stored count makes parseInt throw, and it is not caught here.
        String reviewCountStr = KidsWORLDGGHelper.getPreferences("reviewpopup_count", "");
        if (TextUtils.isEmpty(reviewCountStr)) {
            KidsWORLDGGHelper.writePreferences("reviewpopup_count", "1", "");
        } else {
            int count = Integer.parseInt(reviewCountStr);
            if (count > 5) {
                if (TextUtils.equals(review1NotShow, "true") || TextUtils.equals(review2NotShow, "true")) {
                    // The dialog is posted to the UI thread through the activity.
                    NDKActivity.BSC_Activity.runOnUiThread(() -> 
                            showReviewDialog(review1NotShow, review2NotShow));
                }
            } else {
                if (count == 5) {
                    KidsWORLDGGHelper.writePreferences("review1_not_show", "true", "reviewevent");
                    KidsWORLDGGHelper.writePreferences("review2_not_show", "true", "reviewevent");
                }
                KidsWORLDGGHelper.writePreferences("reviewpopup_count", 
                        String.valueOf(count + 1), "");
            }
        }
    }

    /**
     * Show the review popup dialog.
     */
    private void showReviewDialog(String review1, String review2) {
        KidsWORLDGGHelper.showReviewPopup(review1, review2, getContext());
    }

    // endregion

    // region Navigation

    /**
     * Open the quick menu.
     */
    public void openQuickMenu() {
        ChannelItem config = new ChannelItem();
        config.type = "quickmenu";
        ContentsViewManager.getinstance().handleAction(config, this);
    }

    /**
     * Start Kakao login flow.
     */
    public void startKakaoLogin() {
        // Sets progressState to 1 before login starts, the same value onImageSelected sets for a
        // "signup" item.
        LoginFlowManager.getInstance().progressState = 1;
        NDKActivity.callkakaologin(true);
    }

    /**
     * Refresh the grid adapter.
     */
    public void refreshGrid() {
        // Does nothing until canHandle has set an adapter; the notify runs while holding the
        // RecyclerView's own monitor.
        if (binding.channelList.getAdapter() != null) {
            synchronized (binding.channelList) {
                binding.channelList.getAdapter().notifyDataSetChanged();
            }
        }
    }
    /**
     * Rebinds header texts and reloads the presenter when one exists, then refreshes the view
     * model.
     */
    public void pausePresenters() {
        if (mainPresenter != null) {
            mainPresenter.bindHeaderTexts();
            mainPresenter.reloadAll();
        }
        if (viewModel != null) {
            viewModel.refresh();
        }
    }

    // endregion

    // region Tab Setup

    /**
     * Setup the channel tabs.
     */
    void setupTabs() {
        // Walks only the direct children of tabContainer; children that are not BSC_ImageView are
        // ignored.
        for (int index = 0; index < binding.tabContainer.getChildCount(); index++) {
            if (binding.tabContainer.getChildAt(index) instanceof BSC_ImageView) {
                BSC_ImageView tabButton = (BSC_ImageView) binding.tabContainer.getChildAt(index);
                tabButton.useResIds = true;
                tabButton.scrollLayer = this;
                
                // A tab whose id matches no branch keeps an empty channel id and its existing
                // resource ids, and still gets a config built for "".
                String channelId = "";
                
                if (tabButton.getId() == R.id.mainlayer_yanadookids_tab) {
                    channelId = "kakaokids";
                    tabButton.normalResId = R.drawable.tap_yanadookids_off;
                    tabButton.pressedResId = R.drawable.tap_yanadookids_on;
                } else if (tabButton.getId() == R.id.mainlayer_kke_tab) {
                    channelId = "jlskke";
                    tabButton.normalResId = R.drawable.tap_kke_off;
                    tabButton.pressedResId = R.drawable.tap_kke_on;
                } else if (tabButton.getId() == R.id.mainlayer_hansol_tab) {
                    channelId = "hansol";
                    tabButton.normalResId = R.drawable.tap_hansol_off;
                    tabButton.pressedResId = R.drawable.tap_hansol_on;
                } else if (tabButton.getId() == R.id.mainlayer_daekyo_tab) {
                    channelId = "daekyoch";
                    tabButton.normalResId = R.drawable.tap_daekyo_off;
                    tabButton.pressedResId = R.drawable.tap_daekyo_on;
                } else if (tabButton.getId() == R.id.mainlayer_yanadoo_tab) {
                    channelId = "yanadooch";
                    tabButton.normalResId = R.drawable.tap_yanadoo_off;
                    tabButton.pressedResId = R.drawable.tap_yanadoo_on;
                } else if (tabButton.getId() == R.id.mainlayer_recommend_tab) {
                    channelId = "recommendch";
                    tabButton.normalResId = R.drawable.tap_recommend_off;
                    tabButton.pressedResId = R.drawable.tap_recommend_on;
                } else if (tabButton.getId() == R.id.mainlayer_kbstv_tab) {
                    channelId = "kbsch";
                    tabButton.normalResId = R.drawable.tap_kbstv_off;
                    tabButton.pressedResId = R.drawable.tap_kbstv_on;
                }
                
                // The config goes into the tab's tag so onImageSelected can read the channel when
                // the tab is tapped.
                ChannelItem config = LayerNavigator.getinstance().buildWorldMapConfig(channelId);
                config.serviceType = channelId;
                tabButton.setTag(config);
                
                // The tab for the current pushTag uses its pressed image for both states, and its
                // type becomes "image", which onImageSelected ignores, so tapping the active tab
                // does nothing.
                if (channelId.equals(LayerNavigator.getinstance().pushTag)) {
                    tabButton.setResourceIds(tabButton.pressedResId, tabButton.pressedResId);
                    config.type = "image";
                } else {
                    tabButton.setResourceIds(tabButton.normalResId, tabButton.pressedResId);
                }
            }
        }
    }

    // endregion

    // region Layer Lifecycle

    @Override
    public void dismiss() {
        // After the base dismiss the event badge is updated; then, for the recommend channel when
        // offline and with no recommend items, the bundled world map JSON is loaded as a fallback
        // page.
        super.dismiss();
        updateNewEventBadge();
        
        if (LayerNavigator.getinstance().pushTag.equals("recommendch") 
                && !NDKActivity.mNdkNetWork.isConnected() 
                && mainPresenter != null 
                && mainPresenter.isRecommendEmpty()) {
            ChannelItem config = new ChannelItem();
            config.targetPath = "Dummy/world_map/world_map.json";
            loadPage(config);
        }
    }

    @Override
    public void onImageSelected(BSC_ImageView mSelectedView) {
        // Only views tagged with a ChannelItem are handled here; instanceof is false for null, and
        // the null check just makes that explicit.
        if (mSelectedView.getTag() == null || !(mSelectedView.getTag() instanceof ChannelItem)) {
            return;
        }
        
        ChannelItem config = (ChannelItem) mSelectedView.getTag();
        
        // "image" marks the active tab; returning before canNavigate keeps such taps from
        // restarting the throttle window.
        if (config.type.equals("image")) {
            return;
        }
        
        if (!canNavigate()) return;
        
        // An empty path or the "default" marker plays no sound; buttons set up in setupButtonTags
        // carry a real path, so they play one.
        if (!TextUtils.equals(config.soundPath, "default") && !TextUtils.isEmpty(config.soundPath)) {
            SoundPlayer.PlaySingleSound(config.soundPath);
        }

        switch (config.type) {
            case "contents":
                // A locked category shows an error dialog and stops before the presenter opens
                // anything.
                if (ContentsLockStore.getInstance().isLocked(config.category)) {
                    NDKActivity.ShowDialog("lockedcategoryerror", 2, -1);
                    return;
                }
                if (mainPresenter != null) {
                    mainPresenter.openContentItem(config);
                }
                break;
            case "load_next_town":
                loadPage(config);
                break;
            default:
                if (config.type.equals("openevent") && !NDKActivity.mNdkNetWork.isConnected()) {
                    NDKActivity.ShowDialog("internetforeventpage", 0, -1);
                }
                // For these target layers this layer is stored under "BSC_MainLayer" before the
                // handoff; the string matches are exact and case-sensitive, so the mixed casing
                // must match the configs, and touchAction must not be null.
                if (config.touchAction.equals("BSC_CategoryLayer") 
                        || config.touchAction.equals("BSC_SubLayer") 
                        || config.touchAction.equals("BSC_PurchaseLayer") 
                        || config.touchAction.equals("bsc_downloadlayer") 
                        || config.touchAction.equals("bsc_searchlayer") 
                        || config.touchAction.equals("BSC_FavoriteLayer") 
                        || config.touchAction.equals("bsc_reward_layer")) {
                    ContentsViewManager.getinstance().putView(this, "BSC_MainLayer");
                } else if (config.type.equals("signup")) {
                    LoginFlowManager.getInstance().progressState = 1;
                }
                // A purchase target when offline shows a network dialog instead of being handed to
                // ContentsViewManager.
                if (config.touchAction.equals("BSC_PurchaseLayer") 
                        && !NDKActivity.mNdkNetWork.isConnected()) {
                    NDKActivity.ShowDialog("notconnect_network", 0, -1);
                } else {
                    ContentsViewManager.getinstance().handleAction(config, this);
                }
                break;
        }
    }

    @Override
    public void onHide() {
        // Teardown order: child views go first, then the presenter releases its views and is
        // dropped, then the grid and items are cleared, and layoutView is emptied and set to null.
        removeAllViews();
        if (mainPresenter != null) {
            mainPresenter.releaseViews();
            mainPresenter = null;
        }
        binding.channelList.removeAllViews();
        viewModel.setItems(null);
        if (layoutView instanceof ViewGroup) {
            ((ViewGroup) layoutView).removeAllViews();
            layoutView = null;
        }
    }

    @Override
    public boolean canHandle(JSONObject config) {
        // Buttons are tagged before the presenter is built, so their configs exist once the screen
        // is shown.
        setupButtonTags();
        try {
            mainPresenter = new RecommendSection(this, (ConstraintLayout) layoutView);
            // serviceType is inherited and must not be null; "recommendch" shows the recommend
            // section and hides the grid, while any other value does the reverse.
            if (serviceType.equals("recommendch")) {
                mainPresenter.setRecommendVisible(true);
                binding.channelList.setVisibility(View.GONE);
                mainPresenter.reloadAll();
            } else {
                mainPresenter.setRecommendVisible(false);
                binding.channelList.setVisibility(View.VISIBLE);
            }
            if (binding.channelList.getLayoutManager() != null) {
                ((GridLayoutManager) binding.channelList.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The span lookup gives view type 0 two columns and every other type one,
                        // and gives 0 while no adapter is set.
                        if (binding.channelList.getAdapter() == null) return 0;
                        switch (binding.channelList.getAdapter().getItemViewType(position)) {
                            case 0: return 2;
                            default: return 1;
                        }
                    }
                });
            }
            binding.channelList.addItemDecoration(new GridSpacingDecoration());
            binding.channelList.setAdapter(new ChannelAdapter(this));
            loadItems(config);
            // Storing serviceType as pushTag is what later lets setupTabs mark the matching tab as
            // active.
            LayerNavigator.getinstance().setPushTag(serviceType);
            // The stored message id is cleared only when online, so an offline launch keeps it.
            if (!TextUtils.isEmpty(KidsWORLDGGHelper.getPreferences("message_id", ""))) {
                if (NDKActivity.mNdkNetWork.isConnected())
                    KidsWORLDGGHelper.writePreferences("message_id", "", "");
            }
            if (!TextUtils.isEmpty(NDKActivity.BSC_Activity.startPushMessageId)) {
                NDKActivity.BSC_Activity.startPushMessageId = "";
            }
            // Returning true marks the config as handled; any Exception or OutOfMemoryError
            // returns false, and mainPresenter may already be set by then.
            return true;
        } catch (OutOfMemoryError | Exception e) {
            return false;
        }
    }

    @Override
    public boolean canClose() {
        // Back handling order: an open popup is closed first, then a game; in both cases false is
        // returned so the layer stays open.
        if (binding.popupContainer.getChildCount() > 0) {
            binding.popupContainer.removeAllViews();
            viewModel.refresh();
            return false;
        }
        if (binding.gameContainer.getChildCount() > 0) {
            try {
                // The first child is assumed to be a GameView; if the cast or its handler throws,
                // the container is cleared anyway, and if the handler returns false the game stays
                // and the back press is still used up.
                GameView gameView = (GameView) binding.gameContainer.getChildAt(0);
                if (gameView.handleBackPressed()) {
                    binding.gameContainer.removeAllViews();
                    viewModel.refresh();
                }
            } catch (Exception e) {
                binding.gameContainer.removeAllViews();
                viewModel.refresh();
            }
            return false;
        }
        // With nothing left to close, the layer may close only while the navigator is not loading.
        return !LayerNavigator.getinstance().loading;
    }

    @Override
    public void onResume() {
        // On resume the quick menu is briefly disabled, this layer is stored, and the settings
        // view is shown.
        if (NDKActivity.m_QuickMenu != null) {
            NDKActivity.m_QuickMenu.disableBriefly();
        }
        ContentsViewManager.getinstance().putView(this, "BSC_MainLayer");
        LayerNavigator.getinstance().showLayer("BSC_SettingView", null);
    }

    @Override
    public void removeIntroPopup() {
        // Tabs are set up before push handling, and stored views are cleared only after the push
        // handlers have run.
        super.removeIntroPopup();
        KidsWORLDGGHelper.hideProgressLoading();
        setupTabs();    
        handleStartPush();        
        ContentsViewManager.getinstance().clearViews();
        if (NDKActivity.m_QuickMenu != null) {
            NDKActivity.m_QuickMenu.setVisibility(View.VISIBLE);
            NDKActivity.m_QuickMenu.bringToFront();
        }
    }

    @Override
    public void onPause() {
        if (viewModel != null) {
            viewModel.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Used as a refresh rather than teardown: it registers the listener again, refreshes the
        // grid and reloads recent content and header texts; loadPage calls it for that reason.
        ButtonListenerHolder.setCurrentButtonListener(this);
        refreshGrid();
        if (mainPresenter != null) {
            mainPresenter.loadRecentContent();
            mainPresenter.bindHeaderTexts();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RESUMED lets bound LiveData observers become active; the view model is then refreshed so
        // the bound views get current data.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        viewModel.refresh();
    }

    // endregion

    // region Click Handlers

    @Override
    public void onClick(View v) {
        // Click tags here are strings; the ChannelItem for the clicked item sits under the
        // separate R.string.button_data_find_data key.
        if (v.getTag() == null) {
            return;
        }
        
        if (v.getTag().equals("button_favorite")) {
            ChannelItem totPage = (ChannelItem) v.getTag(R.string.button_data_find_data);
            // After the favorite is toggled, the presenter drops items that match this one.
            FavoriteManager.getInstance().toggleFavorite(totPage, v);
            if (mainPresenter != null) {
                mainPresenter.removeMatchingItems(totPage);
            }
        } else if (v.getTag().equals("load_next_town")) {
            loadPage((ChannelItem) v.getTag(R.string.button_data_find_data));
        } else if (v.getTag().equals("lockedcontents")) {
            NDKActivity.ShowDialog("lockedcategoryconents", 4, -1);
        }
    }

    /**
     * The reward image opens the reward layer; this layer is kept so the reward layer can return here.
     */
    public void onRewardImageClick() {
        // Uses the same throttle as tab taps, so rapid double taps open the reward layer only
        // once.
        if (!canNavigate()) return;
        ContentsViewManager.getinstance().putView(this, "BSC_MainLayer");
        LayerNavigator.getinstance().showLayer("bsc_reward_layer", null);
    }

    /**
     * The close button closes an open popup or game, as the back key does.
     */
    public void onCloseButtonClick() {
        // The result is ignored, so this only closes a popup or game and never closes the layer
        // itself.
        canClose();
    }

    // endregion

    // region Lifecycle

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    // endregion

    // region Button Setup

    /**
     * Setup button tags for special buttons.
     */
    public void setupButtonTags() {
        // Each id must resolve to a BSC_ImageView in the current view tree, or the cast or the
        // field writes fail.
        List<Integer> buttonIds = Arrays.asList(
                R.id.mainlayer_purchase,
                R.id.mainlayer_downloadlayer,
                R.id.mainlayer_favorite,
                R.id.mainlayer_searchlayer,
                R.id.mainlayer_quickmnenu,
                R.id.mainlayer_recommend_allpass_banner_clickimg
        );
        
        for (int buttonId : buttonIds) {
            BSC_ImageView button = (BSC_ImageView) findViewById(buttonId);
            button.useResIds = true;
            button.scrollLayer = this;
            
            // Every button starts as a "link" with the default effect sound; the purchase button
            // and the banner share one purchase target, and the last else covers the search
            // button, the only id left.
            ChannelItem config = new ChannelItem();
            config.type = "link";
            config.soundPath = "/Data/sound/default_effect.mp3";
            
            if (buttonId == R.id.mainlayer_purchase || buttonId == R.id.mainlayer_recommend_allpass_banner_clickimg) {
                config.touchAction = "BSC_PurchaseLayer";
                config.targetPath = "/Data/purchase/purchaseStarPassLayer.json";
            } else if (buttonId == R.id.mainlayer_downloadlayer) {
                config.touchAction = "bsc_downloadlayer";
                config.targetPath = "DownloadLayer";
            } else if (buttonId == R.id.mainlayer_favorite) {
                config.touchAction = "BSC_FavoriteLayer";
                config.targetPath = "FavoriteLayer";
            } else if (buttonId == R.id.mainlayer_quickmnenu) {
                // The quick menu button only changes its type and gets no touchAction or
                // targetPath.
                config.type = "quickmenu";
            } else {
                config.touchAction = "bsc_searchlayer";
                config.targetPath = "ServerSearchLayer";
            }
            
            button.setTag(config);
        }
    }

    // endregion

    // region Content Loading

    /**
     * Load items from JSON configuration.
     */
    public void loadItems(JSONObject config) {
        // A null config or a missing "items" array yields an empty list; if parsing fails partway,
        // items parsed so far are kept, so with three items and a bad second one only the first is
        // shown.
        List<ChannelItem> items = new ArrayList<>();
        try {
            if (config != null) {
                JSONArray itemsArray = config.optJSONArray("items");
                if (itemsArray != null) {
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject itemJson = itemsArray.getJSONObject(i);
                        ChannelItem item = new ChannelItem();
                        item.parse(itemJson);
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is always pushed to the view model, then the grid scrolls to the top and is
        // refreshed.
        viewModel.setItems(items);
        binding.channelList.scrollToPosition(0);
        refreshGrid();
    }

    // endregion

    // region Navigation Helpers

    /**
     * Check if navigation is allowed.
     */
    public boolean canNavigate() {
        // The loop runs only while the login root frame exists; finding it among mainFrame's
        // children blocks navigation.
        for (int i = 0; i < NDKActivity.BSC_Activity.mainFrame.getChildCount() 
                && LoginFlowManager.getInstance().rootFrame != null; i++) {
            if (NDKActivity.BSC_Activity.mainFrame.getChildAt(i).equals(LoginFlowManager.getInstance().rootFrame)) {
                return false;
            }
        }
        
        // An open ad view or custom web view also blocks navigation.
        if (KidsWORLDGGHelper.adView != null || KidsWORLDGGHelper.customWebView != null) {
            return false;
        }
        
        // A startTime of -1 blocks navigation, and otherwise taps within 500 ms are dropped: with
        // startTime 10,000, a tap at 10,300 is rejected, and one at 10,600 passes and moves
        // startTime to 10,600.
        if (startTime == -1) {
            return false;
        } else if (SystemClock.elapsedRealtime() - startTime < 500) {
            return false;
        }
        startTime = SystemClock.elapsedRealtime();
        
        return true;
    }

    /**
     * Load a page with the given configuration.
     */
    public void loadPage(ChannelItem totPage) {
        try {
            // The page JSON is read from targetPath and stored with set_tempdata before the
            // offline check runs.
            JSONObject data = new JSONObject(DecodedAssetReader.getStringFromPath(totPage.targetPath));
            set_tempdata(data);
            
            // Offline on the recommend channel, a dialog is shown and serviceType goes back to the
            // current pushTag, so the page is not loaded.
            if (serviceType.equals("recommendch") && !NDKActivity.mNdkNetWork.isConnected()) {
                NDKActivity.ShowDialog("recommend_page_to_download_layer", 12, -1);
                serviceType = LayerNavigator.getinstance().pushTag;
                return;
            }
            
            // The path becomes the layer tag and serviceType becomes pushTag before the items
            // load, so the later visibility choice and setupTabs follow the new channel.
            tag = totPage.targetPath;
            LayerNavigator.getinstance().pushTag = serviceType;
            loadItems(data);
            
            if (LayerNavigator.getinstance().pushTag.equals("recommendch")) {
                mainPresenter.setRecommendVisible(true);
                binding.channelList.setVisibility(View.GONE);
                mainPresenter.loadRecentContent();
                mainPresenter.bindHeaderTexts();
            } else {
                mainPresenter.setRecommendVisible(false);
                binding.channelList.setVisibility(View.VISIBLE);
            }
            // setupTabs redraws the active tab, and onDestroy refreshes the grid and presenter;
            // any exception is printed and swallowed, leaving the steps already done in place.
            setupTabs();        
            onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region Parental Handler

    /**
     * Register parental controls handler.
     */
    public void registerParentalHandler() {
        // Registers a Handler whose callback routes every message to handleParentalMessage.
        NDKActivity.callparentallayer_customhandler(new Handler(msg -> handleParentalMessage(msg)));
    }

    /**
     * Handle parental controls message.
     */
    private boolean handleParentalMessage(Message msg) {
        // Removes the parental view if one is shown, stores this layer, and opens the mileage
        // layer; returning false reports the message as not handled to the Handler.
        if (NDKActivity.m_ParentalView != null) {
            NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
            NDKActivity.m_ParentalView = null;
        }
        ContentsViewManager.getinstance().putView(this, "BSC_MainLayer");
        LayerNavigator.getinstance().showLayer("bsc_mileage_layer", null);
        return false;
    }

    // endregion

    @Override
    public Lifecycle getLifecycle() {
        // Backs getLifecycle, which the binding uses because this view was set as its lifecycle
        // owner.
        return lifecycleRegistry;
    }

    public void updateNewEventBadge() {
        // Reads the "neweventshow" flag that showEventPopup writes; any value other than "true"
        // hides the badge.
        boolean isBadge = KidsWORLDGGHelper.getPreferences("neweventshow", "").equals("true");
        binding.newEventBadge.setVisibility(isBadge ? View.VISIBLE : View.GONE);
    }
}
