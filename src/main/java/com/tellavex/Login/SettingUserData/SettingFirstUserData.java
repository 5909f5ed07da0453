/*
 * Form layer for a child profile's surname, given name, gender, birthday and character. It creates
 * a new profile, or, for any layer name other than "settingfirstuserdataview", edits the current
 * one. OK validates the fields, builds a JSON body and sends it with Retrofit to the create or
 * update API. A success response calls LoginFlowManager.fetchAccountInfo, whose reply arrives in
 * onResult, which caches the profile list and moves navigation on. Cancel, and a back press with
 * no popup open and no pending request, also go through fetchAccountInfo and onResult.
 * requestPending is set while a save or fetch runs and decides whether canClose lets the layer
 * close; transport and response failures clear it.
 */
package com.tellavex.Login.SettingUserData;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.StudyDataHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.main.MainLayer;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.LoginFlowManager;
import app.account.ProfileInfo;
import app.content.ButtonListenerHolder;
import app.content.SoundPlayer;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFirstUserData
extends BSC_ScrollLayer
implements LoginFlowManager.ResultCallback,
View.OnClickListener,
SelectCharacter.CharacterSelectListener {
    private final int zeroValue = 0;
    private final int oneValue = 1;
    /**
     * When fired, it marks a request as pending so canClose returns true, then asks the flow
     * manager to go back. loadProfile schedules it 500 ms after failing to find the profile.
     */
    Handler profileReloadHandler = new Handler(new Handler.Callback(){

        public boolean handleMessage(Message message) {
            SettingFirstUserData.this.requestPending = true;
            LoginFlowManager.getInstance().onBackPressed();
            return false;
        }
    });
    UserSettingEditBox nameBox;
    UserSettingEditBox surnameBox;
    BSC_Button characterButton;
    TextView birthdayView;
    Context context;
    /**
     * Re-enables the layer when any message reaches it; onClick ignores taps while the layer is
     * disabled.
     */
    Handler enableHandler;
    boolean isModifyMode;
    /**
     * True while a create, update or account fetch is in flight; canClose returns true only while
     * it is set.
     */
    boolean requestPending;
    /**
     * Non-null only while the character popup is attached to this layer.
     */
    SelectCharacter characterPicker;
    /**
     * Stored as yyyy-MM-dd, or empty until a date is picked or a profile is loaded. validateInput,
     * hasProfileChanged and the date picker all rely on that form.
     */
    String birthday;
    String characterTag;
    /**
     * Either empty, "male" or "female"; saveProfile sends "M" or "F".
     */
    String gender;

    public SettingFirstUserData(Context context, String layerName) {
        super(context, layerName);
        this.enableHandler = new Handler(){

            public void handleMessage(Message message) {
                SettingFirstUserData.this.enableView();
            }
        };
        this.requestPending = false;
        this.characterPicker = null;
        this.birthday = "";
        this.characterTag = "kidscharacter_ryan";
        this.gender = "";
        // Any layer name other than the registration view puts the form into edit mode.
        this.isModifyMode = layerName.equals("settingfirstuserdataview") ? false : true;
        this.context = context;
        // Set before inflating so this layer is the current button listener while the layout is
        // built.
        ButtonListenerHolder.setCurrentButtonListener(this);
        this.layoutView = LayoutInflater.from((Context)this.context).inflate(R.layout.settinguserinfolayout, null, false);
        this.addView(this.layoutView);
        this.initViews();
        // Edit mode fills the form from the stored profile. loadProfile uses the views found by
        // initViews, so it must come after it.
        if (this.isModifyMode) {
            this.loadProfile(LoginFlowManager.getInstance().currentProfileId);
        }
        NDKActivity.toggleprogress(1);
    }

    /**
     * Posts the profile to the create API. On status 0 and 10119 it returns without hiding the
     * progress indicator or clearing requestPending, and the follow-up account fetch reports
     * through onResult.
     */
    private void createProfile(final JSONObject jsonObject) {
        KidsWORLDGGHelper.showProgressLoading(100);
        NDKActivity.m_retrofit
        .getProfileCreateApi()
        .requestProfileCreate(jsonObject.toString())
        .enqueue(new Callback<String>(){

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantcreateprofile"), 4, -1);
                KidsWORLDGGHelper.hideProgressLoading();
                SettingFirstUserData.this.requestPending = false;
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.body() != null) {
                    int status;
                    String body = (String)response.body();
                    try {
                        // A parse error or a missing status falls through to the generic failure
                        // dialog below.
                        status = new JSONObject(body).getInt("status");
                        if(status == 0) {
                            LoginFlowManager.getInstance().fetchAccountInfo(SettingFirstUserData.this, 1);
                            return;
                        } else if(status == 10119) {
                            // The profile limit is reported, and the account is still refetched so
                            // the flow continues through onResult.
                            NDKActivity.ShowDialog("maxprofilesize", 4, -1);
                            LoginFlowManager.getInstance().fetchAccountInfo(SettingFirstUserData.this, 1);
                            return;
                        } else if(LoginFlowManager.getInstance().handleLoginError(status, false)) return;
                    } catch (Exception exception) {}
                }
                // Reached for a null body, a parse error, or a status that handleLoginError did
                // not consume. The request is then over, so requestPending is cleared.
                NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantcreateprofile"), 4, -1);
                KidsWORLDGGHelper.hideProgressLoading();
                SettingFirstUserData.this.requestPending = false;
            }
        });
    }

    /**
     * Same flow as createProfile but against the update API, with the current profile id added to
     * the body. A failure to add the id is ignored and the request is still sent.
     */
    private void modifyProfile(final JSONObject jsonObject) {
        try {
            jsonObject.put("profile_uuid", (Object)LoginFlowManager.getInstance().currentProfileId);
        } catch (Exception e) {
        }
        KidsWORLDGGHelper.showProgressLoading(100);
        NDKActivity.m_retrofit
        .getProfileUpdateApi()
        .requestProfileUpdate(jsonObject.toString())
        .enqueue(new Callback<String>(){

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                NDKActivity.ShowDialog(NDKActivity.getLocalizedString("modifyprofilefail"), 4, -1);
                KidsWORLDGGHelper.hideProgressLoading();
                SettingFirstUserData.this.requestPending = false;
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.body() != null) {
                    int status;
                    String body = (String)response.body();
                    try {
                        status = new JSONObject(body).getInt("status");
                        if(status == 0) {
                            LoginFlowManager.getInstance().fetchAccountInfo(SettingFirstUserData.this, 1);
                            return;
                        } else if(status == 10115) {
                            // Status 10115 shows a fixed message and refetches the account list,
                            // as for success.
                            NDKActivity.ShowDialog("\uc544\uc774 \uc815\ubcf4\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4", 0, -1);
                            LoginFlowManager.getInstance().fetchAccountInfo(SettingFirstUserData.this, 1);
                            return;
                        } else if(LoginFlowManager.getInstance().handleLoginError(status, false)) return;

                    } catch (Exception exception) { }
                }
                NDKActivity.ShowDialog(NDKActivity.getLocalizedString("modifyprofilefail"), 4, -1);
                KidsWORLDGGHelper.hideProgressLoading();
                SettingFirstUserData.this.requestPending = false;
            }
        });
    }

    /**
     * Receives the fetchAccountInfo reply started by save, cancel or back. A transport failure
     * shows a mode-specific error and clears requestPending.
     */
    @Override
    public void onResult(boolean success, String result, int nErrorCode) {
        if (!success) {
            if (this.isModifyMode) {
                NDKActivity.ShowDialog("modifyprofilefail", 4, -1);
            } else {
                NDKActivity.ShowDialog("cantcreateprofile", 4, -1);
            }
            this.requestPending = false;
            KidsWORLDGGHelper.hideProgressLoading();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull((String)"status")) {
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    // A missing data or profiles key throws and is handled by the generic error
                    // path at the end.
                    JSONArray profiles = jsonObject.getJSONObject("data").getJSONArray("profiles");
                    // The whole data object is cached in preferences before any navigation.
                    KidsWORLDGGHelper.writePreferences("keychain_profiles", jsonObject.getJSONObject("data").toString(), "");
                    String activeProfileId = AppUtils.UserSession.getActiveProfileId();
                    // With no active profile, create mode discards leftover guest study data.
                    if (activeProfileId.length() == 0) {
                        if (!this.isModifyMode && StudyDataHelper.isUserDataRemain("guest")) {
                            StudyDataHelper.removeStudyInfo("guest");
                        }
                    } else if (!result.contains((CharSequence)activeProfileId)) {
                        LoginFlowManager.getInstance().profileCheckPending = true;
                        LoginFlowManager.getInstance().setActiveProfile(profiles.getJSONObject(0).getString("profile_uuid"), "-1");
                    }
                    // Goes back if there is navigation history; otherwise any MainLayer presenters
                    // are paused and the profile list view is shown.
                    if (LoginFlowManager.getInstance().viewHistory.size() != 0) {
                        LoginFlowManager.getInstance().onBackPressed();
                    } else {
                        if (LayerNavigator.getinstance().currentLayer instanceof MainLayer) {
                            ((MainLayer)LayerNavigator.getinstance().currentLayer).pausePresenters();
                        }
                        LoginFlowManager.getInstance().showLayer("viewuserdataview", false);
                    }
                    return;
                }
                // Status 10113 clears the active profile and the history. A reply with nErrorCode
                // 0 in create mode shows the question dialog, whose ACTION choice shows login
                // message 7. Other cases show an error and reopen the registration view.
                if (status == 10113) {
                    LoginFlowManager.getInstance().profileCheckPending = false;
                    LoginFlowManager.getInstance().viewHistory.clear();
                    LoginFlowManager.getInstance().setActiveProfile("", "-1");
                    if (nErrorCode == 0 && !this.isModifyMode) {
                        NDKActivity.ShowDialogFromJava("question_register_child_profile", 1, "ACTION",
                                DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
                            @Override
                            public void onDialogAction(String action) {
                                if (action.equals("ACTION")) {
                                    LoginFlowManager.getInstance().showLoginMessage(7, "logincancel", true);
                                }
                            }
                        }, true);
                        KidsWORLDGGHelper.hideProgressLoading();
                    } else {
                        NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantsuchprofile"), 0, -1);
                        LoginFlowManager.getInstance().showLayer("settingfirstuserdataview", false);
                    }
                    return;
                }
                // Statuses the flow manager handles end here; the rest fall through.
                if (LoginFlowManager.getInstance().handleLoginError(status, false)) return;
            }
        }
        catch (Exception exception) {}
        // Generic failure for unhandled statuses, a missing status or parse errors: state is reset
        // and the session is checked again.
        LoginFlowManager.getInstance().profileCheckPending = false;
        LoginFlowManager.getInstance().viewHistory.clear();
        NDKActivity.ShowDialog((String)NDKActivity.getLocalizedString("profilelisterror"), (int)0, (int)-1);
        LoginFlowManager.getInstance().checkSession();
    }

    @Override
    public void onCharacterSelected(String selectedTag) {
        this.removeCharacterPicker();
        if (selectedTag != null) {
            this.characterTag = selectedTag;
            int characterIconResId = LoginFlowManager.getInstance().characterIconResId(R.drawable.kakaologin_profile_dummy_xs, characterTag);
            this.characterButton.setBackgroundResource(characterIconResId);
        }
        return;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes every touch so it does not reach views beneath this layer.
        return true;
    }

    @Override
    public boolean canClose() {
        if (this.characterPicker != null) {
            this.removeCharacterPicker();
            return false;
        }
        if (!this.requestPending) {
            this.requestPending = true;
            KidsWORLDGGHelper.showProgressLoading(100);
            LoginFlowManager.getInstance().fetchAccountInfo(this, 0);
            return false;
        }
        return true;
    }

    /**
     * Returns true when a field is missing, after showing the dialog for the first empty one in
     * the order surname, given name, gender, birthday. False means the form may be saved.
     */
    public boolean validateInput() {
        if (this.surnameBox.length() == 0) {
            NDKActivity.ShowDialog("input_surname", 0, -1);
            return true;
        }
        if (this.nameBox.length() == 0) {
            NDKActivity.ShowDialog("input_givenname", 0, -1);
            return true;
        }
        if (this.gender.length() == 0) {
            NDKActivity.ShowDialog("input_gender", 0, -1);
            return true;
        }
        if (this.birthday.length() == 0) {
            NDKActivity.ShowDialog("input_birthday", 0, -1);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the layer is disabled.
        if (!this.isEnabled()) return;
            if (view.getTag().equals("male")) {
            // Tapping the gender that is already selected changes nothing.
            if (!this.gender.equals("male")) {
                BSC_Button femaleButton = (BSC_Button)this.layoutView.findViewById(R.id.userinfo_female);
                BSC_Button maleButton = (BSC_Button)this.layoutView.findViewById(R.id.userinfo_male);
                femaleButton.setBackgroundResource(R.drawable.kakaologin_female_btn_off);
                maleButton.setBackgroundResource(R.drawable.kakaologin_male_btn_on);
                this.gender = "male";
                return;
            }
        } else if (view.getTag().equals("female")) {
            if (!this.gender.equals("female")) {
                BSC_Button femaleButton = (BSC_Button)this.layoutView.findViewById(R.id.userinfo_female);
                BSC_Button maleButton = (BSC_Button)this.layoutView.findViewById(R.id.userinfo_male);
                femaleButton.setBackgroundResource(R.drawable.kakaologin_female_btn_on);
                maleButton.setBackgroundResource(R.drawable.kakaologin_male_btn_off);
                this.gender = "female";
                return;
            }
        } else if (view.getTag().equals("kidspicture")) {
            this.showCharacterPicker();
            return;
        } else {
            if (view.getTag().equals("userinfo_ok")) {
                // Nothing is sent without a network connection or with a missing field.
                if (!LoginFlowManager.getInstance().checkNetwork(true)) return;
                if (this.validateInput()) return;
                this.saveProfile();
                return;
            }
            if (view.getTag().equals("userinfo_cancel")) {
                // Cancel does not close the layer directly. It refetches the account list and lets
                // onResult pick the next view.
                if (!LoginFlowManager.getInstance().checkNetwork(true)) {
                    return;
                }
                KidsWORLDGGHelper.showProgressLoading(100);
                LoginFlowManager.getInstance().fetchAccountInfo(this, 0);
                return;
            }
        }
    }

    /**
     * Reads the text from the layout's name boxes, then sends a create or update request.
     * requestPending is set before the change check, so canClose returns true while the request
     * runs.
     */
    public void saveProfile() {
        String givenName = ((UserSettingEditBox)this.layoutView.findViewById(R.id.userinfo_name)).getText().toString();
        String surName = ((UserSettingEditBox)this.layoutView.findViewById(R.id.userinfo_surname)).getText().toString();
        try {
            this.requestPending = true;
            // In edit mode an unchanged profile is not sent; the account is refetched instead.
            if (this.isModifyMode && !this.hasProfileChanged(givenName, surName)) {
                NDKActivity.ShowDialog("nohavechangeprofileinfo", 4, -1);
                LoginFlowManager.getInstance().fetchAccountInfo(this, 1);
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("given_name", (Object)givenName);
            jsonObject.put("sur_name", (Object)surName);
            // Any value other than "male" is sent as "F". onClick reaches this point only after
            // validateInput has required a gender.
            jsonObject.put("gender", (Object)(this.gender.equals("male") ? "M" : "F"));
            jsonObject.put("birthday", (Object)this.birthday);
            jsonObject.put("character", (Object)this.characterTag);
            jsonObject.put("account_token", (Object) (AppUtils.UserSession.getAccountToken()));
            jsonObject.put("client_id", (Object) (AppUtils.DeviceState.getClientId()));
            if (this.isModifyMode) {
                this.modifyProfile(jsonObject);
                return;
            } else {
                this.createProfile(jsonObject);
                return;
            }
        }
        catch (Exception e) {
            // A JSON error while building the body shows the mode-specific failure dialog.
            if (this.isModifyMode) {
                NDKActivity.ShowDialog(NDKActivity.getLocalizedString("modifyprofilefail"), 4, -1);
                return;
            }
            NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantcreateprofile"), 4, -1);
        }
    }

    /**
     * Does nothing when no popup is open.
     */
    public void removeCharacterPicker() {
        if (this.characterPicker != null) {
            this.removeView((View)this.characterPicker);
            this.characterPicker = null;
        }
    }

    /**
     * Compares the form with the stored profile field by field. A profile that is not found counts
     * as unchanged, so saveProfile skips the request. A stored gender other than "M" compares as
     * "female".
     */
    public boolean hasProfileChanged(String givenName, String surName) {

        ProfileInfo profileInfo = AppUtils.UserSession.getUserProfileInfo(LoginFlowManager.getInstance().currentProfileId);
        if (!profileInfo.found) {
            return false;
        }

        if (!profileInfo.birthday.equals(this.birthday)) return true;

        if (!profileInfo.givenName.equals(givenName)) return true;
        if (!profileInfo.surName.equals(surName)) return true;

        String gender = profileInfo.gender.equals("M") ? "male" : "female";
        if (!gender.equals(this.gender)) return true;
        if (!profileInfo.character.equals(this.characterTag)) return true;
        return false;
    }

    public void loadProfile(String profileId) {
        final ProfileInfo profileInfo = AppUtils.UserSession.getUserProfileInfo(profileId);
        // A missing profile shows an error, and profileReloadHandler backs out of the layer half a
        // second later.
        if (!profileInfo.found) {
            NDKActivity.ShowDialog((String)NDKActivity.getLocalizedString((String)"cantsuchprofile"), (int)0, (int)-1);
            NDKActivity.toggleprogress(0);
            profileReloadHandler.sendEmptyMessageDelayed(0, 500L);
            return;
        }
        BSC_Button femaleButton = (BSC_Button)this.layoutView.findViewById(R.id.userinfo_female);
        BSC_Button maleButton = (BSC_Button)this.layoutView.findViewById(R.id.userinfo_male);
        // Only the matching gender button is switched on; the other keeps the look from the
        // layout.
        if (profileInfo.gender.equals("M")) {
            this.gender = "male";
            maleButton.setBackgroundResource(R.drawable.kakaologin_male_btn_on);
        } else {
            this.gender = "female";
            femaleButton.setBackgroundResource(R.drawable.kakaologin_female_btn_on);
        }
        this.birthday = profileInfo.birthday;
        this.surnameBox.setText(profileInfo.surName);
        this.nameBox.setText(profileInfo.givenName);
        // Expects yyyy-MM-dd; with fewer than three parts the indexing throws, and parts beyond
        // the third are dropped. For "2015-03-07" the text shown is "2015-03-07".
        String[] dateParts = this.birthday.split("-");
        String birthdayText = dateParts[0] + "-" + dateParts[1] + "-" + dateParts[2];
        this.birthdayView.setText(birthdayText);
        this.birthdayView.setTextColor(Color.rgb(95, 80, 71));
        this.characterTag = profileInfo.character;
        int characterIconResId = LoginFlowManager.getInstance().characterIconResId(R.drawable.kakaologin_profile_dummy_xs, this.characterTag);
        this.characterButton.setBackgroundResource(characterIconResId);
        return;
    }

    /**
     * Adds a per-character filter and a byte-length limit to a name box.
     */
    public void setEditTextEvent(final UserSettingEditBox editBox) {
        editBox.setFilters(new InputFilter[]{new InputFilter(){

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A typed newline ends editing and is removed.
                if (source.equals("\n")) {
                    ((UserSettingEditBox)editBox).finishEditing();
                    return "";
                }
                // Each incoming character is tested on its own against a class of ASCII letters
                // plus the listed Unicode ranges and symbols.
                Pattern pattern = Pattern.compile("[a-zA-Z\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$");
                StringBuilder stringBuilder = new StringBuilder(end - start);
                boolean allAllowed = true;
                while (start < end) {
                    char ch = source.charAt(start);
                    if (pattern.matcher((CharSequence)String.valueOf((char)ch)).matches()) {
                        stringBuilder.append(ch);
                    } else {
                        allAllowed = false;
                    }
                    ++start;
                }
                // Under the InputFilter contract, null keeps the input as typed; otherwise only
                // the accepted characters are inserted. For example, pasting "ab1" inserts "ab",
                // and "12" inserts nothing.
                if (allAllowed) {
                    return null;
                }
                if (stringBuilder.length() > 0) {
                    return stringBuilder.toString();
                }
                return "";
            }
        }});
        editBox.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable editable) {
                // getBytes uses the platform default charset, UTF-8 on Android, so 15 ASCII
                // letters fit but fewer non-ASCII ones do. Overlong text is replaced with the last
                // accepted text, which re-enters this method and is stored again. With no accepted
                // text yet, the overlong text stays.
                if (editable.toString().getBytes().length > 15) {
                    if (editBox.getPreString() != null) {
                        editable.replace(0, editable.length(), editBox.getPreString());
                    }
                } else {
                    editBox.setPreString(editable.toString());
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    /**
     * Finds the form views and wires the name filters and the birthday picker. Edit mode swaps the
     * OK button image and the title text.
     */
    public void initViews() {
        this.characterButton = (BSC_Button)this.layoutView.findViewById(R.id.userinfo_character);
        this.surnameBox = (UserSettingEditBox)this.layoutView.findViewById(R.id.userinfo_surname);
        this.setEditTextEvent(this.surnameBox);
        this.nameBox = (UserSettingEditBox)this.layoutView.findViewById(R.id.userinfo_name);
        this.setEditTextEvent(this.nameBox);
        this.birthdayView = (TextView)this.layoutView.findViewById(R.id.userinfo_birthday);
        this.birthdayView.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                SettingFirstUserData.this.showBirthdayPicker();
            }
        });
        if (this.isModifyMode) {
            ((BSC_Button)((Object)this.layoutView.findViewById(R.id.userinfo_ok))).setBackgroundResource(R.drawable.kakaologin_userdatamodify_btn);
        }
        TextView titleView = (TextView)this.layoutView.findViewById(R.id.userinfo_title);
        if (this.isModifyMode) {
            titleView.setText("아이 정보 수정");
        } else {
            titleView.setText("아이 정보 등록");
        }
        // Runs about 10 ms later on the same looper, after construction has finished, and copies
        // the birthday label's text size to both name boxes (unit 0 is pixels).
        new Handler(new Handler.Callback(){

            public boolean handleMessage(Message message) {
                float textSize = SettingFirstUserData.this.birthdayView.getTextSize();
                SettingFirstUserData.this.surnameBox.setTextSize(0, textSize);
                SettingFirstUserData.this.nameBox.setTextSize(0, textSize);
                return false;
            }
        }).sendEmptyMessageDelayed(0, 10L);

    }

    /**
     * Ending editing hides the soft keyboard first. Any existing popup is removed so only one is
     * attached, and the current character is preselected before the popup is added on top.
     */
    public void showCharacterPicker() {
        this.surnameBox.finishEditing();
        this.nameBox.finishEditing();
        this.removeCharacterPicker();
        this.characterPicker = new SelectCharacter(this.context);
        this.characterPicker.setPopupListener(this);
        this.characterPicker.setSelectedTag(this.characterTag);
        this.addView((View)this.characterPicker);
    }

    /**
     * Opens a date dialog capped at today, starting from the stored birthday or from today's date.
     */
    public void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        final FrameLayout frameLayout = (FrameLayout)LayoutInflater.from((Context)this.context).inflate(R.layout.birthday_picker, null, false);
        final DatePicker datePicker = (DatePicker)frameLayout.findViewById(R.id.birthday_date_picker);
        datePicker.setMaxDate(calendar.getTime().getTime());
        if (this.birthday.length() == 0) {
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        } else {
            String[] dateParts = this.birthday.split("-");
            int year = Integer.valueOf(dateParts[0]);
            // DatePicker months start at 0, so stored month 03 becomes 2.
            int month = Integer.valueOf(dateParts[1]) - 1;
            int day = Integer.valueOf(dateParts[2]);
            datePicker.init(year, month, day, null);
        }
        // Only one shared dialog is kept in DialogHelper.al_dlg; any earlier one is dismissed
        // first, ignoring errors.
        if (DialogHelper.al_dlg != null) {
            try {
                DialogHelper.al_dlg.dismiss();
            }
            catch (Exception e) {
            }
            DialogHelper.al_dlg = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView((View) frameLayout);
        builder.setPositiveButton(NDKActivity.getLocalizedString("ok"), new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int which) {
                if (datePicker == null) {
                    return;
                }
                SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
                // Rebuilds yyyy-MM-dd with zero padding: year 2015, month index 2 and day 7 give
                // "2015-03-07".
                String year = String.valueOf(datePicker.getYear());
                String month = String.valueOf(1 + datePicker.getMonth());
                if (month.length() == 1) {
                    month = "0" + month;
                }
                String day = String.valueOf(datePicker.getDayOfMonth());
                if (day.length() == 1) {
                    day = "0" + day;
                }
                SettingFirstUserData.this.birthday = year + "-" + month + "-" + day;
                SettingFirstUserData.this.birthdayView.setText(SettingFirstUserData.this.birthday);
                SettingFirstUserData.this.birthdayView.setTextColor(Color.rgb(95, 80, 71));
            }
        });
        builder.setNegativeButton(NDKActivity.getLocalizedString((String)"cancel"), new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int which) {
                SoundPlayer.PlaySingleSound((String)"/Data/sound/common_back.mp3");
                DialogHelper.al_dlg = null;
            }
        });
        DialogHelper.al_dlg = builder.create();
        DialogHelper.al_dlg.show();
    }

    /**
     * Target of enableHandler's messages.
     */
    public void enableView() {
        this.setEnabled(true);
    }

}
