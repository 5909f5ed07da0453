/*
 * Holds the reward and the active profile's name for a screen as LiveData. refresh starts an
 * asynchronous reward load and sets the name at once. The reward LiveData changes only later, when
 * a usable response arrives.
 */
package app.reward;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tellavex.model.Reward;

import app.account.ProfileInfo;
import app.remote.AppRepository;
import app.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardViewModel extends ViewModel {
    private final MutableLiveData<Reward> rewardData = new MutableLiveData<>();
    private MutableLiveData<String> profileName = new MutableLiveData<>();
    public MutableLiveData<String> getProfileName() { return profileName; }
    public void refresh() {
        fetchReward();
        // An empty active profile id and a profile that isn't logged in both set the name to an
        // empty string, so every refresh pushes some value to observers.
        if (!AppUtils.UserSession.getActiveProfileId().isEmpty()) {
            ProfileInfo profile = AppUtils.UserSession.getUserProfileInfo();
            if(profile.loggedIn) {
                profileName.setValue(profile.name);
            } else {
                profileName.setValue("");
            }
        } else {
            profileName.setValue("");
        }
    }
    private void fetchReward() {
        AppRepository.getInstance().loadReward(new Callback<Reward>() {
            @Override
            public void onResponse(Call<Reward> call, Response<Reward> response) {
                // Only a successful response with a body and status 0 updates anything. Other
                // responses and failures leave the previous reward and game count in place.
                if(response.isSuccessful()) {
                    Reward reward = response.body();
                    if (reward != null) {
                        if (reward.getStatus() == 0) {
                            // The game count is stored before the LiveData changes, so observers
                            // reacting to the new reward read the updated count.
                            AppUtils.RewardState.setGameCount(reward.getGame_cnt());
                            // setValue must run on the main thread, so this callback has to be
                            // delivered there.
                            rewardData.setValue(reward);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<Reward> call, Throwable t) {
            }
        });
    }
    public LiveData<Reward> getReward() { return rewardData; }
}
