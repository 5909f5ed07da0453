package recent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.content.ResourceUtils;
import app.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently viewed contents row of the main layer. Its items carry the "contents" action, so a
 * tap makes the main layer open them in a sub layer (RecommendSection.openContentItem).
 */
public class RecentContentsAdapter extends RecyclerView.Adapter<RecentContentsAdapter.ItemViewHolder> {

    static public class ItemViewHolder extends RecyclerView.ViewHolder {
        public BSC_ImageView thumbView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbView = (BSC_ImageView)itemView.findViewById(R.id.mainlayer_scroll_item_thumb);
            itemView.findViewById(R.id.mainlayer_scroll_item_thumb_long_newmark).setVisibility(View.INVISIBLE);
        }
    }

    private ArrayList<ChannelItem> items;
    private BSC_ScrollLayer scrollLayer;

    public RecentContentsAdapter(ArrayList<ChannelItem> items, BSC_ScrollLayer scrollLayer) {
        this.items = items;
        this.scrollLayer = scrollLayer;
    }

    public void setItems(List<ChannelItem> items) {
        this.items = new ArrayList<>(items);
        for (ChannelItem item : this.items) {
            item.type = "contents";
        }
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
        holder.thumbView.useResIds = false;
        holder.thumbView.scrollLayer = scrollLayer;
        holder.thumbView.normalImagePath = item.fileName;
        holder.thumbView.pressedImagePath = item.fileName;
        holder.thumbView.setTag(item);
        String url = "https://cdn.learnapp.example/content/resource/" + ResourceUtils.checkUrlfirstslash(item.fileName);
        holder.thumbView.loadCachedImage(item.fileName, url, R.drawable.recommend_error_img);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
