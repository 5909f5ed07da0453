/*
 * Builds the purchase screen: it inflates a scrollable layout, wires the back, restore, policy and
 * all-pass buttons, and fills a RecyclerView with store products loaded asynchronously from
 * AppRepository. When products arrive, each one the user already owns is marked with button type
 * "300"; if the all-pass is owned, every product is. Marked products are moved to the top, and
 * refreshPurchaseList then shows either the all-pass view with the full list or a list that
 * collapses to one row. Tapping a product or the all-pass stores its id in selectedProductId and,
 * unless it is already owned, opens the parental gate. onResume calls checkAccountAndPurchase,
 * which syncs passes through PassManager's callback handler before purchaseSelected starts the
 * purchase.
 */
package com.tellavex.BSC.Layer.PurchaseLayer;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.StoreProducts;
import com.tellavex.ui.custom.BSC_ImageView;
import com.tellavex.ui.custom.BannerView;
import com.tellavex.ui.custom.SoundImageView;

import app.model.ChannelItem;

import app.account.LoginFlowManager;
import app.util.AppUtils;
import app.util.AppUtils.UserSession;
import app.content.ContentsViewManager;
import app.content.PassTypes;
import app.content.SoundPlayer;
import app.navigation.LayerNavigator;
import app.remote.AppRepository;
import subscription.PassManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Collections;

public class BSC_PurchaseLayer extends BSC_ScrollLayer {
    private final RecyclerView recyclerView2;
    private final PurchaseAdapter adapter2;

    /**
     * When false and the user lacks the all-pass, only the first product is listed; the more
     * button flips it.
     */
    private boolean expanded = false;
    /**
     * Product id from the last accepted tap; tryPurchase, the sync handler and purchaseSelected
     * all read it, so it must be set before the parental gate opens.
     */
    public String selectedProductId = "";
    /**
     * Null until the store request succeeds; refreshPurchaseList stops before touching the adapter
     * while this is null or empty.
     */
    private StoreProducts storeProducts;
    private BannerView bannerView;

    /**
     * Order matters: layoutView must be inflated before the setup helpers run, and adapter2 and
     * recyclerView2 must exist before the network callback or the final refreshPurchaseList use
     * them.
     */
    public BSC_PurchaseLayer(Context context, String strLayername) { // 결제 레이어
        super(context, strLayername);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        this.setBackgroundColor(0xffffffff);
        this.setLayoutParams(lp);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutView = layoutInflater.inflate(R.layout.purchaselayerlayout_new, null, false);
        layoutView.findViewById(R.id.pruchaselayer_scrollview).setVerticalScrollBarEnabled(true);
        addView(layoutView);

        ((SoundImageView) layoutView.findViewById(R.id.buyAllpassButton)).setOnSoundImageViewClickListener(this::onAllPassClicked);

        setupBackButton();
        setupRestoreButton();
        setupPolicyButtons();

        adapter2 = new PurchaseAdapter(this::onProductClicked);
        recyclerView2 = layoutView.findViewById(R.id.purchase_recyclerView);
        recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView2.setAdapter(adapter2);
        recyclerView2.addItemDecoration(new PurchaseAdapter.DividerDecoration());

        // Asynchronous; until the callback runs, the refresh at the end of the constructor only
        // sets view visibility.
        AppRepository.getInstance().loadStoreProducts(new Callback<>() {
            @Override
            public void onResponse(@NonNull Call<StoreProducts> call, @NonNull Response<StoreProducts> response) {
                // Only a successful response whose body is non-null and has status 0 is used;
                // every other outcome shows the network dialog.
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 0) {
                    storeProducts = response.body();

                    // Set Button type value for each product
                    for (int i = 0; i < storeProducts.getList().size(); i++) {
                        // With the all-pass every product is marked "300" (in use); without it
                        // only products the user owns are. Unowned products keep the button type
                        // the server sent.
                        if(UserSession.isPremiumUser("all_pass_type1")){
                            storeProducts.getList().get(i).setButton_type("300"); // 모두 사용하는 중이니 전부 사용중으로 배경
                        }else if (UserSession.isPremiumUser(storeProducts.getList().get(i).getProduct_id())) {
                            storeProducts.getList().get(i).setButton_type("300"); // 개별 if 사용중
                        }
                    }

                    // Sort list by button type
                    Collections.sort(storeProducts.getList(), (a, b) -> {
                        // Puts "300" items before all others and treats every other pair as equal;
                        // Collections.sort is stable, so server order holds within each group.
                        // Example: types [100, 300, 200, 300] become [300, 300, 100, 200].
                        if (a.getButton_type().equals("300") && !b.getButton_type().equals("300")) return -1;
                        else if (!a.getButton_type().equals("300") && b.getButton_type().equals("300")) return 1;
                        return 0;
                    });

                    refreshPurchaseList();
                } else {
                    NDKActivity.ShowDialog("notconnect_network", 0, -1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StoreProducts> call, @NonNull Throwable t) {
                NDKActivity.ShowDialog("notconnect_network", 0, -1);
            }
        });

        layoutView.findViewById(R.id.moreButton).setOnClickListener(this::toggleMoreList);
        bannerView = layoutView.findViewById(R.id.purchase_banner);
        bannerView.setOnBannerSetFinishedListener(this::updateEventLayer);

        refreshPurchaseList();
    }

    /**
     * An owned product shows a dialog instead of the gate; otherwise the purchase waits behind the
     * parental gate with the id kept in selectedProductId.
     */
    private void tryPurchase() {
        if (UserSession.isPremiumUser(selectedProductId)) { // 이미 사용 중이면
            NDKActivity.ShowDialog("already_used_star_pass", 4, -1);
        } else {
            openParentalGate();
        }
    }

    private static void restorePurchases(SoundImageView button) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        }
        // The handler is set before restoreStarPass is called so that PassManager's result is
        // delivered to the navigator's close handler.
        PassManager.getinstance().callbackHandler = LayerNavigator.getinstance().closeHandler;
        DreamWorld.restoreStarPass(false);
    }

    /**
     * The network is checked first; an offline tap shows a dialog and leaves selectedProductId
     * unchanged.
     */
    private void onAllPassClicked(SoundImageView imageView) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        } else {
            selectedProductId = "all_pass_type1";
            tryPurchase();
        }
    }

    /**
     * Same flow as the all-pass button, but with the tapped row's product id.
     */
    private void onProductClicked(StoreProducts.StoreProduct product) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        } else {
            selectedProductId = product.getProduct_id();
            tryPurchase();
        }
    }

    /**
     * On collapse it scrolls the NestedScrollView back to the list's y position so the shortened
     * list stays in view; any exception from the lookup or scroll is caught and printed.
     */
    private void toggleMoreList(View v) {
        expanded = !expanded;
        refreshPurchaseList();
        try{
            if (!expanded) {
                NestedScrollView scrollView = layoutView.findViewById(R.id.pruchaselayer_scrollview);
                scrollView.smoothScrollTo(0, (int) recyclerView2.getY());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each policy opener checks the network, sets display mode 1006 and opens its page through
     * KidsWORLDGGHelper.webView.
     */
    private static void openPrivacyPolicy(View v) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        } else {
            NDKActivity.setdisplayMode(1006);
            KidsWORLDGGHelper.webView("https://www.kidsapp.example/policy/privacy/body");
        }
    }

    private static void openServicePolicy(View v) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        } else {
            NDKActivity.setdisplayMode(1006);
            KidsWORLDGGHelper.webView("https://www.kidsapp.example/policy/service/body");
        }
    }

    private static void openRefundPolicy(View v) {
        if (!NDKActivity.mNdkNetWork.isConnected()) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
        } else {
            NDKActivity.setdisplayMode(1006);
            KidsWORLDGGHelper.webView("https://api.kidsapp.example/kidsworld/policy/refund/partner_kor/2");
        }
    }

    /**
     * Visibility is reset on every call, even before products load; the adapter is only given a
     * list once storeProducts holds items.
     */
    private void refreshPurchaseList() {
        boolean isAllPass = UserSession.isPremiumUser("all_pass_type1");

        if (isAllPass) {
            layoutView.findViewById(R.id.purchase_empty_layer).setVisibility(View.GONE);
            layoutView.findViewById(R.id.purchase_empty_guide_layout).setVisibility(View.GONE);
            layoutView.findViewById(R.id.moreLayout).setVisibility(View.GONE);
            layoutView.findViewById(R.id.purchase_allpass_layer).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.purchase_character).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.purchase_empty_title_sub_group).setVisibility(View.GONE);

            // The list's border drawable also differs between the all-pass and regular layouts.
            recyclerView2.setBackgroundResource(R.drawable.border_purchase_recyclerview_allpass);
        } else {
            layoutView.findViewById(R.id.purchase_empty_layer).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.purchase_empty_guide_layout).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.moreLayout).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.purchase_allpass_layer).setVisibility(View.GONE);
            layoutView.findViewById(R.id.purchase_character).setVisibility(View.GONE);
            layoutView.findViewById(R.id.purchase_empty_title_sub_group).setVisibility(View.VISIBLE);

            recyclerView2.setBackgroundResource(R.drawable.border_purchase_recyclerview);
        }

        if(storeProducts == null || storeProducts.getList() == null || storeProducts.getList().isEmpty()) {
            return;
        }

        ((ImageView) layoutView.findViewById(R.id.moreButtonImage))
                .setImageResource(expanded ? R.drawable.menu_btn_off : R.drawable.menu_btn_on);
        // With the all-pass or when expanded the whole list is submitted; otherwise subList(0, 1)
        // shows one row, which after sorting is an owned product if any exists.
        if (isAllPass || expanded) {
            adapter2.submitList(storeProducts.getList());
        } else {
            adapter2.submitList(storeProducts.getList().subList(0, 1));
        }
    }

    /**
     * Clears the gate flag first. With an account token it shows progress and asks PassManager to
     * sync; a one-shot handler decides once the sync reports back. Without a token it purchases at
     * once.
     */
    public void checkAccountAndPurchase() {
        closeParentalGate();
        if (AppUtils.UserSession.hasAccountToken()) {
            NDKActivity.toggleprogress(0);
            PassManager.getinstance().callbackHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // what == 1 is treated as a finished sync: if the product now shows as owned
                    // the layer closes instead of buying again. Any other value shows the server
                    // error and closes.
                    if (msg.what == 1) {
                        if (!UserSession.isPremiumUser(selectedProductId)) { // 구매하지 않았음
                            purchaseSelected();
                        } else {
                            LayerNavigator.getinstance().scheduleClose();
                        }
                    } else {
                        NDKActivity.ShowDialog("purchase_server_connect_error", 0, -1);
                        LayerNavigator.getinstance().scheduleClose();
                    }
                    // Progress is turned off and the handler cleared so later PassManager messages
                    // cannot start another purchase.
                    NDKActivity.toggleprogress(1);
                    PassManager.getinstance().callbackHandler = null;
                    return false;
                }
            });
            PassManager.getinstance().syncPasses(false);
        } else {
            purchaseSelected();
        }
    }

    /**
     * Sets the flag canClose checks so that back first dismisses the gate view.
     */
    public void openParentalGate() {
        LayerNavigator.getinstance().parentalGateShown = true;
        NDKActivity.callparentallayer();
    }

    // 뒤로가기 버튼 설정
    public void setupBackButton() {
        // The back button carries a ChannelItem of type prevlink as its tag; onImageSelected reads
        // that tag to play its sound and run the navigation.
        BSC_ImageView button = ((BSC_ImageView) layoutView.findViewById(R.id.backButton));
        button.useResIds = true;
        button.scrollLayer = this;
        button.setResourceIds(R.drawable.btn_back, R.drawable.btn_back);
        ChannelItem backObject = new ChannelItem();
        backObject.type = "prevlink";
        backObject.soundPath = "/Data/sound/common_back.mp3";
        button.setTag(backObject);
    }

    public void setupPolicyButtons() {
        layoutView.findViewById(R.id.privacyButton).setOnClickListener(BSC_PurchaseLayer::openPrivacyPolicy);
        layoutView.findViewById(R.id.serviceButton).setOnClickListener(BSC_PurchaseLayer::openServicePolicy);
        layoutView.findViewById(R.id.detailButton).setOnClickListener(BSC_PurchaseLayer::openRefundPolicy);
    }

    // 이미지가 눌러진 경우 호출
    @Override
    public void onImageSelected(final BSC_ImageView fromView) {
        // Taps are ignored while loading, with no tag, when startTime is -1, or within 500 ms of
        // the last accepted tap. Example: startTime 10000 and a tap at 10300 is dropped; one at
        // 10600 is handled and becomes the new startTime.
        if (LayerNavigator.getinstance().loading)
            return;

        ChannelItem clickedChannelItem;
        if (fromView.getTag() == null) return;
        clickedChannelItem = ((ChannelItem) fromView.getTag());

        if (this.startTime == -1)
            return;

        long elapsed = SystemClock.elapsedRealtime();
        if (elapsed - this.startTime < 500)
            return;

        this.startTime = SystemClock.elapsedRealtime();

        // image and newmarktag items do nothing; for others a soundPath of "default" plays
        // nothing, and any other non-empty path is played before ContentsViewManager handles the
        // action.
        if (clickedChannelItem.type.equals("image") || clickedChannelItem.type.equals("newmarktag")) {

        } else {
            if (clickedChannelItem.soundPath.equals("default")) {

            } else if (clickedChannelItem.soundPath.length() > 0) {
                SoundPlayer.PlaySingleSound(clickedChannelItem.soundPath);
            }

            ContentsViewManager.getinstance().handleAction(clickedChannelItem, this);
            // After a back action with pendingLoad set, the flag is cleared and LoginFlowManager's
            // root frame is brought to front 100 ms later.
            if (clickedChannelItem.type.equals("prevlink") && LayerNavigator.getinstance().pendingLoad) { // 이전 버튼으로
                LayerNavigator.getinstance().pendingLoad = false;
                new Handler(msg -> {
                    LoginFlowManager.getInstance().rootFrame.bringToFront();
                    return false;
                }).sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    /**
     * Always returns false, so closing is handled here: nothing happens while loading, an open
     * parental gate view is removed first, and otherwise the navigator goes back.
     */
    @Override
    public boolean canClose() {
        if (LayerNavigator.getinstance().loading)
            return false;

        if (LayerNavigator.getinstance().parentalGateShown && NDKActivity.m_ParentalView != null) { // 부모님 게이트
            NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
            NDKActivity.m_ParentalView = null;
            return false;
        }

        LayerNavigator.getinstance().goBack();
        return false;
    }

    @Override
    public void removeIntroPopup() {
        super.removeIntroPopup();

        KidsWORLDGGHelper.hideProgressLoading();

        // With a load pending, the navigator's current layer is raised above this one.
        if (LayerNavigator.getinstance().pendingLoad) {
            LayerNavigator.getinstance().currentLayer.bringToFront();
        }
    }



    /**
     * "daekyoch" cannot be bought while "daekyoplusch" is active; any other id is mapped to a
     * subscription type and its purchase is started.
     */
    public void purchaseSelected() {
        if (selectedProductId.equals("daekyoch") && NativeMethod.getStarPassState("daekyoplusch")) { // 이미 팩 사용하면
            NDKActivity.ShowDialog("alreadypurchasedaekyoplus", 2, -1);
        } else {
            DreamWorld.purchase(PassTypes.getSubscriptionTypeByServiceType(selectedProductId));
        }
    }

    public void setupRestoreButton() {
        ((SoundImageView) layoutView.findViewById(R.id.purchase_restore)).setOnSoundImageViewClickListener(BSC_PurchaseLayer::restorePurchases);
    }

    // Method to update event banner visibility
    private void updateEventLayer(String content) {
        // The event layer is shown only when the banner reports non-null content.
        layoutView.findViewById(R.id.purchase_event_layer).setVisibility(content != null ? View.VISIBLE : View.GONE);
    }

    public void closeParentalGate() {
        LayerNavigator.getinstance().parentalGateShown = false; // 부모님 게이트를 건너왔다
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onResume() {
        // Each resume runs the account check and purchase for selectedProductId.
        checkAccountAndPurchase();
    }

}
