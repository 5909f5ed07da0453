package com.tellavex.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import Bluepin.lib.NDKActivity;
import app.core.AppConstants;
import app.reward.RewardViewModel;
import com.google.gson.Gson;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.Reward;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reward layer's binding shows the view model's reward and sends the FAQ button to the FAQ page. */
@RunWith(RobolectricTestRunner.class)
public class RewardLayerTest {
    private final MutableLiveData<Reward> reward = new MutableLiveData<>();

    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
        KidsWORLDGGHelper.customWebView = null;
    }

    private String text(RewardLayer layer, int id) {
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
        reward.setValue(new Gson().fromJson("{\"status\":0,\"level\":2,\"title\":\"용감한 탐험가\",\"mileage\":150,"
                + "\"process_distance\":2,\"total_distance\":3,\"game_cnt\":3,\"reward_level_list\":["
                + "{\"level\":1,\"reward_mileage\":50},{\"level\":2,\"reward_mileage\":100},{\"level\":3,\"reward_mileage\":200}]}", Reward.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("레벨 2", text(layer, R.id.levelText));
        assertEquals("용감한 탐험가", text(layer, R.id.titleText));
        assertEquals("150 마일리지", text(layer, R.id.priceText));
        assertEquals("67%", text(layer, R.id.profilePercentText));
        assertEquals("3", text(layer, R.id.gameCountText));
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) layer.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        layer.findViewById(R.id.infoButton).performClick();
        assertEquals(1006, AppConstants.CUR_DISPLAY_STATUS);
        assertNotNull(KidsWORLDGGHelper.customWebView);
    }
}
