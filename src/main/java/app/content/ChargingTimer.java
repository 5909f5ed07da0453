/*
 * Decides whether content needs coins and, after a fixed delay, stores a charging record for it.
 * prepareContent saves the content's file name and titles, while setCoin and setChannel set the
 * cost and channel. startTimer copies these values into a message that calls sendChargingRecord 16
 * seconds later unless it is cancelled first. The class is reached through a lazily created shared
 * instance, so every caller shares this state, and stopTimer or a new startTimer drops any pending
 * record.
 */
package app.content;

import Bluepin.lib.NDKActivity;

import app.model.ChannelItem;
import app.core.CryptoUtil;
import app.core.StorageUtil;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class ChargingTimer {

	static ChargingTimer instance;
	
	public static ChargingTimer getInstance() {
		
		if (instance == null) {
			
			instance = new ChargingTimer();
			
		}

		return instance;
		
	}
	
	private Handler timerHandler = null;

	private String contentName = "";
	private String townTitle;
	private String contentTitle;

	private String channel = "";

	private int coin = 0;

	ChargingTimer() {
		timerHandler = null;
	}
	
	/**
	 * Returns true when the channel counts as active, or when no coin is set and the item's
	 * decrypted coin value, with its target path text removed, parses to zero or less; a failure
	 * to decrypt or parse gives false. It also stores the last path segment as the content name,
	 * so "x/y/song.mp4" gives "song.mp4".
	 */
	public boolean prepareContent(ChannelItem item) {


		String path = ResourceUtils.getContentsPath(item.targetPath);
		boolean useCoin = false;

		String realChannel = item.serviceType;
		if (realChannel.length() == 0) {
			realChannel = "kakaokids";
		}

		if (PassTypes.isActiveChanngel(realChannel)) {

			useCoin = true;

		} else {
			if (coin <= 0) {

				try {
					String s_coin  = item.encryptedCoin;
					s_coin = CryptoUtil.decCoin(s_coin);
					String s_path = item.targetPath;
					s_coin = s_coin.replace(s_path, "");

					int iCoin = Integer.parseInt(s_coin);
					if (iCoin <= 0) {
						useCoin = true;
					}
				} catch (Exception e) {
					useCoin = false;


				}

			}
		}

		if (item.touchAction.equals("bmaviewer")) {
			LayerNavigator.getinstance().updateContentInfo(item);
		}

		contentName = path.substring(path.lastIndexOf("/")+1);

		townTitle = item.townTitle;

		contentTitle = item.title;

		return useCoin;

	}


	/**
	 * Skips an empty name and keeps only the text after the last slash, then writes a JSON record
	 * under key; the session fields are added only when the user is logged in. datetime is the key
	 * cut to 10 characters, so a 13-digit millisecond key becomes its seconds part.
	 * SendViewContents still runs when building or writing the record fails.
	 */
	public void sendChargingRecord ( String key , String contentName , int coin , String channel ) {

		if (contentName == null || contentName.length() == 0) {
			return;
		}

		if (contentName.contains("/")) { //부분 제거 처리
			contentName = contentName.substring(contentName.lastIndexOf("/") + 1);
		}


		try {
			JSONObject obj = new JSONObject();
			obj.put("content", contentName);
			obj.put("coin", coin);

			if (AppUtils.UserSession.isLogin() ) {

				obj.put("account_token", AppUtils.UserSession.getAccountToken());
				obj.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
			}

			obj.put("client_id", AppUtils.DeviceState.getClientId() );
			obj.put("store", "google");

			String datetime = key;
			if (datetime.length() > 10) {
				datetime = datetime.substring(0, 10);
			}

			obj.put("datetime", datetime);

			StorageUtil.writeOnChargingList(key, obj);

		} catch (Exception e) {

			e.printStackTrace();
		}

		NDKActivity.SendViewContents();

	}

	/**
	 * An empty channel is replaced by the same fixed default name that prepareContent uses.
	 */
	public void setChannel( String channel) {

		this.channel = channel;

		if (this.channel.length() == 0) {
			this.channel = "kakaokids";
		}

	}
	
	/**
	 * Handler(Callback) binds to the calling thread's Looper, so this must run on a thread that
	 * has one.
	 */
	public void startTimer() {
	    stopTimer();
		timerHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage( Message msg ) {
			    Bundle bundle = msg.getData();
			    
			    String content = bundle.getString("contents", "");
			    String key = bundle.getString("key", "");
			    int coin = bundle.getInt("coin", -1);
			    String townTitle = bundle.getString("townTitle", "");
			    String contentTitle = bundle.getString("contentTitle", "");
			    
			    // A zero or negative coin, or an empty name or key, sends nothing.
			    if (key.length() > 0 && content.length() > 0 && coin > 0) {
			        sendChargingRecord(key, content, coin, channel );
			    }
				
			    stopTimer();
				return true;
			}
		});


        // Values are copied now, so a later prepareContent or setCoin call does not change a
        // pending record; the key is the current epoch time in milliseconds.
        Bundle bundle = new Bundle();
        bundle.putString("contents", contentName);
        bundle.putString("key", String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT0")).getTime().getTime()));
        bundle.putInt("coin", this.coin);
        bundle.putString("townTitle", townTitle);
        bundle.putString("contentTitle", contentTitle);
		
		Message msg = new Message();
		
		msg.what = 0;
		msg.setData(bundle);
		
		timerHandler.sendMessageDelayed(msg, 16000);
	}
	
	/**
	 * Removing the what=0 messages cancels the delayed record before the handler is dropped.
	 */
	public void stopTimer( ) {
	    if (timerHandler != null) {
	        timerHandler.removeMessages(0);
	        timerHandler = null;
	    }
	}


	public int getCoin() {
		return coin;
	}


	public String getChannel() {
		return channel;
	}



	public void setCoin(int coin ) {
		this.coin = coin;
	}

}
