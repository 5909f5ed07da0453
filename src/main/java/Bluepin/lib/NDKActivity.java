/*
 * Base activity over the Cocos2dx engine activity. It builds the shared helpers (network, storage
 * size, SD card paths, GL view, camera, Retrofit services, screen wake) in onCreate, but only
 * while BSC_Activity is still null, and hands them out through static fields and getters so code
 * without an activity reference can reach them. Most static methods use BSC_Activity directly, so
 * it must be set before any overlay, storage or misc call. Overlays are attached to the engine's
 * mainFrame and tracked in static fields, and each add first removes the tracked one. Dialogs are
 * never built here: a Bundle with MSG, BTN_TYPE and TAG is posted to DialogHelper.dlg_Handler.
 */
package Bluepin.lib;

import app.account.LoginFlowManager;
import app.content.ButtonListenerHolder;
import app.core.AppConstants;
import app.core.CameraController;
import app.core.GlViewHolder;
import app.core.NetworkHelper;
import app.core.ScreenWakeManager;
import app.core.SdCardStorage;
import app.core.StorageSpace;
import app.core.StorageUtil;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_CoinPopUp;
import com.tellavex.kidsworld.common.AndroidBroadCast;
import com.tellavex.kidsworld.common.IntroPage.IntroPopupView;
import com.tellavex.kidsworld.common.LoadingDialog;
import com.tellavex.kidsworld.common.NdkApplication;
import com.tellavex.kidsworld.common.NetWorkBroadCast;
import com.tellavex.kidsworld.common.ParentalView;
import com.tellavex.kidsworld.common.PurchaseManager;
import com.tellavex.kidsworld.common.QuickMenu;
import com.tellavex.kidsworld.common.StudyDataHelper;

import org.bma5.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Iterator;

/**
 * The app's base activity over the engine's Cocos2dxActivity. It creates the helpers that every
 * screen reaches through its statics (network, storage, paths, GL view, camera, Retrofit), keeps
 * the overlays added to mainFrame (quick menu, parental gate, intro, coin popup) and posts dialog
 * requests to DialogHelper.dlg_Handler. BSC_Activity is set by the subclass (DreamWorld).
 */
public class NDKActivity extends Cocos2dxActivity {

	/**
	 * The one running activity; overlay, storage and misc helpers dereference it without a null
	 * check, while toggleprogress, exitProgram and getLocalizedString test it first.
	 */
	public static NDKActivity BSC_Activity = null;

	public static NetworkHelper mNdkNetWork;
	public static StorageSpace mNdkSizeUtil;
	public static RetrofitServices m_retrofit;
	public static LoadingDialog progress;
	public static QuickMenu m_QuickMenu;
	public static ParentalView m_ParentalView;
	public static IntroPopupView m_intropopupView;
	public static BSC_CoinPopUp _CoinPopup;

	public static boolean isPause = false;
	public static boolean isWideViewer = false;
	public static boolean IsNeedStartPreview = false;
	public static boolean isAskSdcard = false;
	public static int EXCARDSTATE = 0;

	/**
	 * Null until setSoundManager is called, which is why AudioFocusLost and AudioFocusGain check
	 * it before use.
	 */
	private static SoundManager soundManager;
	private static SdCardStorage pathInfo;
	private static CameraController cameraController;
	private static GlViewHolder glViewHolder;

	// 푸시로 시작된 경우 KakaoKidsPushWorker가 넣은 값, 아니면 ""
	public String startPushType = "";
	public String startPushData = "";
	public String startPushMessageId = "";

	public boolean isAudioFocus = true;
	public boolean isRequestPlayBgm = false;
	public String requestSoundPath = "";

	public NetWorkBroadCast m_NetWorkBroadCast;
	public AndroidBroadCast m_AndroidBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push extras are read before the duplicate-instance check, so this instance's push fields
		// are filled either way.
		readPushData(getIntent());
		// 두 번째 인스턴스는 DreamWorld가 종료시킨다: 첫 인스턴스의 도우미를 바꾸지 않는다.
		if (BSC_Activity != null)
			return;

		mNdkNetWork = new NetworkHelper(this);
		mNdkSizeUtil = new StorageSpace(this);
		pathInfo = new SdCardStorage();
		// Mode 0 is Context.MODE_PRIVATE.
		pathInfo.init(this, getSharedPreferences("kidsworld", 0));
		glViewHolder = new GlViewHolder();
		cameraController = new CameraController(this);
		m_retrofit = new RetrofitServices();
		ScreenWakeManager.createinsnace(this);

		m_NetWorkBroadCast = new NetWorkBroadCast();
		registerReceiver(m_NetWorkBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		m_AndroidBroadCast = new AndroidBroadCast();
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount and unmount broadcasts carry a file: data URI, and a filter with no data
		// scheme would not match intents that have data, so neither action would arrive without
		// this line.
		mediaFilter.addDataScheme("file");
		registerReceiver(m_AndroidBroadCast, mediaFilter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls return this push intent rather
		// than the one that first launched the activity.
		setIntent(intent);
		readPushData(intent);
		// 실행 중 탭한 푸시: 처음 시작이면 인트로가 끝날 때 handlePushType을 부른다.
		if (startPushType.length() > 0 && LayerNavigator.getinstance().initialized)
			LayerNavigator.getinstance().handlePushType();
	}

	/**
	 * Only an intent whose boolean extra "ispushstart" is true counts. Any missing string extra
	 * becomes "", so callers can test length() instead of null. For example, a push with a type
	 * but no "message_id" leaves startPushMessageId as "". Because the fields are reset first, a
	 * new intent without the flag clears the previous push.
	 */
	private void readPushData(Intent intent) {
		resetPushData();
		if (intent == null || !intent.getBooleanExtra("ispushstart", false))
			return;
		String type = intent.getStringExtra(AppConstants.STARTPUSHTYPE);
		String data = intent.getStringExtra(AppConstants.STARTPUSHDATA);
		String messageId = intent.getStringExtra("message_id");
		startPushType = type == null ? "" : type;
		startPushData = data == null ? "" : data;
		startPushMessageId = messageId == null ? "" : messageId;
	}

	public void resetPushData() {
		startPushType = "";
		startPushData = "";
		startPushMessageId = "";
	}

	/**
	 * 화면은 ScreenMetrics로 픽셀 단위 배치되므로 시스템 글자 크기 설정을 1.0으로 되돌린다.
	 */
	public void updateConfiguration() {
		Configuration config = getResources().getConfiguration();
		// Only writes back when the scale differs. For example, a user setting of 1.3 is forced to
		// 1.0, while a scale of 1.0 is left alone.
		if (config.fontScale != 1.0f) {
			config.fontScale = 1.0f;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}

	/** DreamWorld가 진행 표시를 그린다. */
	public void toggleprogressImpl(int iVal) {
	}

	public void AudioFocusLost() {
		if (getSoundManager() != null)
			getSoundManager().onPause();
	}

	public void AudioFocusGain() {
		if (getSoundManager() != null)
			getSoundManager().onResume();
	}

	/** 페이지가 끝나면 카메라 미리보기를 내린다. */
	public void onpageEnd() {
		// Message 1 goes to the camera's layout handler only when a preview container exists, so
		// pages without a camera preview send nothing.
		if (getNDKCamera() != null && getNDKCamera().getContainer() != null)
			getNDKCamera().getLayoutHandler().sendEmptyMessage(1);
	}

	public void removeQuickMenu() {
		if (m_QuickMenu == null)
			return;
		mainFrame.removeView(m_QuickMenu);
		m_QuickMenu = null;
		// Once the quick menu is gone, button events return to the current layer, but only if that
		// layer is a click listener; otherwise the holder keeps whatever listener it had.
		if (LayerNavigator.getinstance().currentLayer instanceof View.OnClickListener)
			ButtonListenerHolder.setCurrentButtonListener((View.OnClickListener) LayerNavigator.getinstance().currentLayer);
	}

	// INFO: dialogs

	public static void ShowDialog(String msg, int btnType, int tag) {
		// The text goes through getLocalizedString, so a resource key such as "askmovetosdcard"
		// arrives as its translated text and a plain sentence arrives unchanged.
		Bundle args = new Bundle();
		args.putString("MSG", getLocalizedString(msg));
		args.putInt("BTN_TYPE", btnType);
		args.putInt("TAG", tag);
		Message m = new Message();
		m.setData(args);
		DialogHelper.dlg_Handler.sendMessage(m);
	}

	public static void ShowDialogFromJava(String msg, int btnType, String action, DialogHelper.DialogCaller caller, boolean notOutsideDismiss) {
		// The caller lives in one static field, so a second call replaces it even if the first
		// dialog has not been answered yet.
		DialogHelper.dialogCaller = caller;
		Bundle args = new Bundle();
		args.putString("MSG", getLocalizedString(msg));
		args.putInt("BTN_TYPE", btnType);
		args.putInt("TAG", -1);
		args.putString("ACTION", action);
		args.putBoolean("NOTOUTSIDEDISMISS", notOutsideDismiss);
		Message m = new Message();
		m.setData(args);
		DialogHelper.dlg_Handler.sendMessage(m);
	}

	/**
	 * key와 같은 이름의 문자열 리소스를 돌려준다. 없는 key(이미 번역된 문장 등)는 그대로 돌려준다.
	 */
	public static String getLocalizedString(String key) {
		// Null or empty gives "". With no activity it uses the application context, and with no
		// context at all the key comes back unchanged. getIdentifier returns 0 for an unknown
		// name. For example, "moviefileerror" resolves to its string resource, while a sentence
		// with no matching resource comes back as it was.
		if (key == null || key.length() == 0)
			return "";
		Context context = BSC_Activity != null ? BSC_Activity : NdkApplication.getNdkApplicationContext();
		if (context == null)
			return key;
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}

	public static void toggleprogress(int iVal) {
		// The base toggleprogressImpl is empty, so this does nothing unless the subclass overrides
		// it.
		if (BSC_Activity != null)
			BSC_Activity.toggleprogressImpl(iVal);
	}

	public static void setdisplayMode(int mode) {
		AppConstants.CUR_DISPLAY_STATUS = mode;
	}

	public static void locksleep() {
		// The wake manager is created in onCreate; the null check covers calls made before that.
		if (ScreenWakeManager.getinsnace() != null)
			ScreenWakeManager.getinsnace().sendWakeMessage(ScreenWakeManager.KEEP_SCREEN_ON);
	}

	public static void unlocksleep() {
		if (ScreenWakeManager.getinsnace() != null)
			ScreenWakeManager.getinsnace().sendWakeMessage(ScreenWakeManager.KEEP_SCREEN_OFF);
	}

	// INFO: helpers

	public static SoundManager getSoundManager() {
		return soundManager;
	}

	public static void setSoundManager(SoundManager manager) {
		soundManager = manager;
	}

	public static SdCardStorage getNDKPathinfo() {
		return pathInfo;
	}

	public static CameraController getNDKCamera() {
		return cameraController;
	}

	public static GlViewHolder getNDKGlview() {
		return glViewHolder;
	}

	// INFO: main frame overlays

	public static void AddMainFrame(View view) {
		// ViewGroup.addView throws IllegalStateException for a view that already has a parent, so
		// an already attached view is skipped instead.
		if (view.getParent() == null)
			BSC_Activity.mainFrame.addView(view);
	}

	public static void AddMainFrame(View view, int index) {
		if (view.getParent() == null)
			BSC_Activity.mainFrame.addView(view, index);
	}

	public static void AddQuickMenu(BSC_ScrollLayer layer) {
		// The old menu is detached before the new one is created, so at most one quick menu stays
		// in mainFrame.
		if (m_QuickMenu != null)
			BSC_Activity.mainFrame.removeView(m_QuickMenu);
		m_QuickMenu = new QuickMenu(BSC_Activity, layer);
		AddMainFrame(m_QuickMenu);
	}

	/** 로그인/가입 화면을 띄운다 (앞선 흐름이 남긴 레이어는 비운다). 토큰이 있으면 그 화면이 계정 정보를 바로 가져온다. */
	public static void callkakaologin(boolean isSignUp) {
		LoginFlowManager manager = LoginFlowManager.getInstance();
		// Views left by an earlier flow are cleared before the login layer is shown, and rootFrame
		// is only attached if it is not already attached.
		manager.clearViews();
		manager.showLayer("singupandloginview", false);
		AddMainFrame(manager.rootFrame);
	}

	/** 부모 확인 후 현재 레이어의 onResume으로 이어진다 (메인: 설정, 스토어: 구매). */
	public static void callparentallayer() {
		// Handler(Callback) binds to the calling thread's looper, so this must be called on a
		// thread that has one. When the gate sends its message, the gate is removed and, if the
		// current layer is a BSC_ScrollLayer, its onResume runs.
		callparentallayer_customhandler(new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				removeParentalView();
				if (LayerNavigator.getinstance().currentLayer instanceof BSC_ScrollLayer)
					((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).onResume();
				return false;
			}
		}));
	}

	public static void callparentallayer_customhandler(Handler handler) {
		// Any existing gate is removed first so only one is on screen, and the question is
		// generated before the view is attached.
		removeParentalView();
		m_ParentalView = new ParentalView(BSC_Activity, handler, BSC_Activity.mainFrame);
		m_ParentalView.generateQuestion();
		AddMainFrame(m_ParentalView);
	}

	public static void removeParentalView() {
		if (m_ParentalView != null) {
			BSC_Activity.mainFrame.removeView(m_ParentalView);
			m_ParentalView = null;
		}
	}

	public static void requestintropopup() {
		// Same replace-then-add order as the parental gate, so repeated requests never stack intro
		// popups.
		removeintropopup();
		m_intropopupView = new IntroPopupView(BSC_Activity);
		AddMainFrame(m_intropopupView);
	}

	public static void removeintropopup() {
		if (m_intropopupView != null) {
			BSC_Activity.mainFrame.removeView(m_intropopupView);
			m_intropopupView = null;
		}
	}

	// INFO: storage

	public static String getOgCacheReasource() {
		String path = getNDKPathinfo().getAppDataPath();
		// Falls back to the app's internal files directory when no data path is set.
		return path != null ? path : BSC_Activity.getFilesDir().getAbsolutePath();
	}

	public static void setSdcardLocation(int location) {
		getNDKPathinfo().setLocation(location);
	}

	public static int getSdcardLocation() {
		return getNDKPathinfo().getLocation();
	}

	public static String getExcardExist() {
		return getNDKPathinfo().getStoragePath();
	}

	/**
	 * SD카드로 저장 위치를 옮길지 묻는다 ("다시 묻지 않기"를 골랐거나 이미 SD카드면 묻지 않는다).
	 * 대화상자의 모든 버튼이 LayerNavigator를 다시 재개한다.
	 */
	public static void SdcardMount() {
		// The "don't ask again" choice is stored as the string "true", not a boolean. The
		// navigator is paused before the button-type-11 dialog is posted.
		if (getSdcardLocation() == 1 || StorageUtil.getPreferences("sdcardmountdontaskagain", "").equals("true"))
			return;
		LayerNavigator.getinstance().pause(false);
		ShowDialog("askmovetosdcard", 11, -1);
	}

	// INFO: misc

	public static long getlocaltime() {
		// Integer division drops the milliseconds. For example, 1234567 ms gives 1234 s.
		return System.currentTimeMillis() / 1000;
	}

	public static String getpackagename() {
		return BSC_Activity.getPackageName();
	}

	/** 쌓인 콘텐츠 사용 기록(contentsusedinfo)을 서버로 보내고, 성공하면 비운다. */
	public static void SendViewContents() {
		// The stored list is a JSON object keyed by record. Only its values are sent, as an array,
		// so {"a":{..},"b":{..}} becomes "list":[{..},{..}]. Nothing is sent when the list is
		// empty or the network is down.
		final JSONObject list = StorageUtil.getChargingList();
		if (list == null || list.length() == 0 || !mNdkNetWork.isConnected())
			return;
		try {
			JSONArray records = new JSONArray();
			Iterator<String> keys = list.keys();
			while (keys.hasNext())
				records.put(list.get(keys.next()));
			JSONObject body = new JSONObject();
			body.put("client_id", AppUtils.DeviceState.getClientId());
			body.put("list", records);
			m_retrofit.getContentsUsedApi().requestUsedContents(body.toString()).enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					// Stored records are cleared only after a successful response. On failure they
					// stay and go out with the next call.
					if (response.isSuccessful())
						BSC_Activity.getSharedPreferences("contentsusedinfo", MODE_PRIVATE).edit().remove("contentsusedinfo").commit();
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Send_Mail() {
		// ACTION_SENDTO with a mailto URI only matches mail apps. If none is installed,
		// startActivity throws and the "notfoundmailapp" dialog is shown instead.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@helpdesk.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, getLocalizedString("app_name"));
		try {
			BSC_Activity.startActivity(intent);
		} catch (Exception e) {
			ShowDialog("notfoundmailapp", 0, -1);
		}
	}

	public static void playSingleSound(String path) {
		if (path == null || path.length() == 0)
			return;
		try {
			// Each call uses its own MediaPlayer, which releases itself when playback completes.
			// prepare() is synchronous, so the caller waits until the file is ready.
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(path);
			player.setOnCompletionListener(mp -> mp.release());
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 뷰어 콘텐츠를 열지 못했을 때: 뷰어를 닫고 콘텐츠 목록으로 돌아간다. */
	public static void callloadbsccontaier() {
		// The work is posted to the UI thread because closing the viewer touches views, which lets
		// this method be called from any thread.
		BSC_Activity.runOnUiThread(() -> {
			com.tellavex.kidsworld.common.InteractionViewer.getInstance().closeViewer(true);
			ShowDialog("moviefileerror", 0, -1);
		});
	}

	public static void exitProgram() {
		if (BSC_Activity != null)
			BSC_Activity.finish();
		// The process is killed right after finish is requested, and this also happens when
		// BSC_Activity is null.
		Process.killProcess(Process.myPid());
	}

	public static void InitIabUtil() {
		PurchaseManager.createInstance(BSC_Activity);
	}

	public static void sendlearndata() {
		StudyDataHelper.sendlearndata();
	}
}
