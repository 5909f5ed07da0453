/*
 * Drives the sign-up/login screen layer: it inflates the layout, tags two buttons and starts a
 * Kakao account login when the login button is tapped or when an intro popup is showing. A login
 * token leads to a Kakao user request, then an encrypted account-create request that carries the
 * Kakao user id and the device client id. The decrypted reply stores the account token and either
 * opens first-user settings for a new account or fetches account info with this layer as the
 * callback. onResult then parses the profile list and picks the active profile. Login state is
 * shared through the LoginFlowManager singleton, and a progress spinner is shown and hidden around
 * each step.
 */
package com.tellavex.Login.SingUpAndLogin;

import Bluepin.lib.NDKActivity;

import app.core.AppConstants;
import app.core.CryptoUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.auth.model.Prompt;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;

import app.download.FavoriteManager;
import app.sync.SyncManager;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import app.account.LoginFlowManager;
import app.content.SoundPlayer;
import app.util.AppUtils;
import app.util.Logger;
import subscription.PassManager;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpAndLogin extends BSC_ScrollLayer implements LoginFlowManager.ResultCallback {
    /**
     * Re-enables layoutView when its delayed message arrives; onImageSelected disables the view
     * and posts here so taps within 500 ms are ignored.
     */
    Handler buttonEnableHandler;
    Context appContext;

    public SignUpAndLogin(Context context, String strLayerName) {
        super(context, strLayerName);
        this.buttonEnableHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                layoutView.setEnabled(true);
                return false;
            }
        });

        this.appContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.signupandloginlayout, null, false);
        // Must be set before setupButtons, which finds the buttons inside it and may hide it.
        this.layoutView = content;
        // swallow touches so they do not reach the layers below
        content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });
        addView(content);

        setupButtons();
    }

    /**
     * Kotlin callback for the Kakao login, so it returns Unit (null here). A token moves on to the
     * user request, and a user cancel only hides the spinner. Any other outcome goes to
     * showLoginError, including a null token with a null error.
     */
    private Unit onKakaoLoginResult(OAuthToken oAuthToken, Throwable error) {
        if (oAuthToken != null) {
            requestKakaoUser();
        } else if (error instanceof ClientError && ((ClientError) error).getReason() == ClientErrorCause.Cancelled) {
            KidsWORLDGGHelper.hideProgressLoading();
        } else {
            showLoginError(error);
        }
        return null;
    }

    /**
     * Checks run in order, and account creation is only reached when no account token is stored
     * yet. If a token already exists, it falls through to the error with code 386. A JSONException
     * thrown while building the request payload is reported with code 456.
     */
    private Unit onKakaoUserResult(User kakaoUser, Throwable error) {
        if (kakaoUser == null || error != null) {
            showLoginError(error);
            return null;
        }
        if (LoginFlowManager.getInstance().currentLayer == null) {
            showConnectionError(NDKActivity.getLocalizedString("kakaologinerror") + " \ncode : 377");
            return null;
        }
        if (kakaoUser.getId() == null) {
            showConnectionError(NDKActivity.getLocalizedString("kakaologinerror") + " \ncode : 381");
            return null;
        }
        if (!AppUtils.UserSession.hasAccountToken()) {
            try {
                requestAccountToken(kakaoUser.getId());
                return null;
            } catch (Exception e) {
                showConnectionError(NDKActivity.getLocalizedString("kakaologinerror") + " \ncode :  456");
                return null;
            }
        }
        showConnectionError(NDKActivity.getLocalizedString("kakaologinerror") + " \ncode :  386");
        return null;
    }

    private void requestKakaoUser() {
        // Shown before the async user request; each result path in onKakaoUserResult and
        // requestAccountToken hides it again.
        KidsWORLDGGHelper.showProgressLoading(100);
        SyncManager.getInstance().requestUserInfo((kakaoUser, error) -> {
            return onKakaoUserResult(kakaoUser, error);
        });
    }

    /**
     * Used when the profile-list reply has no status or cannot be parsed. Outside the intro, it
     * makes the layout visible again, since setupButtons may have hidden it. If
     * handleLoginError(-1000) reports it did not handle the case, a generic dialog is shown. The
     * spinner is hidden on every path.
     */
    private void handleProfileFailure() {
        if (LoginFlowManager.getInstance().introPending) {
            LoginFlowManager.getInstance().showLoginMessage(19, "cantsuchprofile", true);
        } else {
            layoutView.setVisibility(View.VISIBLE);
            if (!LoginFlowManager.getInstance().handleLoginError(-1000, false)) {
                NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profilelisterror"), 4, -1);
            }
        }
        KidsWORLDGGHelper.hideProgressLoading();
    }

    /**
     * A user id of 42 gives the payload {"userid":42,"client_id":<device client id>}. The payload
     * string is encrypted with CryptoUtil and sent asynchronously; the reply body is encrypted
     * too.
     */
    private void requestAccountToken(Long userId) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("userid", userId);

        String clientId = AppUtils.DeviceState.getClientId();
        payload.put("client_id", clientId);

        // Written before the request is sent, so it is stored even when the request later fails.
        KidsWORLDGGHelper.writePreferences("userid", String.valueOf(userId), "");

        NDKActivity.m_retrofit.getAccountCreateApi().requestAccountCreate(CryptoUtil.encryptString(payload.toString())).enqueue(new Callback<String>() {
            // Only clears account data and resets the layers when the logout reports no error.
            private static Unit onLogoutResult(Throwable error) {
                KidsWORLDGGHelper.hideProgressLoading();
                if (error == null) {
                    LoginFlowManager.getInstance().clearAccountData(false);
                    LoginFlowManager.getInstance().resetLayers();
                }
                return null;
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    try {
                        // Any failure to decrypt or parse lands in the outer catch and shows a
                        // connection error with the HTTP code.
                        JSONObject object = new JSONObject(CryptoUtil.decryptString(response.body()));
                        // optInt yields 0 when "status" is absent, so this branch needs only a
                        // zero or missing status plus a non-null "data" object.
                        if (object.optInt("status") == 0 && !object.isNull("data")) {
                            JSONObject dataObj = object.getJSONObject("data");
                            try {
                                // getString and getBoolean throw when a key is missing; the inner
                                // catch then shows a re-login dialog and logs out.
                                String userTokenString = dataObj.getString("account_token");
                                String accountNo = dataObj.getString("account_number");
                                String accountName = dataObj.getString("account_nickname");

                                AppUtils.UserSession.setAccountToken(userTokenString);
                                KidsWORLDGGHelper.writePreferences("keychain_accountnumber", accountNo, "");
                                KidsWORLDGGHelper.writePreferences("keychain_accountnickname", accountName, "");
                                KidsWORLDGGHelper.writePreferences("isgetplaypermission", "", "");

                                boolean isNew = dataObj.getBoolean("is_new");
                                // progressState becomes 0 when views were recorded in the history
                                // and 1 when it was empty. The history is then cleared in both
                                // cases.
                                if (LoginFlowManager.getInstance().viewHistory.size() > 0) {
                                    LoginFlowManager.getInstance().progressState = 0;
                                } else {
                                    LoginFlowManager.getInstance().progressState = 1;
                                }
                                LoginFlowManager.getInstance().viewHistory.clear();

                                PassManager.getinstance().restoreStep = 1;

                                // Existing accounts mark a profile check as pending and fetch
                                // account info, which calls back into onResult. New accounts get
                                // an empty profile id and go straight to the first-user settings
                                // layer.
                                if (!isNew) {
                                    LoginFlowManager.getInstance().profileCheckPending = true;
                                    LoginFlowManager.getInstance().fetchAccountInfo(SignUpAndLogin.this, 0);
                                } else {
                                    LoginFlowManager.getInstance().setActiveProfile("", "-1");
                                    LoginFlowManager.getInstance().showLayer("settingfirstuserdataview", false);
                                }
                            } catch (Exception e) {
                                NDKActivity.ShowDialog("logininfoerrorrelogin", 0, -1);
                                SyncManager.getInstance().logout(error -> onLogoutResult(error));
                            }
                        } else {
                            // A null status means no usable error code, so a generic connection
                            // message is shown; otherwise the status code is handed to
                            // LoginFlowManager.
                            if (object.isNull("status")) {
                                showConnectionError(NDKActivity.getLocalizedString("cantconnectserver") + " \ncode : " + response.code());
                            } else {
                                LoginFlowManager.getInstance().handleLoginError(object.getInt("status"), false);
                            }
                        }
                    } catch (Exception ignored) {
                        showConnectionError(NDKActivity.getLocalizedString("cantconnectserver") + " \ncode : " + response.code());
                    }
                } else {
                    showConnectionError(NDKActivity.getLocalizedString("cantconnectserver") + " \ncode : " + response.code());
                }
                // Runs after every onResponse path, even those that already hid the spinner
                // through showConnectionError.
                KidsWORLDGGHelper.hideProgressLoading();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // showConnectionError also hides the spinner, so a network failure does not leave
                // it spinning.
                showConnectionError("no_response");
            }
        });
    }

    /**
     * Hides the spinner before showing the message, so every error path through here clears it.
     */
    private void showConnectionError(String message) {
        KidsWORLDGGHelper.hideProgressLoading();
        LoginFlowManager.getInstance().showLoginMessage(0, message, false);
    }

    @Override
    public void onResult(boolean success, String profileListJson, int icon) {
        Logger.i("profileListCallback isSuccess : " + success + " profileListStr : " + profileListJson + " userFlag : " + icon);
        if (!success) {
            NDKActivity.toggleprogress(1);
            KidsWORLDGGHelper.hideProgressLoading();
            LoginFlowManager.getInstance().showLoginMessage(16, "cantsuchprofile", true);
        } else {
            try {
                JSONObject object = new JSONObject(profileListJson);
                if (object.isNull("status")) {
                    handleProfileFailure();
                } else {
                    int status = object.getInt("status");
                    if (status != 0 && status != 10113) {
                        if (LoginFlowManager.getInstance().introPending) {
                            LoginFlowManager.getInstance().showLoginMessage(17, "cantsuchprofile", true);
                        } else {
                            LoginFlowManager.getInstance().handleLoginError(status, true);
                        }
                    } else if (object.isNull("data")) {
                        LoginFlowManager.getInstance().setActiveProfile("", "-1");
                        if (LoginFlowManager.getInstance().introPending) {
                            LoginFlowManager.getInstance().showLoginMessage(20, "loginfail_relogin", true);
                        } else {
                            LoginFlowManager.getInstance().showLayer("settingfirstuserdataview", false);
                        }
                    } else {
                        if (LoginFlowManager.getInstance().viewHistory.size() > 0) {
                            LoginFlowManager.getInstance().viewHistory.clear();
                        }
                        // Clears history and guest study files, then stores the whole data object
                        // in preferences before choosing a profile.
                        LoginFlowManager.getInstance().deleteGuestStudyFiles();

                        KidsWORLDGGHelper.writePreferences("keychain_profiles", object.getJSONObject("data").toString(), "");
                        JSONArray objArr = object.getJSONObject("data").getJSONArray("profiles");
                        // An empty id means no stored active profile, so the first server profile
                        // is selected. If the profiles array is empty, getJSONObject(0) throws and
                        // the catch calls handleProfileFailure.
                        String profileId = AppUtils.UserSession.getActiveProfileId();

                        int siteOnServer;
                        String onServer;
                        if (profileId.length() != 0) {
                            boolean isCount = false;
                            String profileJson = KidsWORLDGGHelper.getPreferences(profileId + "_lastplaytime", "");
                            String data = "0";
                            // Linear search for the stored profile id. Items missing profile_uuid
                            // or lastplaytime are skipped, siteOnServer becomes 1 on a match, and
                            // data keeps that item's lastplaytime.
                            int i = 0;
                            while (true) {
                                if (i >= objArr.length()) {
                                    siteOnServer = 0;
                                    break;
                                }
                                JSONObject item = objArr.getJSONObject(i);
                                if (!item.isNull("profile_uuid") &&
                                        !item.isNull("lastplaytime")) {
                                    onServer = item.getString("profile_uuid");
                                    if (onServer.equals(profileId)) {
                                        siteOnServer = 1;
                                        data = item.getString("lastplaytime");
                                        break;
                                    }
                                }
                                ++i;
                            }
                            // siteOnServer is reused as the loop flag below. If the stored time is
                            // "100" and the server's is "100", isCount ends false; if the server's
                            // is "120", it ends true.
                            if (siteOnServer == 1) {
                                onServer = data;
                                siteOnServer = 0;
                                // flag a recheck when the server's last play time differs from the stored one
                                while (siteOnServer == 0) {
                                    if (onServer.equals(profileJson)) {
                                        isCount = false;
                                        break;
                                    }
                                    isCount = true;
                                    siteOnServer = 1;
                                }
                                // Set before checkSession is called.
                                LoginFlowManager.getInstance().profileCheckPending = isCount;
                                LoginFlowManager.getInstance().checkSession();
                            } else {
                                // The stored profile is not on the server, so outside the intro
                                // the first server profile replaces it.
                                if (LoginFlowManager.getInstance().introPending) {
                                    LoginFlowManager.getInstance().showLoginMessage(20, "loginfail_relogin", true);
                                } else {
                                    JSONObject profileObj = objArr.getJSONObject(0);
                                    LoginFlowManager.getInstance().setActiveProfile(profileObj.getString("profile_uuid"), "-1");
                                    LoginFlowManager.getInstance().checkSession();
                                }
                            }
                            // Reached only when a stored profile id existed; the favourites check
                            // is skipped during the intro.
                            if (!LoginFlowManager.getInstance().introPending) {
                                FavoriteManager.getInstance().checkRemoteUpdate();
                            }
                        } else {
                            JSONObject profileObj = objArr.getJSONObject(0);
                            LoginFlowManager.getInstance().setActiveProfile(profileObj.getString("profile_uuid"), "-1");
                            LoginFlowManager.getInstance().checkSession();
                        }
                    }
                }
            } catch (Exception e) {
                // Also catches getInt, getJSONObject and getString failures on malformed profile
                // data.
                handleProfileFailure();
            }
        }
    }

    @Override
    public void onImageSelected(BSC_ImageView touched) {

        if (touched.getTag() == null) return;
        String tag = (String)touched.getTag();
        if (tag.equals("image")) return;

        if (tag.equals("cancel")) {
            SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
        } else {
            SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
        }


        // The enabled flag of layoutView acts as a lock; the handler message releases it 500 ms
        // later.
        if (!this.layoutView.isEnabled()) return;
        this.layoutView.setEnabled(false);
        this.buttonEnableHandler.sendEmptyMessageDelayed(0, 500);

        // A tap made while the display status is not 1000 still locks the buttons for 500 ms but
        // does nothing else.
        if (AppConstants.CUR_DISPLAY_STATUS != 1000) return;
        if (tag.equals("cancel")) {
            NDKActivity.BSC_Activity.onBackPressed();
            return;
        }
        if (tag.equals("signup")) {
            // checkNetwork returning false stops the login before any spinner or request starts.
            if (!LoginFlowManager.getInstance().checkNetwork(false))
                return;
            startLogin(this.getContext());
            return;
        }
    }

    /**
     * The tags set here are the values onImageSelected switches on, and scrollLayer routes the
     * taps back to this layer. With an account token already stored, the screen is hidden and
     * account info is fetched at once. Otherwise, an existing intro popup hides the screen and
     * starts login without a tap.
     */
    public void setupButtons() {
        BSC_ImageView cancelButton = (BSC_ImageView)this.layoutView.findViewById(R.id.backButton);
        cancelButton.scrollLayer = this;
        cancelButton.setTag("cancel");

        BSC_ImageView loginButton = (BSC_ImageView)this.layoutView.findViewById(R.id.signupandlogin_login_btn);
        loginButton.scrollLayer = this;
        loginButton.setTag("signup");


        if (AppUtils.UserSession.hasAccountToken()) {
            this.layoutView.setVisibility(View.GONE);
            LoginFlowManager.getInstance().fetchAccountInfo(this, 0);
            return;
        }
        if(NDKActivity.m_intropopupView != null) {
            this.layoutView.setVisibility(View.GONE);
            startLogin(this.getContext());
        }

    }

    /**
     * Shows the spinner, then either starts a Kakao account login with the login prompt, or, when
     * an account token already exists, skips Kakao and fetches account info directly.
     */
    public void startLogin(Context context) {
        KidsWORLDGGHelper.showProgressLoading(100);
        if (!AppUtils.UserSession.hasAccountToken()) {
            SyncManager.getInstance().loginWithKakaoAccount(context, Collections.singletonList(Prompt.LOGIN), (oAuthToken, error) -> {
                return onKakaoLoginResult(oAuthToken, error);
            });
            return;
        }
        LoginFlowManager.getInstance().fetchAccountInfo(this, 0);
    }

    /**
     * Always hides the progress indicators. No dialog appears while a login is in progress or when
     * no layer is current. The throwable is formatted into the error string resource, and any
     * exception while building the dialog is only printed.
     */
    public void showLoginError(Throwable e) {
        try {
            NDKActivity.toggleprogress(1);
            KidsWORLDGGHelper.hideProgressLoading();
            if (LoginFlowManager.getInstance().loginInProgress) return;
            if(LoginFlowManager.getInstance().currentLayer == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(NDKActivity.BSC_Activity, android.R.style.Theme_DeviceDefault_Light));
            builder.setMessage(getContext().getString(R.string.error_msg_kakao, e));
            builder.setPositiveButton(getContext().getString(R.string.ok), null);
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
