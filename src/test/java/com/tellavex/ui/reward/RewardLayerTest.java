/*
 * Two tests of the reward layer. The first registers a view model whose reward comes from live
 * data held by the test, sets a parsed reward and checks each text the layer binds, then the FAQ
 * button's effect. The second runs the started app end to end: it signs up through the quick menu,
 * opens the reward layer from the main layer, loads the game page from the local app server, calls
 * the page's JavaScript bridge and waits for the game count and mileage to change. Static state
 * the tests touch is reset after each.
 */
package com.tellavex.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import Bluepin.lib.NDKActivity;
import app.core.AppConstants;
import app.navigation.LayerNavigator;
import app.remote.LocalAppServer;
import app.reward.RewardViewModel;
import app.util.AppUtils;
import com.google.gson.Gson;
import com.tellavex.Login.ViewUserData.ViewUserDataTest;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.Reward;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reward layer's binding shows the view model's reward and sends the FAQ button to the FAQ page;
 *  its game, from the main layer, plays against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RewardLayerTest {
    /**
     * The live data the replacement view model returns; setting its value delivers a reward to the
     * layer without any network call.
     */
    private final MutableLiveData<Reward> reward = new MutableLiveData<>();

    @After
    public void stop() {
        // Resets the statics the tests set: the activity reference, the helper's custom web view
        // and the account token stored by the sign-up.
        NDKActivity.BSC_Activity = null;
        KidsWORLDGGHelper.customWebView = null;
        AppUtils.UserSession.setAccountToken("");
    }

    /**
     * Fails the test unless the condition holds within ten seconds of idling.
     */
    private static void await(BooleanSupplier done) {
        assertTrue(LaunchMain.idle(10000, done));
    }

    /**
     * Reads a TextView's text by id from the given view tree.
     */
    private static String text(View layer, int id) {
        return ((TextView) layer.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRewardOfTheViewModelAndOpensTheFaq() {
        DreamWorld activity = Robolectric.buildActivity(DreamWorld.class).setup().get();
        // the layer's view model, with the reward the server sent (its own fetch fails offline)
        new ViewModelProvider(activity, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // Registered in the activity's view model store under RewardViewModel's key before
                // the layer exists, so a later lookup of that class on this activity returns this
                // instance.
                return (T) new RewardViewModel() {
                    @Override
                    public LiveData<Reward> getReward() {
                        return reward;
                    }
                };
            }
        }).get(RewardViewModel.class);
        RewardLayer layer = new RewardLayer(activity, "bsc_reward_layer");
        activity.mainFrame.addView(layer);
        // The value is set only after the layer is added, so the layer has to react to a change in
        // the live data.
        reward.setValue(new Gson().fromJson("{\"status\":0,\"level\":2,\"title\":\"용감한 탐험가\",\"mileage\":150,"
                + "\"process_distance\":2,\"total_distance\":3,\"game_cnt\":3,\"reward_level_list\":["
                + "{\"level\":1,\"reward_mileage\":50},{\"level\":2,\"reward_mileage\":100},{\"level\":3,\"reward_mileage\":200}]}", Reward.class));
        // Runs any main-looper work that binding the reward posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("레벨 2", text(layer, R.id.levelText));
        assertEquals("용감한 탐험가", text(layer, R.id.titleText));
        assertEquals("150 마일리지", text(layer, R.id.priceText));
        // A process distance of 2 out of a total of 3 is 66.7%, shown rounded as 67%.
        assertEquals("67%", text(layer, R.id.profilePercentText));
        assertEquals("3", text(layer, R.id.gameCountText));
        // One list row for each of the three reward levels.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) layer.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        layer.findViewById(R.id.infoButton).performClick();
        // The FAQ button sets the display status to 1006 and creates the helper's custom web view.
        assertEquals(1006, AppConstants.CUR_DISPLAY_STATUS);
        assertNotNull(KidsWORLDGGHelper.customWebView);
    }

    @Test
    public void gameFromTheMainLayerPlaysAndComesBackWithTheMileage() throws Exception {
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();
        // signed up from the quick menu, then back from my page to the main layer
        LaunchMain.touch(LaunchMain.find(root, "mainlayer_quickmnenu"));
        ViewUserDataTest.await(root, "signup").performClick();
        LaunchMain.touch(ViewUserDataTest.await(root, "signupandlogin_login_btn"));
        ViewUserDataTest.fillFirstProfile(root);
        // Waiting for the name field shows that the sign-up finished and my page is up; back then
        // returns to the main layer.
        ViewUserDataTest.await(root, "viewuserdata_text_name");
        activity.onBackPressed();
        LaunchMain.idle(1000);

        root.findViewById(R.id.rewardImage).performClick();
        // The main layer's reward image opens the reward layer, whose game count reads 3 once
        // loaded.
        await(() -> LayerNavigator.getinstance().currentLayer instanceof RewardLayer && "3".equals(text(root, R.id.gameCountText)));
        root.findViewById(R.id.actionButton).performClick();
        // Waits until the game's web view exists and has loaded a page.
        await(() -> LaunchMain.find(root, "webView") != null && shadowOf((WebView) LaunchMain.find(root, "webView")).getLastLoadedUrl() != null);
        WebView game = (WebView) LaunchMain.find(root, "webView");
        // The game page comes from the local app server and carries the signed-up account token.
        assertTrue(shadowOf(game).getLastLoadedUrl().startsWith(LocalAppServer.shared().url() + "kidsworld/v1/reward/game?account_token="));

        // the page's start and back buttons call the "reward" bridge
        GameView.GameJsBridge page = (GameView.GameJsBridge) shadowOf(game).getJavascriptInterface("reward");
        page.gameStart();
        await(() -> shadowOf(game).getLastLoadedUrl().startsWith("javascript:setGameResponse("));
        // Starting the game sends the server's reply into the page through setGameResponse; here
        // the reply grants 10 mileage.
        assertTrue(shadowOf(game).getLastLoadedUrl().contains("\"mileage\":10"));
        page.goBack();
        await(() -> "2".equals(text(root, R.id.gameCountText)));
        assertNull(LaunchMain.find(root, "webView"));
        // Going back removes the game's web view and refreshes the layer: one game fewer, and the
        // mileage shows 10.
        assertEquals("10 마일리지", text(root, R.id.priceText));
    }
}
