/*
 * Fetches resource files from the download server and places them in the local resource cache,
 * reporting the outcome to a DownloadListener. prepareResource first answers from local state with
 * a status code. It returns 1 when the file is ready or needs no download, -1 when it cannot be
 * had, and 2 when space is short. It returns 0 when a download has been queued, and then only the
 * listener carries the outcome. downloadResource always downloads, then unzips the archive and
 * moves its contents into a folder named by the item key. Both methods write to a temp folder
 * under the cache first, do disk work on AsyncTask's thread pool and call the listener on the main
 * thread.
 */
package app.resource;

import Bluepin.lib.NDKActivity;

import android.os.AsyncTask;

import app.content.ResourceUtils;
import app.core.StorageUtil;
import app.download.ResourceItem;
import app.download.ResourceManager;
import app.model.ChannelItem;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;

import java.io.File;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadManager {
    static DownloadManager instance;
    public static DownloadManager getinstance(){
        if(instance == null){
            instance = new DownloadManager();
        }
        return instance;
    }
    public int prepareResource(final String layerName, final String resourceKey, final String resourceName, final String downloadPath , final DownloadCallbacks.DownloadListener listener) {

        // These layer names return 1 at once, before any key, path or file check.
        if (layerName.equals("bsc_searchlayer") || layerName.equals("BSC_MainLayer") || layerName.equals("BSC_UpdateLayer") ||
                layerName.equals("BSC_PurchaseLayer") || layerName.equals("bsc_downloadlayer") || layerName.equals("BSC_SettingView") ||
                layerName.equals("bsc_localfindlayer") || layerName.equals("BSC_FavoriteLayer") || layerName.equals("bsc_reward_layer") || layerName.equals("bsc_mileage_layer") )    return 1 ;

        // An empty key or download path cannot be resolved, so -1 is returned.
        if (resourceKey.length() == 0 || downloadPath.length() == 0)       return -1;
        if (resourceName.length() == 0 || resourceName.equals("default"))   // 디폴트 리소스이면 캐쉬에서 음원을 찾기만 한다.
        {
            String downloadfilePath = ResourceUtils.getResourcePath(downloadPath);
            if (ResourceUtils.isExistFile(downloadfilePath))     return 1;
            else    return -1;
        }

        // 1. 파일 경로를 설정한다.
        String filePath = ResourceUtils.getResourcePath(downloadPath);
        // Downloads land in a temp tree that mirrors downloadPath, so a downloadPath of "/a/b.ogg"
        // is written to "<cache>/temp/a/b.ogg" and moved to filePath afterwards.
        String tempPath = NDKActivity.getOgCacheReasource() + "/" + "temp";
        String newPath = tempPath + downloadPath;

        // 2. 파일이 이미 있으면 처리 방식을 선택한다.
        boolean isExist = ResourceUtils.isExistFile(filePath);
        int nState = ResourceManager.getInstance().getState(resourceKey);
        // A state of zero or less with the file present means no update is needed; a positive
        // state forces a new download even over an existing file.
        if ( (nState <= 0) && isExist ) return 1;

        // Offline, an existing file is still used, even when its state asks for an update.
        if ( NDKActivity.mNdkNetWork.isConnected() == false)
        {
            if (isExist)    return 1;
            return -1;
        }

        // 3. 공간을 체크하여 부족하면 복원하지 않는다.
        if (NDKActivity.mNdkSizeUtil.getAvailableSpaceKb(true) < 32428L)
        {
            // Below the fixed free-space threshold, which is compared in KB, the method returns 2
            // before showing the loader or starting any request.
            return 2;
        }

        // 4. 로딩바를 돌린다.
        KidsWORLDGGHelper.showProgressLoading(100);

        // 5. 디폴트 키는 쓰지 않는다.
        ResourceItem resourceItem = ResourceManager.getInstance().getResource(resourceKey);
        // The item from ResourceManager has the new downloadPath stored back, unless its own key
        // is "default".
        if (!resourceItem.itemKey.equals("default"))
        {
            resourceItem.downloadPath = downloadPath;
            ResourceManager.getInstance().updateResource(resourceItem);
        }

        String fileName = resourceName;

        // 6. 파일을 다운로드 한다.
        fileName = "kakaokids/resource/" + ResourceUtils.checkUrlfirstslash(fileName);
        // The request is queued with enqueue, so this method returns 0 right after; the listener
        // later gets the outcome from one of the callback paths below.
        Call<ResponseBody> call = NDKActivity.m_retrofit.getFileDownloadApi().downloadFile(fileName);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Retrofit delivers callbacks on the main thread on Android, so the body is
                    // streamed to disk here on AsyncTask's thread pool instead.
                    new AsyncTask<Void, Boolean, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... urls) {
                            boolean downloaded = DownloadCallbacks.saveFile(response.body(), newPath, null);
                            if (downloaded) {
                                File targetFile    = new File(newPath);
                                File currentFile   = new File(filePath);

                                try {
                                    // The old file is removed first so that renameTo has no
                                    // existing target to collide with.
                                    if (currentFile.exists()) {
                                        currentFile.delete();
                                    }
                                } catch (Exception ex){
                                }
                                String destFolder = filePath.substring(0, filePath.lastIndexOf("/"));
                                String currentFolder = newPath.substring(0, newPath.lastIndexOf("/"));
                                File dir = new File(destFolder);
                                // 다운로드 받은 파일이 있으면 카피한다.
                                if (targetFile.exists()) {
                                    dir.mkdirs();

                                    // After a successful move, the temp file's own folder is
                                    // deleted, e.g. "<cache>/temp/a" for "<cache>/temp/a/b.ogg"; a
                                    // failed move turns the result into false.
                                    if (targetFile.renameTo(currentFile)) {
                                        File currfile = new File(currentFolder);
                                        StorageUtil.deleteFolder(currfile);
                                    } else {
                                        downloaded = false;
                                    }
                                }

                            }

                            return downloaded;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // onPostExecute runs on the main thread, so the listener sees the
                            // download outcome there.
                            listener.onResult(result);

                        }
                    }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(false);
                    }
                });
            }
        });
        return 0;
    }

    public void downloadResource(final ChannelItem item , final DownloadCallbacks.DownloadListener listener) {
        // currentFolder is the local resource path of the archive itself; only its parent folder
        // is used to build the destination below.
        final String currentFolder = ResourceUtils.getResourcePath( item.downloadUrl);
        String tempPath = NDKActivity.getOgCacheReasource() + "/"  + "temp";
        File oldTempFolder = new File(tempPath);
        // The whole temp folder is wiped before each package download, including any leftovers
        // from earlier runs.
        if( oldTempFolder.exists() ){
            StorageUtil.deleteFolder(oldTempFolder);
        }


        final String newPath = tempPath + item.downloadUrl;

        // 로딩바를 돌린다.
        KidsWORLDGGHelper.showProgressLoading(100);

        String url = "kakaokids/resource/" + ResourceUtils.checkUrlfirstslash(item.downloadUrl);
        Call<ResponseBody> call = NDKActivity.m_retrofit.getFileDownloadApi().downloadFile(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    new AsyncTask<Void, Boolean, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... urls) {
                            // 압축 및 기타 처리
                            boolean downloaded = DownloadCallbacks.saveFile(response.body(), newPath,  null);
                            if (downloaded) {
                                // Extraction goes to a sibling folder named by item.key. For
                                // downloadUrl "/p/x.zip" and key "k", the archive is saved to
                                // "<cache>/temp/p/x.zip" and unzipped into "<cache>/temp/p/k". The
                                // destination is the parent of currentFolder plus "/k".
                                String tempPath = newPath.substring(0, newPath.lastIndexOf("/")) + "/" + item.key;
                                String destFolder = currentFolder.substring(0, currentFolder.lastIndexOf("/")) + "/" + item.key;
                                try{
                                    boolean unzip = DownloadCallbacks.unzip(newPath, tempPath);
                                    // The archive is deleted whether or not extraction succeeded.
                                    new File(newPath).delete();
                                    if ( unzip ){
                                        // The previous copy of the package is removed and its
                                        // folder recreated before the extracted folder is renamed
                                        // onto it, and the rename result becomes the final result.
                                        StorageUtil.deleteFolder(new File(destFolder));
                                        if (!new File(destFolder).exists()){
                                            new File(destFolder).mkdirs();
                                        }
                                        unzip = new File(tempPath).renameTo(new File(destFolder));
                                    }
                                    // Any extraction folder still left in temp is removed on both
                                    // outcomes.
                                    StorageUtil.deleteFolder(new File(tempPath));
                                    return unzip;
                                }catch (Exception ex){

                                }
                            }
                            // Reached when saving failed or an exception was thrown while
                            // unzipping or moving.
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            listener.onResult(result);
                        }
                    }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(false);
                    }
                });
            }
        });
    }
}
