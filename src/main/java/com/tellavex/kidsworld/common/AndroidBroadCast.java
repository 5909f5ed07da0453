/*
 * Handles external storage being mounted or unmounted by updating the stored storage path and then
 * refreshing or tearing down whichever screen is showing. onReceive drops broadcasts until
 * NDKActivity.BSC_Activity exists, then branches on the intent action. The unmount path clears the
 * path and card state and hands off to refreshDisplayAfterStorageChange, which switches on
 * AppConstants.CUR_DISPLAY_STATUS. Both paths read and change shared singletons: the
 * LayerNavigator current layer and pushTag, and the views registered in ContentsViewManager, where
 * a DownLoadLayer that is not on screen is only flagged with needsReload.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;

import app.content.ContentsViewManager;
import app.core.AppConstants;
import app.navigation.LayerNavigator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellavex.BSC.Layer.BSC_DownLoadLayer.DownLoadLayer;
import com.tellavex.BSC.Layer.BSC_LocalFindLayer.BSC_LocalFindLayer;
import com.tellavex.BSC.Layer.BSC_SettingLayer.SettingView;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.ui.main.MainLayer;

public class AndroidBroadCast extends BroadcastReceiver {
	
	/**
	 * Called from the unmount path after the storage path is cleared; status codes other than
	 * 1000, 1001 and 1002 fall to default and change nothing.
	 */
	public void refreshDisplayAfterStorageChange() {
		// refresh the visible layer according to the current display status
		switch(AppConstants.CUR_DISPLAY_STATUS){
		case 1000:
			// Each handled status resets the card location to 0 before any layer is refreshed.
			NDKActivity.setSdcardLocation(0);
			
            // These are separate ifs, not an else-if chain, so every check below tests the current
            // layer rather than stopping at the first match.
            if(LayerNavigator.getinstance().currentLayer instanceof SettingView){
                SettingView _sv = (SettingView) LayerNavigator.getinstance().currentLayer;
                _sv.resetDeviceButton();
            }
            
            if(LayerNavigator.getinstance().currentLayer instanceof DownLoadLayer){
                NDKActivity.ShowDialog("downloadlayerrefreshbyunmount", 4, -1);

            	DownLoadLayer __dl_download = (DownLoadLayer) LayerNavigator.getinstance().currentLayer;
            	// The reload flag is set before onDestroy tears the layer down.
            	__dl_download.needsReload = true;
            	__dl_download.onDestroy();
            }
            if(LayerNavigator.getinstance().currentLayer instanceof MainLayer){
            	// Only a main layer pushed with the tag recommendch is torn down; other main-layer
            	// states are left alone.
            	if(LayerNavigator.getinstance().pushTag.equals("recommendch"))
            	{
                    NDKActivity.ShowDialog("downloadlayerrefreshbyunmount", 4, -1);
                    
                    MainLayer mainlayer = (MainLayer) LayerNavigator.getinstance().currentLayer;
                    mainlayer.onDestroy();
            	}
            }
            if(LayerNavigator.getinstance().currentLayer instanceof BSC_LocalFindLayer){
            	NDKActivity.ShowDialog("downloadlayerrefreshbyunmount", 4, -1);
            	// The download view can stay registered in ContentsViewManager while the
            	// local-find layer is on top, so it is flagged as well; a missing entry is
            	// skipped.
            	if(ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") != null) {
		        	DownLoadLayer dlLayer = (DownLoadLayer) ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer");
		        	dlLayer.needsReload = true;
		        }
            	BSC_LocalFindLayer __local_find_download = (BSC_LocalFindLayer) LayerNavigator.getinstance().currentLayer;
            	__local_find_download.refreshContents();
            }
            if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
                // A sub layer is refreshed by passing the same status code to the navigator.
                LayerNavigator.getinstance().handleViewerAction(AppConstants.CUR_DISPLAY_STATUS);
            	
            }
			break;
			
		// Statuses 1001 and 1002 share one path with no layer-specific checks.
		case 1001:
		case 1002:
			NDKActivity.setSdcardLocation(0);
			LayerNavigator.getinstance().handleViewerAction(AppConstants.CUR_DISPLAY_STATUS);				
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while there is no activity are ignored entirely.
        if(NDKActivity.BSC_Activity ==null){
            return;
        }
        
		if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {				
			// The path is cleared and the card state zeroed before any layer reacts, so the
			// refresh below runs against the unmounted state.
			NDKActivity.getNDKPathinfo().setStoragePath(""); 
			NDKActivity.EXCARDSTATE=0;

			if(NDKActivity.getNDKPathinfo().getLocation() == 1)
			{				
				// On the download layer this dialog is skipped; under status 1000 the refresh
				// shows its own dialog for that layer instead.
				if(!(LayerNavigator.getinstance().currentLayer instanceof DownLoadLayer))
				{				
					NDKActivity.ShowDialog("extrasdcardunmount",4,-1);
				}
			}
			
			// A paused navigator is resumed and the dialog caller cleared before the visible layer
			// is refreshed.
			if(LayerNavigator.getinstance().paused)
				LayerNavigator.getinstance().resume();
			
			DialogHelper.dialogCaller = null;

			refreshDisplayAfterStorageChange();
		}		
		else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())){			
			// The new card directory is stored first, so every branch below runs with the mounted
			// path.
			NDKActivity.getNDKPathinfo().setStoragePath(NDKActivity.getNDKPathinfo().getMicroSDCardDirectory(context));  
			

			// layer 에 따라 다이얼 로그를 달리 띄워야한다. 
			if(LayerNavigator.getinstance().currentLayer instanceof DownLoadLayer){
				NDKActivity.ShowDialog("downloadlayerrefreshbymount",4,-1);
	        	DownLoadLayer __downlayer = (DownLoadLayer) LayerNavigator.getinstance().currentLayer;
	        	__downlayer.needsReload = true;
	        	__downlayer.onDestroy();
			}
			else if(LayerNavigator.getinstance().currentLayer instanceof MainLayer
					&& LayerNavigator.getinstance().pushTag.equals("recommendch")){
    			NDKActivity.ShowDialog("downloadlayerrefreshbymount",4,-1);
                MainLayer mainlayer = (MainLayer) LayerNavigator.getinstance().currentLayer;
                mainlayer.onDestroy();
			}
			else if(LayerNavigator.getinstance().currentLayer instanceof SubLayer 
		            && ContentsViewManager.getinstance().getViews().get("bsc_localfindlayer") != null)
		    { 
			    // A local-find view stacked under the sub layer is released, its page popped and
			    // its registry entry removed, and the sub layer's list is then refreshed.
			    NDKActivity.ShowDialog("downloadlayerrefreshbymount",4,-1);
			    BSC_LocalFindLayer lfLayer = (BSC_LocalFindLayer) ContentsViewManager.getinstance().getViews().get("bsc_localfindlayer");
			    lfLayer.release();
			
			    LayerNavigator.getinstance().popPage();
			    ContentsViewManager.getinstance().removeByKey("bsc_localfindlayer");
			    
			    if(ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") != null) {
			    	((DownLoadLayer)ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer")).needsReload = true;
			    }
	    		SubLayer sub_current_layer = (SubLayer) LayerNavigator.getinstance().currentLayer;
	    		sub_current_layer.refreshList();
		    
		    }
			else if(LayerNavigator.getinstance().currentLayer instanceof SubLayer 
		            && ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") != null)
		    { 	
	    		// Reached only when no local-find view is registered, because the branch above
	    		// takes that case first.
	    		NDKActivity.ShowDialog("downloadlayerrefreshbymount",4,-1);
	    		((DownLoadLayer)ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer")).needsReload = true;

	    		SubLayer sub_current_layer = (SubLayer) LayerNavigator.getinstance().currentLayer;
	    		sub_current_layer.refreshList();
	    	}
			else if(LayerNavigator.getinstance().currentLayer instanceof SubLayer 
				        && ContentsViewManager.getinstance().getViews().get("BSC_MainLayer") != null
						&& LayerNavigator.getinstance().pushTag.equals("recommendch")
		        		&& ContentsViewManager.getinstance().getViews().get("BSC_CategoryLayer") == null
		        		&& ContentsViewManager.getinstance().getViews().get("bsc_searchlayer") == null)
			{
				
				// Reached only when neither a local-find view nor a download view is registered, a
				// main view is, the tag is recommendch, and no category or search view exists.
				NDKActivity.ShowDialog("downloadlayerrefreshbymount",4,-1);
				// BSC_MainLayer ,　BSC_SubLayer
				SubLayer sub_current_layer = (SubLayer) LayerNavigator.getinstance().currentLayer;
				sub_current_layer.refreshList();				
			}
			else if(LayerNavigator.getinstance().currentLayer instanceof  BSC_LocalFindLayer){
				// Mirrors the unmount handling for the local-find layer: flag any registered
				// download view, then refresh in place.
				NDKActivity.ShowDialog("downloadlayerrefreshbymount",4,-1);
				
				if(ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") != null) {
		        	((DownLoadLayer)ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer")).needsReload = true;
		        }
		    	BSC_LocalFindLayer sub_current_layer = (BSC_LocalFindLayer) LayerNavigator.getinstance().currentLayer;
		    	sub_current_layer.refreshContents();
			}

			// Runs after the else-if chain whichever branch matched, including when none did.
			NDKActivity.SdcardMount();
		}			
	}
}
