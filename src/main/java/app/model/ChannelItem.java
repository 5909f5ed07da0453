package app.model;

import org.json.JSONObject;

import app.core.CryptoUtil;

/**
 * Fields keep their defaults until parse replaces them, and a key that is missing or null in
 * the JSON never overwrites a field. A second parse over the same instance therefore keeps values
 * from the first one.
 */
public class ChannelItem {

    public String sizeType = "default";

    public String lockedImage = "default";
    public String type = "default";
    public String fileName = "default";
    public String selectedImage = "default";
    public String soundPath = "/Data/sound/default_effect.mp3";

    /** player of a content (movieplayer, bmaviewer ...) or layer that a "link" opens (BSC_SubLayer ...) */
    public String touchAction = "default";

    /** Downloading Url */
    public String downloadUrl = "";

    /** destination Path */
    public String targetPath = "";

    public String category = "default";
    public float order = 0f;
    public float level = 0f;
    public int update = 0;

    public String serviceType = "";

    public int priority = 0;

    /** raw json of the last parsed object */
    public String rawJson = "";

    public String encryptedCoin;
    public int coin = 0;

    public String key = "default";
    public String title = "";
    public String townTitle = "";
    public String keywords = "";

    /** seconds of the last view, kept in the download table */
    public int lastAccessTime = 0;
    public int favoriteTimestamp = 0;

    public String label = "";
    public String keyword = "";
    public String searchKey = "";
    public String pageSize = "";
    public String keyPrefix = "";
    public int version = 0;
    public String table = "";

    /**
     * Fills the fields from the given json object.
     *
     * @param jObject source object
     * @return false if the object is null or could not be read
     */
    public boolean parse(JSONObject jObject) {
        if (jObject == null) return false;
        try {
            // This is set first, so it holds the new object even when a later field makes the
            // parse fail.
            rawJson = jObject.toString();

            if(!jObject.isNull("type")) {
                type = jObject.getString("type");
            }
            // thumbnail_image is read only when file_name is missing or null.
            if(!jObject.isNull("file_name")) {
                fileName = jObject.getString("file_name");
            } else if(!jObject.isNull("thumbnail_image")) {
                fileName = jObject.getString("thumbnail_image");
            }
            if(!jObject.isNull("selected_img")) {
                selectedImage = jObject.getString("selected_img");
            }
            if(!jObject.isNull("touch_sound")) {
                soundPath = jObject.getString("touch_sound");
            }
            /* a non-empty touch_action_android wins over touch_action */
            if(!jObject.isNull("touch_action_android") && jObject.getString("touch_action_android").length() > 0) {
                touchAction = jObject.getString("touch_action_android");
            }
            else if(!jObject.isNull("touch_action")) {
                touchAction = jObject.getString("touch_action");
            }
            if(!jObject.isNull("download_url")) {
                downloadUrl = jObject.getString("download_url");
            }
            if(!jObject.isNull("target_path")) {
                targetPath = jObject.getString("target_path");
            }
            // encryptedCoin is built from targetPath, so target_path must be parsed before this
            // step. For example, targetPath "a/b" with coin "30" passes "a/b30". A non-numeric
            // coin sets coin to 0 and leaves encryptedCoin as it was.
            if(!jObject.isNull("coin")) {
                String _coinStr = jObject.getString("coin");
                try {
                    coin = Integer.valueOf(_coinStr);
                    encryptedCoin = CryptoUtil.encCoin(targetPath + coin);

                } catch (Exception parseError) {
                    coin = 0;
                }
            }

            // Precedence is a non-empty key_android, then key, then town_key. An empty key_android
            // falls through to key.
            if(!jObject.isNull("key_android") && jObject.getString("key_android").length() > 0) {
                key = jObject.getString("key_android");
            }
            else if(!jObject.isNull("key")) {
                key = jObject.getString("key");
            }
            else if(!jObject.isNull("town_key")) {
                key = jObject.getString("town_key");
            }

            // content_title wins over title.
            if(!jObject.isNull("content_title")) {
                title = jObject.getString("content_title");
            }
            else if(!jObject.isNull("title")) {
                title = jObject.getString("title");
            }

            if(!jObject.isNull("town_title")) {
                townTitle = jObject.getString("town_title");
            }

            if(!jObject.isNull("keywords")) {
                keywords = jObject.getString("keywords");
            }

            if(!jObject.isNull("size_type")) {
                sizeType = jObject.getString("size_type");
            }

            if(!jObject.isNull("locked_image")) {
                lockedImage = jObject.getString("locked_image");
            }

            if(!jObject.isNull("category")) {
                category = jObject.getString("category");
            }

            if(!jObject.isNull("service_type")) {
                serviceType = jObject.getString("service_type");
            }

            // These three values are read as strings and parsed. A non-numeric value throws, and
            // the parse returns false.
            if(!jObject.isNull("order")) {
                order = Float.valueOf(jObject.getString("order"));
            }
            if(!jObject.isNull("level")) {
                level = Float.valueOf(jObject.getString("level"));
            }
            if(!jObject.isNull("update")) {
                update = Integer.valueOf(jObject.getString("update"));
            }

        } catch (Exception e) {
            // Fields assigned before the failing key keep their new values, so false can mean a
            // partly filled object.
            return false;
        }
        return true;
    }

}
