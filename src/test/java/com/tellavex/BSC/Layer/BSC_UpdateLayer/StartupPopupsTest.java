/*
 * Drives DreamWorld's startup screens on one Robolectric activity per test. Before each test,
 * static leftovers are cleared, the server property points at a local server and storage reports
 * room, so startup reaches UpdateLayer. The tests go through the permission notice and terms
 * popup, the multiplication parental gate, the intro pager and the quick menu's setting button.
 * Each checks the stored preferences and session flags these screens write. Views are reached
 * through NDKActivity's static fields or a depth-first search of the view tree, and the main
 * looper is advanced by hand between taps.
 */
package com.tellavex.BSC.Layer.BSC_UpdateLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import Bluepin.lib.NDKActivity;
import app.navigation.LayerNavigator;
import app.remote.LocalAppServer;
import app.util.AppUtils;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworld.common.IntroPage.IntroPopupView;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.ParentalView;
import com.tellavex.kidsworld.common.QuickMenu;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The start as DreamWorld runs it: permission notice, terms, the intro, and the shared popups. */
@RunWith(RobolectricTestRunner.class)
public class StartupPopupsTest {
    /**
     * Built fresh in start for every test.
     */
    DreamWorld activity;

    @Before
    public void start() throws Exception {
        // one program per process: what a previous test's DreamWorld left behind goes first
        clear(LayerNavigator.class, "instance");
        // Picasso keeps a static instance tied to an earlier context, so it is cleared too.
        clear(Picasso.class, "singleton");
        NDKActivity.BSC_Activity = null;
        // Points the app's server address at the shared in-process server so startup requests get
        // local replies.
        System.setProperty("kidsworld.server", LocalAppServer.shared().url());
        // Reports 100000 blocks free so DreamWorld's low-space check does not stop startup.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        activity = Robolectric.buildActivity(DreamWorld.class).setup().get();
        // Lets startup's first posted steps run so the startup popups are in place.
        idle(100);
    }

    /**
     * Sets a static field to null through reflection; passing null as the target only works for
     * static fields.
     */
    static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first, parent before children, so the first match in layout order is returned, the
     * root included; null if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void permissionNoticeThenTermsAnsweredByTaps() {
        // Startup leaves UpdateLayer as the current layer, and the startup popups are its
        // children.
        UpdateLayer update = (UpdateLayer) LayerNavigator.getinstance().currentLayer;
        PermissionPopupLayer permission = find(update, PermissionPopupLayer.class);
        assertNotNull(permission);

        // Agreeing removes the permission notice, clears its session flag and opens the terms
        // popup in its place.
        permission.findViewById(R.id.agreeButton).performClick();
        assertNull(find(update, PermissionPopupLayer.class));
        assertFalse(AppUtils.UserSession.isNeedShowAgreePermission());
        AgreePopupLayer terms = update.agreePopupLayer;
        assertNotNull(terms);

        // OK stays refused until the required terms are checked
        terms.findViewById(R.id.agreement_ok).performClick();
        // The popup is still open and the terms flag is still set, so OK did nothing with the
        // boxes unchecked.
        assertNotNull(update.agreePopupLayer);
        assertTrue(AppUtils.UserSession.isNeedShowAgreeTerms());

        // The push-agree checkbox writes "true" to its preference as soon as it is tapped.
        terms.findViewWithTag("pushagree").performClick();
        assertEquals("true", KidsWORLDGGHelper.getPreferences("pushagree", ""));
        terms.findViewWithTag("infocheck").performClick();
        // With both boxes checked, OK closes the popup and clears the terms flag.
        terms.findViewWithTag("ok").performClick();
        assertNull(update.agreePopupLayer);
        assertFalse(AppUtils.UserSession.isNeedShowAgreeTerms());
    }

    @Test
    public void parentalGatePassesOnlyOnTheProduct() {
        final List<Integer> results = new ArrayList<>();
        // The gate reports through this handler; each message's what value is recorded.
        NDKActivity.callparentallayer_customhandler(new Handler(msg -> results.add(msg.what)));
        ParentalView gate = NDKActivity.m_ParentalView;
        // Splits the question on runs of non-digits to get its two numbers; for example "6 x 7"
        // gives 6 and 7, product 42. The text must start with a digit, or the first element would
        // be empty.
        String[] question = ((TextView) gate.findViewById(R.id.parental_txt_question)).getText().toString().split("\\D+");
        int product = Integer.parseInt(question[0]) * Integer.parseInt(question[1]);

        // Two 9 taps make 99, a wrong answer unless the product is 99; nothing is reported and the
        // answer field is emptied.
        tap(gate, 9);
        tap(gate, 9);
        idle(400);
        assertTrue(results.isEmpty());
        assertEquals("", ((TextView) gate.findViewById(R.id.parental_txt_answer_first)).getText().toString());

        // The answer is entered as tens then units, so 42 becomes taps on 4 and 2; this assumes a
        // two-digit product.
        tap(gate, product / 10);
        tap(gate, product % 10);
        idle(400);
        assertEquals(1, results.size());
        // A correct answer sends one message with what 0.
        assertEquals(0, (int) results.get(0));
    }

    /**
     * Maps a digit from 0 to 9 to its keypad button and selects it, letting 250 ms of posted work
     * run first.
     */
    static void tap(ParentalView gate, int digit) {
        int[] ids = {R.id.parental_btn_0, R.id.parental_btn_1, R.id.parental_btn_2, R.id.parental_btn_3, R.id.parental_btn_4,
                R.id.parental_btn_5, R.id.parental_btn_6, R.id.parental_btn_7, R.id.parental_btn_8, R.id.parental_btn_9};
        idle(250);
        gate.onImageSelected((BSC_ImageView) gate.findViewById(ids[digit]));
    }

    @Test
    public void introCarouselPagesAndOkIsRemembered() {
        // The intro pager opens on page 1.
        NDKActivity.requestintropopup();
        IntroPopupView intro = NDKActivity.m_intropopupView;
        assertEquals(1, intro.pager.getCurrentItem());
        // next moves the pager by one page once its 600 ms of animation have run.
        intro.findViewWithTag("next").performClick();
        idle(600);
        assertEquals(2, intro.pager.getCurrentItem());

        // OK stores "true" under the intro's own preference key.
        intro.findViewWithTag("ok").performClick();
        idle(200);
        assertEquals("true", KidsWORLDGGHelper.getPreferences(intro.introPrefKey, ""));
    }

    @Test
    public void quickMenuSettingTagOpensTheParentalGate() {
        // Adds the quick menu to the current layer, which startup made a BSC_ScrollLayer.
        NDKActivity.AddQuickMenu((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer);
        QuickMenu menu = NDKActivity.m_QuickMenu;
        assertNull(NDKActivity.m_ParentalView);
        // The setting button opens the parental gate and disables the menu while the gate is up.
        menu.findViewWithTag("setting").performClick();
        assertNotNull(NDKActivity.m_ParentalView);
        assertFalse(menu.isEnabled());
    }
}
