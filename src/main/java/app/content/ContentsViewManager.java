package app.content;

import Bluepin.lib.NDKActivity;

import app.model.ChannelItem;
import app.core.AppConstants;
import app.core.SdCardStorage;
import app.resource.DownloadCallbacks;
import app.resource.DownloadManager;
import app.navigation.LayerNavigator;
import app.util.AppUtils;
import app.util.Logger;

import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.ui.main.MainLayer;

import java.io.File;
import java.util.HashMap;

/**
 *
 * This class represent the contents view layout Element.
 * 
 */
public class ContentsViewManager
{

    //region fields
    /**
    * This member variable represent this class instance single. 
    */
    static ContentsViewManager instance = null;
    /**
     * This member represent the view by the identification key.
     */
    HashMap<String, View> viewsByKey = new HashMap<String, View>();
    /**
     * This member represent the contents viewing is available.
     */
    public static int CONTENTS_VIEWING_OK = 0;
	/**
     * This member represent the contents viewing is available after download.
     */
    public static int CONTENTS_VIEWING_OK_DOWNLOAD = CONTENTS_VIEWING_OK + 1;
	/**
     * This member represent fail the contents permission.
     */
    public static int CONTENTS_VIEWING_FAIL_PERMISSION = CONTENTS_VIEWING_OK_DOWNLOAD + 1;
	/**
     * This member represent fail the contents Network.
     */
    public static int CONTENTS_VIEWING_FAIL_NETWORK = 4;
	/**
     * This member represent fail the download memory.
     */
    public static int CONTENTS_VIEWING_FAIL_DOWNLOADMEMORY = 3;
	/**
     * This member represent fail the play memory.
     */
    public static int CONTENTS_VIEWING_FAIL_PLAYMEMORY = 5;
    //endregion

	public ContentsViewManager() {
	
	}
    
    
    /**
    * gets the instance of ContentsViewManager.
    *
    * @return ContentsViewManager
    */
    static public ContentsViewManager getinstance() {
		// Lazy singleton with no locking, so it is meant for use from a single thread.
		if (instance == null) {
			instance = new ContentsViewManager();

		}

		return instance;
	}
    
	/**
    * view of contents add to views map .
    *
    * @param view
    * @param itemkey
    * the identification key for the view.
    * @return void
    */
	public void putView(View view, String itemkey)
	{
		// Any view already stored under the key is dropped first, so each key holds at most one
		// view.
		removeByKey(itemkey);

		viewsByKey.put(itemkey, view);
	}
    
    
    /**
    * This member variable check contents viewing available.
    * @param targetPath
    *            the storage path for saving file
    * @return int
    */
	public int checkViewingStatus(String targetPath)
	{

		// A logged-in user with no stored play permission cannot view content while offline.
		if ( ( AppUtils.UserSession.hasAccountToken() && KidsWORLDGGHelper.getPreferences("isgetplaypermission", "").length() == 0) && !NDKActivity.mNdkNetWork.isConnected())
			return CONTENTS_VIEWING_FAIL_PERMISSION;

		File download = new File(targetPath);

        // Missing content can only be downloaded, which needs a network and at least 512 KB
        // (524288 bytes) of free space.
        if (download.exists() == false)
        {

        	/* 재생하려는 컨텐츠가 없고 서버와 네트워크가 연결된 상태라면 다운로드 가능 */

	    	if (!NDKActivity.mNdkNetWork.isConnected())
				return CONTENTS_VIEWING_FAIL_NETWORK;

	    	final int dataminSpace = 512 * 1024;

        	long sdcardSpace = NDKActivity.mNdkSizeUtil.getFreeSize(false);

        	if (sdcardSpace < dataminSpace)
        		return CONTENTS_VIEWING_FAIL_DOWNLOADMEMORY;

            return CONTENTS_VIEWING_OK_DOWNLOAD;
        }
        else
        {
        	/* 재생하려는 컨텐츠가 단말기에 들어 왔다면 해당 존재가 존재하는 경로에서
			   디스크의 가용공간이 허락하는지 체크 */

        	final int checkPlaySize = 30 * 1024 * 1024;

        	long playUsedSpace = getAvailableSize(targetPath);

        	if (playUsedSpace < checkPlaySize) {
        		return CONTENTS_VIEWING_FAIL_PLAYMEMORY;
        	}
        	else {
                return CONTENTS_VIEWING_OK;
            }
        }
    }

	/**
	 * Returns the free bytes on the volume holding the path, or 0 on null path or any error.
	 */
	public long getAvailableSize(String path) {

		try {
			long remainSize = 0;

			if (path != null ) {
				String externalpath = NDKActivity.getExcardExist();
				// The path counts as external only when it contains a non-empty removable card
				// path.
				boolean isExternal = externalpath != null && externalpath.length() > 0 && path.contains(externalpath);

				String rootPath = null;
				if (isExternal == true) {
					rootPath = SdCardStorage.getMicroSDCardDirectory(NDKActivity.BSC_Activity);
				} else {
					rootPath = Environment.getExternalStorageDirectory().getPath();
				}

				if ( rootPath != null && rootPath.length() > 0 ) {

					try {

						StatFs statFs = new StatFs(rootPath);
						// Free bytes are block size times available blocks, e.g. 4096 times 1000
						// gives 4096000.
						remainSize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();

					} catch (Exception e) {
						e.printStackTrace();
					}

					Logger.i("remainSize = " + remainSize);
				}

			}



			return remainSize;

		} catch (Exception re) {
			return 0;
		}
	}

	/** 
	* Get view of contents by ViewMapKey 
	* @param ViewMapKey
	* 		the indetification Key for contents view.
    * @return View
	*/
	public View takeView(String ViewMapKey)
	{

		// A taken view is removed from the map, so each stored view can be taken only once.
		if (viewsByKey.get(ViewMapKey) != null)
		{
			View view = viewsByKey.get(ViewMapKey);
			viewsByKey.remove(ViewMapKey);

			// Every stored view must be a BSC_ScrollLayer, or this cast throws.
			BSC_ScrollLayer s_scrolllayer = (BSC_ScrollLayer) view;
			// The scroll state is reset so a reused layer starts with no running dismissal or
			// animation.
			s_scrolllayer.dismissed = false;
			s_scrolllayer.startTime = 0;
			s_scrolllayer.animating = false;

			return view;

		}

		return null;
	}
	
	/**
	* contents view contains value check
	* @param value
	* the view to look for.
	* @return boolean
	*/
	public boolean containsView(View value)
	{

		if (viewsByKey.size() == 0)
			return false;

		return viewsByKey.containsValue(value);
	}
    
    /**
	* remove view of ViewMapKey of key
	* 
	* @param ViewMapKey
    *            the key string for view.
	* @return void
	*/
	public void removeByKey(String ViewMapKey)
	{
		if (viewsByKey.get(ViewMapKey) != null)
			viewsByKey.remove(ViewMapKey);
	}

	
	/**
	* Handles the action of the channel item.
    *
    * @param item
    *            the channel item.
    * @param bscScrollLayer
    *            the scroll layer.
	* @return void
	*/
	public void handleAction(ChannelItem item, BSC_ScrollLayer bscScrollLayer) {
	    if(item == null){
	        return;
        }

		// Image items need no action.
		if (item.type.equals("image")) { }
		else if (item.type.equals("link")) {

			// A start time of -1 is set before leaving the layer to open a link or web page.
			bscScrollLayer.startTime = -1;

			LayerNavigator.getinstance().loadContent(item, null);

		} else if (item.type.equals("login")) {

			NDKActivity.callkakaologin(false);

		} else if (item.type.equals("signup")) {

			NDKActivity.callkakaologin(true);

		} else if (item.type.equals("quickmenu")) {
			NDKActivity.AddQuickMenu(bscScrollLayer);

		} else if (item.type.equals("categoryguide")) {

			final boolean networkStatus =  NDKActivity.mNdkNetWork.isConnected();
			final String resourcepath = ResourceUtils.getResourcePath(item.targetPath);
			final String prefpath = item.keyPrefix	+ "categoryguide";

			String resourceversion = KidsWORLDGGHelper.getPreferences(prefpath, "");
			File localResource = new File(resourcepath);
			boolean resourceExists = localResource.exists();

			// The guide is fetched again when the stored version differs from the item version or
			// the file is gone.
			if ( !(resourceversion.equals( String.valueOf(item.version) )) || !resourceExists ) {

				if (networkStatus) {

					KidsWORLDGGHelper.showProgressLoading(100);

					DownloadManager.getinstance().downloadResource(item,new DownloadCallbacks.DownloadListener() {
						@Override
						public void onResult(boolean isDownload) {

							// The version is saved only after a successful download, so a failed
							// one is retried next time.
							if (isDownload) {
								KidsWORLDGGHelper.writePreferences(prefpath, String.valueOf(item.version), "");
								AppConstants.CUR_DISPLAY_STATUS = 1005;
								KidsWORLDGGHelper.addAdverstingView("file:///" + resourcepath);
							}
							else {

								// When the download fails, an older local copy is still shown if
								// one exists.
								if (resourceExists) {
									AppConstants.CUR_DISPLAY_STATUS = 1005;
									KidsWORLDGGHelper.addAdverstingView("file:///" + resourcepath);
								}else {
									NDKActivity.ShowDialog("notconnect_network", 2, -1);
								}
							}

							KidsWORLDGGHelper.hideProgressLoading();
						}
					});
				}else {
					if ( resourceExists ) {
						AppConstants.CUR_DISPLAY_STATUS = 1005;
						KidsWORLDGGHelper.addAdverstingView("file:///" + resourcepath);
					}else {
						NDKActivity.ShowDialog("recommend_page_to_download_layer", 12, -1);
					}
				}

			}else {
				AppConstants.CUR_DISPLAY_STATUS = 1005;
				KidsWORLDGGHelper.addAdverstingView("file:///" + resourcepath);
			}

		} else if (item.type.equals("prevlink")) {

			LayerNavigator.getinstance().goBack();

		} else if (item.type.equals("openevent")) {

			// Local file events can open offline; remote ones need a network.
			if (!NDKActivity.mNdkNetWork.isConnected() && !( item.targetPath.startsWith("file://") ) ){
				NDKActivity.ShowDialog("notconnect_network", 0, -1);
				return;
			}

			// Opening a web event marks it as seen so the new event badge clears.
			if( item.targetPath.contains("http:") || item.targetPath.contains("https:") ) {
				KidsWORLDGGHelper.writePreferences("neweventshow", "false", "");
			}
            if (LayerNavigator.getinstance().currentLayer instanceof MainLayer) {
				((MainLayer)LayerNavigator.getinstance().currentLayer).updateNewEventBadge();
			}

			KidsWORLDGGHelper.addAdverstingView(item.targetPath);
			NDKActivity.setdisplayMode(1005);


		} else if (item.type.equals("openweb") ) {
		    if (!(item.targetPath.startsWith("file://"))) {

		        if (!NDKActivity.mNdkNetWork.isConnected()) {
                    NDKActivity.ShowDialog("notconnect_network", 0, -1);
                } else {
                    bscScrollLayer.startTime = -1;
                    NDKActivity.setdisplayMode(1006);
                    KidsWORLDGGHelper.webView(item.targetPath);
                }
            }
		} else if (item.type.equals("helpdesk")) {
			openHelpDesk();
		} else if (item.type.equals("setting")) {
			NDKActivity.callparentallayer();

		}
	}


	
    /**
	* remove views map values
	* @return void
	*/
    public void clearViews(){
        viewsByKey.clear();
    }
    
    /**
	* gets the view of contents
	* @return HashMap
	*/
    public HashMap getViews(){
        return viewsByKey;
    }

	public void openHelpDesk(){
		NDKActivity.Send_Mail();
	}
}
