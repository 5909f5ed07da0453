package timer;

import Bluepin.lib.NDKActivity;

import app.core.StorageUtil;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tellavex.kidsworld.common.TimeSettingActivity;

/**
 * 키즈 타이머: 설정한 분이 지나면 isTimeOver를 켜고 TimeSettingActivity를 띄운다.
 * 설정한 분은 preference "kidstimer"에 남아 다음 실행에서도 다시 시작된다 (0 = 꺼짐).
 */
public class KidsTimer {
	public static boolean isTimeOver = false;

	/**
	 * Main looper, so timeOver runs on the UI thread.
	 */
	private static final Handler timerHandler = new Handler(Looper.getMainLooper());
	private static final Runnable timeOver = new Runnable() {
		@Override
		public void run() {
			running = false;
			isTimeOver = true;
			// Clearing the minutes keeps the next launch from restarting the timer.
			setKidsTimer(0);
			// 앱이 보이는 중이면 바로 띄우고, 아니면 DreamWorld가 돌아올 때 띄운다.
			if (NDKActivity.BSC_Activity != null && AppUtils.isAppInForeground(NDKActivity.BSC_Activity))
				startTimerSettingActivity(NDKActivity.BSC_Activity);
		}
	};
	private static boolean running = false;

	public static int getKidsTimerMin() {
		try {
			// A missing or non-numeric value counts as 0, which is off.
			return Integer.parseInt(StorageUtil.getPreferences("kidstimer", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setKidsTimer(int minutes) {
		StorageUtil.writePreferences("kidstimer", String.valueOf(minutes), "");
	}

	/** 타이머가 설정되어 있는데 돌고 있지 않으면 true */
	public static boolean needKidsTimer() {
		return getKidsTimerMin() > 0 && !running;
	}

	public static void startTimer() {
		int minutes = getKidsTimerMin();
		// Any pending time-over is dropped first, so restarting never leaves two queued.
		timerHandler.removeCallbacks(timeOver);
		running = minutes > 0;
		if (running)
			timerHandler.postAtTime(timeOver, SystemClock.uptimeMillis() + minutes * 60 * 1000L);
	}

	public static void stopTimer() {
		timerHandler.removeCallbacks(timeOver);
		running = false;
		// Clearing the minutes keeps needKidsTimer false after a stop.
		setKidsTimer(0);
	}

	public static void startTimerSettingActivity(Activity activity) {
		activity.startActivity(new Intent(activity, TimeSettingActivity.class));
	}
}
