/*
 * Finds a removable SD card path and keeps the app's storage settings. The static chain starts at
 * getMicroSDCardDirectory. It calls getExternalMounts to parse the output of the mount command,
 * which passes its pick to Checkremount to follow that path through further mount entries;
 * exceptions along the way end in null. An instance gets its state from init: the found path, the
 * location saved under the SDCARDLOCATION preference, and the app data folder. init must run
 * before setLocation, which writes through the stored preferences.
 */
package app.core;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class SdCardStorage {
    public static final int OFF = 0;
    public static final int ON = 1;

    public static final int INNERCARD = 0;
    public static final int EXCARD = 1;

    private SharedPreferences prefs = null;

    private String storagePath = "";
    private String appDataPath;
    private int location;

    public SdCardStorage() {
    }

    /**
     * With no candidate (rslt null), it takes the second external files dir and cuts it before
     * /Android. For example, /storage/ABCD-1234/Android/data/pkg/files gives /storage/ABCD-1234;
     * with no second dir the result is null.
     */
    public static String Checkremount(String[] mount, String token, String rslt, Context context) {
        try {
            if (rslt == null) {
                File[] extAr = ContextCompat.getExternalFilesDirs(context, null);
                if ((extAr.length > 1) && (extAr[1] != null)) {
                    String SdcardPath = extAr[1].getPath();
                    SdcardPath = SdcardPath.substring(0, SdcardPath.indexOf("/Android"));
                    return SdcardPath;
                }
                return null;
            }
            String mountPoint = rslt;
            boolean chkcontine = true;
            // Repeats until a full pass finds nothing to follow. A line qualifies when it is not
            // the token, contains the current mount point, has no asec and has rw as a whole word.
            // Such a line is blanked so it cannot match again, and its first absolute path other
            // than the current point becomes the new point. For example, from /mnt/media_rw/X, the
            // line "/mnt/media_rw/X /storage/X sdcardfs rw" moves the point to /storage/X.
            while (chkcontine) {
                chkcontine = false;

                for (int i = 0; i < mount.length; i++) {
                    String line = mount[i];
                    if ((!line.equals(token)) && (line.contains(mountPoint))  // 마운트 포인트가 포함되어야 하고
                            && (!line.toLowerCase(Locale.US).contains("asec")) // asec이 포함되면 Pass
                            && (line.matches("(?s).*\\brw\\b.*"))) { // ModeFlag rw 이어야 함
                        String[] item ;
                        mount[i] = "";
                        item = line.split(" ");
                        int index = 0;
                        int j;
                        for (j = 0; j < item.length; j++) {
                            // 마운트 path중 / 이 있어야 함
                            if (item[j].startsWith("/")) {
                                item[j].equals(mountPoint);
                                index = 1;
                                break;
                            }
                        }

                        if (index == 1) {
                            for (j = 0; j < item.length; j++) {
                                // 새로운 마운트 포인트 갱신하고, 다시 위로 돌아가서 이거를 기준으로 마운트를 찾는다.
                                if (((item[j].startsWith("/")) && (!item[j].equals(mountPoint)))) {
                                    mountPoint = item[j];
                                    break;
                                }
                            }

                            token = line;
                            chkcontine = true;
                        } else {
                            token = line;
                        }
                    }
                }
            }
            // If no entry moved the point, the second external files dir is preferred, trimmed
            // before /Android as above.
            if (rslt.equals(mountPoint)) {
                File[] extAr = ContextCompat.getExternalFilesDirs(context, null);
                if ((extAr.length > 1) && (extAr[1] != null)) {
                    String extPath = extAr[1].getPath();
                    mountPoint = extPath.substring(0, extPath.indexOf("/Android"));
                }
            }
            // A path still under media_rw is replaced by an entry of the primary storage's
            // grandparent folder whose path contains sdcard1, extsdcard or external_sd; with
            // several matches, the last one listed wins.
            if (mountPoint.contains("media_rw")) {
                File[] FileSearch = Environment.getExternalStorageDirectory().getParentFile().getParentFile().listFiles();
                int length = FileSearch.length;
                for (int a = 0; a < length; a++) {
                    File f = FileSearch[a];
                    if ((f.getAbsolutePath().toLowerCase().contains("sdcard1"))
                            || (f.getAbsolutePath().toLowerCase().contains("extsdcard"))
                            || (f.getAbsolutePath().toLowerCase().contains("external_sd"))) {
                        mountPoint = f.getAbsolutePath();
                    }
                }
            }
            return mountPoint;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getExternalMounts(Context context) {
        try {
            String Path = Environment.getExternalStorageDirectory().getPath();
            String fileData = "";
            try {
                // If running mount fails, the text stays empty and no line matches. Checkremount
                // then gets a null path and uses its external files dir fallback.
                String[] CMD = {"mount"};
                ProcessBuilder BSC_Activity = new ProcessBuilder();
                BSC_Activity.command(CMD);
                BSC_Activity.redirectErrorStream(true);
                Process process = BSC_Activity.start();
                process.waitFor();
                InputStream in = process.getInputStream();
                byte[] re = new byte[1024];
                int readCount;
                for (fileData = ""; (readCount = in.read(re)) != -1; fileData = fileData + new String(re, 0, readCount)) ;
                in.close();
            } catch (Exception EX) {
                EX.printStackTrace();
            }
            String mount = "";
            String path2 = null;

            String[] split = fileData.split("\n");

            int length = split.length;
            int j = 0;
            int i = 0;
            while (j < length) {
                String line = split[j];
                // A line qualifies when it has no asec and, ignoring case, mentions vold, then one
                // of the listed file systems, then rw, in that order.
                if ((!line.toLowerCase(Locale.US).contains("asec"))
                        && (line.matches("(?i).*" + "vold" + ".*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))) {

                    String[] pats = line.split(" ");
                    for (String element : pats) {
                        // The chosen path must be absolute, must not contain vold and must not be
                        // the primary storage path. The last such element of the last qualifying
                        // line wins, and that line is blanked in split.
                        if (((element.startsWith("/")) && (!element.toLowerCase(Locale.US).contains("vold")))
                                && (!element.equals(Path))) {
                            mount = line;
                            path2 = element;
                            split[i] = "";
                        }
                    }
                }
                i++;
                j++;
            }
            return Checkremount(split, mount, path2, context);
        } catch (OutOfMemoryError OM) {
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getMicroSDCardDirectory(Context context) {
        String sdcardPath = getExternalMounts(context);
        try {
            boolean available = false;

            // Only when mount parsing gives nothing is the SECONDARY_STORAGE variable tried. That
            // path is kept only if StatFs can open it and it reports more than zero free bytes.
            if (sdcardPath == null) {
                if (System.getenv("SECONDARY_STORAGE") != null) {
                    sdcardPath = System.getenv("SECONDARY_STORAGE");
                    StatFs StatFS = null;
                    try {
                        StatFS = new StatFs(sdcardPath);
                    } catch (Exception e) {
                        sdcardPath = null;
                    }
                    if (sdcardPath == null) {
                        return sdcardPath;
                    }
                    available = StatFS.getBlockSizeLong() * StatFS.getAvailableBlocksLong() > 0;

                    if (available) {
                        return sdcardPath;
                    } else {
                        sdcardPath = null;
                    }
                }
            }
        } catch (Exception e) {
            sdcardPath = null;
        }
        return sdcardPath;
    }

    public String getFilePath() {
        // Built from NDKActivity's shared path info, not this object's storagePath; e.g.
        // /storage/X becomes /storage/X/Android/data/<package>/.file. An empty stored path gives
        // an empty result.
        if (NDKActivity.getNDKPathinfo().getStoragePath().length() > 0) {
            return NDKActivity.getNDKPathinfo().getStoragePath() + "/Android/data/" + NDKActivity.BSC_Activity.getPackageName() + "/.file";
        }
        return "";
    }

    public void init(Context context, SharedPreferences p) {
        prefs = p;
        String sdcardPath = getMicroSDCardDirectory(context);
        setStoragePath(sdcardPath);

        // On first run there is no stored value, so the location defaults to INNERCARD and is
        // written back at once for later reads.
        if (p.getInt("SDCARDLOCATION", -1) == -1) {
            location = INNERCARD;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SDCARDLOCATION", location);
            editor.commit();
        } else {
            location = prefs.getInt("SDCARDLOCATION", -1);
        }

        try {
            // Turns the cache dir into a sibling .file dir, e.g. .../Android/data/pkg/cache
            // becomes .../Android/data/pkg/.file. If there is no external cache dir, the error is
            // printed and appDataPath stays null.
            appDataPath = context.getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocation(int location) {
        this.location = location;

        // prefs is set only in init, so init must have run first; commit writes synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SDCARDLOCATION", this.location);
        editor.commit();
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String getAppDataPath() {
        return appDataPath;
    }

    public int getLocation() {
        return location;
    }

    public void setStoragePath(String _storagePath) {
        // Null is stored as an empty string, so getStoragePath never returns null.
        storagePath = _storagePath == null ? "" : _storagePath;
    }
}
