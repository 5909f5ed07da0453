/*
 * Binds a list of ChannelItem entries into grid cells of two shapes. getItemViewType picks the
 * long shape when sizeType is "long". onCreateViewHolder sizes the cell from the screen's short
 * side and the parent's height percentage, and onBindViewHolder picks the thumbnail and tag from
 * the item's lock state. setItems only swaps the list reference; this class makes no notify call
 * itself.
 */
package app.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.content.ContentsLockStore;
import app.download.ResourceManager;
import app.model.ChannelItem;
import app.core.ScreenMetrics;
import app.util.AppUtils;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ItemViewHolder>{

    static public class ItemViewHolder extends RecyclerView.ViewHolder {
        public BSC_ImageView thumbView;
        public BSC_ImageView newMarkView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbView = (BSC_ImageView)itemView.findViewById(R.id.mainlayer_scroll_item_thumb);
            newMarkView = (BSC_ImageView)itemView.findViewById(R.id.mainlayer_scroll_item_thumb_long_newmark);
        }
    }

    private BSC_ScrollLayer scrollLayer;
    private List<ChannelItem> items;
    private final int viewTypeLong = 0;
    private final int viewTypeNormal = 1;

    public ChannelAdapter(BSC_ScrollLayer scrollLayer) {
        this.scrollLayer = scrollLayer;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mainlayer_scroll_item, parent, false);
        ItemViewHolder vh = new ItemViewHolder(v);

        // The parent must use ConstraintLayout params and the item GridLayoutManager params, or
        // these casts throw ClassCastException.
        ConstraintLayout.LayoutParams lpNormal = (ConstraintLayout.LayoutParams)parent.getLayoutParams();
        ViewGroup.MarginLayoutParams lp = (GridLayoutManager.LayoutParams)v.getLayoutParams();

        if(viewType == viewTypeLong) {  //long item
            lp.height = (int)(ScreenMetrics.getinstance().shortSide * lpNormal.matchConstraintPercentHeight);
            // Example with shortSide 1080 and percentage 0.5: a long cell is 540 high and
            // 540*225/430 = 282 wide.
            lp.width = lp.height * 225 / 430;
        } else {
            int itemHeight = (int)(ScreenMetrics.getinstance().shortSide * lpNormal.matchConstraintPercentHeight) / 2;
            // Continuing the example: itemHeight is 270, height becomes (int)(270 - 10.8) = 259,
            // and width is 259*225/206 = 282, matching the long cell's width.
            lp.height = (int)(itemHeight - itemHeight * 0.04);
            lp.width = lp.height * 225 / 206;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if(items == null || items.isEmpty()) {
            return;
        }

        // A bind position past the end of the list returns early and leaves the holder's previous
        // content.
        if(position > items.size() - 1) {
            return;
        }

        ChannelItem item = items.get(position);

        // The normal and pressed paths are set even for locked items; only the displayed image,
        // scrollLayer and tag depend on the lock.
        holder.thumbView.useResIds = false;
        holder.thumbView.normalImagePath = item.fileName;
        holder.thumbView.pressedImagePath = item.selectedImage;

        String imagePath = null;
        boolean isLocked = ContentsLockStore.getInstance().isLocked(item.key);
        if(isLocked) {
            imagePath = item.lockedImage;
            // Clearing scrollLayer and the tag detaches the thumbnail from the item, so a locked
            // cell carries no ChannelItem.
            holder.thumbView.scrollLayer = null;
            holder.thumbView.setTag(null);
        } else {
            imagePath = item.fileName;
            holder.thumbView.scrollLayer = scrollLayer;
            holder.thumbView.setTag(items.get(position));
        }

        if(holder.thumbView.getContext() != null) {
            if(!TextUtils.isEmpty(imagePath)) {
                int resId = AppUtils.getDrawableId(holder.thumbView.getContext(), imagePath);
                // A drawable id of 0 or less is skipped, leaving whatever image the recycled view
                // already shows.
                if(resId > 0) {
                    try {
                        com.bumptech.glide.Glide.with(holder.thumbView)
                                .load(resId)
                                .into(holder.thumbView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //new mark 표시 유무
        int stats = ResourceManager.getInstance().getState(item.key);
        // The mark shows only for state 2 on an unlocked item; INVISIBLE rather than GONE keeps
        // its space in the layout.
        if(stats == 2 && !isLocked) {
            holder.newMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.newMarkView.setVisibility(View.INVISIBLE);
        }
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // sizeType is compared exactly and case-sensitively with "long".
        if(items != null && items.get(position).sizeType.equals("long")) {
            return viewTypeLong;
        }
        return viewTypeNormal;
    }
}
