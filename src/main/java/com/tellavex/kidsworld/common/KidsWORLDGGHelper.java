/*
 * Static helpers the app calls to show or remove overlays on NDKActivity's main frame, open
 * dialogs with one shared light theme, launch store and web links, set the kids timer and delete
 * downloaded contents. The coin popup, advertising view and web view are each held in a static
 * field. Add replaces or skips an existing one and remove clears the field, so these methods keep
 * at most one of each in the frame. The loading animation is posted to the UI thread so callers on
 * any thread can use it.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import app.content.ButtonListenerHolder;
import app.content.ResourceUtils;
import app.core.StorageUtil;
import app.download.DownloadContentsManager;
import app.model.ChannelItem;
import app.navigation.LayerNavigator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.tellavex.BSC.Layer.BSC_DownLoadLayer.DownLoadLayer;
import com.tellavex.BSC.Util.BSC_CoinPopUp;

import timer.KidsTimer;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared UI helpers over NDKActivity's main frame: preferences, the loading animation, coin
 * popup, event/web overlays, store links, the timer popup and deleting downloaded contents.
 */
public class KidsWORLDGGHelper {
	public static AdvertisingView adView = null;
	public static CustomWebView customWebView = null;
	// TimerSettingPopup에서 고른 항목 (0 = 끄기)
	public static int Select_Timer = 0;
	/**
	 * Minutes for each timer choice, indexed by dialog position; index 0 means off.
	 */
	static final int[] TIMER_MINUTES = {0, 10, 20, 30, 40, 50, 60};

	public static String getPreferences(String key, String type) {
		return StorageUtil.getPreferences(key, type);
	}

	public static void writePreferences(String key, String value, String type) {
		StorageUtil.writePreferences(key, value, type);
	}

	public static void showProgressLoading(int alpha) {
		// Posted to the UI thread so background callers can use it; nothing happens before the
		// activity exists.
		if (NDKActivity.BSC_Activity != null)
			NDKActivity.BSC_Activity.runOnUiThread(LoadingDialog2::showDialog);
	}

	public static void hideProgressLoading() {
		if (NDKActivity.BSC_Activity != null)
			NDKActivity.BSC_Activity.runOnUiThread(LoadingDialog2::closeDialog);
	}

	public static void addCoinPopup() {
		// Only one coin popup exists at a time; a second call keeps the first.
		if (NDKActivity._CoinPopup != null)
			return;
		NDKActivity._CoinPopup = new BSC_CoinPopUp(NDKActivity.BSC_Activity);
		NDKActivity.AddMainFrame(NDKActivity._CoinPopup);
	}

	public static void removeCoinPopup() {
		if (NDKActivity._CoinPopup == null)
			return;
		NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity._CoinPopup);
		NDKActivity._CoinPopup = null;
		// Once the popup is gone, the current layer gets the button listener back if it is an
		// OnClickListener.
		if (LayerNavigator.getinstance().currentLayer instanceof View.OnClickListener)
			ButtonListenerHolder.setCurrentButtonListener((View.OnClickListener) LayerNavigator.getinstance().currentLayer);
	}

	static AlertDialog.Builder dialogBuilder(Context context) {
		// Every dialog here uses the light device-default theme, whatever the caller's context
		// theme is.
		return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
	}

	public static void showNeedLoginPopup(DialogInterface.OnClickListener loginListener) {
		dialogBuilder(NDKActivity.BSC_Activity)
				.setMessage(NDKActivity.getLocalizedString("needlogin"))
				.setPositiveButton(NDKActivity.getLocalizedString("login"), loginListener)
				.setNegativeButton(NDKActivity.getLocalizedString("cancel"), null)
				.show();
	}

	public static void showErrorPopup(DialogInterface.OnClickListener closeListener) {
		// Not cancelable, so back and outside taps cannot dismiss it; only OK closes it.
		dialogBuilder(NDKActivity.BSC_Activity)
				.setMessage(NDKActivity.getLocalizedString("unknown_error"))
				.setPositiveButton(NDKActivity.getLocalizedString("ok"), closeListener)
				.setCancelable(false)
				.show();
	}

	/** 리뷰를 남기면 두 안내 모두 다시 묻지 않는다 ("false"). */
	public static void showReviewPopup(String review1, String review2, Context context) {
		// Later has no listener, so it only dismisses and leaves the preferences as they were.
		dialogBuilder(context)
				.setMessage(NDKActivity.getLocalizedString("reviewrequest"))
				.setPositiveButton(NDKActivity.getLocalizedString("gotoreview"), (dialog, which) -> {
					writePreferences("review1_not_show", "false", "reviewevent");
					writePreferences("review2_not_show", "false", "reviewevent");
					openAppStore(NDKActivity.getpackagename());
				})
				.setNegativeButton(NDKActivity.getLocalizedString("later"), null)
				.show();
	}

	public static void openWeburlLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no app can handle the link, the exception is printed and nothing else happens.
		try {
			NDKActivity.BSC_Activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 패키지 이름이면 Play 스토어의 앱 페이지, 스토어 주소(amzn:// 등)면 그 주소를 연다. */
	public static void openAppStore(String packageOrUrl) {
		// Anything containing :// is taken as a full store address; anything else is treated as a
		// package name and becomes a market details address.
		String url = packageOrUrl.contains("://") ? packageOrUrl : "market://details?id=" + packageOrUrl;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			NDKActivity.BSC_Activity.startActivity(intent);
		} catch (Exception e) {
			// Only a package name falls back to the web store page; a full address that fails is
			// dropped.
			if (!packageOrUrl.contains("://"))
				openWeburlLink("https://play.google.com/store/apps/details?id=" + packageOrUrl);
		}
	}

	public static void addAdverstingView(String url) {
		// An older ad view is dismissed and removed before the new one is added.
		removeAdverstingView();
		adView = new AdvertisingView(NDKActivity.BSC_Activity, url);
		NDKActivity.AddMainFrame(adView);
	}

	public static void removeAdverstingView() {
		if (adView == null)
			return;
		adView.dismissDialog();
		NDKActivity.BSC_Activity.mainFrame.removeView(adView);
		adView = null;
	}

	public static void webView(String url) {
		// The older web view is taken off the frame before the new one replaces the field.
		if (customWebView != null)
			NDKActivity.BSC_Activity.mainFrame.removeView(customWebView);
		customWebView = new CustomWebView(NDKActivity.BSC_Activity, url, false);
		NDKActivity.AddMainFrame(customWebView);
	}

	/** 시간이 끝난 화면에서 부모 확인 후: 타이머를 끄거나 다시 맞추고 그 화면을 닫는다. */
	public static void TimerSettingPopup(final Activity activity) {
		// Labels follow TIMER_MINUTES: index 0 gets the off label and the others fill their
		// minutes into the timer_minutes format.
		String[] items = new String[TIMER_MINUTES.length];
		items[0] = NDKActivity.getLocalizedString("timer_off");
		for (int i = 1; i < items.length; i++)
			items[i] = String.format(NDKActivity.getLocalizedString("timer_minutes"), TIMER_MINUTES[i]);
		// Reset to match the preselected item 0, so pressing OK without a choice turns the timer
		// off.
		Select_Timer = 0;
		dialogBuilder(activity)
				.setTitle(NDKActivity.getLocalizedString("timer_setting"))
				.setSingleChoiceItems(items, 0, (dialog, which) -> Select_Timer = which)
				.setPositiveButton(NDKActivity.getLocalizedString("ok"), (dialog, which) -> {
					if (Select_Timer == 0) {
						KidsTimer.stopTimer();
					} else {
						// The minutes are stored before startTimer, which reads them back from the
						// preference; picking index 2 stores 20 and schedules time-over 20 minutes
						// later.
						KidsTimer.setKidsTimer(TIMER_MINUTES[Select_Timer]);
						KidsTimer.startTimer();
					}
					// On OK the calling activity closes after either branch; cancel leaves it open
					// and only clears isSafePopupShow.
					activity.finish();
				})
				.setNegativeButton(NDKActivity.getLocalizedString("cancel"), (dialog, which) -> TimeSettingActivity.isSafePopupShow = false)
				.show();
	}

	/**
	 * 목록의 다운로드 콘텐츠를 기기와 SD카드에서 지우고 목록 DB에서도 뺀다. days는 목록을 고른 방식
	 * (-1 직접 선택, 0 전체, n일 지난 것)이며 목록이 이미 그에 맞게 골라져 있다. null이면 지울 것이 없다.
	 */
	public static void DeleteDownLoadedContents(ArrayList<ChannelItem> list, int days) {
		// An empty or null list returns before any dialog is shown.
		if (list == null || list.isEmpty())
			return;
		for (ChannelItem item : list) {
			// The same normalised target path is removed under the cache root and, when an SD card
			// path is set, under the SD card root too.
			String path = ResourceUtils.checkslash(item.targetPath);
			StorageUtil.deleteFolder(new File(NDKActivity.getOgCacheReasource() + path));
			String sdCardPath = NDKActivity.getNDKPathinfo().getFilePath();
			if (sdCardPath.length() > 0)
				StorageUtil.deleteFolder(new File(sdCardPath + path));
			// The DB row is removed by the raw targetPath, not the normalised one.
			DownloadContentsManager.getInstance().deleteContentByPath(item.targetPath);
		}
		// If the current layer is the download layer, it is flagged to reload and its onDestroy is
		// called.
		if (LayerNavigator.getinstance().currentLayer instanceof DownLoadLayer) {
			DownLoadLayer layer = (DownLoadLayer) LayerNavigator.getinstance().currentLayer;
			layer.needsReload = true;
			layer.onDestroy();
		}
		// One completion dialog is shown after all items are deleted.
		NDKActivity.ShowDialog("deletecomplete", 4, -1);
	}
}
