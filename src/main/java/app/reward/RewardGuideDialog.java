/*
 * A dialog that shows the reward guide layout sized to the screen's long and short sides. Its
 * start button clears the first-launch flag, calls the listener, then closes the dialog.
 */
package app.reward;

import Bluepin.lib.NDKActivity;

import app.dialog.BaseDialog;

import app.core.ScreenMetrics;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellavex.kidsworldforgoogleplay.R;

public class RewardGuideDialog extends BaseDialog {
    private final OnStartListener listener;
    public RewardGuideDialog(Context context, OnStartListener l) {
        super(context);
        this.listener = l;
    }
    private void onStartClicked(View v) {
        // The flag is cleared before the listener runs, so code in onStart already sees the launch
        // as not first.
        AppUtils.DeviceState.setFirstLaunch(false);
        listener.onStart();;
        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation uses the shared NDKActivity context rather than the dialog's own context.
        View view = LayoutInflater.from(NDKActivity.BSC_Activity).inflate(R.layout.layout_reward_guide, null);
        // Width takes the long side and height the short side.
        setContentView(view, new ViewGroup.LayoutParams((int)ScreenMetrics.getinstance().longSide, (int)ScreenMetrics.getinstance().shortSide));
        findViewById(R.id.buttonStart).setOnClickListener(this::onStartClicked);
    }
    public interface OnStartListener {
        void onStart();
    }
}
