/*
 * Drives page navigation between the app's full-screen layers. showLayer and loadContent ask
 * DownloadManager to prepare a page's resource, then loadLayer posts a message that
 * pageLoadHandler turns into a cached or newly built layer, which it adds to the activity's main
 * frame. Two parallel stacks record each visited page class name with its resource path, so goBack
 * can reload the previous entry and pushPage can unwind to an earlier visit. The singleton also
 * pauses and resumes sound, GL rendering and video, and keeps download records and cached files in
 * step. It hosts handlers for periodic pass and favorite sync, for refreshing menus while clearing
 * PassManager's callback handler, and for cleanup after a content error. The loading flag and the
 * single pendingCallback are shared by these paths, so only one page load runs at a time.
 */
package app.navigation;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import app.core.AppConstants;
import app.core.ScreenMetrics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tellavex.BSC.Layer.BSC_CategoryLayer.CategoryLayer;
import com.tellavex.BSC.Layer.BSC_DownLoadLayer.DownLoadLayer;
import com.tellavex.BSC.Layer.BSC_FavoriteLayer.BSC_FavoriteLayer;
import com.tellavex.BSC.Layer.BSC_LocalFindLayer.BSC_LocalFindLayer;
import com.tellavex.BSC.Layer.BSC_SearchLayer.BSC_SearchLayer;
import com.tellavex.BSC.Layer.BSC_SettingLayer.SettingView;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.BSC.Layer.BSC_UpdateLayer.UpdateLayer;
import com.tellavex.BSC.Layer.PurchaseLayer.BSC_PurchaseLayer;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.Login.ViewUserData.ViewUserData;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.PlayerControlLayout;
import com.tellavex.kidsworld.common.QuickMenu;
import com.tellavex.kidsworld.common.StudyDataHelper;
import com.tellavex.kidsworld.common.InteractionViewer;
import com.tellavex.kidsworld.common.PlayerResources;
import com.tellavex.ui.main.MainLayer;
import com.tellavex.ui.reward.MileageLayer;
import com.tellavex.ui.reward.RewardLayer;

import app.download.ResourceItem;
import app.download.ResourceManager;

import app.content.ResourceUtils;
import app.content.DecodedAssetReader;
import app.content.ChargingTimer;
import app.content.ContentsViewManager;

import app.account.LoginFlowManager;

import subscription.PassManager;

import app.download.DownloadContentsManager;
import app.download.FavoriteManager;

import app.util.AppUtils;

import app.model.ChannelItem;

import app.data.DownloadEntry;

import timer.KidsTimer;

import app.resource.DownloadManager;
import app.resource.DownloadCallbacks;

import app.audio.StreamController;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LayerNavigator
{
    /**
     * Single shared instance, created lazily by getinstance. The constructor is package-private,
     * so code in other packages reaches the navigator only through getinstance.
     */
    static LayerNavigator instance = null;

    /**
     * Plain boolean exposed through setFlag and getFlag; nothing else in this class reads or
     * writes it.
     */
    private boolean flag;

    LayerNavigator()
    {
    }

    public static LayerNavigator getinstance()
    {
        if(instance == null)
            instance = new LayerNavigator();
        return instance;
    }

    /**
     * Parallel stacks: every push or pop in this class touches both, so each depth pairs a page
     * class name with the path it was loaded from. goBack and the default failure callback peek
     * both and expect matching tops, so keep them in step when editing any method that changes
     * them.
     */
    private Stack<String> pageStack = new Stack();
    private Stack<String> pathStack = new Stack();

    public String pushTag = "";

    /**
     * Set by handlePushType when a push opens a page. While true, failures in loadContent send the
     * user to the main layer; a failed layer build in pageLoadHandler clears it.
     */
    public boolean pushHandled = false;

    /**
     * Most code here casts this to BSC_ScrollLayer, so anything assigned must be one; it is
     * replaced only in setCurrentLayer.
     */
    public FrameLayout currentLayer = null;
    public String currentPage = "";
    public String lastPageName = "";

    /**
     * Lets periodicHandler skip sync work on its first message; once set it stays true.
     */
    public boolean tickStarted = false;
    /**
     * Reschedules itself every 600,000 ms (10 × 60 × 1000), whatever the pause state, so it keeps
     * ticking once started. Sync work is skipped while the activity is paused or absent.
     */
    public Handler periodicHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (!NDKActivity.isPause) {
                if(NDKActivity.BSC_Activity!= null)
                {
                    // The first tick only arms the flag, so the first sync comes one full interval
                    // after the handler starts.
                    if(!tickStarted)
                    {
                        tickStarted = true;
                    }
                    else if(!NDKActivity.mNdkNetWork.isConnected())
                    {
                        // Offline, the native pass refresh is posted to the GL thread instead of
                        // being called on this handler's thread.
                        NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeMethod.bscrefreshstarpass();
                            }
                        });
                    }
                    else if(tickStarted)
                    {
                        // A pass sync is skipped while PassManager's callbackHandler is set; in
                        // this class only closeHandler resets it to null.
                        if(PassManager.getinstance().callbackHandler == null)
                        {
                            PassManager.getinstance().syncPasses(true);
                        }
                        FavoriteManager.getInstance().syncFavorites();

                    }
                }
            }
            periodicHandler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);

            return false;
        }}
    );
    /**
     * Drops the top entry from both stacks and discards that page's cached view. The stacks must
     * not be empty, because Stack.peek throws EmptyStackException.
     */
    public void popPage()
    {
        ContentsViewManager.getinstance().removeByKey(pageStack.peek());
        pageStack.pop();
        pathStack.pop();
    }

    /**
     * Runs the second half of loadLayer: the Bundle carries the raw target path and page class
     * name, the path is resolved to a full resource path, and a cached layer is reused or a new
     * one built.
     */
    Handler  pageLoadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {

            Bundle data = msg.getData();
            if(data == null) return false;

            FrameLayout views;
            final String pageclassname, path;

            path = data.getString("target_path");
            pageclassname = data.getString("pageclassname");
            String target_path = ResourceUtils.getResourcePath(path);
            // takeView pulls the cached layer for this page class name. If that view is still a
            // child of the main frame it cannot be added again, so it is dropped and a fresh layer
            // is built.
            views = (FrameLayout)ContentsViewManager.getinstance().takeView(pageclassname);

            if(views != null && NDKActivity.BSC_Activity.mainFrame.indexOfChild(views) >= 0)
            {
                views = null;
            }
            if(views == null)
            {
                views = createLayer(target_path, pageclassname);
            }
            else
            {
                ((BSC_ScrollLayer)views).reload();
            }

            // A null layer means createLayer knows no such page or refused its data. loading is
            // released so later loads can run, and the false result goes to the caller's callback,
            // or to loadCallback when none was given.
            if(views == null)
            {
                loading = false;
                if(pendingCallback != null)
                    pendingCallback.onResult(false);
                else
                    loadCallback.onResult(false);
                pushHandled = false;
                return false;
            }
            currentPage = pageclassname;
            // The page is pushed before the view is added, so the stacks already hold the new page
            // while the exit and enter animations run.
            pushPage(currentPage, target_path);


            // The incoming layer starts invisible when another layer is current; setCurrentLayer
            // makes it visible later.
            if(currentLayer != null && !currentLayer.equals(views))
                views.setVisibility(View.INVISIBLE);

            NDKActivity.AddMainFrame(views);

            if(currentLayer != null)
                ((BSC_ScrollLayer) currentLayer).startExit();

            // An UpdateLayer is added without startEnter being called on it.
            if(!(views instanceof UpdateLayer))
                 ((BSC_ScrollLayer) views).startEnter();

            // On success loading stays true; within this class only setCurrentLayer, the failure
            // branch above and a failed openSubLayer clear it.
            if(pendingCallback != null)
                pendingCallback.onResult(true);

            pendingCallback = null;
            return false;
        }
        });

    /**
     * Guard for loadLayer: while true, further load requests are dropped without their callback
     * ever running.
     */
    public boolean loading = false;

    /**
     * Set when loadContent has just prepared fresh data for a page; failure callbacks read it to
     * choose between unable_new_town and the data error dialogs.
     */
    public boolean newTown = false;

    public interface ResultCallback
    {
        void onResult(boolean success);
    }

    /**
     * Callback of the load in flight; pageLoadHandler reports to it and clears it after a success.
     */
    private ResultCallback pendingCallback = null;

    /**
     * Fallback failure handler for loads that came without a callback. It re-enables the current
     * layer, restarts its timer and picks a dialog by resource count and newTown. With 1 known
     * resource it shows requestfirstconnect; with 5 and newTown true, unable_new_town; with 5 and
     * newTown false, towndata_error. currentLayer must be non-null when this runs.
     */
    ResultCallback loadCallback = new ResultCallback()
    {
        @Override
        public void onResult(boolean success)
        {
            if(!success) {
                ((BSC_ScrollLayer)currentLayer).startTime = SystemClock.elapsedRealtime();
                currentLayer.setEnabled(true);
                if(newTown)
                {
                    if(ResourceManager.getInstance().getAllResources().size() < 2)
                    {
                        NDKActivity.ShowDialog("requestfirstconnect", 2, -1);
                    }
                    else
                    {
                        NDKActivity.ShowDialog("unable_new_town", 2, -1);
                    }
                }
                else
                {
                    if(ResourceManager.getInstance().getAllResources().size() < 2)
                    {
                        NDKActivity.ShowDialog("requestfirstconnect", 2, -1);
                    }
                    else
                    {
                        NDKActivity.ShowDialog("towndata_error", 2, -1);
                    }
                }
                KidsWORLDGGHelper.hideProgressLoading();

            }

        }
    };

    public boolean reloadRequired = false;

    /**
     * initialized becomes true at the end of handlePushType; paused makes pause and resume no-ops
     * when repeated.
     */
    public boolean initialized = false, paused = false, pendingLoad = false;

    // Set while the parental gate opened from the purchase layer is showing.
    public boolean parentalGateShown = false;

    /**
     * Sets the guard only: sound, GL and video are left as they are, and the next pause or resume
     * acts on the new value.
     */
    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    /**
     * Finishes a layer switch. The old layer gets startTime -1 and animating true, leaves the main
     * frame, and is released only when ContentsViewManager no longer holds it, so cached layers
     * stay usable by pageLoadHandler's takeView. after must be a non-null BSC_ScrollLayer.
     */
    public void setCurrentLayer(final FrameLayout after)
    {
        if(currentLayer != null) {
            ((BSC_ScrollLayer) currentLayer).startTime = -1;
            ((BSC_ScrollLayer) currentLayer).animating = true;
            NDKActivity.BSC_Activity.mainFrame.removeView(currentLayer);
            if(!ContentsViewManager.getinstance().containsView(currentLayer))
                 ((BSC_ScrollLayer) currentLayer).release();
            currentLayer = null;
        }
        currentLayer = after;
        currentLayer.setVisibility(View.VISIBLE);

        ((BSC_ScrollLayer) currentLayer).onAttachedAsCurrent();

        // Clears the load guard set by loadLayer, letting the next page request through.
        loading = false;
        // When the kids timer has run out, its setting activity is opened as soon as the new layer
        // is current.
        if(KidsTimer.isTimeOver)
        {
            KidsTimer.startTimerSettingActivity(NDKActivity.BSC_Activity);
        }
    }

    /**
     * With always false, a stored value of "true" for sdcardmountdontaskagain skips pausing
     * entirely; always true ignores that preference. The paused flag turns repeated calls into
     * no-ops until resume.
     */
    public void pause(boolean always)
    {

        if( !always && KidsWORLDGGHelper.getPreferences("sdcardmountdontaskagain" , "").equals("true") )
        {
            return;
        }

        if( paused ) {
            return;
        }
        paused = true;
        NDKActivity.getSoundManager().onPause();

        NDKActivity.getNDKGlview().getGlView().onPause();
        // A live player is told not to play; if the video is still downloading, the unfinished
        // task is flagged paused instead.
        if(PlayerResources.vdo != null && PlayerResources.vdo.player != null)
            PlayerResources.vdo.player.setPlayWhenReady(false);
        else if(PlayerResources.vdo != null && PlayerResources.vdo.downloadTask != null)
        {
            if(!PlayerResources.vdo.downloadTask.finished)
                PlayerResources.vdo.downloadTask.paused = true;
        }

        // A stream id of -1 is skipped, so only an actual stream is paused.
        if( ( currentLayer instanceof SubLayer ) && ( ( SubLayer ) currentLayer ).soundStreamId != -1 )
        {
            StreamController.pause( ( ( SubLayer ) currentLayer ).soundStreamId );
        }

    }

    /**
     * Resets a known resource's state to 0, then reads the page's decoded JSON and deletes the
     * file of every entry under "contents", or under "items" when "contents" is missing or null.
     * Each file name goes through getdensityPath before being resolved to a full path. Any
     * exception, such as unreadable JSON, ends the work quietly, and files after the failing entry
     * stay on disk.
     */
    public void deleteCachedFiles(String id , final String target_path)
    {
        ResourceItem resource = ResourceManager.getInstance().getResource(id);

        if(resource != null) {
            ResourceManager.getInstance().updateState(0 , id);
        }

        try {

            String inputStr = DecodedAssetReader.getDecodeStringFromPath(target_path);
            JSONObject obj = new JSONObject(inputStr);
            JSONArray list = null;

            if(!obj.isNull("contents")) {
                list = obj.getJSONArray("contents");
                for(int a = 0 ; a < list.length(); a++) {

                    obj = list.getJSONObject(a);
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.parse(obj);

                    channelItem.fileName = ResourceUtils.getdensityPath(channelItem.fileName);

                    File file_path = new File(ResourceUtils.getResourcePath(channelItem.fileName));
                    if(file_path.exists()) file_path.delete();

                }
            }
            else if(!obj.isNull("items"))
            {
                list = obj.getJSONArray("items");
                for(int a = 0 ; a < list.length(); a++)
                {
                    obj = list.getJSONObject(a);
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.parse(obj);

                    channelItem.fileName = ResourceUtils.getdensityPath(channelItem.fileName);

                    File file_path = new File(ResourceUtils.getResourcePath(channelItem.fileName));
                    if(file_path.exists()) file_path.delete();
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Mirrors pause without the preference check. Playback restarts only if the player control
     * layout exists and is not paused itself; otherwise an unfinished download task is unflagged.
     */
    public void resume()
    {
        if(!paused) return;
        paused = false;

        NDKActivity.getSoundManager().onResume();
        NDKActivity.getNDKGlview().getGlView().onResume();
        if(PlayerResources.vdo != null && PlayerResources.vdo.player != null && PlayerResources._playercontrollayout != null && !PlayerResources._playercontrollayout.isPaused)
            PlayerResources.vdo.player.setPlayWhenReady(true);
        else if(PlayerResources.vdo != null && PlayerResources.vdo.downloadTask != null)
        {
            if(!PlayerResources.vdo.downloadTask.finished)
                PlayerResources.vdo.downloadTask.paused = false;
        }

        if( ( currentLayer instanceof SubLayer ) && ( ( SubLayer ) currentLayer ).soundStreamId != -1 )
        {
            StreamController.resume( ( ( SubLayer ) currentLayer ).soundStreamId );
        }
    }

    /**
     * Records an access to a channel item in the download list: an entry found by targetPath is
     * updated, otherwise a new one is inserted. lastAccessTime is whole seconds since the epoch,
     * so 1,234,567,890 ms becomes 1,234,567. inSdCard and inPhoneMemory are set to 1 when the file
     * exists under the file path or the non-empty app data path; neither is set to 0 here.
     */
    public void updateContentInfo(ChannelItem channelItem )
    {

        String localPath = "";
        DownloadEntry downloadItem  = DownloadContentsManager.getInstance().findContentByPath(channelItem.targetPath);

        if(downloadItem != null)
        {
            downloadItem.channelItem = channelItem;
            downloadItem.channelItem.lastAccessTime = (int) (Calendar.getInstance().getTime().getTime() / 1000);

            String sdCardPath	= NDKActivity.getNDKPathinfo().getFilePath() + ResourceUtils.checkslash(channelItem.targetPath);

            // localPath stays empty when there is no app data path, and the length check below
            // then skips the phone-memory test.
            if(NDKActivity.getNDKPathinfo().getAppDataPath() != null && NDKActivity.getNDKPathinfo().getAppDataPath().length() > 0) {
                localPath	= NDKActivity.getNDKPathinfo().getAppDataPath() + ResourceUtils.checkslash(channelItem.targetPath);
            }

            if(new File(sdCardPath).exists())
                downloadItem.inSdCard = 1;

            if(localPath.length() > 0 && new File(localPath).exists())
                downloadItem.inPhoneMemory = 1;

            DownloadContentsManager.getInstance().updateContent(downloadItem);
        }
        else
        {
            downloadItem = new DownloadEntry();
            downloadItem.channelItem = channelItem;
            downloadItem.channelItem.lastAccessTime = (int) (Calendar.getInstance().getTime().getTime() / 1000);
            String sdCardPath	= NDKActivity.getNDKPathinfo().getFilePath() + ResourceUtils.checkslash(channelItem.targetPath);
            if(NDKActivity.getNDKPathinfo().getAppDataPath() != null && NDKActivity.getNDKPathinfo().getAppDataPath().length() > 0) {
                localPath	= NDKActivity.getNDKPathinfo().getAppDataPath() + ResourceUtils.checkslash(channelItem.targetPath);
            }
            if(new File(sdCardPath).exists())
                downloadItem.inSdCard = 1;
            if(localPath.length() > 0 && new File(localPath).exists())
                downloadItem.inPhoneMemory = 1;
            DownloadContentsManager.getInstance().insertContent(downloadItem);
        }

    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag()
    {
        return this.flag;
    }

    /**
     * Run by handleViewerAction before a viewer ends. A cached download layer is marked to reload,
     * a cached local-find layer is closed and its entry dropped, and a current sub layer's touch
     * and viewer flags are reset.
     */
    public void cleanupLayers()
    {
        if ( ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") != null )
        {
            ( ( DownLoadLayer ) ContentsViewManager.getinstance().getViews().get("bsc_downloadlayer") ).needsReload = true;
        }
        if ( ContentsViewManager.getinstance().getViews().get("bsc_localfindlayer") != null )
        {
            ( ( BSC_LocalFindLayer ) ContentsViewManager.getinstance().getViews().get("bsc_localfindlayer") ).close();
            // popPage removes whatever page is on top, so this relies on the local-find page being
            // the top stack entry; removeByKey then drops its cache entry.
            popPage();
            ContentsViewManager.getinstance().removeByKey("bsc_localfindlayer");
        }

        if( ( currentLayer instanceof SubLayer ) )
        {
            (  (SubLayer ) currentLayer ).contentsOpening = false;
            (  (SubLayer ) currentLayer ).itemTouched = false;
            (  (SubLayer ) currentLayer ).viewerShown = true;
        }
    }

    // Ends the open viewer or video for the given viewer mode.
    public void handleViewerAction(int mode) {

        cleanupLayers();

        // Mode 1000 ends a native interaction viewer when one has a layout. Otherwise it tears
        // down the sub layer's view, narration and video, which requires currentLayer to be a
        // SubLayer. 1001 always ends the native viewer, 1002 ends video only when the player
        // control layout exists, and other values do nothing beyond the cleanup above.
        switch(mode)
        {
            case 1000:
            {

                if(InteractionViewer.interactionViewerinstance != null && InteractionViewer.getInstance().viewerLayout != null)
                {
                    NativeMethod.viewerEnd();
                }
                else
                {
                    ( ( SubLayer ) currentLayer ).removePrevViewLayout();
                    NDKActivity.getSoundManager().stopNarrations();

                    ( ( SubLayer ) currentLayer ).stopVideo();
                }

            }
            break;
            case 1001:
            {
                NativeMethod.viewerEnd();
            }
            break;
            case 1002:
            {
                if (PlayerResources._playercontrollayout != null) {
                    PlayerControlLayout.endvideo(false);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Asks DownloadManager to prepare the page's resource and acts on the returned code. On 0 it
     * returns at once and leaves everything to the listener; -1 and 2 show dialogs; any other
     * value loads the layer right away. The listener may run later and ends either in
     * loadLayerWithCallback or in a dialog.
     */
    public void loadContent( ChannelItem channelItem ,  final LayerNavigator.ResultCallback callback)
    {
        int result = DownloadManager.getinstance().prepareResource(
                channelItem.touchAction, channelItem.key ,
                ResourceManager.getInstance().getUrl( channelItem.key ),
                channelItem.targetPath,
                new DownloadCallbacks.DownloadListener()
                {
                    @Override
                    public void onResult(boolean result)
                    {
                        // After a successful preparation the page's listed cached files are
                        // deleted and newTown is set before the page loads. The "default" key only
                        // hides the progress indicator.
                        if(result)
                        {

                            if(channelItem == null || channelItem.key.equals("default"))
                            {
                                KidsWORLDGGHelper.hideProgressLoading();
                            }
                            else
                            {
                                String target_path = ResourceUtils.getResourcePath( channelItem.targetPath );

                                deleteCachedFiles(channelItem.key , target_path);

                                newTown = true;
                                loadLayerWithCallback(target_path, channelItem.touchAction, callback);
                            }

                        }
                        else
                        {

                            if(channelItem == null || channelItem.key.equals("default"))
                            {
                                KidsWORLDGGHelper.hideProgressLoading();
                                currentLayer.setEnabled(true);
                                return;
                            }
                            else
                            {
                                String target_path = ResourceUtils.getResourcePath( channelItem.targetPath );
                                // On failure the page still opens when an older copy of its file
                                // exists; otherwise a dialog explains why and nothing loads.
                                if(!ResourceUtils.isExistFile(target_path))
                                {
                                    ((BSC_ScrollLayer) currentLayer).startTime = SystemClock.elapsedRealtime();
                                    currentLayer.setEnabled(true);
                                    // Storage is checked first: while connected, less than 32428
                                    // KB free, say 20,000 KB, gives the storage dialog. Next,
                                    // fewer than two resources gives requestfirstconnect; anything
                                    // else gives the data error.
                                    if(NDKActivity.mNdkNetWork.isConnected() && NDKActivity.mNdkSizeUtil.getAvailableSpaceKb( true ) < 32428L )
                                    {
                                        NDKActivity.ShowDialog("no_storage_space_to_downloadtown", 2, -1);
                                    }
                                    else if(ResourceManager.getInstance().getAllResources().size() < 2)
                                    {
                                        NDKActivity.ShowDialog("requestfirstconnect", 2, -1);
                                    }
                                    else
                                    {
                                        NDKActivity.ShowDialog("towndata_error", 2, -1);

                                    }
                                    KidsWORLDGGHelper.hideProgressLoading();
                                    // When the page came from a push, the main layer is shown
                                    // after the dialog.
                                    if(pushHandled)
                                    {
                                        showLayer("BSC_MainLayer", null);
                                    }
                                    return;
                                }
                                else
                                {
                                    ((BSC_ScrollLayer) currentLayer).startTime = SystemClock.elapsedRealtime();
                                    currentLayer.setEnabled(true);
                                    loadLayerWithCallback(target_path, channelItem.touchAction, callback);
                                }
                            }


                        }
                    }
                }
        );

        if(result == 0)
        {
            return;
        }

        // For every non-zero code the current layer's input is re-enabled and its timer restarted
        // before the code is handled.
        if(currentLayer != null)
        {
            ((BSC_ScrollLayer) currentLayer).startTime = SystemClock.elapsedRealtime();
            currentLayer.setEnabled(true);
        }

        if( result == -1 )
        {
            // A sub-layer request sets the resource state to 1 before the shared dialog. A
            // category request made while the current layer's toString contains "BSC_SubLayer"
            // shows unable_new_town and goes to the main layer instead.
            if(channelItem.touchAction.equals("BSC_SubLayer"))
            {
                ResourceManager.getInstance().updateState(1, channelItem.key);
            }
            else if(channelItem.touchAction.equals("BSC_CategoryLayer"))
            {
                if(currentLayer.toString().contains("BSC_SubLayer"))
                {
                    NDKActivity.ShowDialog("unable_new_town", 2, -1);
                    showLayer("BSC_MainLayer", null);
                    return;
                }
            }

            NDKActivity.ShowDialog("recommend_page_to_download_layer", 12, -1);


            KidsWORLDGGHelper.hideProgressLoading();
            if(pushHandled)
            {
                showLayer("BSC_MainLayer", null);
            }
        }
        else if (result == 2 )
        {
            NDKActivity.ShowDialog("no_storage_space_to_downloadtown", 2, -1);
            if(pushHandled)
            {
                showLayer("BSC_MainLayer", null);
            }
        }
        else
        {
            String target_path = ResourceUtils.getResourcePath( channelItem.targetPath );
            loadLayerWithCallback(target_path, channelItem.touchAction, callback);
        }
    }

    /**
     * Wraps loadLayer with a default failure callback when none is given. That callback shows a
     * dialog, reopens the page on top of the stack, or the main layer when the stack is empty, and
     * deletes the target file if it is a regular file. pushPage runs only after a successful
     * build, so the top of the stack is still the page shown before the failed load.
     */
    public void loadLayerWithCallback(final String target_path, final String clsPageName, ResultCallback callbackWithResult)
    {
        if(callbackWithResult == null)
        {
            callbackWithResult = new ResultCallback()
            {
                @Override
                public void onResult(boolean success)
                {
                    if(!success)
                    {
                        if(newTown)
                        {
                            NDKActivity.ShowDialog("unable_new_town", 2, -1);
                        }
                        else
                        {
                            if(ResourceManager.getInstance().getAllResources().size() < 2)
                            {
                                NDKActivity.ShowDialog("requestfirstconnect", 2, -1);
                            }
                            else
                            {
                                NDKActivity.ShowDialog("towndata_error", 2, -1);
                            }
                        }
                        KidsWORLDGGHelper.hideProgressLoading();

                        if(pageStack.size() >= 1)
                        {
                            String target_path = pathStack.peek();
                            String clsPageName = pageStack.peek();
                            loadLayer(target_path, clsPageName, null);

                        }
                        else
                        {
                            showLayer("BSC_MainLayer", null);
                        }
                        File ini_file = new File(target_path);

                        if(ini_file.exists() && ini_file.isFile())
                            ini_file.delete();
                    }

                }
            };
        }
        loadLayer(target_path, clsPageName, callbackWithResult);
        newTown = false;

    }

    /**
     * Hands the work to pageLoadHandler through a Message delayed by 10 ms, so the layer is built
     * on a later pass of the looper, not inside the caller. If a load is already running, the call
     * returns at once and callbackWithResult is never invoked.
     */
    public void loadLayer(String target_path,  String pageclassname, final ResultCallback callbackWithResult)
    {
        if(loading) return;
        loading = true;
        pendingCallback = callbackWithResult;
        Bundle data = new Bundle();
        data.putString("target_path", target_path);
        data.putString("pageclassname", pageclassname);
        Message msg = new Message();
        msg.setData(data);
        pageLoadHandler.sendMessageDelayed(msg, 10);
    }


    /**
     * Sends the value to the device push info API with the account token and client id. Only a
     * reply whose JSON status is 0 notifies hd: what 1 for true, 0 for false. A failed request, or
     * an exception while building it, hides the progress indicator; a non-zero status or
     * unparsable body sends nothing.
     */
    public void updateServerValue(final boolean value , final Handler hd) {

        try
        {
            JSONObject jsonObj= new JSONObject();
            jsonObj.put("account_token", AppUtils.UserSession.getAccountToken());
            jsonObj.put("client_id", AppUtils.DeviceState.getClientId());
            jsonObj.put("value", value);
            NDKActivity.m_retrofit.getDevicePushInfoApi().requestDevicePushInfo(jsonObj.toString()).enqueue(new Callback<String>(){

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.body() != null) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            if (object.getInt("status") == 0) {

                                if( hd != null )
                                    {
                                    if( value == true )
                                    {
                                        hd.sendEmptyMessage(1);
                                    }
                                    else
                                    {
                                        hd.sendEmptyMessage(0);
                                    }
                                }
                            }

                        } catch (Exception e) {
                                e.printStackTrace();
                                }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    KidsWORLDGGHelper.hideProgressLoading();
                }

            });
        } catch (Exception e) {
            KidsWORLDGGHelper.hideProgressLoading();
        }



    }

    // Unwinds the page stack to an existing entry for this page before pushing it again.
    public void pushPage(String clspagename, String path)
    {
        // BSC_UpdateLayer is never recorded, so goBack never returns to it.
        if(clspagename.equals("BSC_UpdateLayer")) return;
        // Example: with Main, Category(path a), Sub on the stack, pushing Category with path b
        // pops Sub and drops its view. It drops Category's cached view because b does not contain
        // a, then pops that entry and pushes Category(b), leaving Main, Category(b). A new path
        // that contains the old one, including an equal path, keeps the cached view.
        if(pageStack.contains(clspagename))
        {
            while(!pageStack.peek().equals(clspagename))
            {
                ContentsViewManager.getinstance().removeByKey(pageStack.peek());
                pageStack.pop();
                pathStack.pop();
            }
            String pathTmp = pathStack.peek();
            if(!path.contains(pathTmp))
            {
                ContentsViewManager.getinstance().removeByKey(clspagename);
            }
            pageStack.pop();
            pathStack.pop();
        }
        pageStack.push(clspagename);
        pathStack.push(path);
    }

    /**
     * With one entry or none, the main layer is shown. Otherwise the top is popped and the new top
     * reloaded. When that load succeeds, pageLoadHandler pushes the same page again, and
     * pushPage's unwinding replaces the existing entry rather than adding a second.
     */
    public void goBack()
    {
        if(pageStack.size() <= 1)
        {
            showLayer("BSC_MainLayer", null);

        }
        else
        {
            popPage();

            if(currentLayer != null)
                 (( BSC_ScrollLayer )currentLayer).animating = true;

            String target_path = pathStack.peek();
            String clsPageName = pageStack.peek();

            loadLayer(target_path, clsPageName, null);
        }
    }

    /**
     * Sends every named page through loadContent so it gets the same resource preparation. Only
     * the purchase and main layers get a fixed target path; other names keep whatever targetPath a
     * new ChannelItem starts with.
     */
    public void showLayer(String clsPageName, final ResultCallback callback)
    {
        ChannelItem token = new ChannelItem();
        token.touchAction = clsPageName;

        if(clsPageName.equals("BSC_PurchaseLayer"))
        {
            token.targetPath = "Dummy/purchase/purchaseStarPassLayer.json";
        }
        else if(clsPageName.equals("BSC_MainLayer"))
        {
            token.targetPath = "Dummy/world_map/recommend_world_map.json";
        }

        loadContent(token , callback);
    }

    public void setPushTag(String tag)
    {
        this.pushTag = tag;
    }

    public  void showCoinPopup() {
        KidsWORLDGGHelper.addCoinPopup();
    }

    /**
     * Switches favorites to the given profile key, reloads study data, and redraws the main
     * layer's grid if that layer is showing.
     */
    public void updateFavorite(String key)
    {
        FavoriteManager.getInstance().setProfileId(key);
        StudyDataHelper.getInstance().loadUserData();
        if(currentLayer instanceof MainLayer)
        {
            ((MainLayer) currentLayer).refreshGrid();
        }
    }

    /**
     * Offline, it shows a dialog and leaves the view enabled. Otherwise the view is disabled, the
     * neweventshow preference is written as false, an empty or null url falls back to a built-in
     * address, and display mode 1005 is set.
     */
    public void openEvent(View view, String url)
    {
        if(!NDKActivity.mNdkNetWork.isConnected())
        {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
            return;
        }
        view.setEnabled(false);
        KidsWORLDGGHelper.writePreferences("neweventshow", "false", "");
        if(TextUtils.isEmpty(url))
        {
            KidsWORLDGGHelper.addAdverstingView("https://api.partner.example/event/promo/v1/kr/google/promo");
        }
        else
        {
            KidsWORLDGGHelper.addAdverstingView(url);
        }
        NDKActivity.setdisplayMode(1005);
    }

    /**
     * Re-enables the current layer and each disabled direct child; children below the first level
     * are not touched. It also zeroes the scroll layer's timer, restarts an update layer's
     * agreement popup timer, asks the activity to update its configuration, and sets
     * CUR_DISPLAY_STATUS to 1000.
     */
    public void resetLayerState()
    {
        if( currentLayer == null ) return;
        if((currentLayer instanceof UpdateLayer) && (( UpdateLayer )currentLayer).agreePopupLayer != null)
        {
            ((UpdateLayer)currentLayer).agreePopupLayer.startTime = SystemClock.elapsedRealtime();
        }
        if(currentLayer instanceof BSC_ScrollLayer)
            ((BSC_ScrollLayer) currentLayer).startTime = 0;
        currentLayer.setEnabled(true);
        if(currentLayer.getChildCount() > 0) {
            for(int i=0; i<currentLayer.getChildCount(); i++) {
                if(!currentLayer.getChildAt(i).isEnabled())
                    currentLayer.getChildAt(i).setEnabled(true);
            }
        }
        if (NDKActivity.BSC_Activity != null) {
            NDKActivity.BSC_Activity.updateConfiguration();
        }

        AppConstants.CUR_DISPLAY_STATUS = 1000;

    }
    /**
     * Refreshes the login user-data view when it is the login flow's current layer, otherwise the
     * quick menu. It stops there while there is no current layer or it is animating. Otherwise a
     * purchase layer with no ad view is reloaded and toggleprogress(1) is called. Every path
     * clears PassManager's callbackHandler, which lets periodicHandler start pass syncs again.
     */
    public Handler closeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (LoginFlowManager.getInstance ().rootFrame != null && LoginFlowManager.getInstance ().currentLayer != null && LoginFlowManager.getInstance ().currentLayer instanceof ViewUserData) {
                LoginFlowManager.getInstance ().showLayer("viewuserdataview", false);
            }
            else
            {
                QuickMenu quickMenu = NDKActivity.m_QuickMenu;
                if(quickMenu != null)
                {
                    quickMenu.refresh();
                }
            }

            if (currentLayer == null) {
                PassManager.getinstance().callbackHandler = null;
                return false;
            }
            if (((BSC_ScrollLayer) currentLayer). animating ) {
                PassManager.getinstance().callbackHandler = null;
                return false;
            }
            if (KidsWORLDGGHelper.adView == null && (currentLayer instanceof BSC_PurchaseLayer)) {
                showLayer("BSC_PurchaseLayer", null );
            }

            NDKActivity.toggleprogress(1);

            PassManager.getinstance().callbackHandler = null;
            return false;
        }
    });

    /**
     * Posts to closeHandler with a 1 ms delay, so its work runs on the looper after the caller
     * returns.
     */
    public void scheduleClose() {
        closeHandler.sendEmptyMessageDelayed(0, 1);
    }

    /**
     * Shows the content error dialog, stops the charging timer and hides progress. On a sub layer
     * it also restores the controls and deletes the current item's download record and files.
     * Files are removed only when their path contains the app's package name. Any exception here,
     * such as an index past the end of the list, is swallowed.
     */
    public  Handler   errorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            NDKActivity.ShowDialog("Contents_error", 4, -1);
            ChargingTimer.getInstance().stopTimer();
            KidsWORLDGGHelper.hideProgressLoading();


            NDKActivity.toggleprogress(1);

            if(currentLayer instanceof SubLayer) {
                (( SubLayer )currentLayer). hideProgressViews(SubLayer.PROGRESSTYPE_ALLPROGRESS);
                (( SubLayer )currentLayer). showThumbControls();
                try {

                    // Remove the downloaded contents of the failing item.
                    int index = ( (SubLayer) currentLayer).currentIndex;
                    ArrayList<ChannelItem> tItem = ( (SubLayer) currentLayer).contentsList;
                    ChannelItem channelItem = tItem.get(index);
                    DownloadContentsManager.getInstance().deleteContentByPath(channelItem.targetPath);
                    String path = ResourceUtils.getContentsPath(channelItem.targetPath);
                    File FileTemp = new File(path);
                    if (FileTemp.exists()) {
                        if (path.contains(NDKActivity.BSC_Activity.getPackageName()))
                            ResourceUtils.deleteFiles(path);
                    }
                } catch (Exception e){
                }
            }

            return false;
        }
    });

    /**
     * Dispatches on the activity's startPushType, which must not be null, since a switch on a null
     * String throws NullPointerException. Each known type sets pushHandled, places the main layer
     * on the stack under the page it opens so goBack returns there, clears the stored push data
     * and loads the page. Bad push JSON falls back to the main layer, and initialized is set after
     * the switch.
     */
    public void handlePushType()
    {

        // Runs before the push is read, whatever its type.
        KidsWORLDGGHelper.DeleteDownLoadedContents(null , 0);

        if(NDKActivity.mNdkNetWork.isConnected())
            NDKActivity.SendViewContents();

        switch (NDKActivity.BSC_Activity.startPushType) {
            case "category":
            {
                pushHandled = true;
                try
                {
                    JSONObject obj = new JSONObject(NDKActivity.BSC_Activity.startPushData);
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.key = obj.getString("category");
                    // For a category key abc this gives /Data/category/abc/abc.json.
                    channelItem.targetPath = "/Data/category/" + channelItem.key + "/" + channelItem.key+".json";
                    channelItem.touchAction = "BSC_CategoryLayer";

                    if(!channelItem.touchAction.equals("BSC_MainLayer"))
                    {
                        pushPage("BSC_MainLayer", "Dummy/world_map/recommend_world_map.json");
                    }

                    NDKActivity.BSC_Activity.resetPushData();

                    loadContent(channelItem , null);

                }
                catch (Exception e)
                {
                    fallbackToMain(true);
                }
            }
            break;
            case "purchase":
                pushHandled = true;
                pushPage("BSC_MainLayer", "Dummy/world_map/recommend_world_map.json");
                NDKActivity.BSC_Activity.resetPushData();
                showLayer("BSC_PurchaseLayer", null);
                break;
            case "town":
            {
                pushHandled = true;
                try
                {
                    ChannelItem channelItem = new ChannelItem();
                    // The town page takes its fields from the push JSON, then its touchAction is
                    // forced to BSC_SubLayer.
                    channelItem.parse(new JSONObject( NDKActivity.BSC_Activity.startPushData ));
                    channelItem.touchAction = "BSC_SubLayer";
                    if(!channelItem.touchAction.equals("BSC_MainLayer"))
                    {
                        pushPage("BSC_MainLayer", "Dummy/world_map/recommend_world_map.json");
                    }

                    NDKActivity.BSC_Activity.resetPushData();

                    loadContent(channelItem, null);
                }
                catch (Exception e)
                {
                    fallbackToMain(true);
                }
            }
            break;

            default:
                fallbackToMain(false);
                break;
        }
        initialized = true;

    }

    /**
     * Clears pushHandled and opens the main layer; the argument only decides whether stored push
     * data is reset as well.
     */
    void fallbackToMain(boolean alert) {
        if(alert)
            NDKActivity.BSC_Activity.resetPushData();
        pushHandled = false;
        showLayer("BSC_MainLayer", null);
    }
    /**
     * Stops the charging timer, gives the GL view a left margin of scaleForLongSide(2000f), zeroes
     * the current layer's margins and sets display mode 1000. A sub layer is reloaded when idle,
     * or resumed while it is mid-animation.
     */
    public void resetViewport() {
        if(currentLayer == null) return;
        ChargingTimer.getInstance().stopTimer();
        FrameLayout.LayoutParams glopm = (FrameLayout.LayoutParams)NDKActivity.getNDKGlview().getGlView().getLayoutParams();
        glopm.setMargins((int) ScreenMetrics.getinstance().scaleForLongSide(2000f), 0, 0, 0);
        NDKActivity.getNDKGlview().getGlView().setLayoutParams(glopm);

        FrameLayout.LayoutParams layerParams = ( FrameLayout.LayoutParams )currentLayer.getLayoutParams();
        layerParams.setMargins( 0,0,0,0);
        currentLayer.setLayoutParams(layerParams);

        NDKActivity.setdisplayMode(1000);


        if(!((BSC_ScrollLayer)currentLayer).animating)
        {
            if(currentLayer instanceof SubLayer)
                (( BSC_ScrollLayer )currentLayer ).reload();
        }
        else
        {
            if(currentLayer instanceof SubLayer)
                (( BSC_ScrollLayer )currentLayer ).resumeLayer();
        }
    }

    /**
     * Opens a sub layer directly, bypassing loadLayer and pageLoadHandler; setupContentsList
     * decides success. On success the calling view is cached under pagename so pageLoadHandler can
     * take and reload it later. The sub layer is then pushed with an empty path and added with the
     * same hidden-add, exit and enter sequence. On failure loading is cleared and the caller's
     * timer restarted.
     */
    public boolean openSubLayer(ArrayList items, int Index, final BSC_ScrollLayer views, String pagename, boolean checkEnter)
    {
        boolean flag = false;
        SubLayer subLayer = new SubLayer(NDKActivity.BSC_Activity, "BSC_SubLayer");
        flag = subLayer.setupContentsList(items, Index, checkEnter);
        if(flag) {
            if(views != null) {
                ContentsViewManager.getinstance().putView(views, pagename);
            }
            LayerNavigator.getinstance().currentPage = "BSC_SubLayer";
            LayerNavigator.getinstance().pushPage("BSC_SubLayer", "");
            if(LayerNavigator.getinstance().currentLayer != null && !LayerNavigator.getinstance().currentLayer.equals(subLayer))
                subLayer.setVisibility(View.INVISIBLE);
            NDKActivity.AddMainFrame(subLayer);
            if(LayerNavigator.getinstance().currentLayer != null)
                ((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).startExit();
            subLayer.startEnter();
        } else {
            LayerNavigator.getinstance().loading = false;
            if( views != null )
                views.startTime = SystemClock.elapsedRealtime();
        }
        return flag;
    }


    /**
     * Builds the item that loads the main layer for a service area. Each recognised area string
     * selects its own world-map JSON; an unrecognised one leaves targetPath as a new ChannelItem
     * has it.
     */
    public ChannelItem buildWorldMapConfig( String area) {
        ChannelItem channelItem = new ChannelItem();
        channelItem.type = "load_next_town";
        channelItem.soundPath = "/Data/sound/default_effect.mp3";
        channelItem.touchAction = "BSC_MainLayer";
        channelItem.serviceType = area;

        if (area.equals("kakaokids"))
            channelItem.targetPath = "Dummy/world_map/world_map.json";
        else if (area.equals("jlskke"))
            channelItem.targetPath = "Dummy/world_map/jlskke_world_map.json";
        else if (area.equals("hansol"))
            channelItem.targetPath = "Dummy/world_map/hansol_world_map.json";
        else if (area.equals("daekyoch"))
            channelItem.targetPath = "Dummy/world_map/daekyoch_world_map.json";
        else if (area.equals("yanadooch"))
            channelItem.targetPath = "Dummy/world_map/yanadooch_world_map.json";
        else if (area.equals("kbsch"))
            channelItem.targetPath = "Dummy/world_map/kbsch_world_map.json";
        else if (area.equals("recommendch"))
            channelItem.targetPath = "Dummy/world_map/recommend_world_map.json";
        return channelItem;
    }

    /**
     * Maps a page class name to a new layer. Names must match exactly, including case, and an
     * unknown name returns null, which pageLoadHandler reports as a failed load.
     */
    public BSC_ScrollLayer createLayer(String target_path, String pageclassname) {
        BSC_ScrollLayer layerReference = null;

        switch (pageclassname)
        {
            case "BSC_MainLayer":
                layerReference = new MainLayer(NDKActivity.BSC_Activity);
                break;
            case "BSC_SubLayer":
                layerReference = new SubLayer(NDKActivity.BSC_Activity, "BSC_SubLayer");
                break;
            case "BSC_UpdateLayer":
                layerReference = new UpdateLayer(NDKActivity.BSC_Activity, pageclassname);
                break;
            case "BSC_CategoryLayer":
                layerReference = new CategoryLayer(NDKActivity.BSC_Activity, "BSC_CategoryLayer");
                break;
            case "BSC_SettingView":
                layerReference = new SettingView(NDKActivity.BSC_Activity, "BSC_SettingView");
                break;
            case "BSC_FavoriteLayer":
                layerReference = new BSC_FavoriteLayer(NDKActivity.BSC_Activity, "BSC_FavoriteLayer");
                break;
            case "bsc_searchlayer":
                layerReference = new BSC_SearchLayer(NDKActivity.BSC_Activity, pageclassname);
                break;
            case "bsc_localfindlayer":
                layerReference = new BSC_LocalFindLayer(NDKActivity.BSC_Activity, pageclassname);
                break;
            case "bsc_downloadlayer":
                layerReference = new DownLoadLayer(NDKActivity.BSC_Activity);
                break;
            case "BSC_PurchaseLayer":
                layerReference = new BSC_PurchaseLayer(NDKActivity.BSC_Activity, pageclassname);
                break;
            case "bsc_reward_layer":
                layerReference = new RewardLayer(NDKActivity.BSC_Activity, pageclassname);
                break;
            case "bsc_mileage_layer":
                layerReference = new MileageLayer(NDKActivity.BSC_Activity, pageclassname);
                break;
            default:
                break;
        }

        // Main, category and sub layers take their content from data: target_path is stored in
        // tag, and the JSON is read, plain for the main layer and decoded for the others. It is
        // then handed to set_tempdata, and a false canHandle discards the layer so the load fails.
        if(layerReference != null && ( TextUtils.equals(pageclassname, "BSC_MainLayer") ||
                pageclassname.equals("BSC_CategoryLayer") || pageclassname.equals("BSC_SubLayer")))
        {
            try
            {
                layerReference.tag = target_path;
                String str;
                JSONObject obj;
                if(TextUtils.equals(pageclassname, "BSC_MainLayer"))
                {
                    str = DecodedAssetReader.getStringFromPath(target_path);
                    obj = new JSONObject(str);
                }
                else
                {
                    str = DecodedAssetReader.getDecodeStringFromPath(target_path);
                    obj = new JSONObject(str);
                }

                layerReference.set_tempdata(obj);

                if (!layerReference.canHandle(obj)) {
                    layerReference = null;
                }
            }
            catch (Exception e){
            }
        }

        return layerReference;
    }
}
