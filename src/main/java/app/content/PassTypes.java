/*
 * Static lookup tables for pass and subscription data. Pass-type keys map to service-type strings,
 * and service types map to subscription names and drawable resource IDs. isActiveChanngel checks a
 * service type against the pass names returned by NativeMethod. The switch-based lookups throw
 * NullPointerException on a null argument, as Java requires for a switch on a String. The three
 * TextUtils.equals chains accept null and return their fallback drawable.
 */
package app.content;

import Bluepin.lib.NativeMethod;

import android.text.TextUtils;

import com.tellavex.kidsworldforgoogleplay.R;

import java.util.ArrayList;

/**
 * 패스 서비스타입이나 패스타입을 관리하는 클래스
 */
public class PassTypes {
    /**
     * Pass-type keys. They must stay compile-time constants because getServiceTypeByPassType uses
     * them as switch case labels.
     */
    public final static String ALL_PASS ="all_pass";
    public final static String KAKAOKIDSCH_PASS ="kakaokidsch_pass";
    public final static String DAEKYOCH_BOOK_PASS ="daekyoch_book_pass";
    public final static String KBSCH_PASS ="kbsch_pass";
    public final static String YANADOOCH_PASS ="yanadooch_pass";
    public final static String HANSOLCH_PASS ="hansolch_pass";
    public final static String JLSKKECH_PASS ="jlskkech_pass";
    public final static String DAEKYOCH_PASS ="daekyoch_pass";


    /**
     * Appends "_starpass" to each known service type, and falls back to plain "starpass" for
     * anything else. For example, "kakaokids" has no case here and yields "starpass".
     */
    public static String getSubscriptionTypeByServiceType(String serviceType){
        String subscriptionType="";
        switch(serviceType){
            case "jlskke":
                subscriptionType="jlskke_starpass";
                break;
            case "hansol":
                subscriptionType="hansol_starpass";
                break;
            // Worked chain: getServiceTypeByPassType(ALL_PASS) gives "all_pass_type1", and passing
            // that here gives "all_pass_type1_starpass".
            case "all_pass_type1":
                subscriptionType="all_pass_type1_starpass";
                break;
            case "daekyoplusch":
                subscriptionType="daekyoplusch_starpass";
                break;
            case "daekyoch":
                subscriptionType="daekyoch_starpass";
                break;
            case "kbsch":
                subscriptionType="kbsch_starpass";
                break;
            case "yanadooch":
                subscriptionType="yanadooch_starpass";
                break;
            default:
                subscriptionType="starpass";
        }
        return subscriptionType;
    }
    /**
     * 패스타입으로부터 서비스타입을 반환하는 함수
     * @param _passType 패스타입
     * @return 서비스타입
     */
    public static String getServiceTypeByPassType(String _passType)
    {
        String subscriptionServiceType= "";

        // Each pass key maps to the service-type string that the other lookups in this class
        // switch on. For example, DAEKYOCH_BOOK_PASS yields "daekyoplusch", which
        // getVIPCardImageId accepts.
        switch(_passType)
        {
            case KAKAOKIDSCH_PASS:
                subscriptionServiceType="kakaokids";
                break;
            case ALL_PASS:
                subscriptionServiceType="all_pass_type1";
                break;
            case KBSCH_PASS:
                subscriptionServiceType="kbsch";
                break;
            case YANADOOCH_PASS:
                subscriptionServiceType="yanadooch";
                break;
            case HANSOLCH_PASS:
                subscriptionServiceType="hansol";
                break;
            case JLSKKECH_PASS:
                subscriptionServiceType="jlskke";
                break;
            case DAEKYOCH_PASS:
                subscriptionServiceType="daekyoch";
                break;
            case DAEKYOCH_BOOK_PASS :
                subscriptionServiceType="daekyoplusch";
                break;
            // Unrecognised pass types, including an empty string, end up here rather than
            // producing an empty result.
            default:
                subscriptionServiceType = "kakaokidsch_pass";
                break;
        }
        return subscriptionServiceType;
    }
    /**
     * A service type counts as active when the native pass-name list contains either it or
     * "all_pass_type1". For example, the list ["hansol"] makes "hansol" true and "kbsch" false,
     * while ["all_pass_type1"] makes every service type true.
     */
    public static boolean isActiveChanngel(String service_type)
    {
        boolean isActive = false;

        ArrayList<String> tadapassstring = NativeMethod.getAllPassName();
        String onepass = "all_pass_type1";
        // The all-pass entry is checked first, so when it is present the specific service type is
        // never looked up.
        if(tadapassstring.contains(onepass))
        {
            isActive = true;
        }else
        {
            isActive = tadapassstring.contains(service_type);
        }
        return  isActive;
    }
    public static int getVIPCardImageId(String serviceType)
    {
        // The initial 0 is always overwritten, because every path through the switch, including
        // default, assigns a drawable.
        int imageId = 0;

        switch ( serviceType ){
            case "daekyoch":
                imageId=R.drawable.kakaologin_vip_daekyo;
                break;
            case "kakaokids":
                imageId=R.drawable.kakaologin_vip_kakaokids;
                break;
            case "hansol":
                imageId=R.drawable.kakaologin_vip_hansol;
                break;
            case "daekyoplusch":
                imageId=R.drawable.kakaologin_vip_daekyoplus;
                break;
            case "kbsch":
                imageId=R.drawable.kakaologin_vip_kbsch;
                break;
            case "yanadooch":
                imageId=R.drawable.kakaologin_vip_yanadoo;
                break;
            case "jlskke":
                imageId=R.drawable.kakaologin_vip_kakaokids_eng;
                break;
            case "all_pass_type1":
                imageId=R.drawable.kakaologin_vip_allpass;
                break;
            // Any service type not listed here, such as "starpass" or an unknown string, gets the
            // blank VIP card.
            default:
                imageId=R.drawable.kakaologin_vip_blank;
        }
        return imageId;
    }
    /**
     * The same six service types, compared in the same order, select drawables in this method and
     * the next two. Because TextUtils.equals tolerates null, a null serviceType simply reaches the
     * final else.
     */
    public static int getPurchaseItemIconId(String serviceType)
    {
        int iconImageID;
        if( TextUtils.equals( "hansol",serviceType ) ){
            iconImageID = R.drawable.ic_hansol;
        }else if( TextUtils.equals( "jlskke",serviceType ) ){
            iconImageID = R.drawable.ic_hellochess;
        }else if( TextUtils.equals( "kakaokids",serviceType ) ){
            // "kakaokids" and the fallback branch return the same icon, so this method cannot tell
            // them apart.
            iconImageID = R.drawable.ic_yanadookids;
        }else if( TextUtils.equals( "daekyoch",serviceType ) ){
            iconImageID = R.drawable.ic_daekyo;
        }else if( TextUtils.equals( "yanadooch",serviceType ) ){
            iconImageID = R.drawable.ic_yanadoojunior;
        }else if( TextUtils.equals( "kbsch",serviceType ) ){
            iconImageID = R.drawable.ic_kbs;
        }else{
            // "all_pass_type1" and "daekyoplusch" have no branch here and in the next two methods,
            // so they receive the kakaokids-style fallback images.
            iconImageID = R.drawable.ic_yanadookids;
        }
        return  iconImageID;
    }
    /**
     * Picks the subtitle image with the same branch order as the icon lookup. Only the fallback
     * and "kakaokids" share sub_kakaokids.
     */
    public static int getPurchaseItemSubId(String serviceType)
    {
        int subImageID;
        if( TextUtils.equals( "hansol",serviceType ) ){
            subImageID = R.drawable.sub_hansol;
        }else if( TextUtils.equals( "jlskke",serviceType ) ){
            subImageID = R.drawable.sub_hellochess;
        }else if( TextUtils.equals( "kakaokids",serviceType ) ){
            subImageID = R.drawable.sub_kakaokids;
        }else if( TextUtils.equals( "daekyoch",serviceType ) ){
            subImageID = R.drawable.sub_daekyo;
        }else if( TextUtils.equals( "yanadooch",serviceType ) ){
            subImageID = R.drawable.sub_yanadooch;
        }else if( TextUtils.equals( "kbsch",serviceType ) ){
            subImageID = R.drawable.sub_kbs;
        }else{
            subImageID = R.drawable.sub_kakaokids;
        }
        return  subImageID;
    }
    /**
     * Picks the title image with the same branch order. Unknown or null service types share
     * title_kakaokids with "kakaokids".
     */
    public static int getPurchaseItemTitleId(String serviceType)
    {
        int titleImageID;
        if( TextUtils.equals( "hansol",serviceType ) ){
            titleImageID = R.drawable.title_hansol;
        }else if( TextUtils.equals( "jlskke",serviceType ) ){
            titleImageID = R.drawable.title_hellochess;
        }else if( TextUtils.equals( "kakaokids",serviceType ) ){
            titleImageID = R.drawable.title_kakaokids;
        }else if( TextUtils.equals( "daekyoch",serviceType ) ){
            titleImageID = R.drawable.title_daekyo;
        }else if( TextUtils.equals( "yanadooch",serviceType ) ){
            titleImageID = R.drawable.title_yanadooch;
        }else if( TextUtils.equals( "kbsch",serviceType ) ){
            titleImageID = R.drawable.title_kbs;
        }else{
            titleImageID = R.drawable.title_kakaokids;
        }
        return  titleImageID;
    }
}
