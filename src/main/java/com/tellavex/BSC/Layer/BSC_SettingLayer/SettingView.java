/*
 * Builds the settings screen as a scroll layer. The constructor sizes the layer and calls
 * initViews, which inflates the layout and then runs the init methods in a fixed order to wire
 * each control to its preference or store. Taps on tagged BSC_ImageView buttons whose scrollLayer
 * is this layer arrive in onImageSelected, which dispatches on the tag string; SoundImageView
 * toggles use their own click listeners that flip the selected state and persist it. The kids
 * timer section keeps its state in the seek bar, timerMinutes and KidsTimer, and switches between
 * an editable idle look (resetTimerUi) and a locked running look (applyTimerRunning). Push consent
 * is read from the server through RxJava when the screen opens, and it is changed through
 * LayerNavigator with a Handler callback.
 */
package com.tellavex.BSC.Layer.BSC_SettingLayer;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;

import app.account.LoginFlowManager;
import app.content.ContentsLockStore;
import app.content.ContentsViewManager;
import app.content.SoundPlayer;
import app.core.AppConstants;
import app.core.ScreenMetrics;
import app.core.SdCardStorage;
import app.core.StorageUtil;
import app.download.DownloadContentsManager;
import app.navigation.LayerNavigator;
import app.remote.AppRepository;
import app.remote.ResponseObserver;
import timer.KidsTimer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.tellavex.ui.custom.SoundImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingView extends BSC_ScrollLayer {

    /**
     * View tag strings that onImageSelected compares against the tag of the tapped button, so each
     * must stay unique among the tagged buttons.
     */
    public static final String BACK = "back";
    public static final String CLEAN_START_SELECT = "clean_start_select";
    public static final String CLEAN_START_ALL    = "clean_start_all";
    public static final String TIMERBTN_DISABLE  = "timerbtn_disable";
    public static final String TIMERBTN_START    = "timerbtn_start";
    public static final String TIMERBTN_OFF      = "timerbtn_off";
    public static final String KIDSTIMER_INFOTXT = "kidstimer_infotxt";
    /**
     * Suffix appended to each content-lock button tag; stripping it again yields the key passed to
     * ContentsLockStore.
     */
    public static final String CONTENTSLOCK_KEY  = "contentslock";
    /**
     * One minute in milliseconds (60 × 1000 = 60000).
     */
    public static final int ONE_MIN = 60 * 1000;

    HorizontalScrollView horizontalScrollView;
    ScrollView scrollView;
    SeekBar timerSeekBar;
    Button timerPlusButton, timerMinusButton;
    TextView timerText;
    /**
     * Timer buttons searched by tag in setTimerButtonVisibility; filled in initTimerViews, so it
     * must be created first, which the constructor does.
     */
    ArrayList<BSC_ImageView> timerButtons;
    /**
     * Content-lock toggles in the order they are added in initContentsLocks; refreshContentsLocks
     * walks this list.
     */
    ArrayList<SoundImageView> contentsLockViews;
    SoundImageView pushButton;
    SoundImageView deviceButton;

    /**
     * Holds the push-info request so it can be cleared once a result or an error arrives.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    Context context;
    /**
     * Mirrors the seek bar progress in minutes (0–60); the start button passes this value to
     * KidsTimer.
     */
    int timerMinutes = 0;

    private static void togglePush(SoundImageView button) {
        // Without a connection the server value can't be changed, so the method shows the network
        // dialog and leaves the button as it is.
        if(!NDKActivity.mNdkNetWork.isConnected()){
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
            return;
        }
        KidsWORLDGGHelper.showProgressLoading(100);
        // Requests the opposite of the current selection; the button only changes once
        // onPushAgreeResult runs on the Handler with the server's answer.
        LayerNavigator.getinstance().updateServerValue(!button.isSelected(), new Handler(msg->onPushAgreeResult(button, msg)));
    }

    void initPushButton() {
        // Shows the cached value at once, and any value other than an exact "false" (including a
        // missing one) counts as agreed; requestPushAgreement may then overwrite it with the
        // server value.
        pushButton.setSelected(!KidsWORLDGGHelper.getPreferences("pushagree", "").equals("false"));
        requestPushAgreement();

        this.pushButton.setOnSoundImageViewClickListener((iv) -> {
            togglePush(iv);
        });
    }

    private void requestPushAgreement() {
        if(!NDKActivity.mNdkNetWork.isConnected()){
            return;
        }
        // The loading indicator is hidden in both onNext and onError, and also in
        // removeIntroPopup.
        KidsWORLDGGHelper.showProgressLoading(100);
        disposables.add(
        AppRepository.getInstance().getPushInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // On a failed request, the button falls back to the cached preference.
                        pushButton.setSelected(!KidsWORLDGGHelper.getPreferences("pushagree", "").equals("false"));
                        KidsWORLDGGHelper.hideProgressLoading();
                        // Clearing the container disposes this finished subscription, so the
                        // observer isn't kept alive.
                        disposables.clear();
                    }

                    @Override
                    public void onNext(String json) {
                        try {
                            JSONObject resultObj = new JSONObject(json);
                            int status = resultObj.getInt("status");
                            // Only status 0 updates the cache; any other status or a parse error
                            // leaves the stored preference unchanged, and the button below
                            // reflects whatever is stored.
                            if(status == 0){
                                boolean state = resultObj.getBoolean("value");
                                KidsWORLDGGHelper.writePreferences("pushagree", state?"true":"false", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pushButton.setSelected(!KidsWORLDGGHelper.getPreferences("pushagree", "").equals("false"));
                        KidsWORLDGGHelper.hideProgressLoading();
                        disposables.clear();
                    }
                })
        );
    }

    /**
     * msg.what 0 means consent is now off and any other value means on; the preference and the
     * button are set to match and a dialog shows the change with the current date.
     */
    private static boolean onPushAgreeResult(SoundImageView button, Message msg) {
        String msgText;
        if (msg.what == 0) {
            button.setSelected(false);
            KidsWORLDGGHelper.writePreferences("pushagree", "false", "");
            // getlocaltime() is multiplied by a long literal, so the product is computed in long
            // arithmetic and can't overflow int.
            msgText = String.format(NDKActivity.getLocalizedString("marketingdeniedinsettingview"), LoginFlowManager.getInstance().formatDate(NDKActivity.getlocaltime() * 1000L, false));
            NDKActivity.ShowDialog(msgText, 2, -1);
        } else {
            button.setSelected(true);
            KidsWORLDGGHelper.writePreferences("pushagree", "true", "");
            msgText = String.format(NDKActivity.getLocalizedString("marketingagreeinsettingview"), LoginFlowManager.getInstance().formatDate(NDKActivity.getlocaltime() * 1000L, false));
            NDKActivity.ShowDialog(msgText, 2, -1);
        }
        KidsWORLDGGHelper.hideProgressLoading();
        // Returning false tells Handler that the callback did not fully handle the message, so
        // Handler.handleMessage still runs afterwards.
        return false;
    }

    private static void openPrivacyPolicy(View v) {
        if(!NDKActivity.mNdkNetWork.isConnected()){
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        }
        else {
            // Setting the display status away from 1000 makes onImageSelected ignore taps while
            // the web page is shown.
            AppConstants.CUR_DISPLAY_STATUS = 1006;
            KidsWORLDGGHelper.webView("https://www.studio.example/policy/privacy/body");
        }
    }

    private static void openServicePolicy(View v) {
        if(!NDKActivity.mNdkNetWork.isConnected()){
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        }
        else {
            AppConstants.CUR_DISPLAY_STATUS = 1006;
            KidsWORLDGGHelper.webView("https://www.studio.example/policy/service/body");
        }
    }

    private static void toggleNetworkLte(SoundImageView networkButton) {
        // The state is flipped first, then the new state is persisted as the string "true" or
        // "false".
        networkButton.setSelected(!networkButton.isSelected());
        if (networkButton.isSelected()) {
            StorageUtil.writePreferences("networklteok", "true", "");
        } else {
            StorageUtil.writePreferences("networklteok", "false", "");
        }
    }

    private static void toggleEffectSound(SoundImageView effectSoundButton) {
        effectSoundButton.setSelected(!effectSoundButton.isSelected());
        if (effectSoundButton.isSelected()) {
            // Unlike the other toggles, this value is written with "effectsound" as the third
            // argument, and initEffectSoundButton reads it with the same argument.
            KidsWORLDGGHelper.writePreferences("effectsound", "true", "effectsound");
        } else {
            KidsWORLDGGHelper.writePreferences("effectsound", "false", "effectsound");
        }
    }

    private static void toggleContentsLock(SoundImageView lockButton) {
        // The key is the tag with the suffix removed, e.g. "home_engtv" + "contentslock" becomes
        // "home_engtv"; the button's selection follows the new lock state.
        String key = ((String) lockButton.getTag()).replace(CONTENTSLOCK_KEY, "");
        if (ContentsLockStore.getInstance().isLocked(key)) {
            ContentsLockStore.getInstance().unlock(key);
            lockButton.setSelected(false);
        } else {
            ContentsLockStore.getInstance().lock(key);
            lockButton.setSelected(true);
        }
    }

    // Switches the download location between internal storage and the external SD card.
    private void switchStorage(SoundImageView view) {
        // Location 1 is the SD card, so a tap while it is in use switches back to internal storage
        // (0).
        if (NDKActivity.getNDKPathinfo().getLocation() == 1) {
            NDKActivity.setSdcardLocation(0);
            NDKActivity.ShowDialog("changeinnercard", 0, -1);
            deviceButton.setSelected(false);
        } else {
            String extSDCardPath = SdCardStorage.getMicroSDCardDirectory(NDKActivity.BSC_Activity);
            // A null or empty path means no card was found; the button stays unselected and the
            // location is not changed.
            if (extSDCardPath != null && extSDCardPath.length() != 0) {
                // The location is set to 1 before the space query, and it is reset to 0 if the
                // query reports 0 KB available.
                NDKActivity.setSdcardLocation(1);
                if (NDKActivity.mNdkSizeUtil.getAvailableSpaceKb(false) != 0L) {
                    deviceButton.setSelected(true);
                    NDKActivity.getNDKPathinfo().setStoragePath(extSDCardPath);
                    NDKActivity.ShowDialog("changeextracard", 0, -1);
                } else {
                    deviceButton.setSelected(false);
                    NDKActivity.setSdcardLocation(0);
                    NDKActivity.ShowDialog("extrasdcardnotexist", 4, -1);
                }
            } else {
                deviceButton.setSelected(false);
                NDKActivity.ShowDialog("extrasdcardnotexist", 4, -1);
            }
        }
    }

    public void initDeleteButtons() {
        // The delete buttons report taps to this layer through scrollLayer, and their tags select
        // the clean branches in onImageSelected.
        BSC_ImageView selectButton = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_delete_select);
        selectButton.scrollLayer = this;
        selectButton.setTag(CLEAN_START_SELECT);

        BSC_ImageView allButton = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_delete_all);
        allButton.scrollLayer = this;
        allButton.setTag(CLEAN_START_ALL);
    }

    public void initTitle() {
        TextView settingTitle = (TextView) this.layoutView.findViewById(R.id.setting_title);
        settingTitle.setAlpha(0.6f);
    }

    public void initContentsLocks() {
        horizontalScrollView = (HorizontalScrollView) this.layoutView.findViewById(R.id.setting_contentslock_scrollview);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // On a touch inside the horizontal strip, the parent is asked not to intercept, so the
        // vertical scroll view doesn't take over sideways swipes; returning false lets the strip
        // still scroll.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        SoundImageView pororoButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_contentslock_pororotv);
        // Each tag is a store key plus the suffix; onImageSelected and toggleContentsLock recover
        // the key by removing the suffix.
        pororoButton.setTag("home_pororotv" + CONTENTSLOCK_KEY);
        contentsLockViews.add(pororoButton);

        SoundImageView toddlerButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_contentslock_toddlertv);
        toddlerButton.setTag("home_toddlertv" + CONTENTSLOCK_KEY);
        contentsLockViews.add(toddlerButton);

        SoundImageView kidstvButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_contentslock_kidstv);
        kidstvButton.setTag("home_kidstv" + CONTENTSLOCK_KEY);
        contentsLockViews.add(kidstvButton);

        SoundImageView engtvButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_contentslock_engtv);
        engtvButton.setTag("home_engtv" + CONTENTSLOCK_KEY);
        contentsLockViews.add(engtvButton);

        SoundImageView legoButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_contentslock_lego);
        legoButton.setTag("home_lego" + CONTENTSLOCK_KEY);
        contentsLockViews.add(legoButton);

        // The listener is set after all five buttons are in the list, and refreshContentsLocks
        // then loads their saved states.
        for (SoundImageView lockButton : contentsLockViews) {
            lockButton.setOnSoundImageViewClickListener((iv) -> {
                toggleContentsLock(iv);
            });
        }
        refreshContentsLocks();
    }

    public void refreshContentsLocks() {
        // An empty stored preference means nothing is locked, so every toggle is cleared without
        // asking the store key by key.
        if (ContentsLockStore.getInstance().readPreference().length() <= 0) {
            for (int i = 0; i < contentsLockViews.size(); i++) {
                contentsLockViews.get(i).setSelected(false);
            }
            return;
        }

        for (int i = 0; i < contentsLockViews.size(); i++) {
            // Strips the suffix to get the key and shows the button selected when that key is
            // locked.
            String key = ((String) contentsLockViews.get(i).getTag()).replace(CONTENTSLOCK_KEY, "");
            contentsLockViews.get(i).setSelected(ContentsLockStore.getInstance().isLocked(key));
        }
    }

    public void initLicenseButtons() {
        BSC_ImageView licenseButton = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_license);
        licenseButton.scrollLayer = this;
        // Tag handled in onImageSelected, which opens the license page when online.
        licenseButton.setTag("openlicense");

        // Service and privacy buttons use plain click listeners with method references instead of
        // the tag dispatch.
        this.layoutView.findViewById(R.id.setting_btn_service).setOnClickListener(SettingView::openServicePolicy);
        this.layoutView.findViewById(R.id.setting_btn_privacy).setOnClickListener(SettingView::openPrivacyPolicy);

        TextView versionTextView = (TextView) this.layoutView.findViewById(R.id.setting_txt_version);
        versionTextView.setText("v 8.8.1");
    }

    public void initNetworkButton() {
        SoundImageView networkButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_btn_network);
        networkButton.setOnSoundImageViewClickListener((iv) -> {
            toggleNetworkLte(iv);
        });
        // As everywhere else (DreamWorld, SubLayer), only an exact "true" turns this on.
        networkButton.setSelected(KidsWORLDGGHelper.getPreferences("networklteok", "").equals("true"));
    }

    public void initTimerViews() {
        // Timer minus and plus listeners act on ACTION_UP only and return false, so the buttons
        // still get their normal touch handling.
        timerMinusButton = (Button) this.layoutView.findViewById(R.id.setting_btn_timer_minus);
        timerMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Steps down by 5 and never goes below 0: 12 becomes 7, and 3 becomes 0.
                    if (timerSeekBar.getProgress() >= 5) {
                        timerSeekBar.setProgress(timerSeekBar.getProgress() - 5);
                    } else {
                        timerSeekBar.setProgress(0);
                    }

                    SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
                }

                return false;
            }
        });

        timerPlusButton = (Button) this.layoutView.findViewById(R.id.setting_btn_timer_plus);
        timerPlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Steps up by 5 and stops at 60: 20 becomes 25, 55 becomes 60, and 57 becomes
                    // 60.
                    if (timerSeekBar.getProgress() <= 60 - 5) {
                        timerSeekBar.setProgress(timerSeekBar.getProgress() + 5);
                    } else {
                        timerSeekBar.setProgress(60);
                    }

                    SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
                }

                return false;
            }
        });

        // These listeners refer to timerSeekBar, which is assigned here; the taps they handle only
        // arrive after this method has finished.
        timerSeekBar = (SeekBar) this.layoutView.findViewById(R.id.setting_kidstimer_seekbar);
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // timerText is found only after this listener is set, hence the null checks. The
                // label shows the minutes with a unit suffix.
                if (timerText != null) timerText.setText(progress + "분");
                timerMinutes = progress;
                // Dragging to 0 goes back to the idle look and stops the timer. Any other value
                // shows the start button and hides the off button.
                if (progress == 0) resetTimerUi();
                else {
                    if (timerText != null) {
                        timerText.setAlpha(1.0f);
                        setTimerButtonVisibility(TIMERBTN_START, View.VISIBLE);
                        setTimerButtonVisibility(TIMERBTN_OFF, View.GONE);
                        setTimerButtonVisibility(TIMERBTN_DISABLE, View.VISIBLE);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The text view is set before the saved timer is applied below, so the setProgress call
        // there can update the label.
        timerText = (TextView) this.layoutView.findViewById(R.id.setting_timer_txt);

        BSC_ImageView infoBtn = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_timer_infotxt);
        // The info button is added without a tag set in this method; setTimerButtonVisibility
        // matches the entries by tag.
        this.timerButtons.add(infoBtn);

        BSC_ImageView disableBtn = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_kidstimer_disable);
        disableBtn.setTag(TIMERBTN_DISABLE);
        this.timerButtons.add(disableBtn);

        BSC_ImageView startBtn = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_kidstimer_start);
        startBtn.scrollLayer = this;
        startBtn.setTag(TIMERBTN_START);
        this.timerButtons.add(startBtn);

        BSC_ImageView cancelBtn = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_kidstimer_cancel);
        cancelBtn.scrollLayer = this;
        cancelBtn.setTag(TIMERBTN_OFF);
        this.timerButtons.add(cancelBtn);

        // A non-zero saved timer length means a timer is running, so the seek bar is restored and
        // locked. Otherwise the idle look is applied.
        int timerMin = KidsTimer.getKidsTimerMin();
        if (timerMin != 0) {
            timerSeekBar.setProgress(timerMin);
            applyTimerRunning(timerMin);
        } else {
            resetTimerUi();
        }
    }

    public void applyTimerRunning(int timerMin) {
        // Zero means no timer, so nothing is changed.
        if (timerMin == 0) return;
        if (timerSeekBar != null) {
            // The progress is only set when it differs, because setProgress fires
            // onProgressChanged and that listener resets the button visibility.
            if (timerSeekBar.getProgress() != timerMin) {
                timerSeekBar.setProgress(timerMin);
            }
            timerSeekBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(0xff, 0x64, 0x6a)));
            // Consuming every touch stops the user from dragging the seek bar while the timer
            // runs; resetTimerUi removes this listener.
            timerSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        setTimerButtonVisibility(TIMERBTN_DISABLE, View.GONE);
        setTimerButtonVisibility(TIMERBTN_OFF, View.VISIBLE);
        setTimerButtonVisibility(TIMERBTN_START, View.GONE);
        setTimerButtonVisibility(KIDSTIMER_INFOTXT, View.VISIBLE);

        if(timerText != null) {
            timerText.setAlpha(1.0f);
            timerText.setTextColor(Color.rgb(0xff, 0x64, 0x6a));
        }
        if (timerPlusButton != null) {
            timerPlusButton.setEnabled(false);
            timerPlusButton.setAlpha(0.5f);
        }
        if (timerMinusButton != null) {
            timerMinusButton.setEnabled(false);
            timerMinusButton.setAlpha(0.5f);
        }
    }

    public void resetTimerUi() {
        // Stops the running KidsTimer as well as restoring the idle look, so any path that resets
        // the UI also cancels the timer.
        KidsTimer.stopTimer();
        setTimerButtonVisibility(TIMERBTN_DISABLE, View.VISIBLE);
        setTimerButtonVisibility(TIMERBTN_OFF, View.GONE);
        setTimerButtonVisibility(TIMERBTN_START, View.GONE);
        setTimerButtonVisibility(KIDSTIMER_INFOTXT, View.GONE);

        if(timerText != null) {
            timerText.setAlpha(0.5f);
            timerText.setTextColor(Color.rgb(101, 87, 77));
        }

        if (timerSeekBar != null) {
            timerSeekBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(106, 187, 239)));
            // Setting progress to 0 runs onProgressChanged, which calls this method again; the
            // second setProgress(0) causes no further change event, so the calls stop there.
            timerSeekBar.setProgress(0);
            // Removes the touch blocker set by applyTimerRunning, so the seek bar can be dragged
            // again.
            timerSeekBar.setOnTouchListener(null);
        }

        if (timerPlusButton != null) {
            timerPlusButton.setEnabled(true);
            timerPlusButton.setAlpha(1.0f);
        }
        if (timerMinusButton != null) {
            timerMinusButton.setEnabled(true);
            timerMinusButton.setAlpha(1.0f);
        }
    }

    // Handles clicks of the tagged BSC_ImageView buttons of this layer.
    @Override
    public void onImageSelected(BSC_ImageView imageView) {
        // Untagged images and taps made while the display status isn't 1000 (for example while a
        // web page is open) are ignored.
        if (imageView.getTag() == null) {
            return;
        }

        if (AppConstants.CUR_DISPLAY_STATUS != 1000) return;

        String tag = (String) imageView.getTag();

        // Tag "image" is ignored without a sound; the back button plays its own sound and every
        // other tag plays the default effect.
        if (tag.equals("image") == true) return;
        else if (tag.equals(BACK) == false) {
            SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
        } else {
            SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
        }

        if (tag.equals("openlicense")) {

            if (!NDKActivity.mNdkNetWork.isConnected()) {
                NDKActivity.ShowDialog("notconnect_network", 0, -1);
            } else {
                // Status 1006 blocks further taps in this method until the status returns to 1000.
                AppConstants.CUR_DISPLAY_STATUS = 1006;
                KidsWORLDGGHelper.webView("https://api.studio.example/app/policy/open_license/kor/google");
            }

        } else if (tag.equals(BACK)) {

            LayerNavigator.getinstance().goBack();

        } else if (tag.equals(TIMERBTN_DISABLE)) {
            // do nothing.
        } else if (tag.equals("networklteok")) {
            BSC_ImageView networklteView = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_network);
            String noteState = StorageUtil.getPreferences("networklteok", "");
            if (noteState.equals("true")) {
                networklteView.setResourceIds(R.drawable.network_off, -1);
                StorageUtil.writePreferences("networklteok", "false", "");
            } else {
                networklteView.setResourceIds(R.drawable.network_on, -1);
                StorageUtil.writePreferences("networklteok", "true", "");
            }

        } else if (tag.equals(TIMERBTN_START)) {

            // The dialog text is filled with the chosen minutes before the timer is set and
            // started, and applyTimerRunning then locks the controls.
            String fmtMsg = String.format(NDKActivity.getLocalizedString("timer_enable"), timerMinutes);
            NDKActivity.ShowDialog(fmtMsg, 4, -1);

            KidsTimer.setKidsTimer(timerMinutes);
            KidsTimer.startTimer();
            applyTimerRunning(timerMinutes);

        } else if (tag.equals(TIMERBTN_OFF)) {
            DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
                @Override
                public void onDialogAction(String actionStr) {
                    // Only the "ACTION" answer turns the timer off; any other answer, including
                    // null, keeps it running.
                    if (null == actionStr || ! actionStr.equals("ACTION")) return;

                    NDKActivity.ShowDialog("timer_disable", 4, -1);
                    resetTimerUi();
                }
            };
            NDKActivity.ShowDialogFromJava("questiontimeroff", 1, "ACTION", DialogHelper.dialogCaller, true);

        } else if (tag.equals(CLEAN_START_SELECT)) {
            DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
                @Override
                public void onDialogAction(String actionStr) {
                    // These clean dialogs go ahead on a null answer or "ACTION" and return for any
                    // other answer.
                    if (null != actionStr && ! actionStr.equals("ACTION")) return;

                    // The current layer and page are stored before the download layer opens, where
                    // content is chosen for deletion.
                    ContentsViewManager.getinstance().putView(LayerNavigator.getinstance().currentLayer, LayerNavigator.getinstance().currentPage);
                    LayerNavigator.getinstance().showLayer("bsc_downloadlayer", null);
                }
            };

            String statusMsg = NDKActivity.getLocalizedString("selectcleanisonlyindownloadlayer");
            NDKActivity.ShowDialogFromJava(statusMsg, 1, "ACTION", DialogHelper.dialogCaller, true);

        } else if (tag.equals(CLEAN_START_ALL)) {
            DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
                @Override
                public void onDialogAction(String actionStr) {
                    if (null != actionStr && ! actionStr.equals("ACTION")) return;
                    // Deletes the downloaded contents of type 2 listed by DownloadContentsManager.
                    KidsWORLDGGHelper.DeleteDownLoadedContents(DownloadContentsManager.getInstance().getContentsByType(2), 0);
                }
            };
            String statusMsg = NDKActivity.getLocalizedString("allclean");
            NDKActivity.ShowDialogFromJava(statusMsg, 1, "ACTION", DialogHelper.dialogCaller, true);

        } else if (tag.contains(CONTENTSLOCK_KEY)) {
            // Flips the lock for the key that remains after the suffix is stripped from the tag.
            String key = tag.replace(CONTENTSLOCK_KEY, "");
            if (ContentsLockStore.getInstance().isLocked(key)) {
                ContentsLockStore.getInstance().unlock(key);
            } else {
                ContentsLockStore.getInstance().lock(key);
            }
        }
    }


    @Override
    public boolean canClose() {

        // Always returns false: while the navigator is loading it does nothing, and otherwise it
        // navigates back itself.
        if (LayerNavigator.getinstance().loading == true) {
            return false;
        }

        LayerNavigator.getinstance().goBack();
        return false;
    }

    @Override
    public void removeIntroPopup() {
        super.removeIntroPopup();
        // Also hides the loading indicator that the push requests may have left showing.
        KidsWORLDGGHelper.hideProgressLoading();
    }

    public void initScrollView() {
        scrollView = (ScrollView) this.layoutView.findViewById(R.id.setting_scrollview);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the vertical scroll view lets the parent intercept again, undoing
                // the request made by the horizontal strip.
                horizontalScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
    }

    public void setTimerButtonVisibility(String key, int vis) {
        // Only the first button whose tag matches key is changed; an unmatched key changes
        // nothing.
        for (int i = 0; i < timerButtons.size(); i++) {
            BSC_ImageView priceButt = timerButtons.get(i);
            String tag = (String) priceButt.getTag();
            if (tag.equals(key)) {
                priceButt.setVisibility(vis);
                break;
            }
        }
    }

    public void initBackButton() {
        BSC_ImageView backButton = (BSC_ImageView) this.layoutView.findViewById(R.id.setting_btn_back);
        backButton.scrollLayer = this;
        backButton.setTag(BACK);
    }

    public void initDeviceButton() {
        deviceButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_btn_device);
        // Shows the button selected when the storage location is the SD card (1).
        deviceButton.setSelected(NDKActivity.getNDKPathinfo().getLocation() == 1);
        deviceButton.setOnSoundImageViewClickListener((iv) -> {
            switchStorage(iv);
        });

    }

    public void resetDeviceButton() {
        if(deviceButton !=null) {
            // Clears only the button's selection; the storage location is not changed.
            deviceButton.setSelected(false);
        }
    }

    public void initEffectSoundButton() {
        SoundImageView effectButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_btn_effectsound);
        effectButton.setOnSoundImageViewClickListener((iv) -> {
            toggleEffectSound(iv);
        });
        // A missing value, or anything other than an exact "false", turns effect sounds on.
        effectButton.setSelected(!KidsWORLDGGHelper.getPreferences("effectsound", "effectsound").equals("false"));
    }

    public void initViews() {
        this.layoutView = LayoutInflater.from(this.context).inflate(R.layout.settinglayout, null, false);
        FrameLayout mainFrame = (FrameLayout) this.layoutView.findViewById(R.id.setting_bg_color_frame);
        this.layoutView.setBackgroundColor(Color.argb(255, 240, 240, 240));
        mainFrame.setBackgroundColor(Color.argb(255, 240, 240, 240));
        // The empty click listener makes the frame clickable, so taps on it are consumed and don't
        // reach views behind the layer.
        mainFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // pushButton is found here because initPushButton, run last, uses it without looking it
        // up.
        pushButton = (SoundImageView) this.layoutView.findViewById(R.id.setting_btn_push);

        // The layout is added before the init methods run. Those methods depend on timerButtons
        // and contentsLockViews, which the constructor creates before calling initViews.
        addView(this.layoutView);

        initBackButton();
        initEffectSoundButton();
        initDeviceButton();
        // initTimerViews runs after initBackButton, and it fills timerButtons before anything
        // calls setTimerButtonVisibility.
        initTimerViews();
        initDeleteButtons();
        initLicenseButtons();
        initContentsLocks();
        initScrollView();
        initTitle();
        initNetworkButton();
        initPushButton();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public SettingView(Context context, String lname) {
        super(context, lname);

        this.tag = "setting";

        this.context = context;

        FrameLayout.LayoutParams myLLP = new FrameLayout.LayoutParams(
                (int) ScreenMetrics.getinstance().longSide, (int) ScreenMetrics.getinstance().shortSide);
        myLLP.gravity = Gravity.LEFT | Gravity.TOP;
        myLLP.leftMargin = 0;
        myLLP.topMargin = 0;
        this.setLayoutParams(myLLP);

        // Both lists must exist before initViews runs, because the timer and content-lock init
        // methods add to them.
        this.timerButtons = new ArrayList<BSC_ImageView>();
        this.contentsLockViews = new ArrayList<SoundImageView>();

        initViews();
    }
}
