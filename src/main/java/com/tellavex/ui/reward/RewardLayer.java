/*
 * Shows the reward screen as a scroll layer, using data binding to RewardViewModel. The layer is
 * its own LifecycleOwner: RESUMED while attached, CREATED when detached and DESTROYED on release,
 * so bound LiveData only updates while it is on screen. A game is shown by adding a GameView to
 * gameContainer, and a game counts as open exactly when that container has children. Each way out
 * of the game clears the container and calls viewModel.refresh(). Back presses go through
 * canClose, which closes the game first and otherwise asks LayerNavigator to go back.
 */
package com.tellavex.ui.reward;

import Bluepin.lib.NDKActivity;

import app.core.AppConstants;
import app.core.ViewUtils;
import app.databinding.RewardLayerBinding;
import app.navigation.LayerNavigator;
import app.reward.RewardViewModel;
import app.util.AppUtils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;

public class RewardLayer extends BSC_ScrollLayer implements LifecycleOwner {
    /**
     * Starts in INITIALIZED with this layer as owner, so binding observers stay inactive until the
     * layer is attached.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this) {
        @Override
        public void handleLifecycleEvent(Lifecycle.Event event) {
            super.handleLifecycleEvent(event);
        }
    };

    RewardLayerBinding binding;
    RewardViewModel viewModel;

    public RewardLayer(Context context, String layer_id) {
        super(context, layer_id);
        AppUtils.RewardState.setGameNew(false);//reset game new

        binding = RewardLayerBinding.inflate(LayoutInflater.from(getContext()), this, true);
        this.layoutView = binding.getRoot();
        // getContext() must be a ViewModelStoreOwner, otherwise the cast throws. The ViewModel
        // comes from that owner's store, so other users of the same store share the instance.
        this.viewModel = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(RewardViewModel.class);
        binding.setRewardViewModel(viewModel);
        // Makes the layer available to the layout's binding expressions alongside the ViewModel.
        binding.setRewardLayer(this);
        binding.setLifecycleOwner(this);

        binding.backButton.setOnClickListener(v -> onBackClick(v));
        // Unlike onActionButtonClick, this path adds a GameView without checking whether the
        // container already holds one.
        binding.actionButton.setOnClickListener(v -> onGameStartClick(context, v));
        // Loads the first data as soon as the layer is built.
        viewModel.refresh();
    }

    private void resetGameOnExit() {
        binding.gameContainer.removeAllViews();
        viewModel.refresh();
    }

    private void resetGameOnBack() {
        binding.gameContainer.removeAllViews();
        viewModel.refresh();
    }

    @Override
    public boolean canClose() {
        if (binding.gameContainer.getChildCount() > 0) {
            try {
                if (((GameView) binding.gameContainer.getChildAt(0)).handleBackPressed()) {
                    binding.gameContainer.removeAllViews();
                    viewModel.refresh();
                }
            } catch (Exception ignored) {
                binding.gameContainer.removeAllViews();
                viewModel.refresh();
            }
        } else {
            if (!LayerNavigator.getinstance().loading) {
                LayerNavigator.getinstance().goBack();
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching makes LiveData observers of the binding active.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops back to CREATED so observers stop getting updates while off screen.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    public void onLottieClick() {
        // The animation only starts while the current frame is below 19; taps at frame 19 or later
        // do nothing.
        if (binding.rewardLottie.getFrame() < 19) {
            AppUtils.RewardState.animateLottie(binding.rewardLottie, 2, 30, 60, 0, 19);
        }
    }

    public void onActionButtonClick() {
        // Stops a second GameView being stacked on top of an open game.
        if (binding.gameContainer.getChildCount() > 0) {
            return;
        }
        binding.gameContainer.addView(new GameView(getContext(), () -> resetGameOnBack()));
        ViewUtils.viewChange_FadinFadout(binding.gameContainer, binding.gameContainer, 0);
    }

    public void onInfoButtonClick() {
        // Same network check and FAQ opening as the mileage page bridge, but run directly from a
        // click on the UI thread.
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        } else {
            AppConstants.CUR_DISPLAY_STATUS = 1006;
            KidsWORLDGGHelper.webView("https://api.service.example/v1/rewardpage/faq");
        }
    }

    private void onBackClick(View view) {
        canClose();
    }

    private void onGameStartClick(Context context, View view) {
        binding.gameContainer.addView(new GameView(context, () -> resetGameOnExit()));
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onDestroy() {
        viewModel.refresh();
    }

    @Override
    public void release() {
        super.release();
        // The guard skips a layer that was never attached, whose registry is still INITIALIZED,
        // because LifecycleRegistry rejects a move from INITIALIZED straight to DESTROYED. A
        // second release finds DESTROYED and does nothing.
        if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
    }

    public void onProfileButtonClick() {
        // The handler runs once the parental step sends its message. It removes the parental view
        // if one is present, clears the static reference and then opens the mileage layer.
        // Returning false leaves the message unhandled by the callback.
        NDKActivity.callparentallayer_customhandler(new Handler(msg -> {
            if (NDKActivity.m_ParentalView != null) {
                NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
                NDKActivity.m_ParentalView = null;
            }
            LayerNavigator.getinstance().showLayer("bsc_mileage_layer", null);
            return false;
        }));
    }
}
