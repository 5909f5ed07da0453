/*
 * Keeps each profile's favorite towns in a local SQLite table and keeps that list in step with a
 * server. Every local add or remove is written to the table at once and also merged into a JSON
 * change log kept in preferences. syncFavorites runs a one-time migration of existing rows into
 * that log, or else calls checkRemoteUpdate, which compares the server's last update timestamp
 * with the stored one. syncChanges then uploads the log and, when the timestamps differ,
 * downloadFavorites replaces the profile's rows with the server's list. The profileId field is
 * shared by the queries and network callbacks, and the value "guest" turns off syncing.
 */
package app.download;

import Bluepin.lib.NDKActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import app.model.ChannelItem;
import app.content.ResourceDatabaseHelper;
import app.content.ResourceUtils;
import app.core.StorageUtil;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import com.tellavex.BSC.Layer.BSC_FavoriteLayer.BSC_FavoriteLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteManager {

    /**
     * Values written as favorite_flag in each change-log entry; toggleFavorite and
     * migrateFavorites pass them to recordChange.
     */
    public static final String ADD = "add";
    public static final String REMOVE = "remove";
    /**
     * Upper bound on rows per profile, checked only in toggleFavorite: with 100 rows already
     * stored, an add shows a dialog and changes nothing.
     */
    public static final int MAXTOWNCOUNT = 100;

    /**
     * Shared instance created lazily by getInstance; downloadFavorites writes its rows through
     * this instance rather than through the one that sent the request.
     */
    static FavoriteManager instance;

    public static FavoriteManager getInstance(){
        if(instance == null){
            instance = new FavoriteManager();
        }
        return instance;
    }

    /**
     * Creates the table if it is missing and swallows any error, so construction always succeeds.
     * The table has no unique constraint, so inserting the same townkey twice for one profile
     * stores two rows.
     */
    public FavoriteManager(){
        try {
            ResourceDatabaseHelper.getInstance().getDatabase().execSQL("create table IF NOT EXISTS Favorite(townkey text, towninfo text default '0', profile_id text default 'guest',favorite_timestamp int default 0)");
        }catch(Exception e){

        }
    }

    /**
     * Every table query filters on this value; "guest" makes recordChange and all sync methods
     * return at once.
     */
    private String profileId = "guest";

    /**
     * Null or empty input becomes "guest" without any sync. Any other id is stored before the
     * activity check, so the new profile applies to local queries even when no sync can be posted.
     */
    public void setProfileId(String profileId) {
        if(profileId == null || profileId.length() == 0){
            this.profileId = "guest";
            return;
        }
        this.profileId = profileId;
        Activity activity = NDKActivity.BSC_Activity;
        if(activity == null){
            return;
        }
        // syncFavorites runs later on the UI thread, so the caller returns before any sync check
        // or request starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncFavorites();
            }
        });
    }

    public void syncFavorites(){
        if(profileId.equals("guest")){
            return;
        }
        if(!NDKActivity.mNdkNetWork.isConnected()){
            return;
        }
        // Anything other than the exact string "true", including an empty value, means this
        // profile has not been migrated yet.
        String migration = StorageUtil.getPreferences(profileId, "favorite_migration");
        if(!migration.equals("true")){
            // migrateFavorites calls checkRemoteUpdate itself, so returning here keeps the
            // timestamp check from being sent twice.
            migrateFavorites();
            return;
        }
        checkRemoteUpdate();
    }

    /**
     * Merges one change into the profile's single pending JSON document, which holds the
     * credentials plus a favorite_list array. Any older entry for the same town is dropped before
     * the new one is appended, so each key appears at most once and the latest action wins. For
     * example, if the log holds "A add" and A is removed, the result is one entry for A with flag
     * "remove" and the new timestamp. Any JSON error resets the log to an empty string, which
     * drops every pending change.
     */
    public void recordChange(String townKey, int timestamp, String changeType){
        if(profileId.equals("guest")){
            return;
        }
        String favoriteDataface = StorageUtil.getPreferences(profileId, "favorite_changedata");
        JSONArray favoriteArray;
        JSONObject updateObject;
        try {
            // An existing log keeps the client id, profile uuid and account token captured when
            // its first change was recorded.
            if(favoriteDataface.length() > 0){
                updateObject = new JSONObject(favoriteDataface);
                favoriteArray = updateObject.getJSONArray("favorite_list");
                // Stopping at the first match is enough because every call removes a key's old
                // entry before appending its new one.
                for(int i = 0; i < favoriteArray.length(); i++){
                    JSONObject tempObject = favoriteArray.getJSONObject(i);
                    String selectedTownKey = tempObject.getString("town_key");
                    if(selectedTownKey.equals(townKey)){
                        favoriteArray.remove(i);
                        break;
                    }
                }
                JSONObject changeObject = new JSONObject();
                changeObject.put("town_key", townKey);
                changeObject.put("favorite_timestamp", timestamp);
                changeObject.put("favorite_flag", changeType);
                favoriteArray.put(changeObject);
            }else {
                // An empty log starts a fresh document whose header holds the current device and
                // session credentials.
                updateObject = new JSONObject();
                updateObject.put("client_id", AppUtils.DeviceState.getClientId());
                updateObject.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
                updateObject.put("account_token", AppUtils.UserSession.getAccountToken());

                favoriteArray = new JSONArray();
                JSONObject changeObject = new JSONObject();
                changeObject.put("town_key", townKey);
                changeObject.put("favorite_timestamp", timestamp);
                changeObject.put("favorite_flag", changeType);
                favoriteArray.put(changeObject);
                updateObject.put("favorite_list", favoriteArray);
            }
            StorageUtil.writePreferences(profileId, updateObject.toString(), "favorite_changedata");
        }catch (Exception e){
            StorageUtil.writePreferences(profileId, "", "favorite_changedata");
        }
    }

    /**
     * Runs only with an activity, a client, a non-guest profile and a connection. It asks the
     * server for the profile's last update timestamp. When the reply has status 0 and data, equal
     * timestamps lead to syncChanges(false), which uploads only, and unequal ones lead to
     * syncChanges(true), which also downloads. Network failures and parse errors are ignored.
     */
    public void checkRemoteUpdate(){
        if(NDKActivity.BSC_Activity == null){
            return;
        }
        if(NDKActivity.m_retrofit == null){
            return;
        }
        if(profileId.equals("guest")){
            return;
        }
        if(!NDKActivity.mNdkNetWork.isConnected()){
            return;
        }
        try {
            JSONObject checkObject = new JSONObject();
            checkObject.put("client_id", AppUtils.DeviceState.getClientId());
            checkObject.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
            checkObject.put("account_token", AppUtils.UserSession.getAccountToken());
            Call<String> checkCall = NDKActivity.m_retrofit.getFavoriteTimestampApi().requestFavoriteTimestamp(checkObject.toString());
            checkCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response != null) {
                        String body = response.body();
                        if (body != null) {
                            try {
                                JSONObject responseObject = new JSONObject(body);
                                int status = responseObject.getInt("status");
                                if (status == 0 && responseObject.has("data")) {
                                    JSONObject dataObject = responseObject.getJSONObject("data");
                                    int serverTimestamp = dataObject.getInt("last_update_timestamp");
                                    // A missing or unparsable stored value counts as 0, so a
                                    // server timestamp of 500 against no stored value gives 0 !=
                                    // 500 and a download.
                                    int localTimestamp = 0;
                                    String preference = StorageUtil.getPreferences(profileId + "_last_update_timestamp", "favorite_changedata");
                                    if(preference.length() > 0){
                                        try {
                                            localTimestamp = Integer.valueOf(preference);
                                        }catch (Exception e){
                                            // The bad stored value is overwritten with "0";
                                            // localTimestamp stays 0 for this comparison.
                                            String timestamp = "0";
                                            StorageUtil.writePreferences(profileId + "_last_update_timestamp", timestamp , "favorite_changedata");
                                        }
                                    }
                                    if(localTimestamp == serverTimestamp){
                                        syncChanges(false);
                                    }else {
                                        syncChanges(true);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Turns rows that existed before syncing into ADD entries that keep their stored timestamps,
     * then starts checkRemoteUpdate so those entries are uploaded.
     */
    public void migrateFavorites(){
        if(profileId.equals("guest")){
            return;
        }
        String migration = StorageUtil.getPreferences(profileId, "favorite_migration");
        if(!migration.equals("true")){
            // 추가한 변경 내역을 기록함.
            if(getFavoriteCount() > 0){
                try{
                    ArrayList<ChannelItem> favoriteList = loadFavorites();
                    for(int i = 0; i < favoriteList.size(); i++){
                        ChannelItem item = favoriteList.get(i);
                        recordChange(item.key, item.favoriteTimestamp, ADD);
                    }
                }catch (Exception e){

                }
            }
            // 로컬 변경 내역을 서버와 동기화한 후 서버의 데이터로 클라이언트의 데이터를 동기화
            checkRemoteUpdate();
            // The marker is written right after the request is enqueued, whether or not it later
            // succeeds, so migration runs only once per profile.
            StorageUtil.writePreferences(profileId, "true", "favorite_migration");
        }
    }

    // 로컬에서 변경사항이 있을때 서버에 동기화 하기 위해 사용됨.
    public void syncChanges(boolean noChangeThenDownloadRemote){
        if(NDKActivity.BSC_Activity == null){
            return;
        }
        if(NDKActivity.m_retrofit == null){
            return;
        }
        if(profileId.equals("guest")){
            return;
        }
        // The whole stored log document is sent as the request body, credentials header included.
        String changeData = StorageUtil.getPreferences(profileId, "favorite_changedata");
        if(changeData.length() > 0){
            Call<String> syncCall = NDKActivity.m_retrofit.getFavoriteUpdateApi().requestFavoriteUpdate(changeData);
            syncCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response != null) {
                            String body = response.body();
                            if (body != null) {
                                JSONObject responseObject = new JSONObject(body);
                                int status = responseObject.getInt("status");
                                if (status == 0) {
                                    if (responseObject.has("data")) {
                                        // In this branch the server had a different timestamp, so
                                        // its list is fetched. The new timestamp is stored by
                                        // downloadFavorites rather than here.
                                        if (noChangeThenDownloadRemote) {
                                            // 서버에 업데이트 변경이 있으면 다운로드를 받음.
                                            downloadFavorites();
                                            // The log is cleared only if it is unchanged since the
                                            // upload; a change recorded while the request was in
                                            // flight keeps the whole log for the next sync.
                                            if (changeData.equals(StorageUtil.getPreferences(profileId, "favorite_changedata"))) {
                                                StorageUtil.writePreferences(profileId, "", "favorite_changedata");
                                            }
                                        } else {
                                            // 변경 타임스탬프 업데이트
                                            JSONObject dataObject = responseObject.getJSONObject("data");
                                            // Storing the server's timestamp lets the next
                                            // checkRemoteUpdate see equal values until the server
                                            // reports a different one.
                                            int timestamp = dataObject.getInt("last_update_timestamp");
                                            StorageUtil.writePreferences(profileId + "_last_update_timestamp", String.valueOf(timestamp), "favorite_changedata");
                                            if (changeData.equals(StorageUtil.getPreferences(profileId, "favorite_changedata"))) {
                                                StorageUtil.writePreferences(profileId, "", "favorite_changedata");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }else {
            // With nothing to upload, the list is downloaded only when the timestamps differed;
            // otherwise nothing happens.
            if(noChangeThenDownloadRemote){
                downloadFavorites();
            }
        }
    }

    // 서버에서 데이터를 다운로드하기사용됨.
    public void downloadFavorites(){
        // The id is captured when the request is sent, so a reply that arrives after a profile
        // switch is discarded at the status check rather than saved under the new profile.
        final String requestProfileId = profileId;
        if(NDKActivity.BSC_Activity == null){
            return;
        }
        if(NDKActivity.m_retrofit == null){
            return;
        }
        if(profileId.equals("guest")){
            return;
        }
        try {
            JSONObject checkObject = new JSONObject();
            checkObject.put("client_id", AppUtils.DeviceState.getClientId());
            checkObject.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
            checkObject.put("account_token", AppUtils.UserSession.getAccountToken());
            Call<String> checkCall = NDKActivity.m_retrofit.getFavoriteGetApi().requestFavoriteGet(checkObject.toString());
            checkCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response != null) {
                        String body = response.body();
                        if (body != null) {
                            if(LayerNavigator.getinstance().currentLayer instanceof BSC_FavoriteLayer){
                                // The progress indicator is shown only when the favorites screen
                                // is on top, and is hidden once the reply has been handled.
                                KidsWORLDGGHelper.showProgressLoading(100);
                            }
                            // hideProgressLoading is reached on every outcome once parsing starts,
                            // whether or not the indicator was shown.
                            try {
                                JSONObject responseObject = new JSONObject(body);
                                int status = responseObject.getInt("status");
                                if (status == 0 && responseObject.has("data") && requestProfileId.equals(profileId)) {
                                    JSONObject dataObject = responseObject.getJSONObject("data");
                                    int timestamp = dataObject.getInt("last_update_timestamp");
                                    JSONObject favoriteObject = dataObject.getJSONObject("favorite_list");
                                    Iterator<String> keys = favoriteObject.keys();
                                    // The profile's rows are deleted before the server's list is
                                    // inserted. The list is an object keyed by town key, and each
                                    // value is stored whole as towninfo. For example,
                                    // {"t1":{"favorite_timestamp":5,...}} becomes one row with
                                    // townkey t1 and timestamp 5. A value without
                                    // favorite_timestamp throws, which leaves only the rows
                                    // inserted so far and skips the timestamp update.
                                    FavoriteManager.getInstance().removeAllForProfile(profileId);
                                    while (keys.hasNext()) {
                                        String townKey = keys.next();
                                        // 유효성 체크
                                        if(favoriteObject.has(townKey)){
                                            JSONObject rowValues = favoriteObject.getJSONObject(townKey);
                                            int favorite_timestamp = rowValues.getInt("favorite_timestamp");
                                            FavoriteManager.getInstance().insertFavorite(townKey, rowValues.toString(), favorite_timestamp);
                                        }
                                    }
                                    // 업데이트 타임스탬프 업데이트
                                    StorageUtil.writePreferences(profileId+"_last_update_timestamp", String.valueOf(timestamp), "favorite_changedata");
                                    if(LayerNavigator.getinstance().currentLayer instanceof BSC_FavoriteLayer){
                                        BSC_FavoriteLayer favoriteLayer = (BSC_FavoriteLayer) LayerNavigator.getinstance().currentLayer;
                                        favoriteLayer.onDestroy();
                                    }
                                    KidsWORLDGGHelper.hideProgressLoading();
                                } else {
                                    KidsWORLDGGHelper.hideProgressLoading();
                                }
                            } catch (Exception e) {
                                KidsWORLDGGHelper.hideProgressLoading();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e){

        }
    }


    // 해당 프로필의 즐겨찾기리스트 삭제를 함.
    public void removeAllForProfile(String profileId){
        // Uses the argument, not the field, so any profile's rows can be deleted.
        String[] args = new String[]{profileId};
        ResourceDatabaseHelper.getInstance().getDatabase().execSQL("delete from Favorite where profile_id=?", args);
    }

    /**
     * Stores the row under the current profileId field. The result is false only when
     * SQLiteDatabase.insert reports -1 for a failed insert.
     */
    public boolean insertFavorite(String townKey, String townInfo, int townFavoriteTimestamp){
        ContentValues values = new ContentValues();
        values.put("townkey", townKey);
        values.put("towninfo", townInfo);
        values.put("profile_id", profileId);
        values.put("favorite_timestamp", townFavoriteTimestamp);
        long row_id = ResourceDatabaseHelper.getInstance().getDatabase().insert("Favorite", null, values);
        if(row_id != -1) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Deletes every row with this key for the current profile, duplicates included; no change
     * entry is recorded here.
     */
    public void removeFavorite(String townKey){
        String query = "delete from Favorite where townkey=? and profile_id=?";
        String[] args = new String[]{townKey, profileId};
        ResourceDatabaseHelper.getInstance().getDatabase().execSQL(query, args);
    }

    /**
     * Deletes rows for every profile, not just the current one, and then clears the change-data
     * preferences file.
     */
    public void clearFavorites(){
        String query = "delete from Favorite";
        ResourceDatabaseHelper.getInstance().getDatabase().execSQL(query);
        clearChangeLog();
    }

    /**
     * Counts the matching rows by reading the full result set and closes the cursor before
     * returning.
     */
    public int countByTown(String townKey){
        String query = "select * from Favorite where townkey=? and profile_id=?";
        String[] elements = new String[]{townKey, profileId};
        Cursor cursor = ResourceDatabaseHelper.getInstance().getDatabase().rawQuery(query, elements);
        int ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    public boolean isFavorite(String townKey){
        if(countByTown(townKey) > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Both branches reuse one int-truncated local time, so the row and its change entry carry the
     * same timestamp. When the limit is hit the method returns before touching the table, the log
     * or the button image.
     */
    public void toggleFavorite(ChannelItem item, View favButton){
        if(isFavorite(item.key)){
            //즐겨찾기 제거
            removeFavorite(item.key);
            recordChange(item.key, (int)NDKActivity.getlocaltime(), REMOVE);
            favButton.setBackgroundResource(R.drawable.btn_favorite_off);
        }else {
            if(getFavoriteCount() >= MAXTOWNCOUNT){
                NDKActivity.ShowDialog("favoritetownismax", 4, -1);
                return;
            }
            // 즐찾 추가
            int timestamp = (int)NDKActivity.getlocaltime();
            insertFavorite(item.key, item.rawJson, timestamp);
            recordChange(item.key, timestamp, ADD);
            favButton.setBackgroundResource(R.drawable.btn_favorite_on);
        }
    }

    public int getFavoriteCount(){
        String[] args = new String[]{profileId};
        Cursor cursor = ResourceDatabaseHelper.getInstance().getDatabase().rawQuery("select * from Favorite where profile_id=?", args);
        int ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    /**
     * Rows whose towninfo fails to parse are skipped without notice. Every loaded item is forced
     * to a link that opens BSC_SubLayer, and its fileName is mapped through the density path. The
     * query has no ORDER BY, so the order of the list follows the database.
     */
    public ArrayList<ChannelItem> loadFavorites(){
        ArrayList<ChannelItem> ret = new ArrayList<>();
        String query = "select * from Favorite where profile_id=?";
        String[] args = new String[]{profileId};
        Cursor cursor = ResourceDatabaseHelper.getInstance().getDatabase().rawQuery(query, args);
        while (cursor.moveToNext()){
            ChannelItem item = new ChannelItem();
            try {
                JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("towninfo")));
                item.parse(json);
                item.favoriteTimestamp = cursor.getInt(cursor.getColumnIndex("favorite_timestamp"));
                item.type = "link";
                item.touchAction = "BSC_SubLayer";
                item.fileName = ResourceUtils.getdensityPath(item.fileName);
                ret.add(item);
            }catch (Exception e){

            }
        }
        cursor.close();
        return ret;
    }

    /**
     * Requires BSC_Activity to be non-null. The clear runs later on the UI thread and empties the
     * whole "favorite_changedata" preferences file, not just one profile's entries.
     */
    public void clearChangeLog(){
        NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences.Editor editor = NDKActivity.BSC_Activity.getSharedPreferences("favorite_changedata", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();
                }catch (Exception e){

                }
            }
        });
    }
}
