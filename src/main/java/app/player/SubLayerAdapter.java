/*
 * RecyclerView adapter for the town player's item strip. Each bind sets a thumbnail, title and
 * selection frame from the ChannelItem and SubLayer.currentIndex, then checks the disk twice. The
 * thumbnail comes from a local resource file when one exists and from the server otherwise. The
 * play or book icon appears only when the item's contents path already exists.
 */
package app.player;

import Bluepin.lib.RetrofitServices;

import app.content.ItemViewHolder;
import app.content.ResourceUtils;
import app.model.ChannelItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * The town player's item strip. A tap on a thumbnail goes to SubLayer.onImageSelected through the
 * item tag; the selected item (SubLayer.currentIndex) is framed, and the play/book icon marks an
 * item whose contents are already on disk.
 */
public class SubLayerAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	private ArrayList<ChannelItem> items;
	private SubLayer subLayer;

	public SubLayerAdapter(ArrayList<ChannelItem> list, SubLayer layer) {
		items = list;
		subLayer = layer;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sublayer_scroll_item, parent, false);
		return new ItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		ChannelItem item = items.get(position);
		// The item views are looked up on each bind rather than kept in the holder.
		BSC_ImageView thumb = holder.itemView.findViewById(R.id.sublayer_scroll_item_thumb);
		BSC_ImageView icon = holder.itemView.findViewById(R.id.sublayer_scroll_item_icon);
		TextView title = holder.itemView.findViewById(R.id.sublayer_scroll_item_title);

		thumb.scrollLayer = subLayer;
		thumb.useResIds = false;
		thumb.setTag(item);
		title.setText(item.title);
		// The frame follows SubLayer.currentIndex only when a row is bound, so rows must be
		// rebound after that index changes.
		holder.itemView.setSelected(position == subLayer.currentIndex);

		// "load_next_town" / "load_next_contents" are placeholders with no contents file.
		if(item.type.equals("load_next_town") || item.type.equals("load_next_contents")) {
			thumb.setImageResource(R.drawable.player_empty);
			icon.setVisibility(View.GONE);
			return;
		}

		// Glide shows player_empty until either the local file or the server image has loaded.
		File thumbFile = new File(ResourceUtils.getResourcePath(item.fileName));
		if(thumbFile.exists()) {
			Glide.with(thumb.getContext()).load(thumbFile).placeholder(R.drawable.player_empty).into(thumb);
		} else {
			Glide.with(thumb.getContext()).load(RetrofitServices.serverUrl("https://cdn.contents.example/kakaokids/resource/") + ResourceUtils.checkUrlfirstslash(item.fileName)).placeholder(R.drawable.player_empty).into(thumb);
		}

		// Items whose touchAction is "movieplayer" get the play icon, and all other items with
		// contents on disk get the book icon.
		if(new File(ResourceUtils.getContentsPath(item.targetPath)).exists()) {
			icon.setImageResource(item.touchAction.equals("movieplayer") ? R.drawable.player_icon_play_down : R.drawable.player_icon_book_down);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return items == null ? 0 : items.size();
	}
}
