package app.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.model.ChannelItem;
import app.util.AppUtils;

import java.util.List;

/**
 * Exposes login, premium, flag and list state as r_2 values for observers.
 */
public class RewardViewModel extends ViewModel {

    // 현재 로그인 상태
    private final MutableLiveData<Boolean> loginState = new MutableLiveData<>();

    // 사용자 구독 상태
    private final MutableLiveData<Boolean> premiumState = new MutableLiveData<>();

    // 플래그 상태
    private final MutableLiveData<Boolean> flagState = new MutableLiveData<>();

    // 리스트
    private MutableLiveData<List<ChannelItem>> items = new MutableLiveData<>();

    /**
     * flagState starts with no value, unlike loginState and premiumState.
     */
    public RewardViewModel(){
        // 로그인 상태 초기화
        loginState.setValue(AppUtils.UserSession.isLogin());
        // 구독 여부 초기화
        premiumState.setValue(AppUtils.UserSession.isPremiumUser());
        // flag 상태 초기화 하지 않음
    }

    // 현재 리스트 가져오기
    public MutableLiveData<List<ChannelItem>> getItems() {
        if (items == null) {
            items = new MutableLiveData<>();
        }
        return items;
    }

    /**
     * Re-reads both values from UserSession; call this after the session changes.
     */
    public void refresh() {
        loginState.setValue(AppUtils.UserSession.isLogin());
        premiumState.setValue(AppUtils.UserSession.isPremiumUser());
    }

    @Override
    protected void onCleared() {
        // 리소스 정리 로직(필요 시)
    }

    /**
     * Nothing here runs in the background, so there is nothing to stop while the layer is paused.
     */
    public void pause() {
    }

    public MutableLiveData<Boolean> getLoginState() {
        return loginState;
    }

    public MutableLiveData<Boolean> getPremiumState() {
        return premiumState;
    }

    public void setItems(List<ChannelItem> displayItems) {
        items.setValue(displayItems);
    }

}
