/*
 * Declares static native methods with no Java bodies, which Java code in this package calls to
 * reach native code. Some report events to native code: video preparation, playback position,
 * finished audio tracks and overlay selections. Others fetch strings, counts or state from native
 * code or reset it.
 */
package Bluepin.lib;

import java.util.ArrayList;

public class NativeMethod {

    public native static int         getCurrentPageType();
    public native static String      getCurrentPagePath();
    //设置媒体
    public native static boolean     setBMAViewer(String Path);

    public native static void        viewerrun();

	 public native static void        viewerEnd();
    
    public native static void        onPrepare();

    public native static void        onerrorPrepare();

    public native static void        videoOnPrepare();

    /**
     * Callers pass whole seconds from integer millisecond division, so 65400 ms arrives as 65.
     */
    public native static boolean     getseekbarPosition(float duration,float position);

    public static native String      getSecretKey();

    public static native String      getIv();

    public static native String      getMovieKey();

    public static native String      getUuid();

    public static native void setphotobg();

    public static native void        audioPlayerDidFinishPlayingWithTag(int trackId, int tag);

    public static native void        audioPlayerDidFinishPlaying(int trackId);

    public static native String      getPassInfoJson(String lastTrackPass);

    public static native void        setPassInfo(String passName, long passDisplayTime, String gpsString,String heartString);

    public static native void        removeAllResource();

    public static native ArrayList<String> getAllPassName();

    public native static boolean getStarPassState(String OutPath);

    public native static void bscrefreshstarpass();

    public native static void        resetPass(String lastTrackPass);

    public native static void        resetAllPass();

    public native static int         getCoin();

    public static native void        hssoundmanagerRelease();

    /**
     * Receives either a hit rectangle index from the overlay's touch listener or a clicked view's
     * id.
     */
    public static native void        interfaceframeSelectIndex(int id);
}
