/*
 * A modal coin popup layer inflated from coinpopuplayer that swallows every touch so views
 * underneath get none. It registers itself as the shared button listener before inflating, so
 * buttons that read ButtonListenerHolder while being built, as BSC_Button does, send their clicks
 * to onClick. A GOPURCHASE tap checks the network and the state of the current sub-layer, then
 * opens the purchase layer and removes the popup. An EXIT tap only removes it.
 */
package com.tellavex.BSC.Util;

import Bluepin.lib.NDKActivity;

import app.core.AppConstants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.navigation.LayerNavigator;

import app.content.ButtonListenerHolder;
import app.content.ContentsViewManager;

public class BSC_CoinPopUp extends BSC_ScrollLayer implements View.OnClickListener {
    Context context6;
    public BSC_CoinPopUp(Context context) {
        super(context, "CoinPopUp");
        this.context6 = context;
        // This must come before inflate, since buttons pick up the listener in their constructors.
        ButtonListenerHolder.setCurrentButtonListener(this);
        LayoutInflater inflater = LayoutInflater.from(this.context6);
        layoutView = inflater.inflate(R.layout.coinpopuplayer, null, false);
        this.addView(layoutView);
        // Returning true consumes every touch on the popup itself.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setupViews();
    }

    public void setupViews() {

    }
    @Override
    public void onImageSelected(BSC_ImageView imageview) {

    }

    @Override
    public void onClick(View view) {
        // Clicks only act when AppConstants.CUR_DISPLAY_STATUS equals 1000, the view has a tag and
        // the popup is still enabled; a tag that is not a String makes the cast throw.
        if (AppConstants.CUR_DISPLAY_STATUS == 1000) {
            if (view.getTag() != null) {
                if (this.isEnabled()) {
                    String tag = (String) view.getTag();
                    if (tag.equals("GOPURCHASE")) {
                        // When offline, a dialog is shown and the method returns with the popup
                        // still enabled, so the user can tap again.
                        if (!NDKActivity.mNdkNetWork.isConnected()) {
                            NDKActivity.ShowDialog("notconnect_network", 0, -1);
                            return;
                        }

                        if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
                            // While the current sub-layer is unzipping, the purchase is refused
                            // with a dialog. Otherwise its pending downloads are cancelled and its
                            // thumbnail controls are shown before it is left.
                            if (((SubLayer) LayerNavigator.getinstance().currentLayer).isUnzipping) {
                                NDKActivity.ShowDialog("unzipcancle", 4, -1);
                                return;
                            } else {
                                if (((SubLayer) LayerNavigator.getinstance().currentLayer).pendingDownloads.size() > 0) {
                                    ((SubLayer) LayerNavigator.getinstance().currentLayer).cancelDownloads();
                                }
                            }
                            ((SubLayer) LayerNavigator.getinstance().currentLayer).showThumbControls();
                        }
                        // Disabling first makes the isEnabled check above reject any repeat tap
                        // while navigation and removal run.
                        this.setEnabled(false);
                        // This is called before showLayer, while currentLayer and currentPage
                        // still refer to the layer being left.
                        ContentsViewManager.getinstance().putView(LayerNavigator.getinstance().currentLayer, LayerNavigator.getinstance().currentPage);
                        LayerNavigator.getinstance().showLayer("BSC_PurchaseLayer", null);
                        KidsWORLDGGHelper.removeCoinPopup();
                    } else if (tag.equals("EXIT")) {
                        this.setEnabled(false);
                        KidsWORLDGGHelper.removeCoinPopup();
                    }
                }
            }
        }
    }

}
