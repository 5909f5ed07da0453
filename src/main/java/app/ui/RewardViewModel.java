package app.ui;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.r_2;

import app.model.ChannelItem;
import app.util.AppUtils;

import java.util.List;

/**
 * Exposes login, premium, flag and list state as r_2 values for observers.
 */
public class RewardViewModel extends e0_2 {

    // 현재 로그인 상태
    private final r_2<Boolean> loginState = new r_2<>();

    // 사용자 구독 상태
    private final r_2<Boolean> premiumState = new r_2<>();

    // 플래그 상태
    private final r_2<Boolean> flagState = new r_2<>();

    // 리스트
    private r_2<List<ChannelItem>> items = new r_2<>();

    /**
     * flagState starts with no value, unlike loginState and premiumState.
     */
    public RewardViewModel(){
        // 로그인 상태 초기화
        loginState.l(AppUtils.UserSession.isLogin());
        // 구독 여부 초기화
        premiumState.l(AppUtils.UserSession.isPremiumUser());
        // flag 상태 초기화 하지 않음
    }

    // 현재 리스트 가져오기
    public r_2<List<ChannelItem>> getItems() {
        if (items == null) {
            items = new r_2<>();
        }
        return items;
    }

    /**
     * Re-reads both values from UserSession; call this after the session changes.
     */
    public void refreshUserState() {
        loginState.l(AppUtils.UserSession.isLogin());
        premiumState.l(AppUtils.UserSession.isPremiumUser());
    }

    public void a() {
        // 리소스 정리 로직(필요 시)
    }

    public r_2<Boolean> getLoginState() {
        return loginState;
    }

    public r_2<Boolean> getPremiumState() {
        return premiumState;
    }

    public void setItems(List<ChannelItem> displayItems) {
        items.l(displayItems);
    }

}
