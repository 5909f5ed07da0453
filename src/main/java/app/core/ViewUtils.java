/*
 * Holds a static helper for timed visibility changes on Views.
 */
package app.core;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewUtils {

    /**
     * Hides out and starts a one-second fade-in on it, then after 1000 ms sets in to
     * targetVisible. The no-argument Handler needs a Looper on the calling thread.
     */
    public static void viewChange_FadinFadout(final View out, final View in, final int targetVisible) {

        out.setVisibility(View.INVISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;

        fadeIn.setFillAfter(true);
        fadeIn.setDuration(1000);
        out.startAnimation(fadeIn);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                in.setVisibility(targetVisible);
            }
        }, 1000);

    }

    public static void unbindReferences(View view) {
    }

}
