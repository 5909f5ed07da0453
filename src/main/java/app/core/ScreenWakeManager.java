/*
 * Keeps the screen awake through one PowerManager wake lock that is reference-counted by hand.
 * Callers post KEEP_SCREEN_ON, KEEP_SCREEN_OFF or KEEP_SCREEN_RESET via sendWakeMessage. The
 * Handler then updates screenOnCount and the lock one message at a time. createinsnace must run
 * first; until then getinsnace returns null.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

public class ScreenWakeManager {


    public static int KEEP_SCREEN_ON = 1000;
    public static int KEEP_SCREEN_OFF = 1001;
    public static int KEEP_SCREEN_RESET = 1002;
    private static ScreenWakeManager instance = null;


    Context context;
    private PowerManager powerManager;
    public  PowerManager.WakeLock screenWakeLock;
    public  PowerManager.WakeLock partialWakeLock;
    public int baseCount;
    public int screenOnCount;
    public Handler handler;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so
     * createinsnace must be called on a thread that has a Looper.
     */
    private ScreenWakeManager(Context context) {
        super();


        baseCount = 0;
        this.context = context;
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getName());
        partialWakeLock =powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK ,this.getClass().getName());
        screenOnCount = 0;

        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // Trace: ON, ON, OFF leaves the count at 1 and the lock held; a second OFF brings
                // the count to 0 and releases the lock.
                if(msg.what == KEEP_SCREEN_ON)
                {
                    screenOnCount++;
                    if(screenWakeLock!= null && !screenWakeLock.isHeld()) {
                        screenWakeLock.acquire();
                    }
                } else if(msg.what == KEEP_SCREEN_OFF)
                {
                    // The count drops only while the lock is held, so an OFF that arrives after
                    // the lock was released changes nothing.
                    if(screenWakeLock != null &&screenWakeLock.isHeld())
                    {
                        screenOnCount--;
                    }

                    if(screenWakeLock != null && screenWakeLock.isHeld() && screenOnCount == 0) {
                        screenWakeLock.release();
                    }

                } else if(msg.what == KEEP_SCREEN_RESET )
                {

                    screenOnCount = 0;
                    if(screenWakeLock != null && screenWakeLock.isHeld()) {
                        screenWakeLock.release();
                    }
                }
                super.handleMessage(msg);
            }
        };

    };


    public static ScreenWakeManager createinsnace(Context c){
        if(instance==null)
            instance = new ScreenWakeManager(c);
        return instance; // 인스턴스를 생성한다.
    }

    public static ScreenWakeManager getinsnace(){

        return instance;
    }


    /**
     * Any exception is swallowed, including a null instance before createinsnace, so calling this
     * early does nothing.
     */
    public static void purgeWakeLockManager() {

        try {
            instance.handler.sendEmptyMessage(KEEP_SCREEN_RESET);
        } catch (Exception e) {
        }
    }

    public boolean isScreenOn() {
        return screenWakeLock.isHeld();
    }

    public void sendWakeMessage(int flag)
    {
        handler.sendEmptyMessage(flag);
    }




}
