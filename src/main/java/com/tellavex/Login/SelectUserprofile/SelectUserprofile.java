/*
 * Shows the account's stored profiles as a list layer and lets the user switch, add, edit or
 * delete a profile, log out or leave membership. refreshProfileList rebuilds the rows from the
 * "keychain_profiles" preference once the list body has a measured size, then calls
 * checkPendingProfileSwitch, which starts a study-data sync when
 * LoginFlowManager.profileCheckPending is set. A delete, or a sync that completes with a message
 * other than 1, calls fetchAccountInfo, whose reply arrives in onResult. onResult rewrites the
 * stored profiles, falls back to the first profile if the selected one is gone, and refreshes
 * again. Dialogs report back through the shared static DialogHelper.dialogCaller, and holding a
 * name for two seconds opens the delete flow through deleteDialogHandler and deleteRequestHandler.
 */
package com.tellavex.Login.SelectUserprofile;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.account.LoginFlowManager;
import app.account.LoginFlowManager.ResultCallback;
import app.account.ProfileInfo;
import app.content.ButtonListenerHolder;
import app.util.AppUtils;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.StudyDataHelper;
import com.tellavex.kidsworldforgoogleplay.R;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Being its own ResultCallback lets the fetchAccountInfo calls made from here, with request codes
 * 0 and 1, return to onResult.
 */
public class SelectUserprofile extends BSC_ScrollLayer implements View.OnClickListener, ResultCallback  {

    final private int firstIndex = 0;
    final private int secondIndex = 1;
    /**
     * Number of rows built by the last refreshProfileList; the delete handler refuses to go on
     * when it is 1 or less, so the last profile cannot be deleted from here.
     */
    int   profileCount = 0;
    /**
     * uuid chosen for deletion: set when the delete dialog opens, sent by deleteRequestHandler,
     * and reset to empty after a delete response has been parsed.
     */
    private String pendingDeleteId = "";
    /**
     * Active profile uuid, reloaded from the session on each refresh; it marks the highlighted
     * row, makes reselecting that row a no-op, and is checked against the returned list in
     * onResult.
     */
    private String selectedId = "";
    View userListView;
    Context context;
    public boolean ready, deleteInProgress;

    public SelectUserprofile(Context context, String jsonString){
        super(context, jsonString);
        pendingDeleteId = "";
        // onClick expects the clicked views to be BSC_Buttons carrying string tags; the list view
        // is inflated and added before the first refresh, which looks up the list body inside it.
        ButtonListenerHolder.setCurrentButtonListener(this);
        userListView = LayoutInflater.from(context).inflate(R.layout.userlistlayout, null, false);
        this.addView(userListView);
        this.context = context;
        ready = false;
        deleteInProgress = false;
        // refreshProfileList only posts its work, so the rows are built after this constructor has
        // returned.
        refreshProfileList();
        NDKActivity.toggleprogress(1);
    }

    private void confirmProfileChange(final String profileId, final String profileName) {
        // dialogCaller is one static slot, so opening this dialog replaces any callback another
        // dialog left there; this callback clears it again whatever the action was.
        DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
            @Override
            public void onDialogAction(String action) {
                // Matches the same "Action" label that is passed to ShowDialogFromJava below; each
                // dialog here compares against the label it was opened with.
                if ((action != null) && action.equals("Action") ) {
                    try {
                        // Setting profileCheckPending before refreshing makes that refresh end in
                        // checkPendingProfileSwitch starting a sync for the new profile. The last
                        // play time is read per profile under profileId + "_lastplaytime",
                        // defaulting to empty text.
                        LoginFlowManager.getInstance().profileCheckPending = true;
                        String lastplayTime = KidsWORLDGGHelper.getPreferences(profileId + "_lastplaytime", "");
                        LoginFlowManager.getInstance().setActiveProfile(profileId, lastplayTime);
                        refreshProfileList();
                    } catch (Exception e) {

                    }
                }
                DialogHelper.dialogCaller = null;
            }
        };
        // The localized "questionchangeprofile" text is a format string whose placeholder receives
        // the profile name.
        NDKActivity.ShowDialogFromJava(String.format(NDKActivity.getLocalizedString("questionchangeprofile"), profileName), 1, "Action", DialogHelper.dialogCaller,true);
    }

    private void showLeaveMembershipDialog() {
        DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
            @Override
            public void onDialogAction(String action) {
                if ((action != null) && action.equals("ACTION")) {
                    // Confirming does not leave here; it passes the flow manager's parentalHandler
                    // to callparentallayer_customhandler instead.
                    NDKActivity.callparentallayer_customhandler(LoginFlowManager.getInstance().parentalHandler);
                }
            }
        };
        NDKActivity.ShowDialogFromJava("questionkakaoleave", 1, "ACTION", DialogHelper.dialogCaller,false);
    }

    private void checkPendingProfileSwitch(){
        // Does nothing unless a switch or a fallback in onResult has set profileCheckPending;
        // otherwise the refreshed list is final.
        if (!LoginFlowManager.getInstance().profileCheckPending ){
            return;
        }

        NDKActivity.toggleprogress(0);
        final SelectUserprofile self = this;
        // CompleteHandler is a static slot on StudyDataHelper and is assigned before syncStudyData
        // is called. A message with what 1 clears profileCheckPending; any other value fetches the
        // account info again with request code 0, whose reply arrives in onResult.
        com.tellavex.kidsworld.common.StudyDataHelper.CompleteHandler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                if ( msg.what == 1){
                    NDKActivity.toggleprogress(1);
                    LoginFlowManager.getInstance().profileCheckPending  = false;
                } else {
                    NDKActivity.toggleprogress(0);
                    LoginFlowManager.getInstance().fetchAccountInfo((ResultCallback) self, 0);
                }
                return false;
            }
        });
        LoginFlowManager.getInstance().syncStudyData();
    }

    private void showLogoutDialog(){
        DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
            @Override
            public void onDialogAction(String action) {
                if ((action != null) && action.equals("ACTION")) {
                    // The logout is passed to the flow manager's messageHandler as a Bundle string
                    // under the "msg" key rather than carried out here.
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("msg", "kakaologoutcomplete");
                    msg.setData(b);
                    LoginFlowManager.getInstance().messageHandler.sendMessage(msg);
                }
            }
        };
        NDKActivity.ShowDialogFromJava("questionlogout", 1, "ACTION", DialogHelper.dialogCaller,false);
    }

    @Override
    public void onResult(boolean reusult, String data, int requestCode) {

        if (!reusult){
            KidsWORLDGGHelper.hideProgressLoading();
            NDKActivity.toggleprogress(1);
            NDKActivity.ShowDialog("cantsuchprofile", 0, -1);
            return;
        }

        try {
            JSONObject jsonData = new JSONObject(data);
            if ( !jsonData.isNull("status") )
            {
                int status = jsonData.getInt("status");
                if ( status == 0 || status == 10115) {
                    // The whole data object is stored as "keychain_profiles" first, so the
                    // refreshProfileList call below rebuilds the rows from this reply.
                    KidsWORLDGGHelper.writePreferences("keychain_profiles", jsonData.getJSONObject("data").toString(), "");
                    JSONArray array = jsonData.getJSONObject("data").getJSONArray("profiles");
                    boolean isSelectedProfileExist = false;
                    JSONObject firstJsonProfileData = null;
                    // Looks for selectedId among the returned profiles while keeping the first one
                    // as a fallback. Example: with profiles [A, B] and selectedId B, A is kept and
                    // the loop stops at B; with selectedId C nothing matches and A becomes the
                    // fallback.
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject profile = array.getJSONObject(i);
                        if(profile.getString("profile_uuid").equals(selectedId)) {
                            isSelectedProfileExist = true;
                            break;
                        }

                        if ( i == 0 ){
                            firstJsonProfileData = profile;
                        }
                    }

                    // When the selected profile is gone, the first profile becomes active with
                    // last play time "-1" and profileCheckPending is set, so the coming refresh
                    // starts a sync for it.
                    if ( !isSelectedProfileExist ) {
                        LoginFlowManager.getInstance().profileCheckPending = true;
                        selectedId = firstJsonProfileData.getString("profile_uuid");
                        LoginFlowManager.getInstance().setActiveProfile(selectedId, "-1");
                    } else {
                        LoginFlowManager.getInstance().profileCheckPending  = false;
                    }

                    KidsWORLDGGHelper.hideProgressLoading();
                    refreshProfileList();
                } else if ( status == 10113 ){
                    NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantsuchprofile"), 0, -1);
                    LoginFlowManager.getInstance().profileCheckPending  = false;
                    // Status 10113 clears the pending check, the view history and the active
                    // profile before opening the first-profile setup layer.
                    LoginFlowManager.getInstance().viewHistory.clear();
                    LoginFlowManager.getInstance().setActiveProfile( "", "-1");
                    LoginFlowManager.getInstance().showLayer("settingfirstuserdataview", false);
                } else {
                    // The error dialog and hiding of the loading indicator happen only when
                    // handleLoginError returns false.
                    if (!LoginFlowManager.getInstance().handleLoginError(status, false) ) {
                        NDKActivity.ShowDialog("cantsuchprofile", 0, -1);
                        KidsWORLDGGHelper.hideProgressLoading();
                    }
                }
            } else {
                KidsWORLDGGHelper.hideProgressLoading();
                NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantsuchprofile"), 0, -1);
            }
        } catch (Exception e) {
            KidsWORLDGGHelper.hideProgressLoading();
            NDKActivity.ShowDialog("cantsuchprofile", 0, -1);
        }
    }

    @Override
    public void onClick(View view) {
        // userListView's enabled flag works as a lock: a click disables it and a handler enables
        // it again 500 ms later, so taps inside that window are dropped.
        if ( !userListView.isEnabled() ) return;
        final BSC_Button currentButton = (BSC_Button) view;
        if ( currentButton == null) return;
        if ( currentButton.getTag() == null ) return;

        // Every action below needs the network; when checkNetwork(true) returns false the click
        // ends before the lock is taken.
        if(!LoginFlowManager.getInstance().checkNetwork(true)) {
            return;
        }

        userListView.setEnabled(false);
        Handler delay_input = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                userListView.setEnabled(true);
                return false;
            }
        });
        delay_input.sendEmptyMessageDelayed(0, 500);

        if(currentButton.getTag().equals("userlist_close")) {
            LoginFlowManager.getInstance().onBackPressed();
        } else if (currentButton.getTag().equals("userlist_add_new")) {
            LoginFlowManager.getInstance().showLayer("settingfirstuserdataview", true);
        } else if (currentButton.getTag().equals("user_list_select")) {
            // Select and edit buttons sit two levels below the row layout, whose tag
            // refreshProfileList set to the profile uuid. Choosing the already active profile does
            // nothing.
            View parentLayout = (View) currentButton.getParent().getParent();
            String profileId = (String) parentLayout.getTag();
            if(selectedId.equals(profileId)) return;

            final TextView userNickNameTextView = (TextView) parentLayout.findViewById(R.id.userlist_name);

            final String nickName = (String) userNickNameTextView.getText();
            confirmProfileChange(profileId, nickName);

        } else if (currentButton.getTag().equals("user_list_edit")) {
            View parentLayout = (View) currentButton.getParent().getParent();
            final String profileId = (String) parentLayout.getTag();
            LoginFlowManager.getInstance().currentProfileId = profileId;
            LoginFlowManager.getInstance().showLayer("modifyuserdataview", true);
        } else if (currentButton.getTag().equals("userlist_logout")) {
            showLogoutDialog();
        } else if (currentButton.getTag().equals("userlist_leave_membership")){
            showLeaveMembershipDialog();
        }
    }

    /**
     * Runs once a name has been held for two seconds (see attachTouchListener). It stops when one
     * profile or fewer is left or the network is down, then records the uuid from the name view's
     * tag and asks for confirmation; confirming passes deleteRequestHandler to
     * callparentallayer_customhandler rather than deleting at once.
     */
    Handler deleteDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if ( profileCount <= 1 ) {
                NDKActivity.ShowDialog("cantdeletelastprofile", 0, -1);
                return false;
            }

            if ( !NDKActivity.mNdkNetWork.isConnected() ){
                NDKActivity.ShowDialog("notconnect_network", 0, -1);
                return false;
            }

            if ( deleteInProgress ) return false;

            TextView view = (TextView) msg.obj;

            final String strUserNickName = (String) view.getText();
            final String deleteId = (String) view.getTag();
            pendingDeleteId = deleteId;
            DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
                @Override
                public void onDialogAction(String action) {
                    if ( (action != null) && action.equals("ACTION")){
                        NDKActivity.callparentallayer_customhandler(deleteRequestHandler);
                    }
                }
            };

            NDKActivity.ShowDialogFromJava(String.format(NDKActivity.getLocalizedString("questiondeleteprofile"), strUserNickName), 1, "ACTION", DialogHelper.dialogCaller,false);
            return false;
        }
    });
    /**
     * Builds the rows through a Handler on the calling thread's looper; because the list body may
     * not be laid out yet, the runnable re-posts itself every 10 ms until the body has a nonzero
     * measured width.
     */
    void refreshProfileList() {
        final Handler handler = new Handler();
        final Handler finalHandler = handler;
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    final ConstraintLayout items = (ConstraintLayout) userListView.findViewById(R.id.userlist_body);
                    // Wait until the list body has been measured
                    if ( items.getMeasuredWidth() == 0 ){
                        finalHandler.postDelayed(this, 10);
                        return;
                    }
                    // Rows come from the stored "keychain_profiles" JSON, not from a server call;
                    // a missing or malformed value throws before removeAllViews, is only printed,
                    // and leaves the current rows in place.
                    JSONObject profileList = new JSONObject(KidsWORLDGGHelper.getPreferences("keychain_profiles", ""));
                    JSONArray profileArray = profileList.getJSONArray("profiles");
                    selectedId = AppUtils.UserSession.getActiveProfileId();

                    items.removeAllViews();
                    profileCount = profileArray.length();
                    for ( int i = 0; i < profileCount; i++)
                    {
                        String uuid = profileArray.getJSONObject(i).getString("profile_uuid");

                        ProfileInfo profileInfo = AppUtils.UserSession.getUserProfileInfo(uuid);

                        // Each row shows first and last name joined by a space, and the name
                        // view's tag holds the uuid that the delete flow reads back.
                        String nickName = profileInfo.firstName + " " + profileInfo.lastName;
                        String joinDate = NDKActivity.getLocalizedString("createtime") + " : " + profileInfo.createdTime;

                        final ConstraintLayout profileLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.userlist_user_item, null, false);
                        items.addView(profileLayout);

                        TextView userNameTextView = profileLayout.findViewById(R.id.userlist_name);
                        userNameTextView.setText(nickName);
                        userNameTextView.setTag(uuid);
                        attachTouchListener(userNameTextView);

                        TextView joinDateTextView = profileLayout.findViewById(R.id.userlist_join_date);
                        joinDateTextView.setText(joinDate);

                        BSC_Button selectButton = profileLayout.findViewById(R.id.userlist_select_btn);

                        // Only the active profile's row gets the highlight colour and the selected
                        // button background.
                        if ( uuid.equals(selectedId) ){
                            userNameTextView.setTextColor(Color.rgb(10, 194, 201));
                            selectButton.setBackgroundResource(R.drawable.kakaologin_select_btn_on);
                        }

                        profileLayout.setTag(uuid);
                        ConstraintSet constSet = new ConstraintSet();
                        constSet.clone(profileLayout);

                        // Rows are stacked by top margin, not chained: each is a third of the
                        // body's height, as wide as the body, and placed at itemHeight * i.
                        // Example: a body 600 px high gives itemHeight 198, so rows sit at 0, 198
                        // and 396.
                        int itemWidth = items.getMeasuredWidth();
                        int itemHeight = (int) (items.getMeasuredHeight() * 0.33);
                        constSet.constrainHeight(R.id.userlist_user_item_layout, itemHeight);
                        constSet.constrainWidth(R.id.userlist_user_item_layout, itemWidth);
                        constSet.connect(R.id.userlist_user_item_layout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, itemHeight*i);
                        constSet.connect(R.id.userlist_user_item_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
                        constSet.applyTo(profileLayout);
                    }

                    // With fewer than three profiles the add button is shown and moved below the
                    // last row, using 0.345 of the body height per row plus the body's top.
                    // Example: body 600 px high with top 100 and two profiles gives 207 * 2 + 100
                    // = 514.
                    if ( profileArray.length() < 3) {
                        userListView.findViewById(R.id.userlist_add_new).setVisibility(View.VISIBLE);
                        ConstraintSet constSet = new ConstraintSet();
                        constSet.clone((ConstraintLayout)userListView);
                        constSet.connect(R.id.userlist_add_new, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int)(items.getMeasuredHeight() * 0.345) * profileArray.length() + items.getTop());
                        constSet.applyTo((ConstraintLayout)userListView);
                    }

                    // The pending check runs only after the rows exist, so a switch made in
                    // confirmProfileChange or onResult starts its sync here.
                    checkPendingProfileSwitch();

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(r, 1);
    }

    // Holding a profile name for two seconds asks to delete that profile
    private void attachTouchListener(View view) {
        // The delayed message has what 0, so removeMessages(0) cancels a pending hold when the
        // finger leaves the view's drawing rect or lifts before two seconds pass.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While this layer is disabled, touches are consumed without scheduling anything.
                if (!isEnabled()) {
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = view;
                        deleteDialogHandler.sendMessageDelayed(msg, 2000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Rect r = new Rect();
                        view.getDrawingRect(r);

                        if (!r.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
                            deleteDialogHandler.removeMessages(0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        deleteDialogHandler.removeMessages(0);
                        break;
                }

                // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming
                // to this listener.
                return true;
            }
        });
    }
    /**
     * Runs after the delete is confirmed. It removes any parental view still on the main frame,
     * sends profile_uuid and client_id as a JSON string, and on success leaves the loading
     * indicator up until onResult hides it.
     */
    Handler deleteRequestHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            KidsWORLDGGHelper.showProgressLoading(100);

            if ( NDKActivity.m_ParentalView != null ) {
                NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
                NDKActivity.m_ParentalView = null;
            }

            String requestData = "";

            // If building the JSON fails, requestData stays empty and is still sent.
            try {
                JSONObject request = new JSONObject();
                request.put("profile_uuid", pendingDeleteId);
                request.put("client_id", AppUtils.DeviceState.getClientId());
                requestData = request.toString();
            }
            catch (Exception e){

            }

            NDKActivity.m_retrofit.getProfileDeleteApi().requestProfileDelete(requestData).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    KidsWORLDGGHelper.hideProgressLoading();
                    NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profiledeletefail"), 4, -1);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A null body, a network failure or a parse error all end in the same failure
                    // dialog with type 4, and pendingDeleteId keeps its value on those paths.
                    if ( response.body() != null)
                    {
                        String sync_data = response.body();
                        try {
                            JSONObject jsonData = new JSONObject(sync_data);
                            int status;
                            status = jsonData.getInt("status");
                            // 10115 still counts as a completed delete but also shows the
                            // missing-profile dialog. The deleted uuid's study info is removed,
                            // then the account info is fetched with request code 1 and
                            // userListView's parent as the callback, so onResult stores and
                            // redraws the new list.
                            if ((status == 0) || (status == 10115)) {
                                if ( status == 10115 ){
                                    NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantsuchprofile"), 0, -1);
                                }
                                StudyDataHelper.removeStudyInfo(pendingDeleteId);
                                LoginFlowManager.getInstance().fetchAccountInfo((ResultCallback) userListView.getParent(), 1);

                            } else {
                                if (!LoginFlowManager.getInstance().handleLoginError(status, false) ) {
                                    KidsWORLDGGHelper.hideProgressLoading();
                                    NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profiledeletefail"), 0, -1);
                                }
                            }
                            pendingDeleteId = "";

                        } catch (Exception e) {
                            KidsWORLDGGHelper.hideProgressLoading();
                            NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profiledeletefail"), 4, -1);
                        }
                    }
                    else
                    {
                        KidsWORLDGGHelper.hideProgressLoading();
                        NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profiledeletefail"), 4, -1);
                    }
                }
            });

            return false;
        }
    });


    @Override
    public boolean canClose()
    {
        // This layer never blocks closing.
        return true;
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ){

        return true;
    }

}
