/*
 * Opens a single SQLite database file in the app's writable path and, when the file is first
 * created, adds two tables: favorites per profile, and download info per resource item.
 * getInstance builds the shared helper once at schema version 1, and getDatabase reuses one
 * writable connection.
 */
package app.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellavex.kidsworld.common.NdkApplication;

public class ResourceDatabaseHelper extends SQLiteOpenHelper {

	static String databaseName = "KidsworldResourceTable.sqlite";

	static ResourceDatabaseHelper instance;
	
	static public ResourceDatabaseHelper getInstance() {
		
		if (instance == null) {
			
			String path = ResourceUtils.getWriteAblePath(NdkApplication.getNdkApplicationContext()) + "/" +  databaseName;

			instance = new ResourceDatabaseHelper(NdkApplication.getNdkApplicationContext(), path, null, 1);

		}
		
		return instance;

	}
	
	
	private SQLiteDatabase db;
	
	public SQLiteDatabase getDatabase() {
		// Reopens the connection when the cached one is missing or was closed elsewhere.
		if (this.db == null || !this.db.isOpen()) {
			this.db = getWritableDatabase();
		}
		return this.db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failure here is only printed, so the database can be left without these tables.
		try {
			db.execSQL("create table Favorite(townkey text, towninfo text default '0', profile_id text default 'guest', favorite_timestamp int default 0)");
			db.execSQL("create table ResourceInfo( itemKey text primary key, version text default '0', url text default '0', state integer default 0, download_path text default '0')"); // 전송 상태는 default (0) 으로 설정

		} catch ( Exception re) {
			re.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}



	public ResourceDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

}
