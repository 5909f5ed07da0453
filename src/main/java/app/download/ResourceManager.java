/*
 * Records downloadable resources in a ResourceInfo SQLite table keyed by itemKey, which is created
 * when the lazily built singleton is first constructed. Reads copy columns onto ResourceItem by
 * position. A key with no row yields a ResourceItem with its field defaults, and updateState uses
 * that to skip unknown keys. Removing a resource also removes any favorite with the same key for
 * FavoriteManager's current profile.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.content.ResourceDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourceManager {

    public static ResourceManager getInstance(){
        if(resourceManager == null){
            resourceManager = new ResourceManager();
        }
        return resourceManager;
    }

    /**
     * Public and set on the first getInstance call; assigning it directly replaces the shared
     * instance.
     */
    public static ResourceManager resourceManager;

    /**
     * The column order here must match the positional reads in getAllResources and getResource (0
     * itemKey through 4 download_path). Because of IF NOT EXISTS, an edited definition does not
     * change a table that already exists.
     */
    public ResourceManager(){
        String createQuery = "create table IF NOT EXISTS ResourceInfo( itemKey text primary key, version text default '0', url text default '0', state integer default 0, download_path text default '0')";
        ResourceDatabaseHelper.getInstance().getDatabase().execSQL(createQuery);
    }

    public void removeResource(String resourceKey){
        // The key is bound as a parameter so quotes in it cannot alter the statement
        String delQuery = "delete from ResourceInfo where itemkey=?";
        ResourceDatabaseHelper.getInstance().getDatabase().execSQL(delQuery, new Object[]{String.valueOf(resourceKey)});

        // Deletes favorite rows only for FavoriteManager's current profile, and without
        // recordChange, so no change entry is queued.
        FavoriteManager.getInstance().removeFavorite(resourceKey);
    }

    /**
     * The map is keyed by itemKey; because that column is the primary key, no row overwrites
     * another.
     */
    public HashMap<String, ResourceItem> getAllResources(){
        HashMap<String, ResourceItem> ret = new HashMap<String, ResourceItem>();
        String query = "select * from ResourceInfo";
        Cursor c = ResourceDatabaseHelper.getInstance().getDatabase().rawQuery(query, null);
        while (c.moveToNext()){
            ResourceItem item = new ResourceItem();
            item.itemKey = c.getString(0);
            item.version = c.getString(1);
            item.url = c.getString(2);
            item.state = c.getInt(3);
            item.downloadPath = c.getString(4);
            ret.put(item.itemKey, item);
        }
        c.close();
        return ret;
    }
    
    /**
     * An unknown key returns state 0 here and "default" from getUrl, because both read a
     * ResourceItem's field defaults.
     */
    public int getState(String key){
        ResourceItem item = getResource(key);
        return item.state;
    }

    public String getUrl(String key){
        ResourceItem item = getResource(key);
        return item.url;
    }

    /**
     * Always returns a new object. Since itemKey is the primary key, at most one row can match.
     */
    public ResourceItem getResource(String key){
        ResourceItem item = new ResourceItem();

        String query = "select * from ResourceInfo where itemkey=?";
        Cursor c = ResourceDatabaseHelper.getInstance().getDatabase().rawQuery(query, new String[]{String.valueOf(key)});
        if (c.moveToNext()) {
            item.itemKey = c.getString(0);
            item.version = c.getString(1);
            item.url = c.getString(2);
            item.state = c.getInt(3);
            item.downloadPath = c.getString(4);
        }
        c.close();

        return item;
    }

    /**
     * All items are inserted or none are; an empty list commits an empty transaction.
     */
    public void insertResources(ArrayList<ResourceItem> items){
        ResourceDatabaseHelper.getInstance().getDatabase().beginTransaction();
        try {
            // A duplicate itemKey breaks the primary key and execute throws. Because
            // setTransactionSuccessful is then never reached, endTransaction in the finally block
            // rolls the transaction back. bindString also throws on null fields.
            SQLiteStatement stmt = ResourceDatabaseHelper.getInstance().getDatabase().compileStatement("INSERT INTO ResourceInfo (itemKey, version, url, state, download_path) VALUES (?, ?, ?, ?, ?)");

            for(int i = 0; i < items.size(); i++){
                ResourceItem item = items.get(i);
                stmt.bindString(1, item.itemKey);
                stmt.bindString(2, item.version);
                stmt.bindString(3, item.url);
                stmt.bindLong(4, item.state);
                stmt.bindString(5, item.downloadPath);
                stmt.execute();
                stmt.clearBindings();
            }
            ResourceDatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
        } finally {
            ResourceDatabaseHelper.getInstance().getDatabase().endTransaction();
        }
    }

    /**
     * Any key that getResource reports as "default", whether the row is missing or its stored key
     * really is "default", is left unchanged.
     */
    public void updateState(int state, String key){
        ResourceItem item = getResource(key);
        if(item.itemKey.equals("default")){
            return;
        }
        item.state = state;
        updateResource(item);
    }

    /**
     * Matches on itemKey and only updates; when no row has that key, nothing is written and no row
     * is inserted.
     */
    public void updateResource(ResourceItem item){
        ContentValues values = new ContentValues();
        values.put("itemKey", item.itemKey);
        values.put("version", item.version);
        values.put("url", item.url);
        values.put("state", item.state);
        values.put("download_path", item.downloadPath);

        ResourceDatabaseHelper.getInstance().getDatabase().update("ResourceInfo", values, "itemKey=?", new String[]{item.itemKey});
    }

}
