/*
 * Shows the reward game as a web page inside a FrameLayout. The constructor clears the game's
 * "new" flag, sets up the WebView and shows a loading indicator, then loads the reward. On a good
 * response it opens the game URL; otherwise it shows an error popup whose button calls
 * exitListener.close(). The page talks back through the "reward" JavaScript bridge: goBack closes
 * the game, and gameStart fetches a round result and passes it to the page's setGameResponse
 * function.
 */
package com.tellavex.ui.reward;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.databinding.ViewRewardGameBinding;
import app.remote.AppRepository;
import app.util.AppUtils;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.model.Reward;
import com.tellavex.model.RewardGame;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameView extends FrameLayout {
    private final ViewRewardGameBinding binding;
    private final ExitListener exitListener;

    public GameView(Context context, final ExitListener listener) {
        super(context);
        AppUtils.RewardState.setGameNew(false);
        exitListener = listener;

        // Inflated without attaching to this view, then added by hand as the only child.
        binding = ViewRewardGameBinding.inflate(LayoutInflater.from(context), this, false);
        addView(binding.getRoot());

        binding.webView.setBackgroundColor(Color.parseColor("#fff5de"));
        // The cache is cleared and turned off so that every opening fetches the game page again.
        binding.webView.clearCache(true);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach GameJsBridge through the global name "reward".
        binding.webView.addJavascriptInterface(new GameJsBridge(), "reward");
        binding.webView.setWebChromeClient(new WebChromeClient());
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setUseWideViewPort(true);

        //loading view
        KidsWORLDGGHelper.showProgressLoading(100);
        AppRepository.getInstance().loadReward(new Callback<Reward>() {
            @Override
            public void onResponse(Call<Reward> call, Response<Reward> response) {
                // Only HTTP success with a body whose status is 0 counts as success; any other
                // status, an HTTP error or an empty body shows the popup.
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 0) {
                    Reward reward = response.body();
                    if (!TextUtils.isEmpty(reward.getGame_url())) {
                        // The stored game count is updated before the page loads. The query string
                        // adds account_token, game_cnt and stage=real to game_url. For example, a
                        // count of 3 gives "...?account_token=<token>&game_cnt=3&stage=real".
                        AppUtils.RewardState.setGameCount(reward.getGame_cnt());
                        binding.webView.loadUrl(reward.getGame_url() + "?account_token=" + AppUtils.UserSession.getAccountToken() + "&game_cnt=" + reward.getGame_cnt() + "&stage=real");
                    } else {
                        KidsWORLDGGHelper.showErrorPopup((dialog, which) -> exitListener.close());
                    }
                } else {
                    KidsWORLDGGHelper.showErrorPopup((dialog, which) -> exitListener.close());
                }
                // Reached on both branches, so the loading indicator always goes away once a
                // response arrives.
                KidsWORLDGGHelper.hideProgressLoading();
            }

            @Override
            public void onFailure(Call<Reward> call, Throwable error) {
                KidsWORLDGGHelper.hideProgressLoading();
                KidsWORLDGGHelper.showErrorPopup((dialog, which) -> exitListener.close());
            }
        });
    }

    /**
     * Returns false when the WebView used the back press to go back a page. It returns true when
     * there is no page history, telling the caller to close the game.
     */
    public boolean handleBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
            return false;
        }
        return true;
    }

    /**
     * Called when the game should be dismissed; the owner decides what closing means.
     */
    public interface ExitListener {
        void close();
    }

    public class GameJsBridge {
        @JavascriptInterface
        public void goBack() {
            // JavaScript interface methods are not called on the UI thread, so post() moves the
            // close onto this view's UI thread.
            post(() -> exitListener.close());
        }

        @JavascriptInterface
        public void gameStart() {
            //get data
            AppRepository.getInstance().loadRewardGame(new Callback<RewardGame>() {
                @Override
                public void onResponse(Call<RewardGame> call, Response<RewardGame> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 0) {
                        // The response body is serialised with Gson and injected as the argument,
                        // e.g. "javascript:setGameResponse({\"status\":0,...})".
                        String res = "javascript:setGameResponse(" + new Gson().toJson(response.body()) + ")";
                        binding.webView.loadUrl(res);
                        AppUtils.RewardState.setGameCount(response.body().getGame_cnt());
                    } else {
                        // Failure is reported to the page as a RewardGame with status 1, so the
                        // page gets an answer on every path.
                        RewardGame rewardGame = new RewardGame();
                        rewardGame.setStatus(1);
                        String res = "javascript:setGameResponse(" + new Gson().toJson(rewardGame) + ")";
                        binding.webView.loadUrl(res);
                    }
                }

                @Override
                public void onFailure(Call<RewardGame> call, Throwable error) {
                    // A network failure gets the same status-1 reply as an unsuccessful response.
                    RewardGame rewardGame = new RewardGame();
                    rewardGame.setStatus(1);
                    String res = "javascript:setGameResponse(" + new Gson().toJson(rewardGame) + ")";
                    binding.webView.loadUrl(res);
                }
            });
        }
    }
}
