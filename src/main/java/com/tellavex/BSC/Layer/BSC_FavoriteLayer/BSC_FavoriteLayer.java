/*
 * Shows the user's favorite ChannelItems, loaded from FavoriteManager, in a horizontal list backed
 * by FavoriteAdapter, which shares the favorites list. The constructor copies the favorites and
 * builds the views, then sorts by step and sets the empty state before asking FavoriteManager to
 * check remote updates. The back button and the two sort tabs carry ChannelItem tags that
 * onImageSelected interprets. Other taps go to ContentsViewManager. onClick removes a favorite by
 * the index tagged on its button, and onDestroy reloads and re-sorts the list.
 */
package com.tellavex.BSC.Layer.BSC_FavoriteLayer;

import Bluepin.lib.NDKActivity;

import adapter.FavoriteAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.ButtonListenerHolder;
import app.content.ContentsViewManager;
import app.content.SoundPlayer;
import app.download.FavoriteManager;
import app.navigation.LayerNavigator;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.model.ChannelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BSC_FavoriteLayer extends BSC_ScrollLayer implements View.OnClickListener
{
	/**
	 * The same list object is given to FavoriteAdapter, so sorting or removing here shows up once
	 * the adapter is notified.
	 */
	ArrayList<ChannelItem> favorites;
	/**
	 * Holds "step" or "name" after a sort, so tapping the active tab again does nothing.
	 */
	String sortKey;
	Context context2;

	public BSC_FavoriteLayer(Context context, String data) {
		super(context, data);
		ButtonListenerHolder.setCurrentButtonListener(this);

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.leftMargin = 0;
		param.topMargin = 0;
		setLayoutParams(param);

		context2 = context;
		
		favorites = new ArrayList<>();
		ArrayList<ChannelItem> channels = FavoriteManager.getInstance().loadFavorites();
		if(channels != null && channels.size() > 0 ) {
			for(int i = 0; i < channels.size(); i++){
				favorites.add(channels.get(i));
			}
		}
		
		sortKey = "";

		// initViews must run first, because both sort methods lock and notify the adapter and
		// change the tab images.
		initViews();
		sortByStep();
		updateEmptyState();
		FavoriteManager.getInstance().checkRemoteUpdate();
	}
	
	@Override
	public void onImageSelected(BSC_ImageView image) 
    {
		if(image.getTag() == null) return;
		
		ChannelItem item = (ChannelItem)image.getTag();

		// startTime comes from BSC_ScrollLayer, and -1 turns all taps off. Taps within 500 ms of
		// the last accepted one are dropped: after one at 1000, a tap at 1300 is ignored and one
		// at 1600 is handled.
		if(startTime == -1) return;

		if(SystemClock.elapsedRealtime() - startTime < 500) 
			return;

		startTime = SystemClock.elapsedRealtime();

		// "image" items are ignored, but they still reset the debounce time.
		if(item.type.equals("image")) return;

		if(!item.soundPath.equals("default") && item.soundPath.length() > 0)
		{
			SoundPlayer.PlaySingleSound(item.soundPath);
		}

		if(item.type.equals("order"))
		{
			// Any touchAction other than "name" sorts by step.
			if(sortKey.equals(item.touchAction)) return;

			if(item.touchAction.equals("name")) sortByName();
			else sortByStep();
			return;
		}
		else if(item.touchAction.equals("BSC_SubLayer")) //서브메뉴 일때 선택했던 버튼을 위해 넣어둠
		{
			ContentsViewManager.getinstance().putView(this, "BSC_FavoriteLayer");
		}
		ContentsViewManager.getinstance().handleAction(item, this);
    }
	
	@Override
	public boolean canClose()
	{
		// Always returns false. When nothing is loading, the layer navigates back itself through
		// LayerNavigator instead of letting the caller close it.
		if(LayerNavigator.getinstance().loading) return false;
		
		LayerNavigator.getinstance().goBack();
		return false;
	}
		
	@Override
	public void removeIntroPopup()
	{
		super.removeIntroPopup();

		KidsWORLDGGHelper.hideProgressLoading();
	}

	@Override
	public void onDestroy(){
		// Reloads the favorites and restores step order rather than releasing anything, so the
		// list matches FavoriteManager when shown again.
		favorites.clear();

		ArrayList<ChannelItem> channels = FavoriteManager.getInstance().loadFavorites();
		if(channels != null && channels.size() > 0 ) {
			for(int i = 0; i < channels.size(); i++){
				favorites.add(channels.get(i));
			}
		}

		sortKey = "";
		sortByStep();
		updateEmptyState();
		if(null != adapter) {
			synchronized (adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * An empty list hides the list and both sort tabs and shows the empty view.
	 */
	public void updateEmptyState() {
		if(favorites.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			layoutView.findViewById(R.id.favoritelayer_sort_by_step).setVisibility(View.GONE);
			layoutView.findViewById(R.id.favoritelayer_sort_by_name).setVisibility(View.GONE);
			layoutView.findViewById(R.id.favoritelayer_empty).setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.favoritelayer_sort_by_step).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.favoritelayer_sort_by_name).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.favoritelayer_empty).setVisibility(View.GONE);
		}
	}
	
    /**
     * Gives each button a ChannelItem tag that onImageSelected reads. Back becomes "prevlink" with
     * its own sound, and each sort tab becomes "order" with its sort key. The other buttons keep
     * the default effect sound.
     */
    public void bindButtons(ArrayList buttons)
    {
    	for(int i = 0; i < buttons.size(); i++)
    	{
    		BSC_ImageView image = (BSC_ImageView)buttons.get(i);
    		image.useResIds = true;
    		image.scrollLayer = this;
        	ChannelItem item = new ChannelItem();

    		item.soundPath = "/Data/sound/default_effect.mp3";        		

    		if(image.equals(layoutView.findViewById(R.id.favoritelayer_back)))
    		{
        		item.type = "prevlink";
    			item.soundPath = "/Data/sound/common_back.mp3";
    			image.setResourceIds(R.drawable.btn_back, R.drawable.btn_back);
    		}
    		else if(image.equals(layoutView.findViewById(R.id.favoritelayer_sort_by_step)))
    		{    			
        		item.type = "order";					
        		item.touchAction = "step";
    			// -1 is passed as the pressed image. The sort methods later set both images to the
    			// on or off state.
    			image.setResourceIds(R.drawable.favorite_tab_step_off, -1);
    		}
    		else if(image.equals(layoutView.findViewById(R.id.favoritelayer_sort_by_name)))
    		{    			
        		item.type = "order";					
        		item.touchAction = "name";
    			image.setResourceIds(R.drawable.favorite_tab_name_off, -1);
    		}
    		image.setTag(item);
    	}
    }    
	
	public void initViews()
    {
		LayoutInflater inflater = LayoutInflater.from(context2);
		layoutView = inflater.inflate(R.layout.favoritelayer, null, false);
		layoutView.setBackgroundColor(Color.argb(255, 255, 247, 220));
		addView(layoutView);

		ArrayList buttons = new ArrayList();
		buttons.add(layoutView.findViewById(R.id.favoritelayer_back));
		buttons.add(layoutView.findViewById(R.id.favoritelayer_sort_by_name));
		buttons.add(layoutView.findViewById(R.id.favoritelayer_sort_by_step));
		bindButtons(buttons);
    	
		// The empty view starts hidden. updateEmptyState decides its real visibility after the
		// first sort.
		layoutView.findViewById(R.id.favoritelayer_empty).setVisibility(View.GONE);

		recyclerView = layoutView.findViewById(R.id.favoritelayer_scroll);
		recyclerView.setHorizontalScrollBarEnabled(false);
		layoutManager = new LinearLayoutManager(NDKActivity.BSC_Activity, LinearLayoutManager.HORIZONTAL, false);
	    recyclerView.setLayoutManager(layoutManager);
	    adapter = new FavoriteAdapter(favorites, this);
	    recyclerView.setAdapter(adapter);

	    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	    	@Override
	    	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getTag() == null)
			return;
		// 즐겨찾기 제거
		if(((String) v.getTag()).equals("button_favorite")) {
			// The tag holds the row's index into favorites under button_data_find_index. That
			// index is only used to find the item, and the removal below matches by key.
			Integer id = (Integer) (v.getTag(R.string.button_data_find_index));
			ChannelItem item = favorites.get(id);

			if(FavoriteManager.getInstance().isFavorite(item.key))
			{
				FavoriteManager.getInstance().removeFavorite(item.key);
				// The removal is recorded with the local time cast to int.
				FavoriteManager.getInstance().recordChange(item.key, (int) NDKActivity.getlocaltime(), "remove");
				// Removes only the first entry with the same key.
				for(int i = 0; i < favorites.size(); i++) {
					if(item.key.equals(favorites.get(i).key)) {
						favorites.remove(i);
						break;
					}
				}

				if(null != adapter) {
					synchronized (adapter) {
						adapter.notifyDataSetChanged();
					}
				}
				updateEmptyState();
			}
		}
	}

	/**
	 * String.compareTo orders by character code, so uppercase sorts before lowercase: "Zoo" comes
	 * before "apple".
	 */
	public void sortByName()
	{
		Comparator comparator = new Comparator<ChannelItem>(){
			@Override
			public int compare(ChannelItem item1, ChannelItem item2) {
				return item1.title.compareTo(item2.title);
			}			
		};

		Collections.sort(favorites, comparator);
		synchronized (adapter) {
			adapter.notifyDataSetChanged();
		}
		sortKey = "name";
		((BSC_ImageView)layoutView.findViewById(R.id.favoritelayer_sort_by_name)).setResourceIds(R.drawable.favorite_tab_name_on, R.drawable.favorite_tab_name_on);
		((BSC_ImageView)layoutView.findViewById(R.id.favoritelayer_sort_by_step)).setResourceIds(R.drawable.favorite_tab_step_off, R.drawable.favorite_tab_step_off);
	}

	/**
	 * Orders by level from highest to lowest, so levels [1, 3, 2] become [3, 2, 1]. It then
	 * refreshes the list and switches the step tab on and the name tab off.
	 */
	public void sortByStep()
	{
		Comparator comparator = new Comparator<ChannelItem>(){
			@Override
			public int compare(ChannelItem item1, ChannelItem item2) {
				// Sorts by step from highest to lowest. Equal steps keep their current order.
				if(item1.level > item2.level) return -1;
				else if(item1.level < item2.level) return 1;
				else return 0;
			}			
		};

		Collections.sort(favorites, comparator);
		synchronized (adapter) {
			adapter.notifyDataSetChanged();
		}
		sortKey = "step";
		((BSC_ImageView)layoutView.findViewById(R.id.favoritelayer_sort_by_name)).setResourceIds(R.drawable.favorite_tab_name_off, R.drawable.favorite_tab_name_off);
		((BSC_ImageView)layoutView.findViewById(R.id.favoritelayer_sort_by_step)).setResourceIds(R.drawable.favorite_tab_step_on, R.drawable.favorite_tab_step_on);
	}
	
	@Override
    public void dismiss()
    {
        super.dismiss();
    }
}
