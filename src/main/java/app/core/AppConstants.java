/*
 * Collects the app's shared constants as static fields. These are string keys and file names, plus
 * integer codes grouped by prefix: display states, dialog button types, progress modes, seek bar
 * and sound stop modes, permission ids and exit flags. Nothing here runs logic. Most fields are
 * final. CUR_DISPLAY_STATUS and the three STARTPUSH fields are plain statics that any code can
 * reassign, so they act as process-wide shared state. A code is only unique within its own group.
 */
package app.core;

public class AppConstants {

    final public static String KEY = "key";
    final public static String CLASS = "class";
    final public static String PATH = "path";
    final public static String PAGEVIEW = "PageView";
    final public static String VIEWCONTENT = "ViewContent";

    final public static String BUNDLE_LIST = "bundle_list";
    final public static String MESSAGE_ID = "message_id";

    /**
     * Display codes start at 1000 but skip 1003 and 1007, so they are not a dense range that could
     * index an array; BSC_EXIT_TOAST sits apart at 9999.
     */
    final public static int BSC_DISPLAY = 1000;
    final public static int INTERACTION_DISPLAY = 1001;
    final public static int MOVIE_DISPLAY = 1002;
    final public static int BSC_PURCHASE = 1004;
    final public static int BSC_ADVERTISING = 1005;
    final public static int BSC_CUSTOMWEBVIEW = 1006;
    final public static int BMA_VIEWER_STARTED = 1008;
    final public static int BMA_VIEWER_CLOSING = 1009;
    final public static int BMA_VIEWER_BACKKEY_PRESSED = 1010;

    final public static int BSC_EXIT_TOAST = 9999;

    /**
     * Button types run 0 to 12, plus 999 and 1000. BUTTON_TYPE_BANPOPUP equals BSC_DISPLAY, so a
     * code must be compared only against constants of the group it came from.
     */
    final public static int BUTTON_TYPE_YES = 0;
    final public static int BUTTON_TYPE_YESNO = 1;
    final public static int BUTTON_TYPE_YES_DONTREMOVE = 2;
    final public static int BUTTON_TYPE_CUSTOM = 3;
    final public static int BUTTON_TYPE_TOAST = 4;
    final public static int BUTTON_TYPE_SPLITCUSTOM = 5;
    final public static int BUTTON_TYPE_APPUPDATE = 6;
    final public static int BUTTON_TYPE_CONTENTSUPDATE = 7;
    final public static int BUTTON_TYPE_RESTORE = 8;
    final public static int BUTTON_TYPE_COINRESTORE = 9;
    final public static int BUTTON_TYPE_YES_DONTREMOVE_ENABLEBACKKEY = 10;
    final public static int BUTTON_TYPE_SDCARDMOUNT = 11;
    final public static int BUTTON_TYPE_GOTODOWNLOADLAYER = 12;
    final public static int BUTTON_TYPE_EXIT = 999;

    final public static int BUTTON_TYPE_BANPOPUP = 1000;

    final public static int TOGGLEPROGRESS_SHOW_NORMAL = 0;
    final public static int TOGGLEPROGRESS_DIMISS = 1;
    final public static int TOGGLEPROGRESS_SHOW_PURCHASE_VERIFICATION = 2;

    /**
     * Negative, so it cannot clash with any of the non-negative codes declared in this class.
     */
    final public static int DONT_CALLBACK_TO_NDK = -1;

    final public static String DLGCALLBACK_CANCEL = "dlgcallback_cancel";


    //시크바 모드
    final public static int SEEKBARMODE_VER=0;
    final public static int SEEKBARMODE_HOR=1;

    //사운드 스톱모드
    final public static int SoundStopMode_None=0; //사운드 스톱 안함.
    final public static int SoundStopMode_Tag=1; //특정 사운드 태그 버튼을 누를때 즉시 스톱
    final public static int SoundStopMode_NextPage=2; //페이지 전환시 미디어 즉시 스톱
    final public static int SoundStopMode_EndViewer=3; //뷰어 종료시 미디어 즉시 스톱

    /**
     * SoundTag_Default and SoundType_Default hold the same text, so a string equal to DEFAULT
     * matches both; the two markers below differ, "++" against "**".
     */
    final public static String SoundTag_Default = "DEFAULT";
    final public static String SoundTag_AllStop = "all stop";
    final public static String SoundTag_NarrationStop = "narration stop";
    final public static String SoundTag_Split = "++";

    final public static String SoundType_Default = "DEFAULT";
    final public static String SoundType_Narration = "narration";
    final public static String SoundType_Split = "**";

    /**
     * Not final: it starts at BSC_DISPLAY and is one value shared by all code in the process until
     * something assigns it.
     */
    public static int CUR_DISPLAY_STATUS = BSC_DISPLAY;

    final public static String KIDS_TIMER_FIRST_MIN = "KIDS_TIMER_FIRST_MIN";

    final public static String NETWORKLTEOK = "networklteok";
    final public static String USERLEARNDATA = "learndata";
    final public static String CONTENTSLOCK = "contentslock";
    final public static String USERNAME = "username";
    final public static String SSLERRORSTR = "sslerror";
    final public static String SSLERROR_OK = "sslerror_ok";

    final public static String ISGETPLAYPERMISSION = "isgetplaypermission";
    final public static String ISPUSHSTART = "ispushstart";
    final public static String EFFECTSOUND = "effectsound";

    final public static String CAMERA_HANDLERMODE = "CAMERA_HANDLERMODE";
    final public static String CAMERA_OBJPAtH = "CAMERA_OBJPATH";

    final public static String CAMERA_OBJX = "CAMERA_OBJX";
    final public static String CAMERA_OBJY = "CAMERA_OBJY";

    public static final String SERVICE_TYPE = "service_type";
    public static final String SERVICE_TYPE_KAKAOKIDS = "kakaokids";
    public static final String SERVICE_TYPE_DAEKYOPLUSCH = "daekyoplusch";
    public static final String SERVICE_TYPE_HANSOL = "hansol";
    public static final String SERVICE_TYPE_DAEKYOCH = "daekyoch";
    public static final String SERVICE_TYPE_JLSKKE = "jlskke";
    public static final String SERVICE_TYPE_KBSCH = "kbsch";
    public static final String SERVICE_TYPE_YANADOOCH = "yanadooch";
    public static final String SERVICE_TYPE_RECOMMENDCH = "recommendch";
    public static final String SERVICE_TYPE_ALL_PASS_TYPE1 = "all_pass_type1";

    public static final String RETROFIT_DOWNLOADURL_SUB_TOWNDATA = "kakaokids/resource/";

    final public static String SDCARDMOUNTDONTASKAGAIN = "sdcardmountdontaskagain";

    /**
     * 1 and 16 share no set bits, so both can be held in one int and tested separately with a
     * bitwise AND.
     */
    final public static int KW_EXIT_WHEN_TOUCH = 1;
    final public static int KW_EXIT_WHEN_PAUSE = 16;

    /**
     * Three distinct ids, 1 to 3, so the three requests can be told apart by number when a result
     * comes back.
     */
    public final static int ACCESS_CAMERA_ID = 1;
    public final static int ACCESS_MIC_ID = 2;
    public static final int ACCESS_WRITE = 3;

    /**
     * File names only, with no directory; callers must join them to a path.
     */
    final public static String Encode_Photo_Img_Name = "photode.png";
    final public static String Save_Photo_Img_Name = "photo.png";
    final public static String Save_Paint_Image_Name = "render_img.bma";
    final public static String Save_Spen_Img_Name = "spen_img.bma";

    public static final int DIALOGMESSAGESIZE = 20;

    public static final String REVIEWPOPUP_COUNT = "reviewpopup_count";
    /**
     * Unlike the keys above, these are not final, so their text can be changed at run time.
     */
    public static String STARTPUSHDATA = "STARTPUSHDATA";
    public static String STARTPUSHID = "STARTPUSHID";
    public static String STARTPUSHTYPE = "STARTPUSHTYPE";
}
