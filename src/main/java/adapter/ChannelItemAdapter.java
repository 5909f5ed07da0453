/*
 * RecyclerView adapter for the main layer's recommend rows. Each ChannelItem of the list is bound
 * to a thumbnail image view, and the item is stored as the view's tag so the scroll layer can
 * handle the tap. Images load through the view's loadCachedImage, with the item's file name as the
 * key and a server URL built from it as the source.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import Bluepin.lib.RetrofitServices;
import app.content.ResourceUtils;
import app.model.ChannelItem;

import java.util.ArrayList;

/**
 * One thumbnail per item for the recommend rows of the main layer. A tap goes to the scroll
 * layer's onImageSelected with the item as the view's tag.
 */
public class ChannelItemAdapter extends RecyclerView.Adapter<ChannelItemAdapter.ItemViewHolder> {

    static public class ItemViewHolder extends RecyclerView.ViewHolder {
        public BSC_ImageView thumbView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbView = (BSC_ImageView)itemView.findViewById(R.id.mainlayer_scroll_item_thumb);
            // The new-mark view is hidden once, when the holder is created, and nothing in this
            // adapter ever shows it.
            itemView.findViewById(R.id.mainlayer_scroll_item_thumb_long_newmark).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Held by reference, so changes the caller makes to this list show up only after the adapter
     * is notified.
     */
    protected ArrayList<ChannelItem> items;
    private BSC_ScrollLayer scrollLayer;

    public ChannelItemAdapter(ArrayList<ChannelItem> items, BSC_ScrollLayer scrollLayer) {
        this.items = items;
        this.scrollLayer = scrollLayer;
    }

    public ArrayList<ChannelItem> getItems() {
        return items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mainlayer_scroll_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ChannelItem item = items.get(position);
        // Every field is set again on each bind because recycled holders still carry the values of
        // their previous item.
        holder.thumbView.useResIds = false;
        holder.thumbView.scrollLayer = scrollLayer;
        holder.thumbView.normalImagePath = item.fileName;
        holder.thumbView.pressedImagePath = item.fileName;
        holder.thumbView.setTag(item);
        // The server base from RetrofitServices.serverUrl is joined to the file name run through
        // checkUrlfirstslash. The same file name also goes to loadCachedImage as its first
        // argument, together with recommend_error_img.
        String url = RetrofitServices.serverUrl("https://cdn.learnapp.example/content/resource/") + ResourceUtils.checkUrlfirstslash(item.fileName);
        holder.thumbView.loadCachedImage(item.fileName, url, R.drawable.recommend_error_img);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
