/*
 * The first run sets initialScrollDone and selects the listener's index; later runs do nothing
 * while that flag stays set.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

class ScrollRunnable implements Runnable {

	final ScrollListener listener;

	@Override
	public void run() {
		if(!listener.subLayer.initialScrollDone) {
			listener.subLayer.initialScrollDone = true;
			listener.subLayer.selectContentsIndex(listener.index, true);
		}
	}

	ScrollRunnable(ScrollListener listener) {
		this.listener = listener;
	}

}
