/*
 * Listener for one file download started by a SubLayer, keeping the paths and item needed
 * afterwards. On completion it clears the active download id and hands itself to an UnzipTask,
 * which reads these fields to put the file in place; on failure it resets the layer's download
 * state and deletes the partial file.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import android.os.AsyncTask;

import app.model.ChannelItem;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import app.util.Logger;

import java.io.File;

class DownloadCallback implements OnDownloadListener {
	final SubLayer subLayer;
	final String url;
	final String targetPath;
	final File tempFile;
	final String zipPath;
	final String unzipDir;
	final ChannelItem item;
	
	@Override
	public void onError(Error error) {
		
		if(error != null) {
			Logger.info("다운로드 실패 : " + subLayer.downloadId + ", ERROR : " + error + ", ERROR CON : " + error.isConnectionError() + ", ERROR SER : " + error.isServerError());
			subLayer.downloadId = -1;
			if(subLayer.isAllDownloadMode) {
				// In all-download mode a server error skips to the next item and returns early, so
				// the thumbnail is not restored and the temp file is not deleted here.
				if(error.isServerError()) {
					subLayer.playNextContents();
					return;
				}
			}
		} else {
			Logger.info("다운로드 실패 : " + subLayer.downloadId);
		}
		subLayer.isUnzipping = false;
		subLayer.restoreThumbnailState();
		tempFile.delete();
	}
	
	@Override
	public void onDownloadComplete() {
		Logger.info("다운로드 완료 : " + subLayer.downloadId);
		subLayer.hideProgressViews(0);
		// The extra progress view is shown only for a single download.
		if(!subLayer.isAllDownloadMode)
			subLayer.setProgressVisibility(1);
		subLayer.downloadId = -1;
		// The thread pool executor keeps the task from waiting behind other AsyncTasks on the
		// default serial executor.
		new UnzipTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	DownloadCallback(SubLayer subLayer, String url, String targetPath, File tempFile, String zipPath, String unzipDir, ChannelItem item) {
		this.subLayer = subLayer;
		this.url = url;
		this.targetPath = targetPath;
		this.tempFile = tempFile;
		this.zipPath = zipPath;
		this.unzipDir = unzipDir;
		this.item = item;
	}
}
