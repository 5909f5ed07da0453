/*
 * Inflates the permission notice layout as a layer. A tap on its agree button is forwarded to
 * UpdateLayer.onPermissionAgreed, which removes this layer and moves on to the next startup step.
 */
package com.tellavex.BSC.Layer.BSC_UpdateLayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;

import app.content.ButtonListenerHolder;

public class PermissionPopupLayer extends BSC_ScrollLayer implements View.OnClickListener {

	public PermissionPopupLayer(Context context, UpdateLayer updateLayer, String name) {
		super(context, name);
		ButtonListenerHolder.setCurrentButtonListener(this);

		layoutView = LayoutInflater.from(context).inflate(R.layout.permission_popup_layout, null, false);
		addView(layoutView);

		View agreeBtn = layoutView.findViewById(R.id.agreeButton);
		agreeBtn.setOnClickListener(v -> onAgreeClicked(updateLayer, v));
	}

	/**
	 * Tagged clicks routed here by ButtonListenerHolder are ignored. Only the agree button's own
	 * listener acts.
	 */
	@Override
	public void onClick(View v) {
	}

	private static void onAgreeClicked(UpdateLayer updateLayer, View v) {
		updateLayer.onPermissionAgreed();
	}

}
