package app.content;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps a set of locked UI keys as a JSON object saved in preferences under "contentslock", and
 * picks one of three lock images by index. A key that is present counts as locked, whatever its
 * value. Each lock or unlock rewrites the whole object, and any failure resets both memory and
 * storage to empty.
 */
public class ContentsLockStore {

	final int lockCount = 3;
	int lockIndex = 0;

	/**
	 * Cycles the three images by index modulo 3, so index 7 gives 1 and the second image; a
	 * negative index leaves a negative remainder and falls through to the first image.
	 */
	public int getLockDrawable( int index ) {

		lockIndex = index % lockCount;

		switch ( lockIndex ) {

			case 0 : return R.drawable.recommend_towncard_lock_1;
			case 1 : return R.drawable.recommend_towncard_lock_2;
			case 2 : return R.drawable.recommend_towncard_lock_3;

		}

		return R.drawable.recommend_towncard_lock_1;

	}

	static ContentsLockStore instance = null;

	JSONObject lockJson = new JSONObject();

	public static ContentsLockStore getInstance() {

		if ( instance == null ) {

			instance = new ContentsLockStore();

		}

		return instance;
	}

	public ContentsLockStore() {

		load();

	}

	void load() {

		if ( lockJson == null ) {
			lockJson = new JSONObject();
		}

		try {

			String contentslock = readPreference();

			// Empty stored text keeps the empty object; after a successful load, two home keys are
			// always unlocked.
			if (contentslock.length() > 0 ) {
				lockJson = new JSONObject(contentslock);
				if ( isLocked("home_pinkfong") ) { unlock("home_pinkfong"); }
				if ( isLocked("home_song") ) { unlock("home_song"); }

			}

		} catch (Exception e) {

			// Stored text that cannot be parsed is discarded and cleared from preferences.
			lockJson = new JSONObject();
			KidsWORLDGGHelper.writePreferences("contentslock", "", "");
		}

	}

	public boolean isLocked( final String uikey) {

		boolean result = false;

		try {
			Iterator<String> iterator = lockJson.keys();
            /*loop through items*/
			while (iterator.hasNext()) {
				String key = iterator.next();

				if (uikey.equals(key)) {
					result = true;
					break;
				}

			}
		} catch (Exception e) {

			e.printStackTrace();

		}


		return result;
	}

	public void unlock( final String uikey) {

		if ( lockJson == null ) {
			lockJson = new JSONObject();
		}

		try {

			lockJson.remove(uikey);

			KidsWORLDGGHelper.writePreferences("contentslock", lockJson.toString(), "");

		} catch (Exception e) {

			lockJson = new JSONObject();
			KidsWORLDGGHelper.writePreferences("contentslock", "", "");

		}

	}

	public void lock( final String uikey ) {

		if ( lockJson == null ) {
			lockJson = new JSONObject();
		}

		try {

			lockJson.put(uikey, true );
			KidsWORLDGGHelper.writePreferences("contentslock", lockJson.toString(), "");

		} catch (Exception e) {

			lockJson = new JSONObject();
			KidsWORLDGGHelper.writePreferences("contentslock", "", "");

		}

	}


	public String readPreference() {
		return KidsWORLDGGHelper.getPreferences("contentslock", "");
	}
	
}
