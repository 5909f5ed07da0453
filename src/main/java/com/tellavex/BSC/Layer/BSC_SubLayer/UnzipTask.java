/*
 * Background step after a download completes: moves the downloaded file to its target, unzipping
 * first when the URL ends in "zip". On the UI thread it then updates the SubLayer and plays either
 * the selected item or, in all-download mode, the next one. doInBackground returns 0 on success or
 * for an already cancelled layer, and -1 on an exception; isUnzipping is true while it works.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import android.os.AsyncTask;

import java.io.File;

import app.resource.DownloadCallbacks;
import app.navigation.LayerNavigator;

class UnzipTask extends AsyncTask<Void, Integer, Integer> {
	final DownloadCallback callback;
	
	@Override
	protected Integer doInBackground(Void... params) {
		// A cancelled layer returns 0 without touching files, and onPostExecute then stops at its
		// own cancelled check.
		if(callback.subLayer.cancelled)
			return 0;
		
		callback.subLayer.isUnzipping = true;
		try {
			if(!callback.url.endsWith("zip")) {
				File f = new File(callback.targetPath);
				callback.tempFile.renameTo(f);
			} else {

				if(callback.subLayer.allDownloadLayout != null)
					callback.subLayer.allDownloadLayout.showLoading();

				DownloadCallbacks.unzip(callback.zipPath, callback.unzipDir + "/temp");

				callback.tempFile.delete();

				// after unzip
				String tempPath = callback.unzipDir  + "/temp" + callback.targetPath.substring(callback.targetPath.lastIndexOf('/'), callback.targetPath.length());	
				File f = new File(tempPath);
				File realTarget = new File(callback.targetPath);
				f.renameTo(realTarget);

				// delete temp folder
				File temp = new File(callback.unzipDir  + "/temp");
				temp.delete();
			}
		} catch(Exception e) {
			callback.tempFile.delete();
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		callback.subLayer.isUnzipping = false;

		if(result == -1) {
			// unzip error
			callback.subLayer.restoreThumbnailState();
		} else if(result == 0) {
			// Content info is updated before the cancelled check, so it happens even after a
			// cancel.
			if(callback.subLayer.isAllDownloadMode)
				LayerNavigator.getinstance().updateContentInfo(callback.item);
			
			if(callback.subLayer.cancelled)
				return;

			// Clears any queued downloads and the active id.
			if(callback.subLayer.pendingDownloads.size() > 0) {
				callback.subLayer.pendingDownloads.clear();
				callback.subLayer.downloadId = -1;
			}
			
			callback.subLayer.iconUpdateHandler.sendEmptyMessage(0);
			callback.subLayer.hideProgressViews(0);
			if(!callback.subLayer.isAllDownloadMode) {
				callback.subLayer.playSelectedContents();
			} else {
				callback.subLayer.playNextContents();
			}
		}
		
		// Restores the ring after showLoading; skipped when the cancelled return is taken.
		if(callback.subLayer.allDownloadLayout != null)
			callback.subLayer.allDownloadLayout.showProgress();
	}
	
	UnzipTask(DownloadCallback callback) {
		this.callback = callback;
	}
}
