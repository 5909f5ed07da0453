/*
 * File-deletion helpers and SharedPreferences string storage, reached through
 * NDKActivity.BSC_Activity. The charging list is one JSON string stored under "contentsusedinfo"
 * in the preferences file of the same name. writeOnChargingList reads it, replaces one entry and
 * commits the whole string back; getChargingList parses it. General preference reads and writes
 * fall back to the "kidsworld" file and lowercase the file name. Exceptions are swallowed.
 */
package app.core;

import Bluepin.lib.NDKActivity;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class StorageUtil {
    public static boolean m_isPause = false;
    public static String photosavefolderpath = "Kids WORLD";

    /**
     * Deletes depth-first so each directory is empty when its own delete runs. A plain file passed
     * in has a null listFiles and is deleted directly. Delete results are ignored.
     */
    public static void deleteFolder(File targetPath) {
        if (targetPath != null && targetPath.exists()) {

            File[] childs = targetPath.listFiles();
            if (childs != null) {

                if (childs.length > 0) {
                    for (File file : childs) {
                        if (file.isFile()) {
                            file.delete();
                        } else {
                            deleteFolder(file);
                        }
                    }
                }
            }

            targetPath.delete();


        }
    }

    /**
     * Same recursion without the exists check. Files and missing paths give null from listFiles
     * and go straight to delete.
     */
    public static void deleteFolderForTime(File file) {
        try {
            File[] childs = file.listFiles();
            if (childs != null) {
                for (File used : childs) {
                    deleteFolderForTime(used);
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns null when nothing is stored, because parsing "" throws and the exception is caught.
     */
    public static JSONObject getChargingList() {
        JSONObject result = null;
        try {
            SharedPreferences sp = NDKActivity.BSC_Activity.getSharedPreferences("contentsusedinfo", NDKActivity.BSC_Activity.MODE_PRIVATE);
            String contentsused = sp.getString("contentsusedinfo", "");
            result = new JSONObject(contentsused);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getPreferences(String key, String type) {
        SharedPreferences pref;
        String returnsp = "";
        // A null or empty type selects "kidsworld". Lowercasing makes "KidsWorld" and "kidsworld"
        // the same file, and mode 0 is MODE_PRIVATE.
        if (TextUtils.isEmpty(type)) {
            type = "kidsworld";
        }
        try {
            pref = NDKActivity.BSC_Activity.getSharedPreferences(type.toLowerCase(), 0);
            // A missing key reads as "".
            returnsp = pref.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnsp;
    }

    public static void writeOnChargingList(String chargeKey, JSONObject filelist) {
        try {
            SharedPreferences sp = NDKActivity.BSC_Activity.getSharedPreferences("contentsusedinfo", NDKActivity.BSC_Activity.MODE_PRIVATE);
            JSONObject object;
            // An empty stored value starts a fresh object. Otherwise the stored JSON is parsed,
            // and if that throws, nothing is written.
            if (sp.getString("contentsusedinfo", "").length() == 0) {
                object = new JSONObject();
                object.put(chargeKey, filelist);
            } else {
                object = new JSONObject(sp.getString("contentsusedinfo", ""));
                if (!object.isNull(chargeKey))
                    object.remove(chargeKey);
                object.put(chargeKey, filelist);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("contentsusedinfo", object.toString());
            // commit writes synchronously before returning.
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static void writePreferences(String key, String value, String preferencetype) {
        SharedPreferences pref;

        // Uses the same fallback and lowercasing as getPreferences, so writes land in the file
        // that reads use.
        if (TextUtils.isEmpty(preferencetype)) {
            preferencetype = "kidsworld";
        }
        try {
            pref = NDKActivity.BSC_Activity.getSharedPreferences(preferencetype.toLowerCase(), 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }
}
