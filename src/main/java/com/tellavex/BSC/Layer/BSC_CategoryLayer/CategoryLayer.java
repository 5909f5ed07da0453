/*
 * Category screen layer. The constructor builds a four-column grid inside a ConstraintLayout, and
 * canHandle fills it from the "items" array of a category JSON. Back presses go through
 * LayerNavigator instead of closing the layer directly. Taps are throttled, may play the item's
 * sound, and are then handed to ContentsViewManager.
 */
package com.tellavex.BSC.Layer.BSC_CategoryLayer;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.ui.custom.BSC_ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.content.ContentsViewManager;
import app.content.SoundPlayer;
import app.model.ChannelItem;
import app.navigation.LayerNavigator;
import app.ui.ChannelAdapter;
import app.ui.GridSpacingDecoration;

/**
 * Category screen: shows the items of one category json ("/Data/category/<key>/<key>.json") in a
 * grid; a tap is handled like the main layer's items.
 */
public class CategoryLayer extends BSC_ScrollLayer
{
	public CategoryLayer(Context context, String data) {
		super(context, data);

		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		recyclerView = new RecyclerView(context);
		layoutManager = new GridLayoutManager(context, 4);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new GridSpacingDecoration());
		adapter = new ChannelAdapter(this);
		recyclerView.setAdapter(adapter);
		// ChannelAdapter sizes its items by the list's ConstraintLayout height percent, as on the main layer
		ConstraintLayout.LayoutParams listParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listParams.matchConstraintPercentHeight = 0.66f;
		ConstraintLayout frame = new ConstraintLayout(context);
		frame.addView(recyclerView, listParams);
		addView(frame, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean canHandle(JSONObject object) {
		ArrayList<ChannelItem> items = new ArrayList<>();
		// A JSON object with no "items" array returns false and leaves the grid as it was. An
		// empty array clears the grid and returns true. Entries that are not objects give null
		// from optJSONObject, which is passed to parse as is.
		JSONArray array = object.optJSONArray("items");
		if (array == null) return false;
		for (int i = 0; i < array.length(); i++) {
			ChannelItem item = new ChannelItem();
			item.parse(array.optJSONObject(i));
			items.add(item);
		}
		((ChannelAdapter) adapter).setItems(items);
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean canClose() {
		// Always returns false. While the navigator is loading nothing happens; otherwise the
		// navigator goes back on its own.
		if (LayerNavigator.getinstance().loading) return false;
		LayerNavigator.getinstance().goBack();
		return false;
	}

	@Override
	public void removeIntroPopup() {
		super.removeIntroPopup();
		// Also hides the progress loader when the intro popup goes away.
		KidsWORLDGGHelper.hideProgressLoading();
	}

	@Override
	public void onImageSelected(BSC_ImageView image) {
		// A startTime of -1 blocks all taps. Otherwise taps within 500 ms of the last accepted one
		// are dropped: with the last tap at 10000 ms, a tap at 10300 is ignored and one at 10600
		// is taken and becomes the new start.
		if (image.getTag() == null || startTime == -1) return;
		if (SystemClock.elapsedRealtime() - startTime < 500) return;
		startTime = SystemClock.elapsedRealtime();

		ChannelItem item = (ChannelItem) image.getTag();
		// The sound plays unless the path is empty or the word "default".
		if (!item.soundPath.equals("default") && item.soundPath.length() > 0) {
			SoundPlayer.PlaySingleSound(item.soundPath);
		}
		if (item.touchAction.equals("BSC_SubLayer")) {
			// For sub-layer actions this layer is registered under "BSC_CategoryLayer" before
			// handleAction runs.
			ContentsViewManager.getinstance().putView(this, "BSC_CategoryLayer");
		}
		ContentsViewManager.getinstance().handleAction(item, this);
	}
}
