package recent;

import com.tellavex.BSC.Main.BSC_ScrollLayer;

import adapter.ChannelItemAdapter;
import app.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently viewed contents row of the main layer. Its items carry the "contents" action, so a
 * tap makes the main layer open them in a sub layer (RecommendSection.openContentItem).
 */
public class RecentContentsAdapter extends ChannelItemAdapter {

    public RecentContentsAdapter(ArrayList<ChannelItem> items, BSC_ScrollLayer scrollLayer) {
        super(items, scrollLayer);
    }

    public void setItems(List<ChannelItem> items) {
        // The list is copied, but the items are shared. The type change below also affects the
        // caller's ChannelItems. The caller must notify the adapter.
        this.items = new ArrayList<>(items);
        for (ChannelItem item : this.items) {
            item.type = "contents";
        }
    }
}
