/*
 * Keeps a local SQLite table, DownloadContents, of downloaded content items keyed by their
 * relative target path, and hands them back as ChannelItem lists. getInstance opens one shared
 * writable database into a static field that every query and write uses, so it must run before any
 * other method. Each row records whether the file was found in phone memory, on the SD card or
 * both. syncWithStorage rechecks the files on disk and rewrites those rows, and the list queries
 * skip SD-only rows while no SD card path is set. Each row also stores coin_enc, an encoding of
 * path plus coin, which inserts and schema upgrades fill in.
 */
package app.download;

import Bluepin.lib.NDKActivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.ChannelItem;
import app.content.ResourceUtils;
import app.core.CryptoUtil;
import app.data.DownloadEntry;
import app.util.Logger;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.NdkApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 콘텐츠로컬 DB 관리 ..         
 */

public class DownloadContentsManager extends SQLiteOpenHelper {    
    /**
     * getContentsByType compares its argument with the literals 0, 1 and 2, which match MOVIE, BMA
     * and ALL. Passing TOWN (3) there matches no branch and yields an empty list.
     */
    public static final int ITEMTYPE_MOVIE  = 0;
    public static final int ITEMTYPE_BMA    = 1;
    public static final int ITEMTYPE_ALL    = 2;
    public static final int ITEMTYPE_TOWN   = 3;
        
    /**
     * Set together with instance inside getInstance. Every method except onCreate, onUpgrade and
     * migrateCoinEncoding uses this field, so an object built through the public constructor alone
     * has no database to work on.
     */
    private static DownloadContentsManager instance = null;
    private static SQLiteDatabase database = null;
    /**
     * An absolute path, which SQLiteOpenHelper accepts in place of a bare name. It is computed
     * when the class loads, so the application context must already be available by then.
     */
    public static final String DATABASE_NAME = ResourceUtils.getWriteAblePath(NdkApplication.getNdkApplicationContext()) + "/DownloadContentsTable.sqlite";
                
    /**
     * Lazily creates the single helper and opens the writable database. Opening it runs onCreate
     * or onUpgrade first, before the static database field is assigned.
     */
    public static DownloadContentsManager getInstance() {
        if( instance == null ) {
            instance = new DownloadContentsManager(NdkApplication.getNdkApplicationContext());
            database = instance.getWritableDatabase();
        }
        
        return instance;
    }
    
    public DownloadContentsManager(Context context) {
        // Schema version 4; onUpgrade brings files from versions 1 to 3 up to this layout.
        super(context, DATABASE_NAME, null, 4);
    }
            
    /**
     * target_path is the primary key, and SQLiteDatabase.insert returns -1 on a conflict instead
     * of throwing. A second insert for a path already stored leaves the existing row unchanged.
     */
    public void insertContent(DownloadEntry content)
    {        
        ContentValues values = new ContentValues();

        values.put("target_path", content.channelItem.targetPath);
        values.put("filename", content.channelItem.fileName);
        values.put("coin", content.channelItem.coin);
        values.put("service_type", content.channelItem.serviceType);
        values.put("title", content.channelItem.title);    
        values.put("town_title", content.channelItem.townTitle);
        values.put("lastaccesstime", content.channelItem.lastAccessTime);
        values.put("touch_action", content.channelItem.touchAction);
        values.put("town_key", content.channelItem.key);
        values.put("category", content.channelItem.category);
        values.put("content_order", content.channelItem.order);
        values.put("in_phone_memory", content.inPhoneMemory);
        values.put("in_sd_card", content.inSdCard);
        // The encoded input is the path and coin joined as a string; path "a/b.mp4" with coin 30
        // encodes "a/b.mp430". migrateCoinEncoding builds the same input, so both places must
        // change together.
        values.put("coin_enc", CryptoUtil.encCoin(content.channelItem.targetPath + content.channelItem.coin));
        database.insert("DownloadContents", null, values);
    }    
    
    /**
     * Matches the row by target_path, so a changed path updates nothing. Only the thirteen columns
     * below are written, and coin_enc keeps whatever value it already had.
     */
    public void updateContent(DownloadEntry content) {
        ContentValues values = new ContentValues();
        
        values.put("target_path", content.channelItem.targetPath);
        values.put("filename", content.channelItem.fileName);
        values.put("coin", content.channelItem.coin);
        values.put("service_type", content.channelItem.serviceType);
        values.put("title", content.channelItem.title);    
        values.put("town_title", content.channelItem.townTitle);
        values.put("lastaccesstime", content.channelItem.lastAccessTime);
        values.put("touch_action", content.channelItem.touchAction);
        values.put("town_key", content.channelItem.key);
        values.put("category", content.channelItem.category);
        values.put("content_order", content.channelItem.order);
        values.put("in_phone_memory", content.inPhoneMemory);
        values.put("in_sd_card", content.inSdCard);                
        
        database.update("DownloadContents", values, "target_path=?", new String[]{ content.channelItem.targetPath} );
    }
    
    public void clearContents() {
        database.execSQL("delete from DownloadContents");
    }
        
    /**
     * Returns the single row for the path, or null when none exists. String.valueOf turns a null
     * path into the text "null", which is then looked up like any other path.
     */
    public DownloadEntry findContentByPath( String path ) {
        DownloadEntry ret = null;
        Cursor cursor = database.rawQuery("select * from DownloadContents where target_path=?", new String[]{ String.valueOf(path) });
        try {
            if( cursor.moveToNext() ) {
                ret = new DownloadEntry();
                readContent( cursor, ret );
            }
        } finally {
            cursor.close();
        }
        
        return ret;
    }
    
    public void deleteContentByPath( String path ) {
        database.execSQL("delete from DownloadContents where target_path=?", new Object[]{ String.valueOf(path) });
    }
    
    /**
     * Rebuilds the stored flags from the files actually present: the phone copy is looked for
     * under the app data path and the SD copy under the SD card path. The progress overlay is
     * shown before this work and hidden after it.
     */
    public void syncWithStorage() {
        KidsWORLDGGHelper.showProgressLoading(100);
        
        ArrayList<DownloadEntry> contents = new ArrayList<DownloadEntry>();
        // This list comes through the same filter as getContentsByType. While no SD card path is
        // set, rows that exist only on the SD card are left out, so the deletes below leave them.
        ArrayList<ChannelItem> allItems = getContentsByType( DownloadContentsManager.ITEMTYPE_ALL );

        String sdCardPath = NDKActivity.getNDKPathinfo().getFilePath();

        for( int nloop = 0; nloop < allItems.size(); nloop++ ) {
            ChannelItem item = allItems.get(nloop);
            String path1 = NDKActivity.getNDKPathinfo().getAppDataPath() + ResourceUtils.checkslash( item.targetPath );
            File f1 = new File(path1);

            File f2 = null;
            if( sdCardPath != null && sdCardPath.length() > 0 ) {
                String path2 = sdCardPath + ResourceUtils.checkslash( item.targetPath );
                f2 = new File(path2);
            }

            DownloadEntry content = new DownloadEntry();
            content.channelItem = item;

            // Flags are only ever set to 1 here. An item found in neither place is not added to
            // contents, so its row is dropped by the delete pass and not written back.
            if( f1.exists() )
                content.inPhoneMemory = 1;

            if( f2 != null && f2.exists() )
                content.inSdCard = 1;

            if (content.inSdCard == 1 || content.inPhoneMemory == 1)
                contents.add(content);
        }

        // The full list is collected before its rows are deleted, because the loop above reads from
        // that same table. Rows left out by the filter stay as they are.
        for( int nloop = 0; nloop < allItems.size(); nloop++ )
            deleteContentByPath( allItems.get(nloop).targetPath );

        // insertContent also recomputes coin_enc for each surviving row from its path and current
        // coin.
        for( int nloop = 0; nloop < contents.size(); nloop++ )
            insertContent(contents.get(nloop));
        
        KidsWORLDGGHelper.hideProgressLoading();
    }
        
    /**
     * Rows come back with the most recently accessed first. An exception, such as a row whose
     * touch_action is null, ends the scan, and the items gathered up to that point are returned.
     */
    public ArrayList<ChannelItem> getContentsByType( int type ) {
        ArrayList<ChannelItem> ret = new ArrayList<ChannelItem>();

        Cursor cursor = database.rawQuery("select * from DownloadContents order by lastaccesstime desc", null);

        try {
            while( cursor.moveToNext() ) {
                DownloadEntry content = new DownloadEntry();
                readContent( cursor, content );
                
                boolean bConfirmSdcardContents = true;

                // A row present only on the SD card is hidden while the SD card path is null or
                // empty. Rows with a phone copy always pass this check.
                if( ( content.inSdCard == 1 && content.inPhoneMemory == 0 ) &&
                    ( NDKActivity.getNDKPathinfo().getFilePath() == null || NDKActivity.getNDKPathinfo().getFilePath().length() == 0 ) ) {
                    Logger.info( "외장메모리에 컨텐츠가 없습니다." );
                    bConfirmSdcardContents = false;
                }

                // Type 0 keeps only "movieplayer" rows, type 1 keeps every other action, and type
                // 2 keeps everything. The match is exact and case-sensitive.
                if( type == 0 && content.channelItem.touchAction.equals("movieplayer") ) {
                    if( bConfirmSdcardContents )
                        ret.add( content.channelItem );
                } else if( type == 1 && !content.channelItem.touchAction.equals("movieplayer") ) {
                    if( bConfirmSdcardContents )
                        ret.add( content.channelItem );
                } else if( type == 2 ) {
                    if( bConfirmSdcardContents )
                        ret.add( content.channelItem );
                }                           
            }
        } catch( Exception e ) {            
        }
                   
        cursor.close();        
          
        return ret;
    }   
        
    /**
     * Returns the rows of one town title, with the same SD-only filter. town_key is a text column,
     * so it sorts lexically: "10" comes before "9". content_order then orders rows within a key.
     */
    public ArrayList<ChannelItem> getContentsByTown( String town ) {
        ArrayList<ChannelItem> ret = new ArrayList<ChannelItem>();
        Cursor cursor = null;       
                                                                                         
        cursor = database.rawQuery("select * from DownloadContents where " + "town_title=? order by town_key , content_order", new String[]{ String.valueOf(town) } );
            
        try {        
            while( cursor.moveToNext() ) {
                DownloadEntry content = new DownloadEntry();
                readContent( cursor, content );
                
                boolean bConfirmSdcardContents = true;

                if( ( content.inSdCard == 1 && content.inPhoneMemory == 0 ) &&
                    ( NDKActivity.getNDKPathinfo().getFilePath() == null || NDKActivity.getNDKPathinfo().getFilePath().length() == 0 ) ) {
                    Logger.info( "외장메모리에 컨텐츠가 없습니다." );
                    bConfirmSdcardContents = false;
                }
               
                if( bConfirmSdcardContents )
                    ret.add( content.channelItem );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
        cursor.close();
        
        return ret;
    }

    /**
     * Matches any keyword against title or town_title. With {"cat","dog"} the clause is "where
     * (title like ? or title like ?) or (town_title like ? or town_title like ?)", with arguments
     * "%cat%", "%dog%", "%cat%", "%dog%".
     */
    public ArrayList<ChannelItem> searchContents( String[] keywords ) {
        ArrayList<ChannelItem> ret = new ArrayList<ChannelItem>();
        
        try
        {
            List<String> args = new ArrayList<String>();
            String conditions = "where (";
            for( int i = 0; i < keywords.length; i++ ) {
                String condition = "title like ?";
                // The keyword is passed as a bound argument, but any % or _ inside it still acts
                // as a LIKE wildcard.
                args.add( "%" + keywords[i] + "%" );
                conditions += condition;
                if( i != keywords.length - 1 )
                    conditions += " or ";
            }
            
            conditions += ") or (";
            
            for( int i = 0; i < keywords.length; i++ ) {
                String condition = "town_title like ?";
                args.add( "%" + keywords[i] + "%" );
                conditions += condition;
                if( i != keywords.length - 1 )
                    conditions += " or ";
            }
                        
            conditions += ")";
            
            // An empty keyword array produces "where () or ()", which SQLite rejects, so the catch
            // returns an empty list.
            Cursor cursor = database.rawQuery("select * from DownloadContents " + conditions, args.toArray(new String[0]));
            
            while( cursor.moveToNext() ) { // DB에 데이터가 있으면 만큼
                DownloadEntry content = new DownloadEntry();
                readContent( cursor, content );
                boolean bConfirmSdcardContents = true;

                if( ( content.inSdCard == 1 && content.inPhoneMemory == 0 ) &&
                    ( NDKActivity.getNDKPathinfo().getFilePath() == null || NDKActivity.getNDKPathinfo().getFilePath().length() == 0 ) ) {
                    Logger.info( "외장메모리에 컨텐츠가 없습니다." );
                    bConfirmSdcardContents = false;
                }

                if( bConfirmSdcardContents )
                    ret.add( content.channelItem );
            }
            
            cursor.close();
        }
        catch( Exception e )
        {
            // Any failure discards the partial results, so callers receive either every match or
            // none.
            ret.clear();
        }
        
        return ret;
    }
    
    @Override
    public void onCreate( SQLiteDatabase database ) {
        try {
            // The version 4 layout. Older files lacked category, content_order and coin_enc, and
            // onUpgrade adds those three columns.
            database.execSQL("create table if not exists DownloadContents("
            + "target_path text primary key,"
            + "filename text default \'0\', "
            + "coin int default 0, "
            + "service_type text default '0', "
            + "title text default '0',"
            + "town_title text default '0', "
            + "lastaccesstime int default 0, "
            + "touch_action text default '0', "        
            + "town_key text default '0', "
            + "category text default 'default', "
            + "content_order int default 0, "
            + "in_phone_memory int default 0, "
            + "in_sd_card int default 0, "
            + "coin_enc text default 'default'"
            + ")" );
        }  catch( Exception e ) {
            // The error is only logged, so a failed create leaves the helper open with no table.
            // Later queries then fail.
            Logger.info( "CREATE BSC_DownloadContentsManager ERROR : " + e.getMessage() );        
        }        
    }
    
    @Override   
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Each branch adds exactly the columns missing from that version and jumps straight to
        // version 4. Only IllegalStateException is caught here. Without setTransactionSuccessful,
        // endTransaction rolls the ALTERs and the coin rewrite back together.
        if ( oldVersion == 1 ) {
            try {
                database.beginTransaction();                
                database.execSQL("ALTER TABLE DownloadContents ADD COLUMN category text DEFAULT 'default'");
                
                database.execSQL("ALTER TABLE DownloadContents ADD COLUMN content_order int DEFAULT 0");
                
                database.execSQL("ALTER TABLE DownloadContents ADD COLUMN coin_enc text DEFAULT 'default'");
                
                // Must follow the ALTERs, because readContent reads category, content_order and
                // coin_enc and would throw if any column were still missing.
                migrateCoinEncoding(database);
                
                database.setTransactionSuccessful();
            } catch( IllegalStateException e ) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
         } else if(oldVersion == 2) {
            try {
                database.beginTransaction(); 

                database.execSQL("ALTER TABLE DownloadContents ADD COLUMN content_order int DEFAULT 0");
                
                database.execSQL("ALTER TABLE DownloadContents ADD COLUMN coin_enc text DEFAULT 'default'");
                
                migrateCoinEncoding(database);
                
                database.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
         } else if(oldVersion == 3) {
            try {
                database.beginTransaction();                

                database.execSQL("ALTER TABLE DownloadContents ADD COLUMN coin_enc text DEFAULT 'default'");
                
                migrateCoinEncoding(database);
                
                database.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
         } 
    }    
    
    /**
     * Fills an existing entry in place, so content.channelItem must already be non-null. Every
     * column is required by name: getColumnIndexOrThrow throws if the cursor lacks one.
     */
    public void readContent( Cursor cursor, DownloadEntry content ) {
        content.channelItem.targetPath = cursor.getString( cursor.getColumnIndexOrThrow( "target_path" ));
        content.channelItem.fileName = cursor.getString( cursor.getColumnIndexOrThrow( "filename" ));
        content.channelItem.coin = cursor.getInt( cursor.getColumnIndexOrThrow( "coin" ));
        content.channelItem.serviceType = cursor.getString( cursor.getColumnIndexOrThrow( "service_type" ));
        content.channelItem.title = cursor.getString( cursor.getColumnIndexOrThrow( "title" ));
        content.channelItem.townTitle = cursor.getString( cursor.getColumnIndexOrThrow( "town_title" ));
        content.channelItem.lastAccessTime = cursor.getInt( cursor.getColumnIndexOrThrow( "lastaccesstime" ));
        content.channelItem.touchAction = cursor.getString( cursor.getColumnIndexOrThrow( "touch_action" ));        
        content.channelItem.category = cursor.getString( cursor.getColumnIndexOrThrow( "category" ));
        content.channelItem.order = cursor.getInt( cursor.getColumnIndexOrThrow( "content_order" ));
        
        content.channelItem.key = cursor.getString( cursor.getColumnIndexOrThrow( "town_key" ));
        
        content.inPhoneMemory = cursor.getInt( cursor.getColumnIndexOrThrow( "in_phone_memory" ));
        content.inSdCard = cursor.getInt( cursor.getColumnIndexOrThrow( "in_sd_card" ));
        // type and downloadUrl are not stored in the table; every row read back gets these fixed
        // values.
        content.channelItem.type = "contents";
        content.channelItem.downloadUrl = "Not Need Download";
        
        content.channelItem.encryptedCoin = cursor.getString( cursor.getColumnIndexOrThrow( "coin_enc" ));
    }

    /**
     * Lists each stored town title once, sorted. There is no SD-card filter here, so a title can
     * appear whose rows getContentsByTown then hides.
     */
    public List<String> getTownTitles() {
        List<String> ret = new ArrayList<String>();
        Cursor cursor = database.rawQuery("select distinct town_title from DownloadContents order by town_title", null);
        while( cursor.moveToNext() )
            ret.add( cursor.getString(cursor.getColumnIndexOrThrow( "town_title" )));
        cursor.close();
        return ret;
    }
    
    /**
     * Works on the database passed in by onUpgrade, because the static database field is still
     * unset while getWritableDatabase is running the upgrade. Each existing row gets coin_enc
     * recomputed from its path and coin.
     */
    private void migrateCoinEncoding(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from DownloadContents", null);
        while( cursor.moveToNext() ) {
            DownloadEntry entry = new DownloadEntry();
            readContent(cursor, entry);

            entry.channelItem.encryptedCoin = CryptoUtil.encCoin(entry.channelItem.targetPath +  entry.channelItem.coin);

            ContentValues values = new ContentValues();
            values.put("coin_enc", entry.channelItem.encryptedCoin);
            database.update("DownloadContents", values, "target_path=?", new String[] { entry.channelItem.targetPath });
        }
        cursor.close();
    }
}
