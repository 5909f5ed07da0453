/*
 * Builds one pass card view from the native pass info JSON. It reads the start and end times and
 * the billing type, picks a background image, and shows the end time when there is one.
 * ViewUserData reads the public isCoupon and startDate fields to decide whether the cancel info
 * appears and in what order the cards go.
 */
package com.tellavex.Login.ViewUserData;

import Bluepin.lib.NativeMethod;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.content.PassTypes;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworldforgoogleplay.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class VipPassCard extends ConstraintLayout {
   public View cardView;
   private boolean isFree;
   public boolean isCoupon;
   public Long startDate;
   public Long endDate;

   public VipPassCard(Context context, String passName, int viewW, int viewH) {
      super(context);
      this.setId(new Random().nextInt(Integer.MAX_VALUE));
      this.setLayoutParams(new ConstraintLayout.LayoutParams(viewW, viewH));
      this.cardView = LayoutInflater.from(context).inflate(R.layout.vippasscardlayout, this, false);
      this.addView(this.cardView);
      BSC_Button thumbButton = (BSC_Button)this.cardView.findViewById(R.id.vippasscard_thumbimage);
      TextView endTimeText = (TextView)this.cardView.findViewById(R.id.vippasscard_txt_endtime);

      try {
         String passInfoJson = NativeMethod.getPassInfoJson(passName);
         JSONObject passInfo = new JSONObject(passInfoJson);
         // start_date is text parsed as UTC. end_date must already be a millisecond count, the
         // unit formatDate passes to Date. Any failure sets both dates to 0 and isCoupon to false.
         this.startDate = this.parseDate(passInfo.getString("start_date"));
         this.endDate = Long.valueOf(passInfo.getString("end_date"));
         String billingType = passInfo.getString("billing_type");
         this.isCoupon = billingType.equals("coupon");
         this.isFree = TextUtils.equals(billingType, "free");
      } catch (Exception ex) {
         this.startDate = 0L;
         this.endDate = 0L;
         this.isCoupon = false;
      }

      int cardImageId = PassTypes.getVIPCardImageId(passName);
      // A blank card image replaces the parsed dates with Long.MAX_VALUE, which hides the end time
      // and sorts the card last. Otherwise free passes use the move image and all others use their
      // own image.
      if (cardImageId == R.drawable.kakaologin_vip_blank) {
         this.startDate = Long.MAX_VALUE;
         this.endDate = Long.MAX_VALUE;
         thumbButton.setBackgroundResource(R.drawable.kakaologin_vip_blank);
         thumbButton.setEnabled(true);
      } else if (this.isFree) {
         thumbButton.setBackgroundResource(R.drawable.kakaologin_vip_move);
      } else {
         thumbButton.setBackgroundResource(cardImageId);
      }

      // An end date of 0, left by a failed read, also hides the end time.
      if (this.endDate > 0L && this.endDate != Long.MAX_VALUE) {
         endTimeText.setText(this.formatDate(this.endDate));
      } else {
         endTimeText.setVisibility(View.GONE);
      }

   }

   private String formatDate(long time) {
      try {
         // Formats in the device's default zone, although start dates are read in UTC.
         return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(time));
      } catch (Exception ex) {
         return "0";
      }
   }

   /**
    * Returns 0 when the text does not match yyyy-MM-dd HH:mm:ss in UTC, the zone PassManager reads it in.
    */
   private long parseDate(String text) {
      long time = 0L;
      DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      format.setTimeZone(TimeZone.getTimeZone("GMT0"));

      try {
         time = format.parse(text).getTime();
      } catch (Exception ex) {

      }

      return time;
   }

}
