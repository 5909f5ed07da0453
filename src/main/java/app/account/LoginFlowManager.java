/*
 * Runs the account screens of the app: a lazily created singleton owns one full-screen FrameLayout
 * that holds at most one login layer at a time, with a stack of earlier layer names for back
 * navigation. Login, unlink, device check, device register, logout and profile-list requests go
 * out through the shared retrofit client, and their results come back through Handlers or a
 * ResultCallback. The handlers then show dialogs, switch layers or clear the stored account. The
 * flags introPending, profileCheckPending and loginInProgress are shared across these paths, and
 * each path that acts on introPending sets it back to false afterwards. resetLayers, and the
 * variant that also clears the active profile, detach the frame and empty it before a flow starts
 * over.
 */
package app.account;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import kotlin.Unit;
import app.core.AppConstants;
import app.core.CryptoUtil;
import app.content.ButtonListenerHolder;
import app.download.FavoriteManager;
import app.navigation.LayerNavigator;
import app.sync.SyncManager;
import app.util.AppUtils;
import app.util.Logger;
import subscription.PassManager;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.Login.PinPopup.PinPopup;
import com.tellavex.Login.SelectUserprofile.SelectUserprofile;
import com.tellavex.Login.SettingUserData.SettingFirstUserData;
import com.tellavex.Login.SingUpAndLogin.SignUpAndLogin;
import com.tellavex.Login.ViewUserData.ViewUserData;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.PlayerControlLayout;
import com.tellavex.kidsworld.common.QuickMenu;
import com.tellavex.kidsworld.common.StudyDataHelper;
import com.tellavex.kidsworld.common.PlayerResources;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.main.MainLayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.bma5.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Coordinates account creation, kakao login, profile selection, and passcode entry flows.
 */
public class LoginFlowManager {

    /**
     * Gets the success flag, the response body, and the id the caller passed in, returned
     * unchanged; fetchAccountInfo passes a null body on every failure path.
     */
    public interface ResultCallback {
        void onResult(boolean success, String body, int id);
    }

    /**
     * Created by the first getInstance call; the static handlers and the callbacks reach the
     * manager through getInstance rather than through a captured reference.
     */
    static LoginFlowManager instance = null;

    /**
     * Posted by showDefaultView when introPending is set. It restores favorites for the active
     * profile and tears down the login layers. It asks for the intro popup only when the display
     * status is 1000, which showLayer sets.
     */
    static Handler introHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            FavoriteManager.getInstance().setProfileId(AppUtils.UserSession.getActiveProfileId());
            LoginFlowManager.getInstance().resetLayers();

            if (AppConstants.CUR_DISPLAY_STATUS == 1000) {
                NDKActivity.requestintropopup();
            }
            return false;
        }
    });

    /**
     * Read by showDefaultView, by the pass-sync callback in checkSession and by showLoginMessage,
     * and each of them sets it back to false, so one pending intro leads to at most one intro
     * request.
     */
    public boolean introPending = false;

    /**
     * Any message sent here removes the parental view, if one is shown, and starts the account
     * delete request in unlinkKakao.
     */
    public Handler parentalHandler = new Handler(msg -> handleParentalDismiss(msg));

    /**
     * Receives a Bundle whose "msg" entry is already localized text, sent from handleLoginError
     * and showLoginMessage. It sends the server logout, then asks SyncManager to log out. The
     * failure dialog and the account wipe happen only when that logout completes.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        // On a logout error the fixed key "kakaologouterror" replaces the passed message.
        // Otherwise the passed text goes to showLoginFailure, which shows a dialog only when the
        // text is non-empty. Returns null to satisfy the Unit return type of the Kotlin callback.
        private Unit onSyncResult(String msg, Throwable error) {
            LoginFlowManager.this.loginInProgress = false;
            if (error != null) {
                LoginFlowManager.this.showLoginFailure("kakaologouterror");
            } else {
                LoginFlowManager.this.showLoginFailure(msg);
            }
            return null;
        }

        @Override
        public boolean handleMessage(Message msg) {
            KidsWORLDGGHelper.showProgressLoading(100);

            Bundle bundle = msg.getData();
            LoginFlowManager.this.loginInProgress = true;
            // The default is empty, so a message without a "msg" entry ends the flow without a
            // dialog.
            String errorMessage = bundle.getString("msg", "");

            // This must run before the logout completes, because the request body is built now
            // from the current token, and showLoginFailure later calls clearAccountData, which
            // sets the token to an empty string.
            LoginFlowManager.this.uploadAccountToken();

            SyncManager.getInstance().logout(error -> onSyncResult(errorMessage, error));

            return false;
        }
    });


    /**
     * Lazily creates the one instance. The constructor needs NDKActivity.BSC_Activity as the
     * context for the frame.
     */
    public static LoginFlowManager getInstance() {
        if (instance == null) {
            instance = new LoginFlowManager();
        }

        return instance;
    }

    public LoginFlowManager() {
        pinPopup = null;
        progressState = 0;
        loginInProgress = false;
        profileCheckPending = false;
        currentProfileId = "";
        currentLayer = null;
        currentViewName = "";

        rootFrame = new FrameLayout(NDKActivity.BSC_Activity);

        // -1 for both sizes is MATCH_PARENT, so the frame fills the main frame it is later added
        // to.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = 51;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        rootFrame.setLayoutParams(layoutParams);

        viewHistory = new ArrayList<String>();
        viewHistory.clear();
    }

    /**
     * Returning false lets the Handler fall through to its own handleMessage, which does nothing
     * for a plain Handler.
     */
    private boolean handleParentalDismiss(Message msg) {
        if (NDKActivity.m_ParentalView != null) {
            NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
            NDKActivity.m_ParentalView = null;
        }
        KidsWORLDGGHelper.showProgressLoading(100);
        unlinkKakao();
        return false;
    }

    /**
     * When online it hands off to the native login call. When offline it rebuilds the frame
     * showing viewuserdataview without recording history, then attaches the frame. resetLayers
     * first detaches the frame from the main frame if it is still a child there.
     */
    public void startKakaoLogin() {
        progressState = 0;
        if (NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.callkakaologin(false);
        } else {
            if (rootFrame != null) {
                resetLayers();
            }
            showLayer("viewuserdataview", false);
            NDKActivity.AddMainFrame(rootFrame);
        }
    }

    /**
     * Hides and drops any earlier popup before creating a new one, so pinPopup refers to at most
     * one popup. That is the one dismissPinPopup and onBackPressed act on.
     */
    public void showPinPopup() {
        if (this.pinPopup != null) {
            this.pinPopup.hide();
            this.pinPopup = null;
        }

        this.pinPopup = new PinPopup(NDKActivity.BSC_Activity);
        this.pinPopup.show(this.rootFrame);
    }

    // Syncs the account's passes, then shows the user data view or returns to the intro
    public void checkSession() {
        // Without an account token no profile check can apply, so the pending study sync is
        // skipped and passes are synced directly.
        if (!AppUtils.UserSession.hasAccountToken()) {
            this.profileCheckPending = false;
        }
        int nCount = PassManager.getinstance().restoreStep;
        // A restoreStep of 1 skips syncing entirely and goes straight to the default view.
        if (nCount == 1) {
            this.showDefaultView();
        } else {
            // Installed before syncPasses is called so the sync result has a receiver. With what
            // 0, the order of checks is pending intro, then no token (default view), then token
            // present (relogin message through the logout path). Any other what shows the default
            // view.
            PassManager.getinstance().callbackHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 0) {
                        if (getInstance().introPending) {
                            getInstance().resetLayers();
                            if (AppConstants.CUR_DISPLAY_STATUS == 1000) {
                                NDKActivity.requestintropopup();
                            }
                        } else if (!AppUtils.UserSession.hasAccountToken()) {
                            getInstance().showDefaultView();
                        } else {
                            getInstance().showLoginMessage(15, "loginfail_relogin", true);
                        }
                        getInstance().introPending = false;
                    } else {
                        getInstance().showDefaultView();
                    }
                    NDKActivity.toggleprogress(1);
                    // Cleared after one result, so a later sync started elsewhere does not run
                    // this flow again.
                    PassManager.getinstance().callbackHandler = null;
                    return false;
                }
            });

            if (!this.introPending) {
                // The progress spinner is skipped when heading to the intro; the callback above
                // hides it in every case with toggleprogress(1).
                NDKActivity.toggleprogress(0);
            }

            // With a pending profile check, study data is synced first, and its completion handler
            // then starts the pass sync. Either way the PassManager callback above still fires.
            if (getInstance().profileCheckPending) {
                StudyDataHelper.CompleteHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        LoginFlowManager.getInstance().profileCheckPending = false;
                        if (msg.what == 0) {
                            // what 0 from the study sync means the profile was not found. The user
                            // is told, passes are synced, and the login layers are torn down.
                            NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantsuchprofile"), 0, -1);
                            PassManager.getinstance().syncPasses(true);
                            LoginFlowManager.this.resetLayers();
                        } else {
                            PassManager.getinstance().syncPasses(true);
                        }
                        return false;
                    }
                });
                getInstance().syncStudyData();
            } else {
                PassManager.getinstance().syncPasses(true);
            }
        }
    }


    /**
     * History is pushed only when pushHistory is true and a view is already shown. The first entry
     * is always pushed, and later pushes are skipped when showing the same name again. For
     * example, with an empty history and current "selectuserprofileview",
     * showLayer("modifyuserdataview", true) pushes "selectuserprofileview", which onBackPressed
     * later pops. layerName must be one of the five names below.
     */
    public void showLayer(String layerName, boolean pushHistory) {
        if (currentViewName.length() != 0 && pushHistory) {
            if (viewHistory.size() == 0) {
                viewHistory.add(currentViewName);
            } else if (!currentViewName.equals(layerName)) {
                viewHistory.add(currentViewName);
            }
        }

        BSC_ScrollLayer layer = null;

        if (layerName.equals("singupandloginview")) {
            layer = new SignUpAndLogin(NDKActivity.BSC_Activity, "singupandloginview");
        } else if (layerName.equals("settingfirstuserdataview")) {
            layer = new SettingFirstUserData(NDKActivity.BSC_Activity, "settingfirstuserdataview");
        } else if (layerName.equals("modifyuserdataview")) {
            layer = new SettingFirstUserData(NDKActivity.BSC_Activity, "modifyuserdataview");
        } else if (layerName.equals("selectuserprofileview")) {
            layer = new SelectUserprofile(NDKActivity.BSC_Activity, "selectuserprofileview");
        } else if (layerName.equals("viewuserdataview")) {
            layer = new ViewUserData(NDKActivity.BSC_Activity, "viewuserdataview");
        }

        // The new layer is added before the old one is removed, so the frame always holds a layer
        // while switching.
        rootFrame.addView(layer);

        BSC_ScrollLayer oldLayer = currentLayer;
        if (oldLayer != null) {
            rootFrame.removeView(oldLayer);
        }

        KidsWORLDGGHelper.hideProgressLoading();
        // Every shown layer sets display status 1000 and clears profileCheckPending, which the
        // intro checks elsewhere rely on.
        AppConstants.CUR_DISPLAY_STATUS = 1000;
        profileCheckPending = false;

        currentViewName = layerName;
        currentLayer = layer;
    }

    /**
     * Returns false and shows the localized offline dialog when there is no connection, and resets
     * the layers only when asked.
     */
    public boolean checkNetwork(boolean resetLayersOnFailure) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog(NDKActivity.getLocalizedString("notconnect_network"), 0, -1);
            if (resetLayersOnFailure) {
                resetLayers();
            }
            return false;
        }
        return true;
    }

    /**
     * Reports through the handler: what 1 means playing is allowed, 0 means it is not. Online with
     * a token, the server decides. Offline with a token, a stored flag of "false" or empty gives
     * 0. Every other case gives 1. For example, offline with a token and a stored "true" gives 1,
     * and no token gives 1 whether online or not.
     */
    public void checkPlayPermission(Handler permissionHandler) {
        if (NDKActivity.mNdkNetWork.isConnected() && AppUtils.UserSession.hasAccountToken()) {
            try {
                JSONObject requestObj = new JSONObject();
                requestObj.put("client_id", AppUtils.DeviceState.getClientId());
                requestObj.put("account_token", AppUtils.UserSession.getAccountToken());
                String requestBody = requestObj.toString();

                NDKActivity.m_retrofit.getDeviceCheckApi().requestDeviceCheck(requestBody).enqueue(new PlayPermissionCallback(this, permissionHandler));
            } catch (Exception e) {
                permissionHandler.sendEmptyMessage(0);
            }
        } else if (AppUtils.UserSession.hasAccountToken() && (KidsWORLDGGHelper.getPreferences("isgetplaypermission", "").equals("false") || KidsWORLDGGHelper.getPreferences("isgetplaypermission", "").length() == 0)) {
            permissionHandler.sendEmptyMessage(0);
        } else {
            permissionHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns true when it has handled the error itself, so callers show their own error dialog
     * only on false. When offline it always returns true after showing the offline dialog and
     * resetting layers, without looking at the code.
     */
    public boolean handleLoginError(int statusCode, boolean showRetryMessage) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            KidsWORLDGGHelper.hideProgressLoading();
            NDKActivity.toggleprogress(1);
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
            resetLayers();
            return true;
        }

        KidsWORLDGGHelper.hideProgressLoading();
        NDKActivity.toggleprogress(1);

        boolean isRetryCase = false;
        // Only these six codes count as a relogin case. Every other code, including the negative
        // ones callers pass, returns false when online.
        switch (statusCode) {
            case 10100:
            case 10101:
            case 10102:
            case 10103:
            case 10104:
            case 10112:
                isRetryCase = true;
                break;
            default:
                break;
        }

        if (isRetryCase) {
            String message = NDKActivity.getLocalizedString("loginfail_relogin");
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            msg.setData(bundle);
            // Starts the logout path in messageHandler, which wipes the account once logout
            // completes.
            messageHandler.sendMessage(msg);

            // Leaves whatever screen the relogin hit. With status 1000 it goes back to the main
            // layer unless that is already shown. With status 1002 it goes to the previous player
            // page if a player control exists.
            if (AppConstants.CUR_DISPLAY_STATUS == 1000 && !(LayerNavigator.getinstance().currentLayer instanceof MainLayer)) {
                LayerNavigator.getinstance().showLayer("BSC_MainLayer", null);
            } else if (AppConstants.CUR_DISPLAY_STATUS == 1002) {
                if (PlayerResources._playercontrollayout != null) {
                    PlayerControlLayout.DW_prevpage(false);
                }
            }
        }

        return isRetryCase;
    }

    /**
     * Sends the userid and client id, encrypted, to the account delete API and decrypts the reply.
     * A status of 0 wipes the account and layers and unlinks sync. Other statuses go to
     * handleLoginError. If building the JSON fails, the empty body is still encrypted and sent.
     */
    public void unlinkKakao() {
        String requestBody = "";

        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("userid", KidsWORLDGGHelper.getPreferences("userid", ""));
            requestObj.put("client_id", AppUtils.DeviceState.getClientId());
            requestBody = requestObj.toString();
        } catch (Exception e) {
        }

        String encryptedBody = CryptoUtil.encryptString(requestBody);
        NDKActivity.m_retrofit.getAccountDeleteApi().requestAccountDelete(encryptedBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    try {
                        JSONObject result = new JSONObject(CryptoUtil.decryptString(response.body()));
                        int statusCode = result.getInt("status");
                        if (statusCode == 0) {
                            KidsWORLDGGHelper.hideProgressLoading();
                            LoginFlowManager.this.clearAccountData(true);
                            LoginFlowManager.this.resetLayers();
                            // The unlink result is ignored; the completion dialog is shown right
                            // after, without waiting for it.
                            SyncManager.getInstance().unlink(error -> {
                                return null;
                            });
                            NDKActivity.ShowDialog("kakaounlinkcomplete", 0, -1);
                        } else {
                            LoginFlowManager.this.handleLoginError(statusCode, true);
                        }
                    } catch (Exception e2) {
                        KidsWORLDGGHelper.hideProgressLoading();
                        // Parse failure, null body and transport failure map to -1002, -1003 and
                        // -1004. None of these is a retry code, so when online handleLoginError
                        // returns false and the unlink error dialog appears.
                        if (!LoginFlowManager.this.handleLoginError(-1002, false)) {
                            NDKActivity.ShowDialog(NDKActivity.getLocalizedString("kakaounlinkerror"), 4, -1);
                        }
                    }
                } else {
                    KidsWORLDGGHelper.hideProgressLoading();
                    if (!LoginFlowManager.this.handleLoginError(-1003, false)) {
                        NDKActivity.ShowDialog(NDKActivity.getLocalizedString("kakaounlinkerror"), 4, -1);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                KidsWORLDGGHelper.hideProgressLoading();
                if (!LoginFlowManager.this.handleLoginError(-1004, false)) {
                    NDKActivity.ShowDialog(NDKActivity.getLocalizedString("kakaounlinkerror"), 4, -1);
                }
            }
        });
    }

    /**
     * Destroys the main layer if it is current. Then it either posts the intro handler or shows
     * viewuserdataview without recording history, and clears introPending in both cases.
     */
    public void showDefaultView() {
        if (LayerNavigator.getinstance().currentLayer instanceof MainLayer) {
            ((MainLayer) LayerNavigator.getinstance().currentLayer).onDestroy();
        }

        if (introPending) {
            introHandler.sendEmptyMessage(0);
        } else {
            showLayer("viewuserdataview", false);
        }

        introPending = false;
    }

    /**
     * Wipes all account data and tears down the login layers. Shows the message only when it is
     * non-empty, then pauses the navigator's current layer. An exception from the cast or from
     * onPause is printed and ignored.
     */
    public void showLoginFailure(String message) {
        NDKActivity.toggleprogress(1);
        KidsWORLDGGHelper.hideProgressLoading();
        clearAccountData(true);
        resetLayers();

        if (message != null && message.length() > 0) {
            NDKActivity.ShowDialog(message, 0, -1);
        }

        try {
            ((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order, and each returns true to consume the back press: the parental
     * view, then the PIN popup, then the network (only when history exists and the current layer
     * is not SignUpAndLogin), then the layer's own canClose veto. With an empty history it returns
     * false so the caller handles back itself. Assumes a layer is currently shown.
     */
    public boolean onBackPressed() {
        if (NDKActivity.m_ParentalView != null) {
            NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
            NDKActivity.m_ParentalView = null;
            return true;
        }

        PinPopup currentPopup = this.pinPopup;
        if (currentPopup != null && currentPopup.showing) {
            dismissPinPopup();
            return true;
        }

        if (this.viewHistory.size() > 0 && !(this.currentLayer instanceof SignUpAndLogin) && !getInstance().checkNetwork(true)) {
            return true;
        }

        if (!currentLayer.canClose()) {
            return true;
        }

        if (this.viewHistory.size() == 0) {
            return false;
        }

        // Pops the newest name and shows it with pushHistory false, so going back never re-adds
        // the page being left. For example, history ["selectuserprofileview"] on
        // modifyuserdataview ends with an empty history, and the next back returns false.
        String lastView = this.viewHistory.get(this.viewHistory.size() - 1);
        this.viewHistory.remove(this.viewHistory.size() - 1);
        showLayer(lastView, false);
        return true;
    }

    /**
     * Shows a confirmation dialog. Only the "ACTION" result sends the device register request, and
     * any other result, including null, sends what 0. Unlike unlinkKakao, the register reply is
     * parsed as plain JSON. Status 0 stores "true" and sends 1; any parse failure sends 0.
     */
    public void requestPlayPermissionDialog(Handler handler) {
        DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
            @Override
            public void onDialogAction(String action) {
                if (action == null || !action.equals("ACTION")) {
                    handler.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject requestObj = new JSONObject();
                        requestObj.put("account_token", AppUtils.UserSession.getAccountToken());
                        requestObj.put("client_id", AppUtils.DeviceState.getClientId());
                        String requestBody = requestObj.toString();

                        NDKActivity.m_retrofit.getDeviceRegisterApi().requestDeviceRegister(requestBody).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String responseBody = response.body();
                                    JSONObject result = new JSONObject(responseBody);

                                    if (result.getInt("status") == 0) {
                                        KidsWORLDGGHelper.writePreferences("isgetplaypermission", "true", "");
                                        handler.sendEmptyMessage(1);
                                    } else if (!LoginFlowManager.getInstance().handleLoginError(result.getInt("status"), false)) {
                                        handler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                if (t != null && t.getMessage() != null && t.getMessage().contains("timeout")) {
                                    NDKActivity.ShowDialog("no_response", 0, -1);
                                }
                                handler.sendEmptyMessage(0);
                            }
                        });
                    } catch (Exception e2) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };

        NDKActivity.ShowDialogFromJava("requestplaypermission", 1, "ACTION", DialogHelper.dialogCaller, true);
    }

    /**
     * Always clears the active profile; setActiveProfile("", "-1") writes "-1" under the key
     * "_lastplaytime", since the empty id is the prefix. With clearAccount true it also resets
     * passes, the permission flag, the token and the account number.
     */
    public void clearAccountData(boolean clearAccount) {
        getInstance().setActiveProfile("", "-1");
        FavoriteManager.getInstance().clearFavorites();

        if (clearAccount) {
            PassManager.getinstance().resetAllPasses();
            KidsWORLDGGHelper.writePreferences("isgetplaypermission", "", "");
            AppUtils.UserSession.setAccountToken("");
            KidsWORLDGGHelper.writePreferences("keychain_accountnumber", "", "");
        }

        try {
            // Deletes study info for each stored profile, read from "profiles" or else "list". If
            // the stored text is not a JSON object with either array, no study info is deleted,
            // but the profile store below is still emptied.
            JSONObject profileStore = new JSONObject(KidsWORLDGGHelper.getPreferences("keychain_profiles", ""));
            JSONArray profiles;
            if (profileStore.has("profiles")) {
                profiles = profileStore.getJSONArray("profiles");
            } else {
                profiles = profileStore.getJSONArray("list");
            }

            for (int i = 0; i < profiles.length(); ++i) {
                JSONObject profileObj = profiles.getJSONObject(i);
                ProfileInfo profile = new ProfileInfo(profileObj.toString());
                StudyDataHelper.removeStudyInfo(profile.profileUuid);
            }
        } catch (Exception e) {
        }

        KidsWORLDGGHelper.writePreferences("keychain_profiles", "", "");
    }

    /**
     * Formats in the device locale as yyyy-MM-dd, in the device time zone unless isGmt is set. For
     * example, timestamp 0 with isGmt true gives "1970-01-01". Any exception returns "0000-00-00".
     */
    public String formatDate(long timestamp, boolean isGmt) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGmt) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
            }
            return dateFormat.format(new Date(timestamp));
        } catch (Exception e) {
            return "0000-00-00";
        }
    }

    /**
     * Maps a character type to a small profile drawable. "kidscharacter_default" and any unknown
     * type return defaultResId unchanged, and the four names in the shared case all map to the
     * same drawable. For example, "kidscharacter_ryan" returns the jake drawable.
     */
    public int characterIconResId(int defaultResId, String characterType) {
        switch (characterType) {
            case "kidscharacter_neo":
                defaultResId = R.drawable.kakaologin_profile_anna_xs;
                break;
            case "kidscharacter_ryan":
                defaultResId = R.drawable.kakaologin_profile_jake_xs;
                break;
            case "kidscharacter_muzi":
                defaultResId = R.drawable.kakaologin_profile_olive_xs;
                break;
            case "kidscharacter_tube":
                defaultResId = R.drawable.kakaologin_profile_andre_xs;
                break;
            case "kidscharacter_jayg":
                defaultResId = R.drawable.kakaologin_profile_cong_xs;
                break;
            case "kidscharacter_con":
            case "kidscharacter_prodo":
            case "kidscharacter_apeach":
            case "kidscharacter_frodo":
                defaultResId = R.drawable.kakaologin_profile_ralla_xs;
                break;
            case "kidscharacter_default":
            default:
                break;
        }
        return defaultResId;
    }

    /**
     * currentViewName is left as it is, so a later showLayer with pushHistory true records that
     * old name as the first history entry.
     */
    public void clearViews() {
        rootFrame.removeAllViews();
        viewHistory.clear();
        currentLayer = null;
    }

    /**
     * Acts only when the frame is really a child of the main frame. It resets progressState and
     * gives button handling back to the main layer if that is current.
     */
    public void detachRootFrame() {
        Cocos2dxActivity activity = NDKActivity.BSC_Activity;
        if (activity != null) {
            FrameLayout mainFrame = activity.mainFrame;
            if (mainFrame != null) {
                if (rootFrame != null && mainFrame.indexOfChild(rootFrame) >= 0) {
                    progressState = 0;
                    NDKActivity.BSC_Activity.mainFrame.removeView(rootFrame);
                    if (LayerNavigator.getinstance().currentLayer instanceof MainLayer) {
                        ButtonListenerHolder.setCurrentButtonListener((MainLayer) LayerNavigator.getinstance().currentLayer);
                    }
                }
            }
        }
    }

    /**
     * Removes the frame from the screen, then empties it and its history, and refreshes the quick
     * menu. The active profile is left as it is.
     */
    public void resetLayers() {
        if (rootFrame != null) {
            detachRootFrame();
            clearViews();
            QuickMenu quickMenu = NDKActivity.m_QuickMenu;
            if (quickMenu != null) {
                quickMenu.refresh();
            }
        }
    }

    /**
     * Same teardown as resetLayers, but it also clears the active profile to "" with last play
     * time "-1".
     */
    public void resetLayersKeepProfile() {
        if (rootFrame != null) {
            detachRootFrame();
            clearViews();
            getInstance().setActiveProfile("", "-1");
            QuickMenu quickMenu = NDKActivity.m_QuickMenu;
            if (quickMenu != null) {
                quickMenu.refresh();
            }
        }
    }

    /**
     * Safe to call repeatedly; after the first call pinPopup is null and later calls return at
     * once.
     */
    public void dismissPinPopup() {
        PinPopup currentPopup = this.pinPopup;
        if (currentPopup == null) {
            return;
        }

        currentPopup.hide();
        this.pinPopup = null;
    }

    /**
     * Deletes only regular files directly in the study root whose path contains "guest".
     * Subfolders are not searched, and failed deletes are ignored.
     */
    public void deleteGuestStudyFiles() {
        String studyPath = StudyDataHelper.getStudyRootPath();
        if (new File(studyPath).exists()) {
            File[] studyFiles = new File(studyPath).listFiles();
            for (int i = 0; i < studyFiles.length; ++i) {
                if (studyFiles[i].isFile() && studyFiles[i].exists() && studyFiles[i].toString().contains("guest")) {
                    studyFiles[i].delete();
                }
            }
        }
    }

    /**
     * Without a token it reports failure at once, without a request. A non-2xx reply or a null
     * body is routed through onFailure, so every failure reaches the callback with success false
     * and a null body.
     */
    public void fetchAccountInfo(ResultCallback callback, int resultCode) {
        if (!AppUtils.UserSession.hasAccountToken()) {
            callback.onResult(false, null, resultCode);
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("account_token", AppUtils.UserSession.getAccountToken());
            body.put("client_id", AppUtils.DeviceState.getClientId());

            NDKActivity.m_retrofit.getProfileListApi().requestProfileList(body.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onResult(true, response.body(), resultCode);
                    } else {
                        onFailure(call, new Exception(response.message()));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    callback.onResult(false, null, resultCode);
                }
            });
        } catch (Exception e) {
            callback.onResult(false, null, resultCode);
        }
    }

    /**
     * Clears old study data before fetching for the active profile; the result arrives through
     * StudyDataHelper.CompleteHandler, which checkSession sets.
     */
    public void syncStudyData() {
        Logger.i("requeststudysync");
        String profileId = AppUtils.UserSession.getActiveProfileId();
        StudyDataHelper.getInstance().clearData();
        StudyDataHelper.getInstance().fetchLastPlayTime(profileId);
    }

    /**
     * Sends the encrypted logout request only when a profile is active. The reply and any failure
     * are ignored, so logout goes ahead either way.
     */
    void uploadAccountToken() {
        if (AppUtils.UserSession.getActiveProfileId().length() > 0) {
            try {
                JSONObject requestObj = new JSONObject();
                requestObj.put("account_token", AppUtils.UserSession.getAccountToken());
                requestObj.put("client_id", AppUtils.DeviceState.getClientId());
                String requestBody = requestObj.toString();

                String encryptedBody = CryptoUtil.encryptString(requestBody);
                NDKActivity.m_retrofit.getAccountLogoutApi().requestAccountLogout(encryptedBody).enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The last play time is stored under the profile id plus "_lastplaytime". For example, "p1"
     * writes "p1_lastplaytime", and the navigator's favorites then follow the new id.
     */
    public void setActiveProfile(String profileId, String lastPlayTime) {
        AppUtils.UserSession.setActiveProfileId(profileId);
        KidsWORLDGGHelper.writePreferences(profileId + "_lastplaytime", lastPlayTime, "");
        LayerNavigator.getinstance().updateFavorite(profileId);
    }

    /**
     * Runs on the UI thread. With showRetry set, the localized message goes to the logout path.
     * Otherwise it shows a dialog when the key is non-empty and resets layers along with the
     * active profile. Either way a pending intro is requested when display status is 1000, then
     * cleared.
     */
    public void showLoginMessage(int statusCode, String messageKey, boolean showRetry) {
        NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message;
                NDKActivity.toggleprogress(1);
                KidsWORLDGGHelper.hideProgressLoading();

                message = NDKActivity.getLocalizedString(messageKey);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("msg", message);
                msg.setData(bundle);

                if (showRetry) {
                    LoginFlowManager.getInstance().messageHandler.sendMessage(msg);
                } else {
                    if (messageKey.length() > 0) {
                        NDKActivity.ShowDialog(message, 0, -1);
                    }
                    LoginFlowManager.getInstance().resetLayersKeepProfile();
                }

                if (LoginFlowManager.getInstance().introPending && AppConstants.CUR_DISPLAY_STATUS == 1000) {
                    NDKActivity.requestintropopup();
                }
                LoginFlowManager.getInstance().introPending = false;
            }
        });
    }

    /**
     * Created once in the constructor and reused; it is attached by startKakaoLogin and removed by
     * detachRootFrame.
     */
    public FrameLayout rootFrame;
    public PinPopup pinPopup;
    /**
     * Stack of layer names: showLayer pushes, onBackPressed pops, and clearViews empties it.
     */
    public ArrayList<String> viewHistory;
    /**
     * Only ever set to 0 in this class.
     */
    public int progressState;
    /**
     * True from the start of messageHandler's logout until SyncManager reports back.
     */
    public boolean loginInProgress;
    /**
     * When set, checkSession syncs study data before passes. It is cleared by showLayer, by
     * checkSession when there is no token, and by the study sync's completion.
     */
    public boolean profileCheckPending;
    public String currentProfileId;
    /**
     * The layer currently inside rootFrame, or null after clearViews.
     */
    public BSC_ScrollLayer currentLayer;
    public String currentViewName;

    /**
     * Handles the device check reply for checkPlayPermission. A null body, a missing status or a
     * parse failure sends 0, and status 0 stores "true" and sends 1. Status 10301 stores "false"
     * and reopens the permission dialog with the same handler, so the dialog's outcome reaches the
     * original caller. Other statuses go through handleLoginError.
     */
    private static class PlayPermissionCallback implements Callback<String> {
        final LoginFlowManager manager;
        final Handler handler;

        PlayPermissionCallback(LoginFlowManager manager, Handler handler) {
            this.manager = manager;
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.body() != null) {
                try {
                    String responseBody = response.body();
                    JSONObject result = new JSONObject(responseBody);
                    if (!result.isNull("status")) {
                        if (result.getInt("status") == 0) {
                            KidsWORLDGGHelper.writePreferences("isgetplaypermission", "true", "");
                            this.handler.sendEmptyMessage(1);
                        } else if (result.getInt("status") == 10301) {
                            KidsWORLDGGHelper.writePreferences("isgetplaypermission", "false", "");
                            NDKActivity.BSC_Activity.runOnUiThread(new PermissionRetryTask(this));
                        } else if (!LoginFlowManager.getInstance().handleLoginError(result.getInt("status"), false)) {
                            this.handler.sendEmptyMessage(0);
                        }
                    } else {
                        this.handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    this.handler.sendEmptyMessage(0);
                }
            } else {
                this.handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A timeout message adds a no-response dialog; every failure still sends 0.
            if (t.getMessage() != null && t.getMessage().contains("timeout")) {
                NDKActivity.ShowDialog("no_response", 0, -1);
            }
            handler.sendEmptyMessage(0);
        }

        /**
         * Posted to the UI thread because requestPlayPermissionDialog shows a dialog, while this
         * reply is handled in the network callback.
         */
        static class PermissionRetryTask implements Runnable {
            final PlayPermissionCallback callback;

            PermissionRetryTask(PlayPermissionCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                this.callback.manager.requestPlayPermissionDialog(this.callback.handler);
            }
        }
    }
}
