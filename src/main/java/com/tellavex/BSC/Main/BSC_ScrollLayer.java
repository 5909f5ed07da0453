package com.tellavex.BSC.Main;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.ui.custom.BSC_ImageView;

import app.navigation.LayerNavigator;

import org.json.JSONObject;

/**
 * Base for layers handled by LayerNavigator; subclasses override the empty lifecycle hooks and the
 * always-true canHandle/canClose checks.
 */
public class BSC_ScrollLayer extends FrameLayout {
	
	
	public boolean active = false;
	public RecyclerView recyclerView = null;
	public RecyclerView.Adapter adapter = null;
	public RecyclerView.LayoutManager layoutManager = null;
	public long startTime = 0;
	public boolean dismissed = false;
	public boolean animating = false;
	public View layoutView;
	public Context context;
	public String name;
	public String tag = "";
	public String serviceType = "";
	
	public BSC_ScrollLayer(Context context , String name) {
		super(context);
		this.name = name;
		this.context = context;
	}
	
	public boolean canHandle(JSONObject object) {
		return true;
	}
	
	public boolean canClose() {
		return true;
	}
	
	public void onShow() {
		
	}
	
	public void onHide() {
		
	}
	
	public void onImageSelected(BSC_ImageView imageView) {
		
	}
	
	public void onResume() {

	}

    public void removeIntroPopup() {
        NDKActivity.removeintropopup();
    }
	
	public void onPause() {
		
	}
	
	public void onDestroy() {
		
	}
	
	public void onUpdate() {
		
	}
	
	// LayerNavigator: 나가는 레이어. 새 레이어가 dismiss 할 때까지 animating
	public void startExit() {
		animating = true;
		onShow();
	}
	
	// LayerNavigator: 들어오는 레이어. 애니메이션 없이 다음 차례에 네비게이터에 넘김
	public void startEnter() {
		animating = true;
		post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}
	
	// setCurrentLayer 가 현재 레이어로 붙인 뒤
	public void onAttachedAsCurrent() {
		animating = false;
		startTime = 0;
		removeIntroPopup();
	}
	
	// 캐시된 레이어를 다시 보일 때
	public void reload() {
		onDestroy();
	}
	
	public void resumeLayer() {
		onResume();
	}
	
	// 캐시되지 않은 레이어를 버릴 때
	public void release() {
		onHide();
	}
	
	/**
	 * An absent, non-string or empty "service_type" always ends up as "kakaokids", so serviceType
	 * is never empty after this call.
	 */
	public void set_tempdata(JSONObject data) {
		try {
			serviceType = data.getString("service_type");
		} catch (Exception e) {
			serviceType = "";
		}
		if (serviceType.length() == 0) {
			serviceType = "kakaokids";
		}
	}
	
	public void dismiss() {
		// Repeat calls do nothing; the flag is never reset here, so a layer can only be handed to
		// the navigator once.
		if (dismissed) {
			return;
		}
		
		dismissed = true;
		// Hand this layer over to the navigator so it can be closed
		LayerNavigator.getinstance().pushHandled = false;
		LayerNavigator.getinstance().setCurrentLayer(this);
		
	}
}
