/*
 * Full-screen panel that shows progress while a SubLayer downloads each missing contents item in
 * turn, and lets the user cancel the run. The constructor builds the queue of items still to
 * fetch, and initViews inflates the layout and wires the cancel button. UnzipTask calls
 * showLoading and showProgress around unzipping to swap the progress ring for a spinner and back.
 * The cancel button reaches onImageSelected, which opens confirmCancel: it pauses the active
 * download, shows a confirm dialog, and in the dialog callback either ends the run or resumes or
 * restarts downloading on the shared SubLayer.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.DialogHelper;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.downloader.PRDownloader;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.CircleProgressBar;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.model.ChannelItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ResourceUtils;
import app.content.SoundPlayer;

public class AllDownloadLayout extends BSC_ScrollLayer {

	SubLayer subLayer;
	CircleProgressBar circleProgress;
	TextView progressText;
	TextView titleText;
	/**
	 * True from the moment the cancel dialog is shown until its callback runs.
	 */
	public boolean dialogShowing = false;
	ArrayList<ChannelItem> pendingDownloads;
	ProgressBar loadingBar;

	/**
	 * Swaps the ring for the indeterminate bar through a Handler, so a caller on a background
	 * thread such as UnzipTask changes the views on the handler's looper thread instead of its
	 * own.
	 */
	Handler showLoadingHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(loadingBar != null && circleProgress != null) {
				loadingBar.setVisibility(View.VISIBLE);
				circleProgress.setVisibility(View.INVISIBLE);
			}
			return false;
		}
	});

	Handler showProgressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(loadingBar != null && circleProgress != null) {
				loadingBar.setVisibility(View.INVISIBLE);
				circleProgress.setVisibility(View.VISIBLE);
			}
			return false;
		}
	});
	
	public AllDownloadLayout(Context context, String layerType, SubLayer subLayer, ArrayList<ChannelItem> allItems) {
		super(context, layerType);
		this.subLayer = subLayer;
		pendingDownloads = new ArrayList<ChannelItem>();
		for(int i = 0; i < allItems.size(); i++) {
			// Only items of type "contents" whose file is absent at the resolved path are queued;
			// of three contents items with one already on disk, two are queued and the counter
			// later reads out of 2.
			String filePath = ResourceUtils.getContentsPath(allItems.get(i).targetPath);
			File file = new File(filePath);
			if(!file.exists() && allItems.get(i).type.equals("contents")) {
				pendingDownloads.add(allItems.get(i));
			}
		}
		initViews();
	}
	
	@Override
	public void onImageSelected(BSC_ImageView imageView) {

		if(imageView.getTag() == null)
			return;

		ChannelItem item = (ChannelItem)imageView.getTag();

		// Image-tagged items are ignored without playing the click sound.
		if(item.type.equals("image"))
			return;
		
		SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
		
		if(item.type.equals("cancelalldownload")) {
			confirmCancel();
		}
	}

	public void confirmCancel() {

		// While unzipping, cancelling is refused with a dialog and no download is paused.
		if(subLayer.isUnzipping) {
			NDKActivity.ShowDialog("unzipcancle", 4, -1);
			return;
		}

		DialogHelper.dialogCaller = new DialogHelper.DialogCaller() {
			@Override
			public void onDialogAction(String buttonName) {
				dialogShowing = false;

				// Checked again because unzipping may have started while the dialog was open.
				if(subLayer.isUnzipping) {
					NDKActivity.ShowDialog("unzipcancle", 4, -1);
					return;
				}

				if(buttonName != null && buttonName.equals("ACTION")) {
					subLayer.finishAllDownload(false);
				} else {
					// An id of -1 means no download is active, so the queue is cancelled and the
					// current item is selected again; its index is saved first because both
					// indexes are reset to -1 before the call.
					if(subLayer.downloadId == -1) {
						subLayer.cancelDownloads();
						int curIndex = subLayer.currentIndex;
						subLayer.previousIndex = -1;
						subLayer.currentIndex = -1;
						subLayer.selectContentsIndex(curIndex, true);
					} else {
						// Otherwise the download paused when the dialog opened is resumed.
						PRDownloader.resume(subLayer.downloadId);
					}
				}
			}
		};

		// The active download is paused while the user decides; the dialog callback later resumes
		// it or ends the run.
		if(subLayer.downloadId != -1)
			PRDownloader.pause(subLayer.downloadId);

		dialogShowing = true;
		// The dialog is described as JSON text: a body array with one string key and a button
		// array with two.
		JSONObject descInfo = new JSONObject();
		try {
			JSONArray list = new JSONArray();
			list.put("questioncancelalldownload");
	        descInfo.put("body", list);
	        JSONArray button_list = new JSONArray();
	        button_list.put("canceldownload");
			button_list.put("keepgoingdownload"); 
			descInfo.put("button", button_list); 
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NDKActivity.ShowDialogFromJava(descInfo.toString(), 3, "ACTION", DialogHelper.dialogCaller, false);
    }
	
	public void updateProgressText(ChannelItem item) {
		int currentIndex = -1;
		// Reports a 1-based position: the third of five queued items gives "(3 / 5)" after the
		// localized label, plus a "[town] title" line. An item not in the queue leaves both texts
		// unchanged.
		for(int i = 0; i < pendingDownloads.size(); i++) {
			if(pendingDownloads.get(i).equals(item)) {
				currentIndex = i + 1;
				break;
			}
		}
		
		if(currentIndex == -1)
			return;

		String str = NDKActivity.getLocalizedString("alldownloadisprogress") + "(" + currentIndex + " / " + pendingDownloads.size() + ")";
		progressText.setText(str);
		
		str = "[" + item.townTitle + "] " + item.title;
		titleText.setText(str);
	}
	
	public void initViews() {
		layoutView = LayoutInflater.from(context).inflate(R.layout.sublayer_alldownloadlayout, null, false);
		// Consumes every touch so taps do not reach views beneath the panel.
		layoutView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}  
        });
		addView(layoutView);
		
		loadingBar = (ProgressBar)layoutView.findViewById(R.id.sublayer_alldownload_progress_loading);
		// Starts hidden, so the ring shows until showLoading is called.
		loadingBar.setVisibility(View.INVISIBLE);
		circleProgress = (CircleProgressBar)layoutView.findViewById(R.id.sublayer_alldownload_progress);
		// The same start and end colour gives a single-coloured ring over a grey track.
		circleProgress.setProgressStartColor(Color.argb(255, 254, 104, 102));
		circleProgress.setProgressEndColor(Color.argb(255, 254, 104, 102));
		circleProgress.setProgressBackgroundColor(Color.argb(255, 129, 129, 129));
		progressText = (TextView)layoutView.findViewById(R.id.sublayer_alldownload_text_progress);
		titleText = (TextView)layoutView.findViewById(R.id.sublayer_alldownload_text_title);
		
		BSC_ImageView cancelbtn = (BSC_ImageView)layoutView.findViewById(R.id.sublayer_alldownload_btn_cancel);
		cancelbtn.useResIds = true;
		cancelbtn.scrollLayer = this;
		cancelbtn.setResourceIds(R.drawable.player_down_close_on, R.drawable.player_down_close_press);
		// A synthetic item whose type is what onImageSelected matches to open the cancel dialog.
		ChannelItem item = new ChannelItem();
		item.type = "cancelalldownload";
		cancelbtn.setTag(item);
	}

	public void showProgress() {
		showProgressHandler.sendEmptyMessage(0);
	}

	public void setProgress(int progress) {
		circleProgress.setProgress(progress);
	}

	public void showLoading() {
		showLoadingHandler.sendEmptyMessage(0);
	}
	
}
