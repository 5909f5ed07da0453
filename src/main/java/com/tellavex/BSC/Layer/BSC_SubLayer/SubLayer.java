/*
 * Runs a browsing screen: a horizontal list of channel items under a large thumbnail area, where
 * selecting an entry loads its thumbnail, may wait briefly, then checks storage, lock, network and
 * permission state before playing a movie, opening an interactive viewer or downloading the file
 * first. currentIndex and previousIndex are compared on every selection, so several methods lower
 * or reset them to replay an item. A bulk mode walks the list downloading missing files, and
 * fullscreen resizes the thumbnail, video, preview and controls, restoring them from a saved
 * rectangle. Trailing placeholder entries fetch the next town or search page.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.RetrofitServices;

import app.account.LoginFlowManager;
import app.model.ChannelItem;
import app.content.ChargingTimer;
import app.content.ContentsLockStore;
import app.content.ContentsViewManager;
import app.content.DecodedAssetReader;
import app.content.ItemViewHolder;
import app.content.ResourceUtils;
import app.content.SoundPlayer;
import app.core.AppConstants;
import app.core.ScreenMetrics;
import app.core.StorageUtil;
import app.download.DownloadContentsManager;
import app.download.ResourceManager;
import app.navigation.LayerNavigator;
import app.player.RepeatModeManager;
import app.player.SubLayerAdapter;
import app.resource.DownloadCallbacks;
import app.resource.DownloadManager;
import app.util.AppUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.tellavex.BSC.Layer.BSC_DownLoadLayer.DownLoadLayer;
import com.tellavex.BSC.Layer.BSC_LocalFindLayer.BSC_LocalFindLayer;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.CircleProgressBar;
import com.tellavex.kidsworld.common.InteractionViewer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.LoadingDialog2;
import com.tellavex.kidsworld.common.PlayerControlLayout;
import com.tellavex.kidsworld.common.PlayerResources;
import com.tellavex.kidsworld.common.VideoView_K;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.bumptech.glide.Glide;
import com.ssomai.android.scalablelayout.ScalableLayout;

import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubLayer extends BSC_ScrollLayer {

	/**
	 * Selectors for setProgressVisibility and hideProgressViews: 0 is the circular download bar, 1
	 * the indeterminate loading bar, and 2 means both at once.
	 */
	public static final int PROGRESSTYPE_MAINPROGRESS = 0;
	public static final int PROGRESSTYPE_LOADINGPROGRESS = 1;
	public static final int PROGRESSTYPE_ALLPROGRESS = 2;

	public AppCompatTextView thumbTitle;
	final float referenceAspectRatio = 1.5f;
	public Button backButton;
	final float thumbHeightRatio = 0.5130208f;
	public BSC_ImageView thumbDimView;
	public BSC_ImageView thumbImage;
	/**
	 * Posted with a 1000 ms delay by showRepeatMessage so the repeat-mode banner hides itself;
	 * hideRepeatMessage removes any pending message before hiding, so a fresh banner is not cut
	 * short by an older timer.
	 */
	Handler hideOverlayHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hideRepeatMessage();
			return false;
		}
	});
	BSC_ImageView allDownloadView;
	/**
	 * Shows the play or book icon on the current item's row, chosen by whether its touchAction is
	 * movieplayer. If the row is scrolled off screen, findViewHolderForAdapterPosition gives null
	 * and nothing happens; any other error, such as currentIndex being -1 or past the list, is
	 * swallowed.
	 */
	public Handler iconUpdateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try{
				if(recyclerView != null){
					ItemViewHolder holder = (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currentIndex);
					if(holder!= null && holder.itemView != null){
						BSC_ImageView movicon = holder.itemView.findViewById(R.id.sublayer_scroll_item_icon);
						if(movicon != null){
							if(contentsList.get(currentIndex).touchAction.equals("movieplayer")){
								movicon.setImageResource(R.drawable.player_icon_play_down);
							} else{
								movicon.setImageResource(R.drawable.player_icon_book_down);
							}
							movicon.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch(Exception e){}
			return false;
		}
	});
	BSC_ImageView repeatView;
	public CircleProgressBar circleProgressBar;
	BSC_ImageView repeatMessageView;
	LottieAnimationView kidsLockCountAnimation;
	Handler kidsLockCountHandler;
	/**
	 * Holds the pressed button's rectangle from ACTION_DOWN; a move outside it clears touchPressed
	 * so the later ACTION_UP does not count as a tap.
	 */
	Rect touchBounds = null;
	boolean touchPressed = false;
	View.OnTouchListener touchListener = null;
	ScalableLayout topLayer = null;
	ImageView kidsLockMessageView;
	/**
	 * While true, taps on list items and the back button only show the kids lock dialog, and
	 * canClose refuses to leave the layer.
	 */
	public boolean kidsLockOn = false;
	Button kidsLockButton = null;
	/**
	 * Set by isAllDownloadComplete for the length of its scan; while true, both the button touch
	 * listener and onImageSelected ignore input.
	 */
	boolean inputBlocked = false;
	public ProgressBar loadingProgressBar;
	AllDownloadLayout allDownloadLayout = null;
	NetWorkErrorLayout networkErrorLayout = null;

	public Handler layerHandler = null;
	public boolean isAllDownloadMode = false;
	public PrevViewLayout prevViewLayout = null;
	/**
	 * Storage location captured at construction; restoreThumbnailState and onDestroy compare it
	 * with the current location to detect a storage change.
	 */
	public int storagePathType = NDKActivity.getNDKPathinfo().getLocation();
	/**
	 * Thumbnail layout params and pixel rectangle saved by setOriginThumbLayoutRect;
	 * exitThumbFullscreen, restorePlayerControlLayout, showPrevView and onPlaybackResumed use them
	 * to put views back at the non-fullscreen position.
	 */
	ConstraintLayout.LayoutParams originThumbLayoutParams = null;
	public int originThumbWidth = 0;
	public int originThumbHeight = 0;
	public int originThumbLeft = 0;
	public int originThumbTop = 0;
	public boolean isThumbFullscreen = false;
	/**
	 * -1 means nothing selected. selectContentsIndex returns early when the new index equals
	 * currentIndex, so callers lower or reset these values when the same item must play again.
	 */
	public int currentIndex = -1;
	public int previousIndex = -1;
	public ArrayList<ChannelItem> contentsList = new ArrayList<>();
	/**
	 * Non-null only while selectContentsIndex waits to autoplay; the dim view's touch handler
	 * ignores taps while it exists, and clearPlayWaitHandler drops it.
	 */
	public Handler playWaitHandler = null;
	public boolean isUnzipping = false;
	/**
	 * PRDownloader id of the running content download, -1 when none; the dim view ignores taps
	 * while it is set.
	 */
	public int downloadId = -1;
	public boolean cancelled = false;
	/**
	 * Stream id of the layer's narration in the sound pool; -1 while none plays (LayerNavigator
	 * pauses and resumes it).
	 */
	public int soundStreamId = -1;
	public boolean contentsOpening = false;
	public boolean itemTouched = false;
	public boolean viewerShown = false;
	boolean initialScrollDone = false;
	Context context;
	/**
	 * Items waiting to download; addToDownloadQueue clears it before adding, so it holds one item
	 * after that call, and cancelDownloads empties it.
	 */
	public ArrayList pendingDownloads;
	/**
	 * System UI flags at construction, put back by restoreSystemUiVisibility after setFullscreenUi
	 * changes them.
	 */
	int savedUiVisibility;

	public SubLayer(Context context, String layerTag) {
		super(context, layerTag);

		this.context = context;
		pendingDownloads = new ArrayList();

		initViews();

		// startTime gates input: button touches within 500 ms and image selections within 1000 ms
		// of it are ignored, and a value of -1 blocks both.
		startTime = SystemClock.elapsedRealtime();
		savedUiVisibility = getSystemUiVisibility();
	}

	/**
	 * Starts downloading one item, returning false only when the bulk-download dialog is showing.
	 * For an item marked "Not Need Download" whose contents index file exists locally, the real
	 * URL is first looked up in that decoded JSON by matching targetPath; a parse failure leaves
	 * the URL unchanged. The file downloads under a temp name into the final directory, and the
	 * final path, temp path and directory all go to DownloadCallback.
	 */
	private boolean startContentDownload(final ChannelItem ci) {
		if(this.isAllDownloadMode && this.allDownloadLayout != null && this.allDownloadLayout.dialogShowing) {
			return false;
		} else {
			if(ci.downloadUrl.equals("Not Need Download") && ResourceManager.getInstance().getResource(ci.key) != null && (new File(ResourceUtils.getContentsPath(ResourceManager.getInstance().getResource(ci.key).downloadPath))).exists()) {
				try {
					JSONObject contentsUrlJsonObject = new JSONObject(DecodedAssetReader.getDecodeStringFromPath(ResourceUtils.getContentsPath(ResourceManager.getInstance().getResource(ci.key).downloadPath)));
					if(contentsUrlJsonObject.has("contents")) {
						JSONArray contentsArray = contentsUrlJsonObject.getJSONArray("contents");

						for(int i = 0; i < contentsArray.length(); ++i) {
							contentsUrlJsonObject = contentsArray.getJSONObject(i);
							ChannelItem tempci = new ChannelItem();
							tempci.parse(contentsUrlJsonObject);
							if(tempci.targetPath.equals(ci.targetPath)) {
								ci.downloadUrl = tempci.downloadUrl;
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			}

			// contentsPath2 keeps the final file path and saveDir its directory, created here;
			// contentsPath is then reused for the temp path, e.g. dir/temp_name.zip, whose bare
			// file name is what PRDownloader writes into saveDir.
			final String contentsUrl2 = ResourceUtils.checkUrlfirstslash(ci.downloadUrl);
			String contentsPath = ResourceUtils.getContentsPathToDownload(ci.targetPath);
			final String contentsPath2 = contentsPath;
			contentsPath = contentsPath.substring(0, contentsPath.lastIndexOf('/'));
			final String saveDir = contentsPath;
			(new File(contentsPath)).mkdirs();
			contentsPath = this.getTempDownloadPath(ci);
			final String tempFileName = contentsPath.substring(contentsPath.lastIndexOf("/") + 1, contentsPath.length());
			final File targetFile = new File(contentsPath);
			File tempFile = new File(contentsPath + ".temp");
			// Leftover temp output and its .temp partner from an earlier attempt are deleted so
			// the download starts from nothing.
			if(targetFile.exists()) {
				targetFile.delete();
			}

			if(tempFile.exists()) {
				tempFile.delete();
			}

			// cancelled is cleared before starting because cancelDownloads sets it; the listeners
			// reset the bar to 0 on start or resume and report percentages afterwards.
			this.cancelled = false;
			this.downloadId = PRDownloader.download(contentsUrl2, saveDir, tempFileName).build().setOnStartOrResumeListener(() -> {
				this.resetProgress();
			}).setOnProgressListener((progress) -> {
				this.updateDownloadProgress(progress);

			}).start(new DownloadCallback(this,contentsUrl2,contentsPath2,targetFile,contentsPath,saveDir,ci));

			return true;
		}
	}

	/**
	 * On the ACTION button, clears the cached content views and switches to the download layer.
	 */
	private void showMoveToDownloadDialog() {
		NDKActivity.ShowDialogFromJava("movetodownloadlayerformemory", 1, "ACTION", DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
			@Override
			public void onDialogAction(String result) {
				if(result != null && result.equals("ACTION")) {
					ContentsViewManager.getinstance().clearViews();
					LayerNavigator.getinstance().showLayer("bsc_downloadlayer",null);
				}

			}
		}, false);
	}

	/**
	 * Cancels every download first, so afterwards only this item is queued and downloading.
	 */
	private void addToDownloadQueue(ChannelItem ci) {
		this.cancelDownloads();
		this.pendingDownloads.add(ci);
		this.startContentDownload(ci);
	}

	/**
	 * Builds the temp path next to the final file: dir/song.roh becomes dir/temp_song.roh, while
	 * any other extension, e.g. dir/song.mp4, becomes dir/temp_song.zip. The path must hold a
	 * slash followed later by a dot, otherwise substring throws.
	 */
	private String getTempDownloadPath(ChannelItem ci) {
		String filePath = ResourceUtils.getContentsPathToDownload(ci.targetPath);
		String saveDir = filePath.substring(0, filePath.lastIndexOf('/'));
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
		String fileExtension = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length());
		return fileExtension.equals("roh") ? saveDir + "/temp_" + fileName + "." + fileExtension : saveDir + "/temp_" + fileName + ".zip";
	}

	/**
	 * Converts bytes to a whole percentage with double division: 512 of 2048 bytes gives 25. With
	 * both counts 0, the division gives NaN, which casts to 0.
	 */
	private void updateDownloadProgress(Progress progress) {
		int value = (int)((double)progress.currentBytes / progress.totalBytes * 100.0);
		this.setProgress(value);
	}

	/**
	 * Stops all sounds, then asks LoginFlowManager for play permission with a handler: what 1
	 * opens the movie player on this single file, anything else restores the thumbnail and
	 * controls and, when offline, explains why. The reply is dropped if another layer is current
	 * by then. notPrepared is taken from ChargingTimer.prepareContent before the request, and the
	 * loading overlay is shown only outside fullscreen.
	 */
	private void requestPlayPermission(final ChannelItem ci) {
		NDKActivity.BSC_Activity.runOnUiThread(SubLayer::releaseSound);
		final ArrayList filePaths = new ArrayList();
		final ArrayList titles = new ArrayList();
		filePaths.add(ResourceUtils.getContentsPath(ci.targetPath));
		titles.add(ci.downloadUrl);
		final boolean notPrepared = !ChargingTimer.getInstance().prepareContent(ci);
		final Handler handler = new Handler(new Handler.Callback() {
			// msg.what == 1 : permission granted, otherwise permission failed
			@Override
			public boolean handleMessage(Message msg) {
				KidsWORLDGGHelper.hideProgressLoading();
				if(!(LayerNavigator.getinstance().currentLayer instanceof SubLayer)) {
					return false;
				} else {
					if(msg.what == 1) {
						PlayerControlLayout.setMovieView(filePaths, titles, 0, notPrepared, ci.title, ci.townTitle);
					} else {
						if(!NDKActivity.mNdkNetWork.isConnected()) {
							NDKActivity.ShowDialog("cantgetplaypermissioninoffline", 2, -1);
						}

						if(isThumbFullscreen) {
							exitThumbFullscreen();
						}

						KidsWORLDGGHelper.hideProgressLoading();
						thumbImage.setVisibility(View.VISIBLE);
						showThumbControls();
					}
					return false;
				}
			}
		});
		if(!this.isThumbFullscreen) {
			KidsWORLDGGHelper.showProgressLoading(100);
		}

		LoginFlowManager.getInstance().checkPlayPermission(handler);
	}

	/**
	 * Disables and detaches the error overlay; the field is cleared even if none was shown.
	 */
	public void removeNetworkErrorLayout() {
		if(this.networkErrorLayout != null) {
			this.networkErrorLayout.setEnabled(false);
			this.removeView(this.networkErrorLayout);
		}

		this.networkErrorLayout = null;
	}

	/**
	 * Requests the next search page for a movie keyword. The index sent is the position of the
	 * trailing load-more entry, size minus one, and a status 0 reply is merged by
	 * handleSearchResult. The loading overlay is hidden on every exit: other status, empty body,
	 * parse error, network failure or a failure building the request.
	 */
	public void searchMovieContents(final String keyword, final String town_key) {
		try {
			KidsWORLDGGHelper.showProgressLoading(100);
			JSONObject sendData = new JSONObject();
			sendData.put("keyword", keyword);
			sendData.put("client_id", AppUtils.DeviceState.getClientId());
			if(AppUtils.UserSession.isLogin()) {
				sendData.put("account_token", AppUtils.UserSession.getAccountToken());
				sendData.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
			}

			String index = String.valueOf(this.contentsList.size() - 1);
			NDKActivity.m_retrofit.getVideoSearchApi().requestVideoSearch(index, town_key, sendData.toString()).enqueue(new retrofit2.Callback<String>() {
				@Override
				public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
					if(response != null && response.body() != null) {
						try {
							JSONObject jObj = new JSONObject(response.body());
							if(jObj.getInt("status") == 0) {
								handleSearchResult(jObj, "movieplayer", keyword, town_key);
								KidsWORLDGGHelper.hideProgressLoading();
							} else {
								KidsWORLDGGHelper.hideProgressLoading();
							}
						} catch (Exception e) {
							KidsWORLDGGHelper.hideProgressLoading();
						}

					} else {
						KidsWORLDGGHelper.hideProgressLoading();
					}
				}

				@Override
				public void onFailure(retrofit2.Call<String> call, Throwable t) {
					KidsWORLDGGHelper.hideProgressLoading();
				}
			});
		} catch (Exception e) {
			KidsWORLDGGHelper.hideProgressLoading();
		}

	}

	public void hideRefreshButton() {
		BSC_ImageView refreshButton = layoutView.findViewById(R.id.sublayer_refreshcontents);
		refreshButton.setVisibility(View.GONE);
	}

	/**
	 * Offline shows a network dialog and stops; otherwise the placeholder's type picks the movie
	 * or the interactive search API.
	 */
	public void loadNextContents(String type, String keyword, String town_key) {
		if(!NDKActivity.mNdkNetWork.isConnected()) {
			NDKActivity.ShowDialog("notconnect_network", 0, -1);
		} else if(type.equals("movieplayer")) {
			this.searchMovieContents(keyword, town_key);
		} else {
			this.searchBmaContents(keyword, town_key);
		}

	}

	/**
	 * Puts the thumbnail back after a failed download. Only when the storage location is unchanged
	 * does it show the controls plus an error: offline, a network overlay outside bulk mode or a
	 * network failure inside it; online, a download_fail dialog.
	 */
	public void restoreThumbnailState() {
		this.removeAllDownloadLayout();
		this.hideProgressViews(2);
		this.thumbImage.clearAnimation();
		this.thumbImage.setVisibility(View.VISIBLE);
		this.thumbImage.setAlpha(1.0f);
		this.thumbDimView.setVisibility(View.VISIBLE);
		if(this.storagePathType == NDKActivity.getNDKPathinfo().getLocation()) {
			this.showThumbControls();
			if(!NDKActivity.mNdkNetWork.isConnected()) {
				if(!this.isAllDownloadMode) {
					this.showNetworkError("bmaviewer");
				} else {
					this.showNetworkFailure();
				}
			} else {
				NDKActivity.ShowDialogFromJava("download_fail", 0, (String)null, (DialogHelper.DialogCaller)null, false);
			}
		}

	}

	/**
	 * Repeat modes 0, 1 and any other value map to the all, once and off icons.
	 */
	public void updateRepeatButtonIcon() {
		if(this.repeatView != null) {
			if(RepeatModeManager.getInstance().getRepeatMode() == 0) {
				this.repeatView.setResourceIds(R.drawable.player_btn_repeat_all, -1);
			} else if(RepeatModeManager.getInstance().getRepeatMode() == 1) {
				this.repeatView.setResourceIds(R.drawable.player_btn_repeat_once, -1);
			} else {
				this.repeatView.setResourceIds(R.drawable.player_btn_repeat_off, -1);
			}

		}
	}

	/**
	 * Called when the hold animation ends and by showThumbControls to switch the lock off.
	 */
	public void toggleKidsLock() {
		this.kidsLockOn = !this.kidsLockOn;
		this.applyKidsLockState();
	}

	/**
	 * Ignored while animating or before the views exist. The kids lock button is never made
	 * visible for a bmaviewer item; for any command other than back or button_kidslock, the back
	 * button changes first and the lock button follows under the same rule. The lock cases read
	 * the current item, so currentIndex must be valid.
	 */
	public void setControlVisibility(String cmd, int visibility) {
		if(!this.animating && this.backButton != null && this.kidsLockButton != null && this.layoutView != null) {
			if(cmd.equals("back")) {
				this.backButton.setVisibility(visibility);
			} else if(cmd.equals("button_kidslock")) {
				if(contentsList.get(currentIndex).touchAction.equals("bmaviewer") && visibility == View.VISIBLE) {
					return;
				}

				this.kidsLockButton.setVisibility(visibility);
			} else {
				this.backButton.setVisibility(visibility);
				if(contentsList.get(currentIndex).touchAction.equals("bmaviewer") && visibility == View.VISIBLE) {
					return;
				}

				this.kidsLockButton.setVisibility(visibility);
			}
		}

	}

	/**
	 * Loads a decoded town contents file. The list's last entry, the load_next_town item that led
	 * here, is removed before the new items are appended, and a new next-town item is added when
	 * the file names one. A missing file or parse error leaves the list as is; the adapter is
	 * refreshed in every case.
	 */
	public void loadContentsFile(String contentsFile) {
		File file = new File(contentsFile);
		if(file.exists()) {
			String resultjsonStr = DecodedAssetReader.getDecodeStringFromPath(contentsFile);

			try {
				JSONObject jObj = new JSONObject(resultjsonStr);
				if(!jObj.isNull("contents")) {
					try {
						JSONArray contentsArray = jObj.getJSONArray("contents");
						contentsList.remove(contentsList.size() - 1);
						addContentsFromJson(contentsArray);
					} catch (Exception e) {
						KidsWORLDGGHelper.hideProgressLoading();
					}
				}

				if(!jObj.isNull("next_town_key") && !jObj.isNull("next_town_path")) {
					String do_town_key = jObj.getString("next_town_key");
					String do_town_path = jObj.getString("next_town_path");
					this.addNextTownItem(do_town_key, do_town_path);
				}

				KidsWORLDGGHelper.hideProgressLoading();
			} catch (Exception e) {
				KidsWORLDGGHelper.hideProgressLoading();
			}
		} else {
			KidsWORLDGGHelper.hideProgressLoading();
		}

		if(this.adapter != null) {
			synchronized(this.adapter) {
				this.adapter.notifyDataSetChanged();
			}
		}

		if(PlayerResources._playercontrollayout != null) {
			this.updatePlayerControlNav();
		}

	}

	/**
	 * Hides any banner and pending hide first, shows the icon for the current repeat mode, then
	 * schedules hideOverlayHandler to hide it after one second. An unknown mode shows nothing but
	 * still schedules the hide.
	 */
	public void showRepeatMessage() {
		if(this.repeatMessageView != null) {
			this.repeatMessageView.bringToFront();
			this.hideRepeatMessage();
			int iconId = -1;
			switch(RepeatModeManager.getInstance().getRepeatMode()) {
				case 0:
					iconId = R.drawable.player_message_repeat_all;
					break;
				case 1:
					iconId = R.drawable.player_message_repeat_once;
					break;
				case 2:
					iconId = R.drawable.player_message_repeat_off;
			}

			if(iconId != -1) {
				this.repeatMessageView.setResourceIds(iconId, iconId);
				this.repeatMessageView.setVisibility(View.VISIBLE);
			}

			this.hideOverlayHandler.sendEmptyMessageDelayed(0, 1000L);
		}
	}

	/**
	 * Redraws the whole list and unpauses the navigator, unless a transition is animating.
	 */
	public void refreshList() {
		if(!this.animating) {
			synchronized(this.adapter) {
				this.adapter.notifyDataSetChanged();
			}

			LayerNavigator.getinstance().setPaused(false);
		}
	}

	public void restoreSystemUiVisibility() {
		if (!animating && savedUiVisibility != this.getSystemUiVisibility()) {
			this.setSystemUiVisibility(savedUiVisibility);
		}
	}

	/**
	 * Advances the selection. In bulk mode at the last item, finishAllDownload(true) runs after
	 * 100 ms instead. Past the end it wraps to 0; with a single item both indices are reset to -1
	 * first, because selecting 0 while currentIndex is already 0 would return early. Example: one
	 * item, currentIndex 0, becomes -1, and selecting 0 replays it.
	 */
	public void playNextContents() {
		if(this.isAllDownloadMode && this.currentIndex == this.contentsList.size() - 1) {
			Handler finishHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					SubLayer.this.finishAllDownload(true);
					return false;
				}
			});
			finishHandler.sendEmptyMessageDelayed(0, 100L);
		} else if(this.contentsList.size() > this.currentIndex + 1) {
			this.selectContentsIndex(this.currentIndex + 1, true);
		} else {
			if(this.contentsList.size() == 1) {
				this.previousIndex = this.currentIndex = -1;
			}

			this.selectContentsIndex(0, true);
		}

	}

	public void cancelPlayWait() {
		if(this.playWaitHandler != null) {
			this.playWaitHandler.removeMessages(0);
		}

	}

	/**
	 * Cancels the tracked download and then every PRDownloader request, sets cancelled, resets the
	 * id and empties the queue.
	 */
	public void cancelDownloads() {
		if(this.downloadId != -1) {
			PRDownloader.cancel(this.downloadId);
		}

		PRDownloader.cancelAll();
		this.cancelled = true;
		this.downloadId = -1;
		this.pendingDownloads.clear();
	}

	public void playPreviousContents() {
		if(this.currentIndex - 1 >= 0) {
			this.selectContentsIndex(this.currentIndex - 1, true);
		}

	}

	/**
	 * Mode 0 moves to the next item. Mode 1 lowers both indices by one so playNextContents selects
	 * the same item again: currentIndex 3 becomes 2, and selecting 3 passes the equality check in
	 * selectContentsIndex. Mode 2 stops playback, leaves bulk mode and shows the thumbnail
	 * controls.
	 */
	public void onRepeatModeChanged() {
		switch(RepeatModeManager.getInstance().getRepeatMode()) {
			case 0:
				this.playNextContents();
				break;
			case 1:
				--this.currentIndex;
				--this.previousIndex;
				this.playNextContents();
				break;
			case 2:
				this.thumbDimView.setVisibility(View.VISIBLE);
				this.thumbDimView.setResourceIds(R.drawable.player_screen_dim,-1);
				this.isAllDownloadMode = false;
				this.removeAllDownloadLayout();
				this.clearPlayWaitHandler();
				this.removePrevViewLayout();
				this.stopVideo();
				this.showThumbControls();
				break;
		}
	}

	/**
	 * Refused while unzipping. Otherwise pauses the navigator and asks whether to start the bulk
	 * download. On ACTION: offline shows a network dialog and resumes; when networklteok is true
	 * or the network is WIFI, bulk mode starts at once; otherwise the LTE question opens 100 ms
	 * later through requestLteDownload(true). Any other answer just resumes.
	 */
	public void showAllDownloadDialog() {
		if(isUnzipping) {
			NDKActivity.ShowDialog("unzipcancle", 4, -1);
		} else {
			LayerNavigator.getinstance().setPaused(true);
			DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
				@Override
				public void onDialogAction(String result) {
					if(result != null && result.equals("ACTION")) {
						if(!NDKActivity.mNdkNetWork.isConnected()) {
							NDKActivity.ShowDialog("notconnect_network", 0, -1);
							LayerNavigator.getinstance().resume();
						} else {
							if(StorageUtil.getPreferences("networklteok", "").equals("true") || NDKActivity.mNdkNetWork.getNetworkType().equals("WIFI")) {
								LayerNavigator.getinstance().resume();
								SubLayer.this.removeAllDownloadLayout();
								SubLayer.this.startAllDownloadMode();
								return;
							}

							Handler lteHandler = new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									SubLayer.this.requestLteDownload(true);
									return false;
								}
							});
							lteHandler.sendEmptyMessageDelayed(0, 100L);
						}
					} else {
						LayerNavigator.getinstance().resume();
					}

				}
			};
			// The dialog is described as JSON, one body key and two button keys, and shown with
			// type 3.
			JSONObject jsonData = new JSONObject();

			try {
				JSONArray body = new JSONArray();
				body.put("questionstartalldownload");
				jsonData.put("body", body);
				JSONArray button = new JSONArray();
				button.put("startdownload");
				button.put("cancel");
				jsonData.put("button", button);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			NDKActivity.ShowDialogFromJava(jsonData.toString(), 3, "ACTION", DialogHelper.dialogCaller, true);
		}

	}

	/**
	 * Always cancels all downloads, even when no bulk layout is shown.
	 */
	public void removeAllDownloadLayout() {
		this.cancelDownloads();
		if(this.allDownloadLayout != null) {
			this.removeView(this.allDownloadLayout);
			this.allDownloadLayout = null;
		}

	}

	/**
	 * Ends any video, closes the interactive viewer and hides both progress bars.
	 */
	public void stopVideo() {
		if(PlayerResources.vdo != null) {
			PlayerControlLayout.endvideo(false);
		}

		InteractionViewer.getInstance().closeViewer(false);
		this.hideProgressViews(2);
	}

	public void clearPlayWaitHandler() {
		if(this.playWaitHandler != null) {
			this.playWaitHandler.removeMessages(0);
		}

		this.playWaitHandler = null;
	}

	/**
	 * The preview lives in the activity's main frame rather than in this layer, so it is removed
	 * from there.
	 */
	public void removePrevViewLayout() {
		if(this.prevViewLayout != null) {
			NDKActivity.BSC_Activity.mainFrame.removeView(this.prevViewLayout);
		}

		this.prevViewLayout = null;
	}

	/**
	 * Turns child clipping back on, which attachViewToLayer turned off, and hides both progress
	 * bars.
	 */
	public void removeOverlayView(View v) {
		if(this.layoutView != null && v != null) {
			((ConstraintLayout)this.layoutView).removeView(v);
			((ConstraintLayout)this.layoutView).setClipChildren(true);
			this.hideProgressViews(2);
		}

	}

	/**
	 * Re-posts the autoplay check after 100 ms if a wait is still pending.
	 */
	public void schedulePlayWait() {
		if(this.playWaitHandler != null) {
			this.playWaitHandler.sendEmptyMessageDelayed(0, 100L);
		}

	}

	/**
	 * Locking from the normal view first enters fullscreen and attaches the player control with a
	 * scheduled hide; the control's screen is then hidden. Unlocking shows that screen again.
	 */
	public void applyKidsLockState() {
		if(this.kidsLockOn) {
			if(!this.isThumbFullscreen) {
				this.enterThumbFullscreen();
				this.attachPlayerControl();
				if(PlayerResources._playercontrollayout != null) {
					PlayerResources._playercontrollayout.scheduleHide();
					PlayerResources._playercontrollayout.setVisibility(View.VISIBLE);
				}
			}

			this.showKidsLockOn();
			if(PlayerResources._playercontrollayout != null) {
				PlayerResources._playercontrollayout.hideScreen();
			}
		} else {
			this.showKidsLockOff();
			if(PlayerResources._playercontrollayout != null) {
				PlayerResources._playercontrollayout.showScreen();
			}
		}

	}

	/**
	 * The list is shallow-copied, so items stay shared with the caller, and a fresh horizontal
	 * layout manager and adapter replace earlier ones. The bulk button is hidden unless called
	 * from bulk mode. A startPos above 5 jumps to startPos minus 5, e.g. 12 scrolls to 7, and
	 * ScrollListener receives startPos. Returns false if building the views throws,
	 * OutOfMemoryError included.
	 */
	public boolean setupContentsList(ArrayList<ChannelItem> contentsList, int startPos, boolean fromAllDownload) {
		if(!fromAllDownload) {
			this.allDownloadView.setVisibility(View.GONE);
		}

		this.contentsList = (ArrayList)contentsList.clone();
		boolean ret = false;

		try {
			this.recyclerView.setHorizontalScrollBarEnabled(false);
			this.layoutManager = new LinearLayoutManager(NDKActivity.BSC_Activity, LinearLayoutManager.HORIZONTAL, false);
			this.recyclerView.setLayoutManager(this.layoutManager);
			this.adapter = new SubLayerAdapter(this.contentsList, this);
			this.recyclerView.setAdapter(this.adapter);
			if(startPos > 5) {
				this.recyclerView.scrollToPosition(startPos - 5);
			}

			this.recyclerView.addOnScrollListener(new ScrollListener(this,startPos));
			ret = true;
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Runs from the constructor and finds every view the other methods read. The layout gets a
	 * random id because later ConstraintLayout params anchor to layoutView.getId().
	 */
	public void initViews() {
		this.layoutView = LayoutInflater.from(this.context).inflate(R.layout.sublayerlayout, null, false);
		this.layoutView.setId((new Random()).nextInt(2147483647));
		FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(-1, -1);
		this.layoutView.setLayoutParams(frameLp);
		this.addView(this.layoutView);
		this.layoutView.setBackgroundColor(Color.argb(255, 29, 29, 29));
		this.setThumbLayoutSize(true);
		this.kidsLockMessageView = this.layoutView.findViewById(R.id.sublayer_kidslock_msg);
		this.kidsLockMessageView.setVisibility(View.GONE);
		this.kidsLockCountAnimation = this.layoutView.findViewById(R.id.sublayer_kidslock_count);
		// Hold-to-toggle kids lock: kidsLockCountHandler starts the animation 500 ms after the
		// press; finishing it toggles the lock, while cancelling it, on release or on leaving the
		// button, hides the count and hint and drops the pending start.
		this.kidsLockCountAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				SubLayer.this.kidsLockCountAnimation.setVisibility(View.GONE);
				SubLayer.this.kidsLockMessageView.setVisibility(View.GONE);
				SubLayer.this.kidsLockCountHandler.removeMessages(0);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				SubLayer.this.toggleKidsLock();
				SubLayer.this.kidsLockCountAnimation.setVisibility(View.GONE);
			}
		});
		this.kidsLockCountAnimation.setVisibility(View.GONE);
		this.kidsLockCountHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				SubLayer.this.kidsLockCountAnimation.bringToFront();
				SubLayer.this.kidsLockCountAnimation.setVisibility(View.VISIBLE);
				SubLayer.this.kidsLockCountAnimation.playAnimation();
				return false;
			}
		});
		this.topLayer = this.layoutView.findViewById(R.id.sublayer_toplayer);
		this.recyclerView = this.layoutView.findViewById(R.id.sublayer_scroll);
		RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
		if(itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
		}

		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)this.recyclerView.getLayoutParams();
		lp.topMargin = (int) ScreenMetrics.getinstance().scaleForShortSide(lp.topMargin);
		// Shared by the back and kids lock buttons. Touches are ignored while input is blocked,
		// during animation, or within 500 ms of startTime. Action 0 is down, 2 move and 1 up. Down
		// tints the button and keeps the player control from hiding; on the kids lock button it
		// also schedules the count animation and shows the lock or unlock hint.
		this.touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(SubLayer.this.inputBlocked) {
					return false;
				} else if(SubLayer.this.animating) {
					return false;
				} else if(SubLayer.this.startTime == -1L) {
					return false;
				} else if(SystemClock.elapsedRealtime() - SubLayer.this.startTime < 500L) {
					return false;
				} else {
					if(event.getAction() == 0) {
						SubLayer.this.touchPressed = true;
						SubLayer.this.touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
						v.getBackground().setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
						if(PlayerResources._playercontrollayout != null) {
							PlayerResources._playercontrollayout.cancelHide();
						}

						if(v.equals(SubLayer.this.kidsLockButton)) {
							SubLayer.this.kidsLockCountHandler.removeMessages(0);
							SubLayer.this.kidsLockCountHandler.sendEmptyMessageDelayed(0, 500L);
							if(SubLayer.this.kidsLockOn) {
								SubLayer.this.kidsLockMessageView.setImageResource(R.drawable.player_kidslock_message_unlock);
							} else {
								SubLayer.this.kidsLockMessageView.setImageResource(R.drawable.player_kidslock_message_lock);
							}

							SubLayer.this.kidsLockMessageView.setVisibility(View.VISIBLE);
							SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
						}

						return true;
					} else {
						// Moving outside the pressed rectangle removes the tint and cancels the
						// tap, including any running kids lock count.
						if(event.getAction() == 2) {
							if(SubLayer.this.touchBounds != null && !SubLayer.this.touchBounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
								v.getBackground().clearColorFilter();
								SubLayer.this.touchPressed = false;
								if(v.equals(SubLayer.this.kidsLockButton)) {
									SubLayer.this.kidsLockCountAnimation.cancelAnimation();
								}
							}

							if(PlayerResources._playercontrollayout != null) {
								PlayerResources._playercontrollayout.cancelHide();
							}
						} else if(event.getAction() == 1) {
							v.getBackground().clearColorFilter();
							if(SubLayer.this.touchPressed) {
								if(v.equals(SubLayer.this.backButton)) {
									if(SubLayer.this.kidsLockOn) {
										NDKActivity.ShowDialog("kidslock_is_on", 4, -1);
										return false;
									}

									if(AppConstants.CUR_DISPLAY_STATUS == 1002 && SubLayer.this.isThumbFullscreen && PlayerResources.vdo != null && PlayerResources._playercontrollayout != null) {
										PlayerResources._playercontrollayout.restoreControls();
									} else if(SubLayer.this.isThumbFullscreen) {
										SubLayer.this.exitThumbFullscreen();
										if(SubLayer.this.layoutView.findViewById(R.id.sublayer_refreshcontents).getVisibility() == View.VISIBLE) {
											SubLayer.this.setControlVisibility("button_kidslock", 8);
										}
									} else {
										SubLayer.this.canClose();
									}

									SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
								} else if(v.equals(SubLayer.this.kidsLockButton)) {
									SubLayer.this.kidsLockCountAnimation.cancelAnimation();
								}

								SubLayer.this.startTime = SystemClock.elapsedRealtime();
							}

							SubLayer.this.touchPressed = false;
							if(SubLayer.this.isThumbFullscreen && PlayerResources._playercontrollayout != null) {
								PlayerResources._playercontrollayout.scheduleHide();
							}

							SubLayer.this.touchBounds = null;
						}

						return true;
					}
				}
			}
		};
		this.kidsLockButton = this.layoutView.findViewById(R.id.sublayer_kidslock);
		this.kidsLockButton.setOnTouchListener(this.touchListener);
		this.kidsLockButton.setVisibility(View.GONE);
		this.backButton = this.layoutView.findViewById(R.id.sublayer_back);
		this.backButton.setOnTouchListener(this.touchListener);
		this.loadingProgressBar = this.layoutView.findViewById(R.id.sublayer_loadingprogress);
		this.loadingProgressBar.setVisibility(View.GONE);
		this.circleProgressBar = this.layoutView.findViewById(R.id.sublayer_progress);
		this.circleProgressBar.setProgressTextSize(ScreenMetrics.getinstance().scaleForLongSide(25.0F));
		this.circleProgressBar.setProgressStartColor(Color.argb(255, 254, 104, 102));
		this.circleProgressBar.setProgressEndColor(Color.argb(255, 254, 104, 102));
		this.circleProgressBar.setProgressBackgroundColor(Color.argb(255, 129, 129, 129));
		this.circleProgressBar.setVisibility(View.GONE);
		this.setProgress(0);
		this.thumbDimView = this.layoutView.findViewById(R.id.sublayer_thumbimage_dim);
		this.thumbDimView.setResourceIds(R.drawable.player_screen_dim, -1);
		this.thumbDimView.setVisibility(View.GONE);
		this.thumbImage = this.layoutView.findViewById(R.id.sublayer_thumbimage);
		this.thumbTitle = this.layoutView.findViewById(R.id.sublayer_thumbtitle);
		// Taps on the dimmed thumbnail toggle fullscreen and player controls. Only ACTION_UP
		// counts, and it is ignored while a download runs, autoplay waits, no video exists or it
		// is gone, or a progress bar shows. In fullscreen it shows the control with back (hidden
		// under kids lock) and lock buttons and schedules its hide, or hides them all; outside
		// fullscreen it enters fullscreen.
		this.thumbDimView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() != 1) {
					return false;
				} else if(SubLayer.this.downloadId != -1) {
					return false;
				} else if(SubLayer.this.playWaitHandler != null) {
					return false;
				} else if(PlayerResources.vdo == null) {
					return false;
				} else if(PlayerResources.vdo != null && PlayerResources.vdo.getVisibility() == View.GONE) {
					return false;
				} else if(SubLayer.this.loadingProgressBar.getVisibility() != View.VISIBLE && SubLayer.this.circleProgressBar.getVisibility() != View.VISIBLE) {
					if(SubLayer.this.isThumbFullscreen) {
						if(PlayerResources._playercontrollayout != null) {
							if(PlayerResources._playercontrollayout.getVisibility() != View.VISIBLE) {
								SubLayer.this.attachPlayerControl();
								PlayerResources._playercontrollayout.setVisibility(View.VISIBLE);
								if(SubLayer.this.kidsLockOn) {
									SubLayer.this.setControlVisibility("back", 8);
									SubLayer.this.setControlVisibility("button_kidslock", 0);
								} else {
									SubLayer.this.setControlVisibility("back", 0);
									SubLayer.this.setControlVisibility("button_kidslock", 0);
								}

								PlayerResources._playercontrollayout.scheduleHide();
							} else {
								SubLayer.this.setControlVisibility("ALL", 8);
								PlayerResources._playercontrollayout.setVisibility(8);
								PlayerResources._playercontrollayout.cancelHide();
							}
						}
					} else {
						SubLayer.this.enterThumbFullscreen();
					}
					return false;
				} else {
					return false;
				}
			}
		});
		// These image buttons carry a ChannelItem tag whose type routes their taps in
		// onImageSelected; scrollLayer points them back at this layer.
		BSC_ImageView button = this.layoutView.findViewById(R.id.sublayer_refreshcontents);
		button.useResIds = true;
		button.scrollLayer = this;
		button.setResourceIds(R.drawable.player_btn_refresh, -1);
		ChannelItem buttonci = new ChannelItem();
		buttonci.type = "refreshcontents";
		button.setTag(buttonci);
		this.allDownloadView = this.layoutView.findViewById(R.id.sublayer_alldownload);
		this.allDownloadView.useResIds = true;
		this.allDownloadView.scrollLayer = this;
		this.allDownloadView.setResourceIds(R.drawable.player_btn_alldown_on, R.drawable.player_btn_alldown_push);
		ChannelItem buttonci2 = new ChannelItem();
		buttonci2.type = "startalldownload";
		buttonci2.soundPath = "/Data/sound/default_effect.mp3";
		this.allDownloadView.setTag(buttonci2);
		this.repeatView = this.layoutView.findViewById(R.id.sublayer_repeat);
		this.repeatView.useResIds = true;
		this.repeatView.scrollLayer = this;
		this.updateRepeatButtonIcon();
		ChannelItem item = new ChannelItem();
		item.type = "repeat";
		item.soundPath = "/Data/sound/default_effect.mp3";
		this.repeatView.setTag(item);
		this.repeatMessageView = this.layoutView.findViewById(R.id.sublayer_repeat_message);
	}

	/**
	 * In bulk mode progress goes to the bulk layout, otherwise to the circular bar.
	 */
	public void setProgress(int progress) {
		if(this.isAllDownloadMode && this.allDownloadLayout != null) {
			this.allDownloadLayout.setProgress(progress);
		} else if(this.circleProgressBar != null) {
			this.circleProgressBar.setProgress(progress);
		}

	}

	/**
	 * Appends the placeholder that loads the next town; an empty key or path adds nothing.
	 * downloadNextTown later passes the path as the version and resolves it to the resource file.
	 */
	public void addNextTownItem(String town_key, String town_path) {
		if(town_key.length() > 0 && town_path.length() > 0) {
			ChannelItem item = new ChannelItem();
			item.type = "load_next_town";
			item.key = town_key;
			item.targetPath = town_path;
			item.soundPath = "/Data/sound/default_effect.mp3";
			this.contentsList.add(item);
		}

	}

	/**
	 * Enables skip buttons only if some real contents item lies before or after the selection;
	 * placeholder entries do not count. Example: items [contents, contents, load_next_town] with
	 * currentIndex 1 give hasPrev true and hasNext false.
	 */
	public void updatePlayerControlNav() {
		if(PlayerResources._playercontrollayout == null) {
			return;
		}

		boolean hasPrev = false;
		boolean hasNext = false;
		if(this.currentIndex != 0) {
			for(int i = this.currentIndex - 1; i >= 0; --i) {
				if(this.contentsList.get(i).type.equals("contents")) {
					hasPrev = true;
					break;
				}
			}
		}

		if(this.currentIndex != this.contentsList.size() - 1) {
			for(int i = this.currentIndex + 1; i < this.contentsList.size() ; ++i) {
				if(this.contentsList.get(i).type.equals("contents")) {
					hasNext = true;
					break;
				}
			}
		}

		PlayerResources._playercontrollayout.setSkipButtonsVisible(hasPrev, hasNext);
	}

	/**
	 * Replaces any bulk layout, which also cancels downloads, with a new one over the current
	 * list.
	 */
	public void showAllDownloadLayout() {
		this.removeAllDownloadLayout();
		this.allDownloadLayout = new AllDownloadLayout(this.context, "AllDownloadLayout", this, this.contentsList);
		this.addView(this.allDownloadLayout);
	}

	/**
	 * Asks whether to download over LTE. Accepting stores networklteok so later checks skip the
	 * question; the handler gets 1 on accept and 0 otherwise. With no handler, declining cancels
	 * downloads and returns to the thumbnail. The navigator is paused while the dialog shows and
	 * resumed on any answer.
	 */
	public void showLteDownloadDialog(final Handler h) {
		DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
			@Override
			public void onDialogAction(String result) {
				LayerNavigator.getinstance().resume();
				if(result != null && result.equals("ACTION")) {
					StorageUtil.writePreferences("networklteok", "true", "");
					if(h != null) {
						h.sendEmptyMessage(1);
					}
				} else if(h != null) {
					h.sendEmptyMessage(0);
				} else {
					if(SubLayer.this.pendingDownloads.size() > 0) {
						SubLayer.this.cancelDownloads();
					}

					SubLayer.this.isAllDownloadMode = false;
					SubLayer.this.removeAllDownloadLayout();
					SubLayer.this.clearPlayWaitHandler();
					SubLayer.this.removePrevViewLayout();
					SubLayer.this.stopVideo();
					SubLayer.this.showThumbControls();
				}

			}
		};
		LayerNavigator.getinstance().setPaused(true);
		NDKActivity.ShowDialogFromJava("requestltedownload", 1, "ACTION", DialogHelper.dialogCaller, true);
	}

	/**
	 * Showing the circle hides the loading bar and the other way round; type 2 shows both. The
	 * loading bar is only shown if it is currently gone.
	 */
	public void setProgressVisibility(int progressType) {
		if(progressType == PROGRESSTYPE_MAINPROGRESS) {
			if(this.circleProgressBar != null && this.circleProgressBar.getVisibility() == View.GONE) {
				this.circleProgressBar.setVisibility(View.VISIBLE);
			}

			this.hideProgressViews(PROGRESSTYPE_LOADINGPROGRESS);
		} else if(progressType == PROGRESSTYPE_LOADINGPROGRESS && this.loadingProgressBar.getVisibility() == View.GONE) {
			if(this.loadingProgressBar != null) {
				this.loadingProgressBar.setVisibility(View.VISIBLE);
			}

			this.hideProgressViews(PROGRESSTYPE_MAINPROGRESS);
		} else if(progressType == PROGRESSTYPE_ALLPROGRESS) {
			if(this.loadingProgressBar != null && this.loadingProgressBar.getVisibility() == View.GONE) {
				this.loadingProgressBar.setVisibility(View.VISIBLE);
			}

			if(this.circleProgressBar != null && this.circleProgressBar.getVisibility() == View.GONE) {
				this.circleProgressBar.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Replaces any existing error overlay; in bulk mode the old one is removed and none is added.
	 */
	public void showNetworkError(String type) {
		if(this.networkErrorLayout != null) {
			this.removeNetworkErrorLayout();
		}

		if(!this.isAllDownloadMode) {
			this.networkErrorLayout = new NetWorkErrorLayout(this.context, type);
			this.addView(this.networkErrorLayout);
		}

	}

	/**
	 * Returns to the browsing state: restores system UI outside fullscreen, shows the refresh
	 * button on top, switches kids lock off, shows back and hides the lock button. Skipped while
	 * animating; exceptions are swallowed.
	 */
	public void showThumbControls() {
		try {
			if(this.layoutView == null || this.animating) {
				return;
			}

			if(!this.isThumbFullscreen) {
				this.restoreSystemUiVisibility();
			}

			BSC_ImageView button = this.layoutView.findViewById(R.id.sublayer_refreshcontents);
			if(button == null) {
				return;
			}

			button.setVisibility(View.VISIBLE);
			button.bringToFront();
			if(this.kidsLockOn) {
				this.toggleKidsLock();
			}

			this.setControlVisibility("back", View.VISIBLE);
			this.setControlVisibility("button_kidslock", View.GONE);
		} catch (Exception e) {
		}

	}

	/**
	 * Stretches the player control over the whole layer, anchored to its top-left, then keeps the
	 * top buttons above it.
	 */
	public void attachPlayerControl() {
		if(PlayerResources._playercontrollayout != null) {
			ConstraintLayout.LayoutParams refreshLp = new ConstraintLayout.LayoutParams(-1, -1);
			refreshLp.leftToLeft = this.layoutView.getId();
			refreshLp.topToTop = this.layoutView.getId();
			refreshLp.leftMargin = 0;
			refreshLp.topMargin = 0;
			PlayerResources._playercontrollayout.setLayoutParams(refreshLp);
			PlayerResources._playercontrollayout.arrangeLayout();
		}

		this.topLayer.bringToFront();
	}

	/**
	 * Sizes the control to the screen's long side by the saved thumbnail height, at the saved top
	 * offset.
	 */
	public void restorePlayerControlLayout() {
		if(PlayerResources._playercontrollayout != null) {
			ConstraintLayout.LayoutParams refreshLp = new ConstraintLayout.LayoutParams((int) ScreenMetrics.getinstance().longSide, originThumbHeight);
			refreshLp.leftToLeft = this.layoutView.getId();
			refreshLp.topToTop = this.layoutView.getId();
			refreshLp.leftMargin = 0;
			refreshLp.topMargin = this.originThumbTop;
			PlayerResources._playercontrollayout.setLayoutParams(refreshLp);
			PlayerResources._playercontrollayout.relayout();
		}

	}

	/**
	 * Tap router for image buttons and list items. Taps are dropped while input is blocked,
	 * without a tag, within 1000 ms of the last accepted one, or for plain images. The item's
	 * sound plays before the kids lock check, so a refused tap still sounds.
	 */
	@Override
	public void onImageSelected(BSC_ImageView view) {
		if(!this.inputBlocked) {
			if(view.getTag() == null) {
				return;
			}

			ChannelItem item = (ChannelItem)view.getTag();
			if(this.startTime == -1L) {
				return;
			}

			if(SystemClock.elapsedRealtime() - this.startTime < 1000L) {
				return;
			}

			if(item.type.equals("image")) {
				return;
			}

			this.startTime = SystemClock.elapsedRealtime();
			if(!item.soundPath.equals("default") && item.soundPath.length() > 0) {
				SoundPlayer.PlaySingleSound(item.soundPath);
			}

			if(this.kidsLockOn) {
				NDKActivity.ShowDialog("kidslock_is_on", 4, -1);
				return;
			}

			// Contents items are ignored when display status is 1002 and the loading bar shows;
			// otherwise downloads stop and the item is selected at its first position in the list.
			if(item.type.equals("contents")) {
				if(AppConstants.CUR_DISPLAY_STATUS == 1002 && this.loadingProgressBar.getVisibility() == View.VISIBLE) {
					return;
				}

				this.cancelDownloads();
				this.selectContentsIndex(this.contentsList.indexOf(item), true);
			} else if(item.type.equals("startalldownload")) {
				if(!NDKActivity.mNdkNetWork.isConnected()) {
					NDKActivity.ShowDialog("notconnect_network", 0, -1);
					return;
				}

				if(this.isAllDownloadComplete()) {
					NDKActivity.ShowDialog("alldownloadalreadycomplete", 0, -1);
				} else {
					this.showAllDownloadDialog();
				}
			} else if(item.type.equals("load_next_town")) {
				if(!NDKActivity.mNdkNetWork.isConnected()) {
					NDKActivity.ShowDialog("notconnect_network", 0, -1);
					return;
				}

				this.downloadNextTown(item);
			} else if(item.type.equals("load_next_contents")) {
				this.loadNextContents(item.touchAction, item.keyword, item.searchKey);
			} else if(item.type.equals("refreshcontents")) {
				this.hideRefreshButton();
				--this.currentIndex;
				this.playNextContents();
				if(this.isThumbFullscreen) {
					this.setControlVisibility("ALL", 8);
				}
			} else if(item.type.equals("repeat")) {
				RepeatModeManager.getInstance().nextRepeatMode();
				this.updateRepeatButtonIcon();
				this.showRepeatMessage();
			} else if(isUnzipping) {
				NDKActivity.ShowDialog("unzipcancle", 4, -1);
			} else {
				if(this.pendingDownloads.size() > 0) {
					this.cancelDownloads();
				}

				ContentsViewManager.getinstance().handleAction(item, this);
			}

		}
	}

	/**
	 * In fullscreen the dim image is also cleared; outside it the kids lock button appears, except
	 * for bmaviewer items per setControlVisibility.
	 */
	public void hideThumbnailImage() {
		this.thumbImage.setVisibility(View.GONE);
		if(this.isThumbFullscreen) {
			this.thumbDimView.setImageBitmap(null);
		} else {
			this.setControlVisibility("button_kidslock", View.VISIBLE);
		}

	}

	/**
	 * When the layer returns, unpauses the navigator and clears any preview, autoplay wait, video
	 * and queued download.
	 */
	@Override
	public void onShow() {
		if(LayerNavigator.getinstance().paused) {
			LayerNavigator.getinstance().resume();
		}

		this.removePrevViewLayout();
		this.clearPlayWaitHandler();
		this.stopVideo();
		if(this.pendingDownloads.size() > 0) {
			this.cancelDownloads();
		}

	}

	/**
	 * Starts the bulk pass from item 0, only when online and when no unzip or progress dialog
	 * shows; otherwise a network failure or unzip message appears. Indices are reset to -1 so
	 * selecting 0 is not skipped, and the old row is redrawn. playSelectedContents then skips
	 * files that exist and queues missing ones.
	 */
	public void startAllDownloadMode() {
		if(!NDKActivity.mNdkNetWork.isConnected()) {
			this.showNetworkFailure();
		} else if(!this.isUnzipping && (NDKActivity.progress == null || !NDKActivity.progress.isShowing()) && (LoadingDialog2.getInstance() == null || LoadingDialog2.getInstance() != null && !LoadingDialog2.getInstance().isShowing())) {
			if(this.isThumbFullscreen) {
				this.exitThumbFullscreen();
			}

			if(this.pendingDownloads.size() > 0) {
				this.cancelDownloads();
			}

			this.isAllDownloadMode = true;
			this.previousIndex = -1;
			int lastIndex = this.currentIndex;
			this.currentIndex = -1;
			synchronized(this.adapter) {
				this.adapter.notifyItemChanged(lastIndex);
			}

			this.showAllDownloadLayout();
			this.selectContentsIndex(0, true);
		} else {
			NDKActivity.ShowDialog("unzipcancle", 4, -1);
		}

	}

	/**
	 * Tears the layer down and nulls recyclerView, adapter, contentsList and layoutView, so
	 * methods that use them must not run afterwards.
	 */
	@Override
	public void onHide() {
		this.removeAllViews();
		this.recyclerView.removeAllViews();
		this.recyclerView = null;
		this.adapter = null;
		this.contentsList.clear();
		this.contentsList = null;
		if(this.layoutView instanceof ViewGroup) {
			((ViewGroup)this.layoutView).removeAllViews();
			this.layoutView = null;
		}

		if(this.layoutManager != null) {
			this.layoutManager.removeAllViews();
		}

		this.layoutManager = null;
		InteractionViewer.getInstance().closeViewer(true);
	}

	/**
	 * Shows loading, waits 500 ms, then requests play permission. On grant (what 1) the
	 * interactive viewer opens at the thumbnail layout's size and top; otherwise the controls
	 * return, with an offline message if disconnected. Replies are dropped while animating or if
	 * another layer is current.
	 */
	public void prepareMoviePlayback(final ChannelItem item) {
		final Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(SubLayer.this.animating) {
					return false;
				} else if(!(LayerNavigator.getinstance().currentLayer instanceof SubLayer)) {
					return false;
				} else {
					if(msg.what == 1) {
						ConstraintLayout lp = SubLayer.this.layoutView.findViewById(R.id.sublayer_thumb_layout);
						InteractionViewer.getInstance().openViewer(lp.getWidth(), lp.getHeight(), lp.getTop(), item);
					} else {
						if(!NDKActivity.mNdkNetWork.isConnected()) {
							NDKActivity.ShowDialog("cantgetplaypermissioninoffline", 2, -1);
						}

						KidsWORLDGGHelper.hideProgressLoading();
						SubLayer.this.showThumbControls();
					}
					return false;
				}
			}
		});
		KidsWORLDGGHelper.showProgressLoading(100);
		this.hideProgressViews(PROGRESSTYPE_ALLPROGRESS);
		Handler waitHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				LoginFlowManager.getInstance().checkPlayPermission(h);
				return false;
			}
		});
		waitHandler.sendEmptyMessageDelayed(0, 500L);
	}

	/**
	 * Fills the list from a layer result: parsed contents plus local test files, then a next-town
	 * entry. A failure while parsing contents is swallowed on its own, so the layer can still open
	 * with fewer items. The first scroll callback posts a one-time selection of item 0, guarded by
	 * initialScrollDone. Returns false only if the adapter setup throws.
	 */
	@Override
	public boolean canHandle(JSONObject resultJson) {
		if(!resultJson.isNull("contents")) {
			try {
				JSONArray contentsArray = resultJson.getJSONArray("contents");
				// Local .kwc test contents on external storage are appended to the list
				String webTestDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/webtest";
				File webTestDirFile = new File(webTestDir);
				if (webTestDirFile.exists() && webTestDirFile.list() != null && webTestDirFile.list().length > 0) {
					String[] list = webTestDirFile.list();


					for (int i = 0; i < list.length; i++) {
						if (!list[i].contains(".kwc")) {
							continue;
						}
						// Each test file becomes a contents entry viewed with bmaviewer and titled
						// by its file name.
						JSONObject jsoncontent = new JSONObject();
						jsoncontent.put("town_key", "webcontents");
						jsoncontent.put("town_title", "HTML TEST");
						jsoncontent.put("download_url", "NOT NEED");
						jsoncontent.put("target_path", webTestDir + "/" + list[i]);
						jsoncontent.put("touch_action", "bmaviewer");
						jsoncontent.put("thumbnail_image", "/data/contents/tayo_chant/thumb_iconix_tayochant_01_eng.png");
						jsoncontent.put("title", list[i]);
						jsoncontent.put("type", "contents");
						jsoncontent.put("coin", 30);
						jsoncontent.put("service_type", "kakaokids");
						contentsArray.put(jsoncontent);
					}
				}
				this.addContentsFromJson(contentsArray);
			} catch(Exception e) {
			}
		}

		try {
			if(!resultJson.isNull("next_town_key") && !resultJson.isNull("next_town_path")) {
				String do_town_key = resultJson.getString("next_town_key");
				String do_town_path = resultJson.getString("next_town_path");
				this.addNextTownItem(do_town_key, do_town_path);
			}

			this.recyclerView.setHorizontalScrollBarEnabled(false);
			this.layoutManager = new LinearLayoutManager(NDKActivity.BSC_Activity, LinearLayoutManager.HORIZONTAL, false);
			this.recyclerView.setLayoutManager(this.layoutManager);
			this.adapter = new SubLayerAdapter(this.contentsList, this);
			this.recyclerView.setAdapter(this.adapter);
			this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					SubLayer.this.recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if(!SubLayer.this.initialScrollDone) {
								SubLayer.this.initialScrollDone = true;
								SubLayer.this.selectContentsIndex(0, true);
								SubLayer.this.startTime = SystemClock.elapsedRealtime();
							}

						}
					});
				}
			});
			this.startTime = SystemClock.elapsedRealtime();
			return true;
		} catch (OutOfMemoryError e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Decides how to open the selected item and does nothing with no selection. The thumbnail
	 * rectangle is captured on first use. For movies the repeat button hides in fullscreen and
	 * shows otherwise.
	 */
	public void playSelectedContents() {
		if(this.contentsList != null && this.currentIndex >= 0) {
			this.hideRefreshButton();
			if(this.originThumbLayoutParams == null) {
				this.setOriginThumbLayoutRect(this.layoutView.findViewById(R.id.sublayer_thumb_layout));
			}

			ChannelItem ci = this.contentsList.get(this.currentIndex);
			boolean isBma = ci.touchAction.equals("bmaviewer");
			this.setControlVisibility("button_kidslock", View.GONE);
			if(!isBma) {
				if(this.isThumbFullscreen && this.repeatView != null && this.repeatView.getVisibility() == View.VISIBLE) {
					this.repeatView.setVisibility(View.GONE);
				} else if(!this.isThumbFullscreen && this.repeatView != null && this.repeatView.getVisibility() == View.GONE) {
					this.repeatView.setVisibility(View.VISIBLE);
				}
			}

			this.thumbDimView.setVisibility(View.VISIBLE);
			this.setProgress(0);
			String contentsPath = ResourceUtils.getContentsPath(ci.targetPath);
			int contentsStatus;
			// Opened from the download layer with the file gone: state is reset, a local find
			// layer is closed, storage is resynced, the download layer is marked for reload and
			// this layer closes.
			if(ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") != null && !(new File(contentsPath)).exists()) {
				this.kidsLockOn = false;
				this.isThumbFullscreen = false;
				if(ContentsViewManager.getinstance().getViews().get("bsc_localfindlayer") != null) {
					((BSC_LocalFindLayer)ContentsViewManager.getinstance().getViews().get("bsc_localfindlayer")).onShow();
					LayerNavigator.getinstance().popPage();
					ContentsViewManager.getinstance().removeByKey("bsc_localfindlayer");
				}

				NDKActivity.ShowDialog("downloadlayerrefreshbylostcontents", 4, -1);
				DownloadContentsManager.getInstance().syncWithStorage();
				((DownLoadLayer)ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer")).needsReload = true;
				this.removeNetworkErrorLayout();
				this.removeAllDownloadLayout();
				this.canClose();
			} else {
				// Targets containing .kwc always count as viewable.
				contentsStatus = ContentsViewManager.getinstance().checkViewingStatus(contentsPath);
				if(ci.targetPath.contains(".kwc")) {
					contentsStatus = ContentsViewManager.CONTENTS_VIEWING_OK;
				}

				// Bulk mode: a memory or network failure ends the pass, an existing file moves on
				// to the next item, and a missing one is downloaded.
				if(this.isAllDownloadMode) {
					if(contentsStatus != ContentsViewManager.CONTENTS_VIEWING_FAIL_PLAYMEMORY && contentsStatus != ContentsViewManager.CONTENTS_VIEWING_FAIL_DOWNLOADMEMORY) {
						if(contentsStatus == ContentsViewManager.CONTENTS_VIEWING_FAIL_NETWORK) {
							this.showNetworkFailure();
						} else if((new File(contentsPath)).exists()) {
							this.playNextContents();
						} else {
							this.addToDownloadQueue(ci);
						}
					} else {
						this.showNetworkFailure();
					}
				} else if(ContentsLockStore.getInstance().isLocked(ci.category)) {
					NDKActivity.ShowDialog("lockedcategoryerror", 2, -1);
					if(this.isThumbFullscreen) {
						this.exitThumbFullscreen();
					}

					KidsWORLDGGHelper.hideProgressLoading();
					this.thumbImage.setVisibility(View.VISIBLE);
					this.showThumbControls();
				} else if(contentsStatus == ContentsViewManager.CONTENTS_VIEWING_FAIL_PERMISSION) {
					NDKActivity.ShowDialog("cantgetplaypermissioninoffline", 2, -1);
				} else if(contentsStatus == ContentsViewManager.CONTENTS_VIEWING_FAIL_PLAYMEMORY) {
					NDKActivity.ShowDialog("cantplaycontentsbymemory", 2, -1);
				} else if(contentsStatus == ContentsViewManager.CONTENTS_VIEWING_FAIL_NETWORK) {
					this.showThumbControls();
					this.showNetworkError(ci.touchAction);
				} else if(contentsStatus == ContentsViewManager.CONTENTS_VIEWING_FAIL_DOWNLOADMEMORY) {
					this.showMoveToDownloadDialog();
				} else if(contentsStatus != ContentsViewManager.CONTENTS_VIEWING_OK_DOWNLOAD || isBma) {
					if(isBma) {
						if(contentsStatus == ContentsViewManager.CONTENTS_VIEWING_OK_DOWNLOAD) {
							this.setProgressVisibility(PROGRESSTYPE_MAINPROGRESS);
							this.addToDownloadQueue(ci);
						} else {
							this.prepareMoviePlayback(ci);
						}
					} else {
						this.requestPlayPermission(ci);
					}
				} else {
					this.requestPlayPermission(ci);
				}
			}

		}
	}

	/**
	 * Handles back in priority order: kids lock dialog, ignore while loading or blocked, leave
	 * fullscreen, confirm bulk cancel, unzip message, remove error overlay; only when none applies
	 * does it clean up and go back through the navigator. Most guards apply only while not
	 * animating. It returns false on every path.
	 */
	@Override
	public boolean canClose() {
		if(this.kidsLockOn && !this.animating) {
			NDKActivity.ShowDialog("kidslock_is_on", 4, -1);
			return false;
		} else if(LayerNavigator.getinstance().loading) {
			return false;
		} else if(this.inputBlocked && !this.animating) {
			return false;
		} else if(this.isThumbFullscreen && !this.animating) {
			this.exitThumbFullscreen();
			return false;
		} else if(this.isAllDownloadMode && this.allDownloadLayout != null && !this.animating) {
			this.allDownloadLayout.confirmCancel();
			return false;
		} else if(isUnzipping && !this.animating) {
			NDKActivity.ShowDialog("unzipcancle", 4, -1);
			return false;
		} else if(this.networkErrorLayout != null && !this.animating) {
			this.removeNetworkErrorLayout();
			return false;
		} else {
			if(this.pendingDownloads.size() > 0) {
				this.cancelDownloads();
			}

			this.clearPlayWaitHandler();
			this.removePrevViewLayout();
			this.stopVideo();
			InteractionViewer.getInstance().closeViewer(true);
			LayerNavigator.getinstance().goBack();
			return false;
		}
	}

	/**
	 * Selects an item and, with autoplay, plays it. Ignored while animating, without views or
	 * list, or when the index is already current. The whole body runs under one catch that
	 * swallows errors.
	 */
	public void selectContentsIndex(int index, boolean autoplay) {
		if(!this.animating) {
			if(this.thumbImage != null) {
				if(this.contentsList != null) {
					try {
						this.thumbImage.setVisibility(View.VISIBLE);
						if(this.currentIndex == index) {
							return;
						}

						this.previousIndex = this.currentIndex;
						this.currentIndex = index;
						this.clearPlayWaitHandler();
						this.thumbImage.clearAnimation();
						this.thumbImage.setAlpha(1.0f);
						this.removePrevViewLayout();
						this.stopVideo();
						String contentsPath;
						String thumbnailPath;
						boolean contentsFileExists;
						// Placeholder entries are never shown; selecting one moves straight on
						// through playNextContents.
						if(!this.contentsList.get(this.currentIndex).type.equals("load_next_town") && !this.contentsList.get(this.currentIndex).type.equals("load_next_contents")) {
							contentsPath = ResourceUtils.getContentsPath(this.contentsList.get(this.currentIndex).targetPath);
							contentsFileExists = (new File(contentsPath)).exists();
							thumbnailPath = ResourceUtils.getResourcePath(this.contentsList.get(this.currentIndex).fileName);
							File fullThumbnailFile = new File(thumbnailPath);
							if(this.isAllDownloadMode && this.allDownloadLayout != null) {
								this.allDownloadLayout.updateProgressText(this.contentsList.get(this.currentIndex));
							}

							// In bulk mode an existing file is handled at once, without loading a
							// thumbnail.
							if(this.isAllDownloadMode && contentsFileExists) {
								this.playSelectedContents();
							} else {
								this.thumbImage.setBackground(null);
								this.thumbImage.setImageBitmap(null);
								// A downloaded movie hides the thumbnail; the image comes from the
								// local resource file or, if absent, from the server resource
								// path.
								if(contentsFileExists && this.contentsList.get(this.currentIndex).touchAction.equals("movieplayer")) {
									this.thumbImage.setVisibility(View.GONE);
								}

								if(fullThumbnailFile.exists()) {
									Glide.with(this.getContext()).load(fullThumbnailFile).placeholder(R.drawable.player_empty).into(this.thumbImage);
								} else {
									String webThumbnailUrl = RetrofitServices.serverUrl("https://cdn.contents.example/kakaokids/resource/") + ResourceUtils.checkUrlfirstslash(this.contentsList.get(this.currentIndex).fileName);
									Glide.with(this.getContext()).load(webThumbnailUrl).placeholder(R.drawable.player_empty).into(this.thumbImage);
								}

								this.thumbTitle.setText("[" + this.contentsList.get(this.currentIndex).townTitle + "] " + this.contentsList.get(this.currentIndex).title);
								if(autoplay) {
									// Autoplay waits 10 ms, then polls every 100 ms while the
									// interactive viewer is active, dimming and disabling it. Once
									// it closes, the item plays if offline, already downloaded,
									// LTE was accepted or the network is WIFI; otherwise the LTE
									// question is asked first.
									this.playWaitHandler = new Handler(new Handler.Callback() {
										@Override
										public boolean handleMessage(Message msg) {
											if(SubLayer.this.animating) {
												return false;
											} else if(!(LayerNavigator.getinstance().currentLayer instanceof SubLayer)) {
												return false;
											} else {
												if(InteractionViewer.getInstance().viewerActive) {
													SubLayer.this.thumbDimView.setVisibility(View.VISIBLE);
													if(InteractionViewer.getInstance().viewerLayout != null) {
														InteractionViewer.getInstance().viewerLayout.setEnabled(false);
													}

													SubLayer.this.playWaitHandler.sendEmptyMessageDelayed(0, 100L);
												} else {
													SubLayer.this.playWaitHandler.removeMessages(0);
													SubLayer.this.playWaitHandler = null;
													if(!NDKActivity.mNdkNetWork.isConnected() || contentsFileExists || StorageUtil.getPreferences("networklteok", "").equals("true") || NDKActivity.mNdkNetWork.getNetworkType().equals("WIFI")) {
														SubLayer.this.playSelectedContents();
													} else {
														SubLayer.this.requestLteDownload(false);
													}
												}

												return false;
											}
										}
									});
									this.playWaitHandler.sendEmptyMessageDelayed(0, 10L);
								}

								// The charging timer gets the coin value and service type of each
								// selected item.
								ChargingTimer.getInstance().setCoin(this.contentsList.get(this.currentIndex).coin);
								ChargingTimer.getInstance().setChannel(this.contentsList.get(this.currentIndex).serviceType);
								if(this.adapter != null) {
									synchronized(this.adapter) {
										if(this.previousIndex >= 0) {
											this.adapter.notifyItemChanged(this.previousIndex);
										}

										this.adapter.notifyItemChanged(this.currentIndex);
										// Keeps the selection visible. For the first or last item
										// it smooth-scrolls. Otherwise, at or past the
										// second-to-last visible row it jumps forward: first 0,
										// last 5, current 6 gives 6-5+1=2, plus first 0, so row 2
										// goes to the start. More than one row before the first
										// visible, e.g. first 8 and current 5, row 5 goes to the
										// start.
										if(this.contentsList.size() - 1 != this.currentIndex && this.currentIndex != 0) {
											int viewNum = ((LinearLayoutManager)this.layoutManager).findLastVisibleItemPosition() - 1;
											int index2;
											if(viewNum < this.currentIndex) {
												index2 = this.currentIndex - ((LinearLayoutManager)this.layoutManager).findLastVisibleItemPosition() + 1;
												if(index2 > 0) {
													index2 += ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
													((LinearLayoutManager)this.layoutManager).scrollToPositionWithOffset(index2, 0);
												}
											} else if(((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition() - 1 > this.currentIndex) {
												viewNum = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition() - this.currentIndex;
												index2 = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition() - viewNum;
												((LinearLayoutManager)this.layoutManager).scrollToPositionWithOffset(index2, 0);
											}
										} else {
											this.recyclerView.smoothScrollToPosition(this.currentIndex);
										}
									}
								}
							}
						} else {
							this.playNextContents();
						}
					} catch (Exception e) {
					}

				}
			}
		}
	}

	/**
	 * Undoes enterThumbFullscreen with the saved params and rectangle; does nothing when not
	 * fullscreen. The control is shown unless a video is playing, and the bulk button returns only
	 * when the download layer is not open.
	 */
	public void exitThumbFullscreen() {
		if(this.isThumbFullscreen) {
			ConstraintLayout thumbLayout = this.layoutView.findViewById(R.id.sublayer_thumb_layout);
			thumbLayout.setLayoutParams(this.originThumbLayoutParams);
			this.isThumbFullscreen = false;
			this.thumbDimView.setResourceIds(R.drawable.player_screen_dim,-1);
			if(PlayerResources._playercontrollayout != null) {
				PlayerResources._playercontrollayout.cancelHide();
				if(PlayerResources.vdo != null && !PlayerResources.vdo.playing) {
					PlayerResources._playercontrollayout.setVisibility(View.VISIBLE);
				} else if(PlayerResources.vdo == null) {
					PlayerResources._playercontrollayout.setVisibility(View.VISIBLE);
				}
			}

			if(this.currentIndex != -1 && this.contentsList.get(this.currentIndex).touchAction.equals("movieplayer") && this.repeatView != null) {
				this.repeatView.setVisibility(View.VISIBLE);
			}

			if(this.prevViewLayout != null) {
				FrameLayout.LayoutParams previewLp = (FrameLayout.LayoutParams)this.prevViewLayout.getLayoutParams();
				previewLp.leftMargin = this.originThumbLeft;
				previewLp.topMargin = this.originThumbTop;
				previewLp.width = this.originThumbWidth;
				previewLp.height = this.originThumbHeight;
				this.prevViewLayout.setLayoutParams(previewLp);
			}

			if(PlayerResources.vdo != null) {
				ConstraintLayout.LayoutParams videoViewLp = (ConstraintLayout.LayoutParams)PlayerResources.vdo.getLayoutParams();
				videoViewLp.leftMargin = this.originThumbLeft;
				videoViewLp.topMargin = this.originThumbTop;
				videoViewLp.width = this.originThumbWidth;
				videoViewLp.height = this.originThumbHeight;
			}

			this.restorePlayerControlLayout();
			if(this.recyclerView != null) {
				this.recyclerView.setVisibility(View.VISIBLE);
			}

			this.thumbTitle.setVisibility(View.VISIBLE);
			if(ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") == null && this.allDownloadView != null) {
				this.allDownloadView.setVisibility(View.VISIBLE);
			}

			this.setControlVisibility("ALL", View.VISIBLE);
			this.restoreSystemUiVisibility();
		}
	}

	/**
	 * Keeps the preview above other views once the intro popup is gone.
	 */
	@Override
	public void removeIntroPopup() {
		super.removeIntroPopup();
		KidsWORLDGGHelper.hideProgressLoading();
		if(this.prevViewLayout != null) {
			this.prevViewLayout.bringToFront();
		}
	}

	public void showKidsLockOff() {
		this.kidsLockButton.setBackgroundResource(R.drawable.player_kidslock_btn_off);
		this.kidsLockMessageView.setImageResource(R.drawable.player_kidslock_message_unlock_done);
	}

	/**
	 * Expands the thumbnail, video and preview to full screen and hides the list, title, bulk
	 * button, repeat controls and top buttons. The thumbnail layout gets new params rather than
	 * edited ones, leaving the saved originThumbLayoutParams intact for exitThumbFullscreen.
	 * Without a video, the thumbnail layout and system UI stay as they are.
	 */
	public void enterThumbFullscreen() {
		ConstraintLayout thumbLayout = this.layoutView.findViewById(R.id.sublayer_thumb_layout);
		this.isThumbFullscreen = true;
		this.thumbDimView.setImageBitmap(null);
		this.thumbImage.setVisibility(View.INVISIBLE);
		if(PlayerResources._playercontrollayout != null) {
			PlayerResources._playercontrollayout.cancelHide();
			PlayerResources._playercontrollayout.setVisibility(View.GONE);
		}

		if(PlayerResources.vdo != null) {
			ConstraintLayout.LayoutParams videoViewLp = new ConstraintLayout.LayoutParams(-1, -1);
			thumbLayout.setLayoutParams(videoViewLp);
			videoViewLp = (ConstraintLayout.LayoutParams)PlayerResources.vdo.getLayoutParams();
			videoViewLp.leftMargin = 0;
			videoViewLp.topMargin = 0;
			videoViewLp.width = -1;
			videoViewLp.height = -1;
			this.setFullscreenUi();
		}

		if(this.currentIndex != -1 && this.contentsList.get(this.currentIndex).touchAction.equals("movieplayer")) {
			if(this.repeatView != null) {
				this.repeatView.setVisibility(View.GONE);
			}
			this.hideRepeatMessage();
		}

		if(this.prevViewLayout != null) {
			FrameLayout.LayoutParams previewLp = (FrameLayout.LayoutParams)this.prevViewLayout.getLayoutParams();
			previewLp.leftMargin = 0;
			previewLp.topMargin = 0;
			previewLp.width = -1;
			previewLp.height = -1;
			this.prevViewLayout.setLayoutParams(previewLp);
		}

		if(this.recyclerView != null) {
			this.recyclerView.setVisibility(View.GONE);
		}

		this.thumbTitle.setVisibility(View.GONE);
		if(this.allDownloadView != null && this.allDownloadView.getVisibility() == View.VISIBLE) {
			this.allDownloadView.setVisibility(View.GONE);
		}

		this.setControlVisibility("ALL", View.GONE);
	}

	public void showKidsLockOn() {
		this.kidsLockButton.setBackgroundResource(R.drawable.player_kidslock_btn_on);
		this.kidsLockMessageView.setImageResource(R.drawable.player_kidslock_message_lock_done);
	}

	/**
	 * Replaces the trailing load-more entry with a search page and adds a new one if more remain.
	 * Example: 20 items plus the entry, total_count 50: removing gives 20, adding 20 gives 40, and
	 * 50 > 40 appends a new entry at 40. Only the old entry's row is notified; an error leaves the
	 * list as far as it got.
	 */
	public void handleSearchResult(JSONObject jObj, String type, String keyword, String town_key) {
		try {
			int total_count = jObj.getJSONObject("data").getJSONObject("search").getJSONObject("contents").getInt("total_count");
			JSONArray contentsArray = jObj.getJSONObject("data").getJSONObject("search").getJSONObject("contents").getJSONArray("list");
			int index = this.contentsList.size() - 1;
			this.contentsList.remove(index);
			this.addContentsFromJson(contentsArray);
			if(total_count > this.contentsList.size()) {
				this.contentsList.add(this.createNextContentsItem(type, keyword, town_key));
			}

			if(this.adapter != null) {
				synchronized(this.adapter) {
					this.adapter.notifyItemChanged(index);
				}
			}

			if(PlayerResources._playercontrollayout != null) {
				this.updatePlayerControlNav();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Appends parsed items with density-specific thumbnail names; an error stops at that entry and
	 * keeps the items added before it.
	 */
	public void addContentsFromJson(JSONArray contentsArray) {
		try {
			for(int i = 0; i < contentsArray.length(); ++i) {
				JSONObject ce = contentsArray.getJSONObject(i);
				ChannelItem item = new ChannelItem();
				item.parse(ce);
				item.fileName = ResourceUtils.getdensityPath(item.fileName);
				this.contentsList.add(item);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Reports to the navigator the first item whose targetPath is contained in the given path.
	 */
	public void findContentByPath(String path) {
		for(int i = 0; i < this.contentsList.size(); ++i) {
			ChannelItem ci = this.contentsList.get(i);
			if(path.contains(ci.targetPath)) {
				LayerNavigator.getinstance().updateContentInfo(ci);
				break;
			}
		}

	}

	/**
	 * Fetches the next town's contents file through DownloadManager, with the item's targetPath as
	 * version. Result 0 shows loading and leaves the work to the listener, which deletes cached
	 * files on success and loads the file either way; -1 only hides loading; 2 reports no storage;
	 * any other result loads the existing file now.
	 */
	public void downloadNextTown(final ChannelItem ci) {
		String url = ResourceManager.getInstance().getUrl(ci.key);
		String version = ci.targetPath;
		int result = DownloadManager.getinstance().prepareResource(ci.touchAction, ci.key, url, version, new DownloadCallbacks.DownloadListener() {
			@Override
			public void onResult(boolean result) {
				if(result) {
					String resourcePath = ResourceUtils.getResourcePath(ci.targetPath);
					LayerNavigator.getinstance().deleteCachedFiles(ci.key, resourcePath);
					SubLayer.this.loadContentsFile(resourcePath);
				} else {
					String resourcePath = ResourceUtils.getResourcePath(ci.targetPath);
					SubLayer.this.loadContentsFile(resourcePath);
				}

			}
		});
		if(result == 0) {
			KidsWORLDGGHelper.showProgressLoading(100);
		} else if(result == -1) {
			KidsWORLDGGHelper.hideProgressLoading();
		} else if(result == 2) {
			NDKActivity.ShowDialog("no_storage_space_to_downloadtown", 2, -1);
			KidsWORLDGGHelper.hideProgressLoading();
		} else {
			String saveResourceName = ResourceUtils.getResourcePath(ci.targetPath);
			KidsWORLDGGHelper.showProgressLoading(100);
			this.loadContentsFile(saveResourceName);
		}

	}

	public void hideThumbnailBackground() {
		ConstraintLayout lp = this.layoutView.findViewById(R.id.sublayer_thumb_layout);
		this.thumbImage.setVisibility(View.GONE);
		this.thumbDimView.setVisibility(View.GONE);
		lp.setBackgroundColor(Color.TRANSPARENT);
		this.layoutView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Rebuilds the preview in the activity's main frame over the saved thumbnail rectangle, or
	 * over the whole screen, long side by short side, in fullscreen.
	 */
	public void showPrevView(String path) {
		if(this.prevViewLayout != null) {
			NDKActivity.BSC_Activity.mainFrame.removeView(this.prevViewLayout);
			this.prevViewLayout = null;
		}

		Rect fitRect = new Rect();
		if(!this.isThumbFullscreen) {
			fitRect.left = this.originThumbLeft;
			fitRect.top = this.originThumbTop;
			fitRect.right = this.originThumbLeft + this.originThumbWidth;
			fitRect.bottom = this.originThumbTop + this.originThumbHeight;
		} else {
			fitRect.left = 0;
			fitRect.top = 0;
			fitRect.right = (int) ScreenMetrics.getinstance().longSide;
			fitRect.bottom = (int) ScreenMetrics.getinstance().shortSide;
		}

		this.prevViewLayout = new PrevViewLayout(this.context, path, fitRect);
		NDKActivity.AddMainFrame(this.prevViewLayout);
	}

	public void hideRepeatMessage() {
		if(this.hideOverlayHandler != null) {
			this.hideOverlayHandler.removeMessages(0);
		}

		if(this.repeatMessageView != null) {
			this.repeatMessageView.setVisibility(View.GONE);
		}

	}

	/**
	 * Saves the layout's params object and its current pixel bounds; call after layout, since a
	 * view's size reads zero before that.
	 */
	public void setOriginThumbLayoutRect(ConstraintLayout thumbLayout) {
		this.originThumbLayoutParams = (ConstraintLayout.LayoutParams)thumbLayout.getLayoutParams();
		this.originThumbWidth = thumbLayout.getWidth();
		this.originThumbHeight = thumbLayout.getHeight();
		this.originThumbLeft = thumbLayout.getLeft();
		this.originThumbTop = thumbLayout.getTop();
	}

	/**
	 * Sets the thumbnail height as a percent of the parent. Screens narrower than 1.5 scale it
	 * down in proportion: at 4:3, 1.333/1.5*0.5130208 is about 0.456; at 1.5 or wider it stays
	 * 0.5130208. The outer layout keeps its size in fullscreen. When not initial, it relayouts,
	 * redraws the list and saves the inner layout's bounds.
	 */
	public void setThumbLayoutSize(boolean initial) {
		float ratio = ScreenMetrics.getinstance().longSide / ScreenMetrics.getinstance().shortSide;
		ConstraintLayout thumbLayout = this.layoutView.findViewById(R.id.sublayer_thumb_layout);
		ConstraintLayout.LayoutParams thumbLayoutLp = (ConstraintLayout.LayoutParams)thumbLayout.getLayoutParams();
		ConstraintLayout thumbLayoutSub = this.layoutView.findViewById(R.id.sublayer_thumb_layout_rect);
		ConstraintLayout.LayoutParams thumbLayoutSubLp = (ConstraintLayout.LayoutParams)thumbLayoutSub.getLayoutParams();
		if(ratio < 1.5F) {
			if(!this.isThumbFullscreen) {
				thumbLayoutLp.matchConstraintPercentHeight = ratio / 1.5F * 0.5130208F;
			}

			thumbLayoutSubLp.matchConstraintPercentHeight = ratio / 1.5F * 0.5130208F;
		} else {
			if(!this.isThumbFullscreen) {
				thumbLayoutLp.matchConstraintPercentHeight = 0.5130208F;
			}

			thumbLayoutSubLp.matchConstraintPercentHeight = 0.5130208F;
		}

		thumbLayoutSub.setLayoutParams(thumbLayoutSubLp);
		thumbLayout.setLayoutParams(thumbLayoutLp);
		if(!initial) {
			thumbLayoutSub.requestLayout();
			thumbLayout.requestLayout();
			if(this.recyclerView != null && this.adapter != null) {
				this.recyclerView.requestLayout();
				this.adapter.notifyDataSetChanged();
			}

			this.setOriginThumbLayoutRect(thumbLayoutSub);
		}

	}

	/**
	 * Adds a player-related view to the layer. Other views take the thumbnail layout's current
	 * bounds; the player control gets navigation state and the layout matching fullscreen, with
	 * its screen hidden under kids lock. Clipping is turned off so children may draw past bounds.
	 * A video view puts the thumbnail layout in front; in fullscreen other views start hidden
	 * unless kids lock is on. The top buttons stay frontmost.
	 */
	public void attachViewToLayer(View v) {
		ConstraintLayout thumbLayout = this.layoutView.findViewById(R.id.sublayer_thumb_layout);
		boolean isPlayerControl = v instanceof PlayerControlLayout;
		if(!isPlayerControl) {
			ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(thumbLayout.getWidth(), thumbLayout.getHeight());
			lp.leftToLeft = this.layoutView.getId();
			lp.topToTop = this.layoutView.getId();
			lp.leftMargin = thumbLayout.getLeft();
			lp.topMargin = thumbLayout.getTop();
			v.setLayoutParams(lp);
		} else if(isPlayerControl) {
			this.updatePlayerControlNav();
			if(!this.isThumbFullscreen) {
				this.restorePlayerControlLayout();
			} else {
				this.attachPlayerControl();
				if(this.kidsLockOn) {
					((PlayerControlLayout)v).hideScreen();
				}
			}
		}

		((ConstraintLayout)this.layoutView).addView(v);
		((ConstraintLayout)this.layoutView).setClipChildren(false);
		if(v instanceof VideoView_K) {
			thumbLayout.bringToFront();
		} else if(this.isThumbFullscreen) {
			if(!this.kidsLockOn) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}

		this.hideRepeatMessage();
		this.topLayer.bringToFront();
	}

	public void setFullscreenUi() {
		if(!this.animating) {
			// immersive sticky fullscreen with hidden navigation bar
			this.setSystemUiVisibility(6406);
		}
	}

	/**
	 * Leaves bulk mode and clears the selection so item 0 can be selected again. With allfinish,
	 * item 0's thumbnail shows without playing and a completion dialog appears; otherwise item 0
	 * plays.
	 */
	public void finishAllDownload(boolean allfinish) {
		this.isAllDownloadMode = false;
		this.removeAllDownloadLayout();
		this.previousIndex = -1;
		int lastIndex = this.currentIndex;
		this.currentIndex = -1;
		synchronized(this.adapter) {
			this.adapter.notifyItemChanged(lastIndex);
		}

		if(allfinish) {
			this.selectContentsIndex(0, false);
			this.thumbImage.setVisibility(View.VISIBLE);
			this.showThumbControls();
			NDKActivity.ShowDialog("alldownloadcomplete", 2, -1);
		} else {
			this.selectContentsIndex(0, true);
		}

	}

	/**
	 * Ends bulk mode and playback after a network problem and reports it with a dialog.
	 */
	public void showNetworkFailure() {
		this.isAllDownloadMode = false;
		this.showThumbControls();
		this.removeAllDownloadLayout();
		this.stopVideo();
		NDKActivity.ShowDialog("notconnect_network", 0, -1);
	}

	/**
	 * On page type 14 it also sends message 1 to the camera layout handler. Then it leaves
	 * fullscreen, fits the viewer back into the saved thumbnail rectangle and redraws the current
	 * row.
	 */
	public void onPlaybackResumed() {
		if(NativeMethod.getCurrentPageType() == 14) {
			NDKActivity.getNDKCamera().getLayoutHandler().sendEmptyMessage(1);
		}

		this.exitThumbFullscreen();
		InteractionViewer.getInstance().resizeViewer(this.originThumbWidth, this.originThumbHeight, this.originThumbTop);
		if(this.adapter != null) {
			synchronized(this.adapter) {
				this.adapter.notifyItemChanged(this.currentIndex);
			}
		}

	}

	/**
	 * Wraps the LTE question: declining resumes the navigator for a bulk request or resets
	 * playback otherwise; accepting restarts bulk mode or plays the selected item.
	 */
	public void requestLteDownload(final boolean startAllMode) {
		Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 0) {
					if(startAllMode) {
						LayerNavigator.getinstance().resume();
					} else {
						if(SubLayer.this.pendingDownloads.size() > 0) {
							SubLayer.this.cancelDownloads();
						}

						SubLayer.this.thumbDimView.setVisibility(View.VISIBLE);
						SubLayer.this.thumbDimView.setResourceIds(R.drawable.player_screen_dim,-1);
						SubLayer.this.isAllDownloadMode = false;
						SubLayer.this.removeAllDownloadLayout();
						SubLayer.this.clearPlayWaitHandler();
						SubLayer.this.removePrevViewLayout();
						SubLayer.this.stopVideo();
						SubLayer.this.showThumbControls();
					}
				} else if(startAllMode) {
					SubLayer.this.removeAllDownloadLayout();
					SubLayer.this.startAllDownloadMode();
				} else {
					SubLayer.this.playSelectedContents();
				}

				return false;
			}
		});
		this.showLteDownloadDialog(h);
	}

	/**
	 * Placeholder that onImageSelected turns into loadNextContents(touchAction, keyword,
	 * searchKey).
	 */
	public ChannelItem createNextContentsItem(String type, String keyword, String town_key) {
		ChannelItem item = new ChannelItem();
		item.type = "load_next_contents";
		item.targetPath = "load_next_contents";
		item.keyword = keyword;
		item.touchAction = type;
		item.searchKey = town_key;
		return item;
	}

	/**
	 * True if every real item's file exists; placeholders are skipped and an empty list gives
	 * true. inputBlocked is held for the scan.
	 */
	public boolean isAllDownloadComplete() {
		boolean allDownloaded = true;
		this.inputBlocked = true;

		for(int i = 0; i < this.contentsList.size(); ++i) {
			ChannelItem item = this.contentsList.get(i);
			String contentsPath = ResourceUtils.getContentsPath(item.targetPath);
			if(!item.type.equals("load_next_contents") && !item.type.equals("load_next_town") && !(new File(contentsPath)).exists()) {
				allDownloaded = false;
				break;
			}
		}

		this.inputBlocked = false;
		return allDownloaded;
	}

	/**
	 * Types 0 and 1 hide their bar only when it is visible; type 2 hides both.
	 */
	public void hideProgressViews(int progressType) {
		if(progressType == PROGRESSTYPE_MAINPROGRESS && this.circleProgressBar.getVisibility() == View.VISIBLE) {
			if(this.circleProgressBar != null) {
				this.circleProgressBar.setVisibility(View.GONE);
			}
		} else if(progressType == PROGRESSTYPE_LOADINGPROGRESS && this.loadingProgressBar.getVisibility() == View.VISIBLE) {
			if(this.loadingProgressBar != null) {
				this.loadingProgressBar.setVisibility(View.GONE);
			}
		} else if(progressType == PROGRESSTYPE_ALLPROGRESS) {
			if(this.loadingProgressBar != null && this.loadingProgressBar.getVisibility() == View.VISIBLE) {
				this.loadingProgressBar.setVisibility(View.GONE);
			}

			if(this.circleProgressBar != null && this.circleProgressBar.getVisibility() == View.VISIBLE) {
				this.circleProgressBar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Same paging flow as searchMovieContents, but through the interactive search API with results
	 * tagged bmaviewer.
	 */
	public void searchBmaContents(final String keyword, final String town_key) {
		try {
			KidsWORLDGGHelper.showProgressLoading(100);
			JSONObject sendData = new JSONObject();
			sendData.put("keyword", keyword);
			sendData.put("client_id", AppUtils.DeviceState.getClientId());
			if(AppUtils.UserSession.isLogin()) {
				sendData.put("account_token", AppUtils.UserSession.getAccountToken());
				sendData.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
			}

			String index = String.valueOf(this.contentsList.size() - 1);
			NDKActivity.m_retrofit.getInteractiveSearchApi().requestInteractiveSearch(index, town_key, sendData.toString()).enqueue(new retrofit2.Callback<String>() {
				@Override
				public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
					if(response != null && response.body() != null) {
						try {
							JSONObject jObj = new JSONObject(response.body());
							if(jObj.getInt("status") == 0) {
								SubLayer.this.handleSearchResult(jObj, "bmaviewer", keyword, town_key);
								KidsWORLDGGHelper.hideProgressLoading();
							} else {
								KidsWORLDGGHelper.hideProgressLoading();
							}
						} catch (Exception e) {
							KidsWORLDGGHelper.hideProgressLoading();
						}

					} else {
						KidsWORLDGGHelper.hideProgressLoading();
					}
				}

				@Override
				public void onFailure(retrofit2.Call<String> call, Throwable t) {
					KidsWORLDGGHelper.hideProgressLoading();
				}
			});
		} catch (Exception e) {
			KidsWORLDGGHelper.hideProgressLoading();
		}

	}

	/**
	 * Stops all pooled sounds; exceptions are swallowed.
	 */
	private static void releaseSound() {
		try {
			NDKActivity.getSoundManager().stopAll();
		} catch (Exception e) {
		}

	}

	private void resetProgress() {
		this.setProgress(0);
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
	}

	/**
	 * Runs on the UI thread: redraws both selection rows and restores the thumbnail and dim. If
	 * the storage location changed since construction, a dialog appears and any answer resets
	 * state and closes the layer. Otherwise a set navigator flag is cleared and the
	 * move-to-download dialog is shown.
	 */
	@Override
	public void onDestroy() {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(SubLayer.this.adapter != null) {
					synchronized(SubLayer.this.adapter) {
						if(SubLayer.this.previousIndex >= 0) {
							SubLayer.this.adapter.notifyItemChanged(SubLayer.this.previousIndex);
						}

						SubLayer.this.adapter.notifyItemChanged(SubLayer.this.currentIndex);
					}
				}

				SubLayer.this.thumbImage.clearAnimation();
				SubLayer.this.thumbImage.setVisibility(0);
				SubLayer.this.thumbImage.setAlpha(1.0F);
				SubLayer.this.thumbDimView.setVisibility(0);
				SubLayer.this.thumbDimView.setResourceIds(R.drawable.player_screen_dim,-1);
				if(SubLayer.this.storagePathType != NDKActivity.getNDKPathinfo().getLocation()) {
					NDKActivity.ShowDialogFromJava("changesdcardloaction", 2, "ACTION",  DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
						@Override
						public void onDialogAction(String result) {
							SubLayer.this.kidsLockOn = false;
							SubLayer.this.isThumbFullscreen = false;
							SubLayer.this.removeNetworkErrorLayout();
							SubLayer.this.removeAllDownloadLayout();
							SubLayer.this.canClose();
						}
					}, true);
				} else if(LayerNavigator.getinstance().getFlag()) {
					LayerNavigator.getinstance().setFlag(false);
					SubLayer.this.showMoveToDownloadDialog();
				}

			}
		});
	}
}
