package com.tellavex.kidsworldforgoogleplay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Program start": mvn -q test -Dtest=LaunchMain [-Dactivity=fully.qualified.Activity]. Not matched by
 *  surefire's default *Test pattern, so a plain `mvn test` skips it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {
    @Test
    public void launch() throws Exception {
        // the app's server: the local stand-in (stubs/host/app/remote/LocalAppServer), never the named hosts
        System.setProperty("kidsworld.server", app.remote.LocalAppServer.shared().url());
        Class<? extends Activity> cls = Class.forName(
                System.getProperty("activity", "com.tellavex.kidsworld.common.DreamWorld")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { id = " #" + v.getId(); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
