/*
 * Stand-in for the game engine's native library behind Bluepin.lib.NativeMethod (the .so is not
 * part of this tree): a Robolectric shadow, registered for every run in robolectric.properties.
 * It keeps what the code hands it: the passes given to setPassInfo (until resetPass/resetAllPass)
 * and the viewer opened with setBMAViewer (until viewerEnd). Keys and the device id are its own
 * stand-in values, not the product's. It grants no pass of its own. Its one call back is the
 * engine's once a viewer runs: the page is up, so the viewer's side controls show.
 */
package Bluepin.lib;

import com.tellavex.kidsworld.common.InteractionViewer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(NativeMethod.class)
public class ShadowNativeMethod {
    /** One pass as setPassInfo got it: end time in seconds, billing type, pass JSON. */
    private static final class Pass {
        final long endTimeSec;
        final String billingType;
        final String infoJson;

        Pass(long endTimeSec, String billingType, String infoJson) {
            this.endTimeSec = endTimeSec;
            this.billingType = billingType;
            this.infoJson = infoJson;
        }
    }

    private static final Map<String, Pass> passes = new LinkedHashMap<>();
    private static String viewerPath = null;
    private static boolean viewerRunning = false;

    @Resetter
    public static void reset() {
        passes.clear();
        viewerPath = null;
        viewerRunning = false;
    }

    // ---- passes ----

    @Implementation
    protected static void setPassInfo(String passName, long passDisplayTime, String gpsString, String heartString) {
        passes.put(passName, new Pass(passDisplayTime, gpsString, heartString));
    }

    @Implementation
    protected static String getPassInfoJson(String lastTrackPass) {
        Pass pass = passes.get(lastTrackPass);
        return pass == null ? null : pass.infoJson;
    }

    @Implementation
    protected static ArrayList<String> getAllPassName() {
        return new ArrayList<>(passes.keySet());
    }

    /** True while the named pass is held and has not ended. */
    @Implementation
    protected static boolean getStarPassState(String OutPath) {
        Pass pass = passes.get(OutPath);
        return pass != null && pass.endTimeSec * 1000 > System.currentTimeMillis();
    }

    @Implementation
    protected static void resetPass(String lastTrackPass) {
        passes.remove(lastTrackPass);
    }

    @Implementation
    protected static void resetAllPass() {
        passes.clear();
    }

    @Implementation
    protected static void bscrefreshstarpass() {
    }

    @Implementation
    protected static int getCoin() {
        return 0;
    }

    // ---- viewer ----

    /** Opens the viewer on the content at path: false when there is no content there. */
    @Implementation
    protected static boolean setBMAViewer(String Path) {
        viewerRunning = false;
        viewerPath = Path != null && new File(Path).exists() ? Path : null;
        return viewerPath != null;
    }

    @Implementation
    protected static void viewerrun() {
        viewerRunning = viewerPath != null;
        if (viewerRunning) InteractionViewer.getInstance().showPlayerControls();
    }

    @Implementation
    protected static void viewerEnd() {
        viewerPath = null;
        viewerRunning = false;
    }

    /** The open viewer's page folder (its content path; the stand-in has one page), else "". */
    @Implementation
    protected static String getCurrentPagePath() {
        return viewerPath == null ? "" : viewerPath;
    }

    /** 0 (an ordinary page) while the viewer runs, -1 with no viewer. */
    @Implementation
    protected static int getCurrentPageType() {
        return viewerRunning ? 0 : -1;
    }

    @Implementation
    protected static void removeAllResource() {
    }

    // ---- keys and device id: stand-in values ----

    /** AES-256 key (32 bytes) for CryptoUtil. */
    @Implementation
    protected static String getSecretKey() {
        return "STAND-IN-SECRET-KEY-0123456789AB";
    }

    /** AES-256 key (32 bytes) for the movie data source. */
    @Implementation
    protected static String getMovieKey() {
        return "STAND-IN-MOVIE-KEY-0123456789ABC";
    }

    /** AES-CBC IV (16 bytes). */
    @Implementation
    protected static String getIv() {
        return "STAND-IN-IV-0123";
    }

    /** Device id, 32 characters like the app's own fallback. */
    @Implementation
    protected static String getUuid() {
        return "standin0device0id000000000000001";
    }

    // ---- engine notifications: the stand-in engine has nothing to update ----

    @Implementation
    protected static void onPrepare() {
    }

    @Implementation
    protected static void onerrorPrepare() {
    }

    @Implementation
    protected static void videoOnPrepare() {
    }

    @Implementation
    protected static boolean getseekbarPosition(float duration, float position) {
        return true;
    }

    @Implementation
    protected static void setphotobg() {
    }

    @Implementation
    protected static void audioPlayerDidFinishPlayingWithTag(int trackId, int tag) {
    }

    @Implementation
    protected static void audioPlayerDidFinishPlaying(int trackId) {
    }

    @Implementation
    protected static void hssoundmanagerRelease() {
    }

    @Implementation
    protected static void interfaceframeSelectIndex(int id) {
    }
}
