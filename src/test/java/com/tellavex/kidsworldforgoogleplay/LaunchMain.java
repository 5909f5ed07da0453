package com.tellavex.kidsworldforgoogleplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import Bluepin.lib.NDKActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.model.ChannelItem;
import app.navigation.LayerNavigator;
import app.remote.LocalAppServer;
import com.squareup.picasso.Picasso;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** "Program start": mvn -q test -Dtest=LaunchMain. Starts the server stand-in, launches the manifest's
 *  launcher activity, answers the start's popups as a user taps them and prints the screen after each
 *  step. Not matched by surefire's default *Test pattern, so a plain `mvn test` skips it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LaunchMain {
    /**
     * Only the launch entry turns on printing of each step.
     */
    static boolean print;

    @Test
    public void launch() throws Exception {
        print = true;
        start();
    }

    /** The start as a user runs it; returns the launched activity, on the main layer. */
    public static Activity start() throws Exception {
        return start(null);
    }

    /** The start from a notification's tap when given (the app's intent), else from the launcher. */
    public static Activity start(Intent tap) throws Exception {
        Activity activity = startToIntro(tap);
        View root = activity.getWindow().getDecorView();
        tap(root, "ok", "intro: OK");
        // Waits up to 10 s for any item view; key null matches any ChannelItem.
        idle(10000, () -> item(root, null) != null); // the main layer's grid shows its towns
        step("main layer", root, 500);
        return activity;
    }

    /** The start up to the intro, as a user sees it on a first start; returns the launched activity. */
    public static Activity startToIntro() throws Exception {
        return startToIntro(null);
    }

    static Activity startToIntro(Intent tap) throws Exception {
        // one program per process: what an earlier run in this JVM left in static fields goes first
        for (Class<?> type : new Class<?>[] {LayerNavigator.class, Picasso.class}) {
            // These classes hold their singletons in fields named "instance" and "singleton".
            // Nulling them makes the next start build new ones.
            Field field = type.getDeclaredField(type == Picasso.class ? "singleton" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        NDKActivity.BSC_Activity = null;
        String server = LocalAppServer.shared().url();
        if (print) System.out.println("server: " + server);
        // the host's part: the device has what a phone has, a Wi-Fi network and free storage (8 GB)
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // This makes getTypeName() answer "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 2000000, 2000000);
        // and a decoder for the movies' H.264 pictures (frames pass through). Their AAC sound is left
        // undecoded: Robolectric's AudioTrack takes sound at once, which would run a movie at that pace.
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel4;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 90))
                        .setProfileLevels(new CodecProfileLevel[] {high}).setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder("host.avc", new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> out.put(in)));
        // Granted in advance, so the start shows no notification permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // its media player reads the app's sound files (Robolectric's player takes each as a 1 s clip)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Throws if the manifest has no launcher activity for this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        if (tap == null) tap = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // A given intent must name its component, or getComponent() is null here.
        Class<? extends Activity> cls = Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(cls, tap).setup().get();
        View root = activity.getWindow().getDecorView();
        step("started", root, 500);

        // Each tap is passed over when its view is not shown, so a popup missing on this start is
        // not an error.
        tap(root, "agreeButton", "permission notice: OK");
        tap(root, "pushagree", "terms: push consent");
        tap(root, "infocheck", "terms: required box");
        tap(root, "ok", "terms: OK");
        // main data, the update check and the pass sync answer from the server stand-in; then the intro
        for (int i = 0; i < 100 && (NDKActivity.m_intropopupView == null || !NDKActivity.m_intropopupView.isShown()); i++) {
            // A null label idles without printing.
            step(null, root, 200);
            Thread.sleep(50);
        }
        step("intro", root, 300);
        return activity;
    }

    static String currentLayer() {
        Object layer = LayerNavigator.getinstance().currentLayer;
        // MainLayer is printed under the name BSC_MainLayer. Null means no layer yet.
        return layer == null ? null : layer.getClass().getSimpleName().equals("MainLayer") ? "BSC_MainLayer" : layer.getClass().getSimpleName();
    }

    /** The topmost shown view with this tag or id name: the one a user's tap reaches. */
    public static View find(View view, String name) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched last to first, since a later child draws on top and takes the
            // tap.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        boolean named = false;
        try {
            // Ids without a resource entry make getResourceEntryName throw. Such views then match
            // only by tag.
            named = view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).equals(name);
        } catch (RuntimeException e) {
        }
        return name.equals(view.getTag()) || named ? view : null;
    }

    /** The shown view standing for this town or content: its tag is the ChannelItem with this key (null: any). */
    public static View item(View view, String key) {
        if (!view.isShown()) return null;
        if (view.getTag() instanceof ChannelItem && (key == null || key.equals(((ChannelItem) view.getTag()).key))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = item(((ViewGroup) view).getChildAt(i), key);
            if (found != null) return found;
        }
        return null;
    }

    /** The town or content's view on the screen: the main layer's rows settle, then, when it is off the
     *  screen, each shown list is scrolled to its last item. */
    public static View waitForItem(View root, String key) {
        // Gives the rows a second to fill before checking.
        idle(1000);
        // Scrolls only once, when the item is not shown yet.
        if (item(root, key) == null) scrollRowsToEnd(root);
        idle(15000, () -> item(root, key) != null);
        return item(root, key);
    }

    /** Scrolls each shown RecyclerView to its last item (scrollToPosition). */
    static void scrollRowsToEnd(View view) {
        if (!view.isShown() || !(view instanceof ViewGroup)) return;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null)
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollRowsToEnd(((ViewGroup) view).getChildAt(i));
    }

    /** A finger's tap: DOWN then UP (BSC_ImageView acts on touches, not on performClick). */
    public static void touch(View view) {
        press(view, 0);
    }

    /** A finger on a view that acts on touches (BSC_ImageView, the player's buttons): down, held, up. */
    public static void press(View view, long holdMs) {
        // DOWN and UP share this down time. The UP's event time carries the hold.
        long now = SystemClock.uptimeMillis();
        // (1,1) lies inside any view at least 2×2 px.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(holdMs);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets click and touch handlers run before the caller goes on.
        idle(500);
    }

    public static void idle(long ms) {
        idle(ms, () -> false);
    }

    /** Idles the main looper in short steps, with the other threads (server, downloads, player) let run, until done or ms passed. */
    public static boolean idle(long ms, BooleanSupplier done) {
        // Checks done before each 20 ms step. ms is covered in whole 20 ms steps, and ms 0 does
        // not idle at all.
        for (long waited = 0; waited < ms && !done.getAsBoolean(); waited += 20) {
            // Advances the looper clock and also sleeps in real time, so the server, download and
            // player threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        // The last check decides the result, so a condition met on the final step still counts.
        return done.getAsBoolean();
    }

    /** A parent answers the parental gate's question with the digit buttons. */
    public static void answerParentalGate() {
        // The question text must begin with a digit. Splitting on non-digit runs otherwise leaves
        // an empty first element. q[0] and q[1] are the two factors.
        String[] q = ((TextView) NDKActivity.m_ParentalView.findViewById(R.id.parental_txt_question)).getText().toString().split("\\D+");
        int product = Integer.parseInt(q[0]) * Integer.parseInt(q[1]);
        int[] ids = {R.id.parental_btn_0, R.id.parental_btn_1, R.id.parental_btn_2, R.id.parental_btn_3, R.id.parental_btn_4,
                R.id.parental_btn_5, R.id.parental_btn_6, R.id.parental_btn_7, R.id.parental_btn_8, R.id.parental_btn_9};
        // Tens digit, then ones digit. For example, 6 × 7 = 42 presses 4, then 2.
        touch(NDKActivity.m_ParentalView.findViewById(ids[product / 10]));
        touch(NDKActivity.m_ParentalView.findViewById(ids[product % 10]));
    }

    static void tap(View root, String name, String what) {
        View view = find(root, name);
        // A view that is not shown is passed over without a click.
        if (view == null) return;
        view.performClick();
        step(what, root, 300);
    }

    static void step(String what, View root, long ms) {
        // Always idles. It prints only when a label is given and printing is on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (what == null || !print) return;
        System.out.println("== " + what + " (layer " + currentLayer() + ")");
        dump(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is printed only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            dump(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void dump(View v, String indent) {
        // Views that are not VISIBLE are left out, together with their children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Falls back to the numeric id when it has no resource entry.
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
