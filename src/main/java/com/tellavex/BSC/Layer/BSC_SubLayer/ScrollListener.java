/*
 * Scroll listener that, on every scroll of the SubLayer's RecyclerView, posts a ScrollRunnable
 * carrying the index to select. Posting defers the selection until after the current scroll
 * callback.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import androidx.recyclerview.widget.RecyclerView;

class ScrollListener extends RecyclerView.OnScrollListener {
	final SubLayer subLayer;
	final int index;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		subLayer.recyclerView.post(new ScrollRunnable(this));
	}

	ScrollListener(SubLayer subLayer, int index) {
		super();
		this.subLayer = subLayer;
		this.index = index;
	}
}
