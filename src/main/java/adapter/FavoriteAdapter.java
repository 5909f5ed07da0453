/*
 * RecyclerView adapter for the favorites layer. Each ChannelItem becomes a town card whose image
 * view holds the item as its tag, and whose favorite button carries its list position. Both hand
 * their events to the same BSC_FavoriteLayer, which acts as the scroll layer for the image and as
 * the click listener for the button.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Layer.BSC_FavoriteLayer.BSC_FavoriteLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import Bluepin.lib.RetrofitServices;
import app.content.ResourceUtils;
import app.model.ChannelItem;

import java.util.ArrayList;

/**
 * One town card per favorite. A tap on the card goes to the layer's onImageSelected with the item
 * as the tag; the favorite button goes to the layer's onClick with its position under
 * R.string.button_data_find_index.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ItemViewHolder> {

    static public class ItemViewHolder extends RecyclerView.ViewHolder {
        public BSC_ImageView thumbView;
        public View favoriteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbView = (BSC_ImageView)itemView.findViewById(R.id.favoritelayer_scroll_item_thumb);
            favoriteButton = itemView.findViewById(R.id.favoritelayer_scroll_item_favorite);
        }
    }

    private ArrayList<ChannelItem> items;
    private BSC_FavoriteLayer scrollLayer;

    public FavoriteAdapter(ArrayList<ChannelItem> items, BSC_FavoriteLayer scrollLayer) {
        this.items = items;
        this.scrollLayer = scrollLayer;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favoritelayer_scroll_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ChannelItem item = items.get(position);
        // The card is reset to the empty image and the holder's earlier picassoTarget is dropped
        // before the new load, since recycled holders keep both from their last item.
        holder.thumbView.setImageResource(R.drawable.category_empty);
        holder.thumbView.picassoTarget = null;
        holder.thumbView.useResIds = false;
        holder.thumbView.scrollLayer = scrollLayer;
        holder.thumbView.normalImagePath = item.fileName;
        // Unlike the main-layer adapter, the pressed state uses the item's selectedImage rather
        // than its file name.
        holder.thumbView.pressedImagePath = item.selectedImage;
        holder.thumbView.setTag(item);
        String url = RetrofitServices.serverUrl("https://cdn.storefront.example/media/resource/") + ResourceUtils.checkUrlfirstslash(item.fileName);
        holder.thumbView.loadCachedImage(item.fileName, url, R.drawable.category_empty);

        // Every row in this list is a favorite, so the button is always drawn in its "on" state.
        holder.favoriteButton.setBackgroundResource(R.drawable.btn_favorite_on);
        holder.favoriteButton.setTag("button_favorite");
        // The plain tag names the button for the layer's onClick, and the keyed tag holds the
        // position at bind time. For example, the third card's button carries 2.
        holder.favoriteButton.setTag(R.string.button_data_find_index, position);
        holder.favoriteButton.setOnClickListener(scrollLayer);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
