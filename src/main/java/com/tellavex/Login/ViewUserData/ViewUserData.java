/*
 * Builds the account page that shows the active profile, daily attendance and pass cards, and
 * sends its buttons to the login, attendance, profile switch, pin request and purchase flows. The
 * constructor checks session state held by LoginFlowManager, PassManager and AppUtils.UserSession,
 * inflates the layout and calls refreshProfileView. That method fills the profile fields and,
 * after a short delay, calls populatePassCards. Taps reach onClick by view tag. The attendance and
 * pin requests are Retrofit calls whose callbacks update preferences and the view. Profile-list
 * results arrive in onResult, where the mode argument decides whether this view is rebuilt or the
 * profile selection layer opens.
 */
package com.tellavex.Login.ViewUserData;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.LoginFlowManager;
import app.account.ProfileInfo;
import app.content.ButtonListenerHolder;
import app.content.ContentsViewManager;
import app.navigation.LayerNavigator;
import app.util.AppUtils;
import subscription.PassManager;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as both the login flow's result callback and the click listener, so
 * fetchAccountInfo(this, mode) and tagged buttons both land in this class.
 */
public class ViewUserData extends BSC_ScrollLayer implements LoginFlowManager.ResultCallback, View.OnClickListener {
   /**
    * True only when a session account token existed at construction. refreshProfileView uses it to
    * choose between the signed-out layout and the filled profile fields.
    */
   boolean hasAccountToken;
   /**
    * Profile shown on the page. It is null when no token exists, and onResult replaces it when the
    * active profile is gone from the server list in mode 0.
    */
   ProfileInfo profileInfo;
   public static final int MYPAGE_ENDTYPE_NONE = 0;
   public static final int MYPAGE_ENDTYPE_REMOVE = 1;
   final int endTypeNone;
   final int endTypeRemove;

   @Override
   public boolean canClose() {
      return true;
   }

   public ViewUserData(Context context, String layerName) {
      super(context, layerName);
      this.endTypeNone = 0;
      this.endTypeRemove = 1;
      // A pending restore at step 1 moves on to step 2 and hands over to the session check
      if (PassManager.getinstance().restoreStep == 1) {
         PassManager.getinstance().restoreStep = 2;
         LoginFlowManager.getInstance().checkSession();
         // Returns before the layout is inflated or this page is registered as the button
         // listener.
         return;
      }

      this.profileInfo = null;
      this.hasAccountToken = false;
      this.context = context;
      if (AppUtils.UserSession.hasAccountToken()) {
         this.hasAccountToken = true;
         this.profileInfo = AppUtils.UserSession.getUserProfileInfo();
         // An invalid profile shows the missing-profile dialog and posts a logout-complete message
         // to the login flow's handler, then returns without building the page.
         if (!this.profileInfo.isValid) {
            NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantsuchprofile"), 0, -1);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("msg", "kakaologoutcomplete");
            message.setData(bundle);
            LoginFlowManager.getInstance().messageHandler.sendMessage(message);
            return;
         }
      } else {
         // With no token there is no profile to check, so the flow's pending profile check is
         // cleared.
         LoginFlowManager.getInstance().profileCheckPending = false;
      }

      ButtonListenerHolder.setCurrentButtonListener(this);
      this.layoutView = LayoutInflater.from(this.context).inflate(R.layout.viewuserdatalayout, null, false);
      this.addView(this.layoutView);
      // refreshProfileView reads layoutView, so it can run only after inflation and addView.
      this.refreshProfileView();
      if (NDKActivity.m_QuickMenu != null) {
         NDKActivity.m_QuickMenu.refresh();
      }

      // If the intro popup is still open, the flow's layers are reset and the intro is completed;
      // otherwise a progressState of 1 clears the flow's views. In both cases progressState ends
      // at 0.
      if (NDKActivity.m_intropopupView != null) {
         LoginFlowManager.getInstance().resetLayers();
         NDKActivity.m_intropopupView.completeIntro();
      } else if (LoginFlowManager.getInstance().progressState == 1) {
         LoginFlowManager.getInstance().clearViews();
      }

      LoginFlowManager.getInstance().progressState = 0;
   }

   /**
    * Sends the active profile id, a timezone label and the client id. On status 0 it stores the
    * returned attendance time and score in the saved profile list and in profileInfo, then
    * disables the attendance button and updates the day count.
    */
   private void requestAttendance() {
      // If building the JSON throws, the request is still sent, with the empty body.
      String body = "";

      try {
         JSONObject request = new JSONObject();
         request.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
         // getTime returns the same instant whatever the calendar zone, and SimpleDateFormat
         // formats in its own default zone. The "z" pattern therefore yields the device zone's
         // short name.
         Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
         request.put("timezone", (new SimpleDateFormat("z", Locale.getDefault())).format(now));
         request.put("client_id", AppUtils.DeviceState.getClientId());
         body = request.toString();
      } catch (Exception ex) {
      }

      // toggleprogress(0) here is matched by toggleprogress(1) at the start of both callbacks.
      NDKActivity.toggleprogress(0);
      NDKActivity.m_retrofit.getProfileAttendanceApi().requestProfileAttendance(body).enqueue(new Callback<String>() {
         @Override
         public void onFailure(Call<String> call, Throwable error) {
            NDKActivity.toggleprogress(1);
            NDKActivity.ShowDialog("cantattendance", 4, -1);
         }

         @Override
         public void onResponse(Call<String> call, Response<String> response) {
            NDKActivity.toggleprogress(1);
            if (response.body() == null) {
               // A null body goes to the login error handler as code -995, with the second
               // argument true.
               LoginFlowManager.getInstance().handleLoginError(-995, true);
            } else {
               try {
                  String responseBody = response.body();
                  JSONObject result = new JSONObject(responseBody);
                  int status = result.getInt("status");
                  if (status == 0) {
                     JSONObject data = result.getJSONObject("data");
                     String attendanceTime = data.getString("attendance_time");
                     int attendanceScore = data.getInt("attendance_score");
                     JSONObject savedProfiles = new JSONObject(KidsWORLDGGHelper.getPreferences("keychain_profiles", ""));
                     JSONArray profiles;
                     // The saved list can be keyed "profiles" or "list". If neither key exists,
                     // getJSONArray throws and the catch shows the attendance error.
                     if (savedProfiles.has("profiles")) {
                        profiles = savedProfiles.getJSONArray("profiles");
                     } else {
                        profiles = savedProfiles.getJSONArray("list");
                     }

                     int index = 0;

                     while (index < profiles.length()) {
                        JSONObject profile = profiles.getJSONObject(index);
                        // Only the first profile whose uuid matches the active profile is updated.
                        // If none matches, the list is written back unchanged.
                        if (profile.getString("profile_uuid").equals(AppUtils.UserSession.getActiveProfileId())) {
                           profile.remove("attendance_time");
                           profile.remove("attendance_score");
                           profile.put("attendance_time", attendanceTime);
                           profile.put("attendance_score", attendanceScore);
                           break;
                        }

                        ++index;
                     }

                     // profile is a reference into savedProfiles' array, so writing savedProfiles
                     // back saves the edited entry.
                     KidsWORLDGGHelper.writePreferences("keychain_profiles", savedProfiles.toString(), "");
                     ViewUserData.this.profileInfo.attendanceTime = attendanceTime;
                     ViewUserData.this.profileInfo.attendanceScore = attendanceScore;
                     // Ten points make one day and integer division drops the rest. A score of 37
                     // shows 3 days, and any score below 10 shows 0.
                     int days = 0;
                     if (attendanceScore >= 10) {
                        days = attendanceScore / 10;
                     }

                     BSC_Button loginButton = (BSC_Button)ViewUserData.this.layoutView.findViewById(R.id.viewuserdata_login_btn);
                     loginButton.setBackgroundResource(R.drawable.kakaologin_attend_check_btn_off);
                     loginButton.setEnabled(false);
                     ((TextView)ViewUserData.this.layoutView.findViewById(R.id.viewuserdata_text_attendance)).setText(days + " " + NDKActivity.getLocalizedString("day"));
                  } else {
                     // 10118 shows the already-attended dialog. 10115 refetches account info with
                     // mode 0 so that onResult can switch profiles. 10113 resets the profile. Any
                     // other code goes to the login error handler, and the generic dialog appears
                     // only when that handler returns false.
                     if (status != 10118) {
                        if (status != 10115) {
                           if (status != 10113) {
                              if (!LoginFlowManager.getInstance().handleLoginError(status, false)) {
                                 NDKActivity.ShowDialog("cantattendance", 4, -1);
                              }
                           } else {
                              ViewUserData.this.resetUserProfile();
                           }
                        } else {
                           LoginFlowManager.getInstance().fetchAccountInfo(ViewUserData.this, 0);
                        }
                     } else {
                        NDKActivity.ShowDialog("alreadyattendance", 4, -1);
                     }
                  }
               } catch (Exception ex) {
                  NDKActivity.ShowDialog("cantattendance", 4, -1);
               }
            }

         }
      });
   }

   /**
    * Called on status 10113 from both requestAttendance and onResult, and from onResult when the
    * status is missing. The view history is cleared before showLayer, so the first-profile setup
    * layer opens with no earlier layers recorded.
    */
   private void resetUserProfile() {
      NDKActivity.ShowDialog(NDKActivity.getLocalizedString("cantsuchprofile"), 0, -1);
      LoginFlowManager.getInstance().profileCheckPending = false;
      LoginFlowManager.getInstance().viewHistory.clear();
      LoginFlowManager.getInstance().setActiveProfile("", "-1");
      LoginFlowManager.getInstance().showLayer("settingfirstuserdataview", false);
   }

   /**
    * Posts the account token. On result 0 it saves the response time, the pin code and the allowed
    * duration in preferences, then shows the pin popup.
    */
   private void requestPin() {
      String body;
      try {
         JSONObject request = new JSONObject();
         request.put("account_token", AppUtils.UserSession.getAccountToken());
         body = request.toString();
      } catch (Exception ex) {
         // If the JSON cannot be built, no request is made and nothing is shown.
         return;
      }
      if (TextUtils.isEmpty(body)) {
         return;
      }

      NDKActivity.m_retrofit.getExternalCreateApi().requestExternalCreate(body).enqueue(new Callback<String>() {
         @Override
         public void onFailure(Call<String> call, Throwable error) {
            LoginFlowManager.getInstance().showLoginMessage(9, "", false);
         }

         @Override
         public void onResponse(Call<String> call, Response<String> response) {
            if (response.body() != null) {
               try {
                  JSONObject result = new JSONObject(response.body());
                  int resultCode = result.getInt("result");
                  if (resultCode == 0) {
                     KidsWORLDGGHelper.writePreferences("requestpin_responsetime", System.currentTimeMillis() + "", "");
                     KidsWORLDGGHelper.writePreferences("requestpin_number", result.getString("pincode"), "");
                     // The timeout is multiplied by 1000 to match the millisecond response time
                     // saved above, so "180" is stored as "180000". A non-numeric value throws,
                     // and the catch shows login message 8.
                     KidsWORLDGGHelper.writePreferences("requestpin_allowtime", String.valueOf(Long.parseLong(result.getString("timeout")) * 1000L), "");
                     LoginFlowManager.getInstance().showPinPopup();
                  } else if (result.getInt("result") == -217) {
                     NDKActivity.ShowDialog("alreadyconnectedallservice", 0, -1);
                  }
               } catch (Exception ex) {
                  LoginFlowManager.getInstance().showLoginMessage(8, "", false);
               }
            }

         }
      });
   }

   /**
    * Receives the profile list fetched by fetchAccountInfo. Mode 0 comes from the attendance
    * status 10115 path and mode 1 from the profile select button.
    */
   @Override
   public void onResult(boolean success, String jsonData, int mode) {
      if (!success) {
         KidsWORLDGGHelper.hideProgressLoading();
         NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profilelisterror"), 0, -1);
      } else {
         try {
            JSONObject result = new JSONObject(jsonData);
            if (result.isNull("status")) {
               this.resetUserProfile();
            } else {
               int status = result.getInt("status");
               if (status == 0) {
                  // The whole data object is saved before the search, so the stored list matches
                  // the server even when the active profile is missing.
                  KidsWORLDGGHelper.writePreferences("keychain_profiles", result.getJSONObject("data").toString(), "");
                  JSONArray profiles = result.getJSONObject("data").getJSONArray("profiles");
                  boolean found = false;
                  JSONObject firstProfile = null;

                  for(int index = 0; index < profiles.length(); ++index) {
                     JSONObject profile = profiles.getJSONObject(index);
                     if (profile.getString("profile_uuid").equals(this.profileInfo.profileUuid)) {
                        found = true;
                        break;
                     }

                     // firstProfile is set only at index 0, and only when that entry does not
                     // match. If it does match, found is true and firstProfile is not needed. With
                     // an empty list, found stays false and firstProfile is null, so the lines
                     // below throw and the catch shows the profile list error.
                     if (index == 0) {
                        firstProfile = profile;
                     }
                  }

                  // The active profile is gone, so the first profile in the list becomes active
                  if (!found) {
                     LoginFlowManager.getInstance().profileCheckPending = true;
                     LoginFlowManager.getInstance().setActiveProfile(firstProfile.getString("profile_uuid"), "-1");
                  }

                  // When the active profile was replaced, mode 0 shows the name of the first listed
                  // profile and rebuilds the view for it.
                  if (mode == 0 && !found) {
                     String message = String.format(NDKActivity.getLocalizedString("changeprofiletofirst"), firstProfile.getString("given_name") + " " + firstProfile.getString("sur_name"));
                     NDKActivity.ShowDialog(message, 0, -1);
                     this.profileInfo = AppUtils.UserSession.getUserProfileInfo(firstProfile.getString("profile_uuid"));
                     this.refreshProfileView();
                  } else if (mode == 1) {
                     LoginFlowManager.getInstance().showLayer("selectuserprofileview", true);
                  }
               } else if (status == 10113) {
                  this.resetUserProfile();
               } else if (!LoginFlowManager.getInstance().handleLoginError(status, false)) {
                  NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profilelisterror"), 0, -1);
                  KidsWORLDGGHelper.hideProgressLoading();
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
            NDKActivity.ShowDialog(NDKActivity.getLocalizedString("profilelisterror"), 0, -1);
            KidsWORLDGGHelper.hideProgressLoading();
         }
      }

   }

   /**
    * Without a token, only the edit button is hidden. With one, the image, name, birthday,
    * attendance days and attendance button state come from profileInfo, and the nickname and
    * account number come from preferences. Both paths set the coin text to 0 and schedule the pass
    * cards.
    */
   public void refreshProfileView() {
      if (!this.hasAccountToken) {
         this.layoutView.findViewById(R.id.viewuserdata_useredit_btn).setVisibility(View.INVISIBLE);
      } else {
         ((ImageView)this.layoutView.findViewById(R.id.profileImage)).setImageResource(this.getProfileImageResource(this.profileInfo.character));
         this.layoutView.findViewById(R.id.viewuserdata_useredit_btn).setVisibility(View.VISIBLE);
         String fullName = this.profileInfo.firstName + " " + this.profileInfo.lastName;

         ((TextView)this.layoutView.findViewById(R.id.viewuserdata_text_name)).setText(fullName);
         ((TextView)this.layoutView.findViewById(R.id.viewuserdata_text_birth)).setText(this.profileInfo.birthday);
         int days = 0;
         // Uses the same ten-points-per-day rule as the attendance response, so a score of 25
         // shows 2 days.
         if (this.profileInfo.attendanceScore >= 10) {
            days = this.profileInfo.attendanceScore / 10;
         }

         ((TextView)this.layoutView.findViewById(R.id.viewuserdata_text_attendance)).setText(days + " " + NDKActivity.getLocalizedString("day"));
         ((TextView)this.layoutView.findViewById(R.id.viewuserdata_text_nickname)).setText(KidsWORLDGGHelper.getPreferences("keychain_accountnickname", ""));
         ((TextView)this.layoutView.findViewById(R.id.viewuserdata_text_kakaoid)).setText("(" + KidsWORLDGGHelper.getPreferences("keychain_accountnumber", "") + ")");
         this.layoutView.findViewById(R.id.loginTextImage).setVisibility(View.INVISIBLE);
         // Today is formatted in the device zone and compared with attendanceDate. A match
         // disables the button; otherwise the button is tagged "attendance" so that onClick sends
         // the request.
         String today = (new SimpleDateFormat("yyyy-MM-dd")).format(Calendar.getInstance().getTime());
         BSC_Button loginButton = (BSC_Button)this.layoutView.findViewById(R.id.viewuserdata_login_btn);
         if (today.equals(this.profileInfo.attendanceDate)) {
            loginButton.setBackgroundResource(R.drawable.kakaologin_attend_check_btn_off);
            loginButton.setEnabled(false);
         } else {
            loginButton.setBackgroundResource(R.drawable.kakaologin_attend_check_btn_on);
            loginButton.setTag("attendance");
         }

         this.layoutView.findViewById(R.id.viewuserdata_pin_btn).setVisibility(View.VISIBLE);
      }

      ((TextView)this.layoutView.findViewById(R.id.viewuserdata_text_coin)).setText("0");
      // Pass cards are added after layout so the pass section's height is known
      (new Handler(new android.os.Handler.Callback() {
         @Override
         public boolean handleMessage(Message message) {
            ViewUserData.this.populatePassCards();
            return false;
         }
      })).sendEmptyMessageDelayed(0, 20L);
   }

   /**
    * Dispatches on the tapped view's tag. Taps with a null tag, or made while layoutView is
    * disabled, are ignored. Actions that need the network run only when checkNetwork(false)
    * passes.
    */
   @Override
   public void onClick(View view) {
      if (view.getTag() == null) {
         return;
      }

      if (this.layoutView.isEnabled()) {
         if (view.getTag().equals("back")) {
            NDKActivity.BSC_Activity.onBackPressed();
         } else {
            if (view.getTag().equals("login")) {
               if (LoginFlowManager.getInstance().checkNetwork(false)) {
                  LoginFlowManager.getInstance().showLayer("singupandloginview", true);
               }

               return;
            }

            if (view.getTag().equals("attendance")) {
               if (LoginFlowManager.getInstance().checkNetwork(false)) {
                  this.requestAttendance();
               }

               return;
            }

            if (view.getTag().equals("selectuserprofileview")) {
               if (LoginFlowManager.getInstance().checkNetwork(false)) {
                  NDKActivity.toggleprogress(0);
                  // Mode 1 makes onResult open the profile selection layer once the list arrives.
                  LoginFlowManager.getInstance().fetchAccountInfo(this, 1);
               }

               return;
            }

            if (view.getTag().equals("requestpin")) {
               if (LoginFlowManager.getInstance().checkNetwork(false)) {
                  // A pin popup already on screen blocks a second request.
                  if (LoginFlowManager.getInstance().pinPopup != null && LoginFlowManager.getInstance().pinPopup.showing) {
                     return;
                  }

                  this.requestPin();
               }

               return;
            }

            if (view.getTag().equals("BSC_PurchaseLayer")) {
               LayerNavigator.getinstance().pendingLoad = true;
               // The current layer and page are saved in ContentsViewManager, and pendingLoad is
               // set, before the purchase layer is shown.
               ContentsViewManager.getinstance().putView(LayerNavigator.getinstance().currentLayer, LayerNavigator.getinstance().currentPage);
               LayerNavigator.getinstance().showLayer("BSC_PurchaseLayer", (LayerNavigator.ResultCallback)null);
               return;
            }

            if (view.getTag().equals("purchasecancelinfo") && LoginFlowManager.getInstance().checkNetwork(false)) {
               // Sets display mode 1006, then opens the refund policy page in a web view.
               NDKActivity.setdisplayMode(1006);
               KidsWORLDGGHelper.webView("https://api.kidsservice.example/kidsworld/policy/refund/kakaokids_kor/2");
            }
         }
      }

   }

   /**
    * Builds one card per pass name from the native layer and adds a purchase card when there is no
    * all-pass. It sorts the cards by start date and lays them out in the pass section. The cancel
    * info appears only when an all-pass exists alongside a non-coupon pass.
    */
   public void populatePassCards() {
      LinearLayout passSection = (LinearLayout)this.layoutView.findViewById(R.id.viewuserdata_pass_section);
      int height = passSection.getHeight();
      // Card width is 1.52 times the section height, so a 100 px high section gives 152 px wide
      // cards.
      int width = (int)(height * 1.52D);
      ArrayList<VipPassCard> cards = new ArrayList<>();
      boolean hasAllPass = false;
      boolean hasNonCouponPass = false;
      List passNames;
      if ((passNames = NativeMethod.getAllPassName()) != null) {
         for(int index = 0; index < passNames.size(); ++index) {
            String passName = (String)passNames.get(index);
            VipPassCard card = new VipPassCard(this.context, passName, width, height);
            cards.add(card);
            // all_pass_type1 counts only as the all-pass. Any other pass sets hasNonCouponPass
            // unless its billing type is coupon.
            if (passName.equals("all_pass_type1")) {
               hasAllPass = true;
            } else if (!card.isCoupon) {
               hasNonCouponPass = true;
            }
         }
      }

      // If this card maps to the blank card image, VipPassCard gives it Long.MAX_VALUE dates, and
      // it sorts after every dated pass.
      if (!hasAllPass) {
         cards.add(new VipPassCard(this.context, "gopurchase", width, height));
      }

      // The sort is ascending by startDate. A pass whose start date failed to parse holds 0 and
      // comes first.
      Collections.sort(cards, (first, second) -> {
         return compareByStartDate(first, second);
      });
      ImageView profileImage = (ImageView)this.layoutView.findViewById(R.id.profileImage);
      // The first spacer is as wide as the profile image's x offset, which lines the first card up
      // with the image. Each card is followed by a 30 px spacer.
      passSection.addView(new LinearLayout(this.context), (int)profileImage.getX(), 10);

      for(int index = 0; index < cards.size(); ++index) {
         passSection.addView((VipPassCard)cards.get(index));
         passSection.addView(new LinearLayout(this.context), 30, 10);
      }

      if (hasAllPass) {
         if (hasNonCouponPass) {
            this.layoutView.findViewById(R.id.cancelImage).setVisibility(View.VISIBLE);
            this.layoutView.findViewById(R.id.viewuserdata_pass_cancel_detail).setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Maps the profile's character key to a profile drawable. Several keys share one image, and any
    * unknown key gets the placeholder image.
    */
   private int getProfileImageResource(String character) {
      int resourceId;
      switch(character) {
         case "kidscharacter_jayg":
            resourceId = R.drawable.kakaologin_profile_cong_m;
            break;
         case "kidscharacter_muzi":
            resourceId = R.drawable.kakaologin_profile_olive_m;
            break;
         case "kidscharacter_ryan":
            resourceId = R.drawable.kakaologin_profile_jake_m;
            break;
         case "kidscharacter_tube":
            resourceId = R.drawable.kakaologin_profile_andre_m;
            break;
         case "kidscharacter_neo":
            resourceId = R.drawable.kakaologin_profile_anna_m;
            break;
         case "kidscharacter_apeach":
         case "kidscharacter_frodo":
         case "kidscharacter_prodo":
         case "kidscharacter_con":
            resourceId = R.drawable.kakaologin_profile_ralla_m;
            break;
         default:
            resourceId = R.drawable.kakaologin_profile_dummy_m;
      }

      return resourceId;
   }

   /**
    * Long.compareTo orders numerically. startDate is always set by the VipPassCard constructor, so
    * it is never null here.
    */
   private static int compareByStartDate(VipPassCard first, VipPassCard second) {
      return first.startDate.compareTo(second.startDate);
   }
}
