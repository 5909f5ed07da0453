/*
 * Shows a list of ChannelItem cards, each with a thumbnail loaded from cache or the server, a
 * completion badge, a lock dim, and an icon chosen by touchAction. When the owning layer is a
 * DownLoadLayer, the adapter also adds section headers where "movieplayer" items meet other items.
 * In that case it also shows check or dim overlays in deleteMode, reading the layer's
 * selectedItems. The layer is handed to every image view as scrollLayer, and each tap view carries
 * its ChannelItem as its tag. The list is held by reference and swapped without notifying, so
 * callers refresh the adapter themselves.
 */
package com.tellavex.BSC.Layer.BSC_DownLoadLayer;

import Bluepin.lib.RetrofitServices;

import app.content.ContentsLockStore;
import app.content.ResourceUtils;
import app.core.ScreenMetrics;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.StudyDataHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.tellavex.ui.main.MainLayer;

import app.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class DownLoadAdapter extends RecyclerView.Adapter<DownLoadAdapter.DownLoadViewHolder> {
    /**
     * setItems stores the caller's list without notifying, and clearItems empties whichever list
     * is current, so the adapter must be notified after either call.
     */
    private List<ChannelItem> items;
    /**
     * Its runtime type decides whether headers and delete overlays are handled and which outer
     * margins the first and last cards get.
     */
    private final BSC_ScrollLayer layer;


    public DownLoadAdapter(BSC_ScrollLayer layer) {
        items = new ArrayList<>();
        this.layer = layer;
    }

    @Override
    public void onBindViewHolder(DownLoadViewHolder holder, int position) {
        BSC_ImageView holderthumb = (BSC_ImageView) holder.itemView.findViewById(R.id.downloadlayer_scroll_item_thumb);
        // Views are recycled, so the last item's bitmap, picassoTarget and flags are reset and the
        // placeholder is shown before this item is bound.
        holderthumb.setImageBitmap(null);
        holderthumb.setImageResource(R.drawable.player_empty);
        holderthumb.picassoTarget = null;
        holderthumb.scrollLayer = layer;
        holderthumb.useResIds = false;

        holderthumb.normalImagePath = items.get(position).fileName;
        holderthumb.pressedImagePath = items.get(position).selectedImage;

        // The ChannelItem is kept as the tag so the item can be recovered from the tapped view.
        holderthumb.setTag(items.get(position));

        BSC_ImageView holderComplete = (BSC_ImageView) holder.itemView.findViewById(R.id.downloadlayer_scroll_item_complete);
        holderComplete.touchDisabled = true;

        // 스텝 완료 표시
        int pos = items.get(position).targetPath.lastIndexOf("/");
        // Uses the last path segment of targetPath as the key: "a/b/ch01" gives "ch01", and with
        // no slash lastIndexOf returns -1 so the whole string is used.
        String channelpath = items.get(position).targetPath.substring(pos + 1, items.get(position).targetPath.length());
        if (StudyDataHelper.getInstance().getCompleteCount(channelpath) == 0) {
            holderComplete.setVisibility(View.GONE);
        } else {
            holderComplete.setVisibility(View.VISIBLE);
        }

        ((Group) holder.itemView.findViewById(R.id.dimGroup)).setVisibility(ContentsLockStore.getInstance().isLocked(items.get(position).category) ? View.VISIBLE : View.GONE);

        TextView sort_title_text = (TextView) holder.itemView.findViewById(R.id.downloadlayer_scroll_item_sort_title);
        TextView sort_count_text = (TextView) holder.itemView.findViewById(R.id.downloadlayer_scroll_item_sort_count);
        // A header appears only on the first item of each run of the same kind, and its count
        // covers the whole list. For example, [movie, movie, book] shows the first header with 2
        // at position 0, hides headers at position 1, and shows the second header with 1 at
        // position 2. For other layers the header views are left as they are.
        if (layer instanceof DownLoadLayer) {
            if (items.get(position).touchAction.equals("movieplayer") && ((position == 0) || !items.get(position - 1).touchAction.equals("movieplayer"))) {
                sort_title_text.setVisibility(View.VISIBLE);
                sort_title_text.setText("동영상");
                sort_count_text.setVisibility(View.VISIBLE);
                int count = 0;
                for (ChannelItem ci : items) {
                    if (ci.touchAction.equals("movieplayer"))
                        count++;
                }
                sort_count_text.setText(String.valueOf(count));
            } else if (!items.get(position).touchAction.equals("movieplayer") && ((position == 0) || items.get(position - 1).touchAction.equals("movieplayer"))) {
                sort_title_text.setVisibility(View.VISIBLE);
                sort_title_text.setText("워크북");
                sort_count_text.setVisibility(View.VISIBLE);
                int count = 0;
                for (ChannelItem ci : items) {
                    if (!ci.touchAction.equals("movieplayer"))
                        count++;
                }
                sort_count_text.setText(String.valueOf(count));
            } else {
                sort_title_text.setVisibility(View.GONE);
                sort_count_text.setVisibility(View.GONE);
            }
        }

        BSC_ImageView holder_complete = (BSC_ImageView) holder.itemView.findViewById(R.id.downloadlayer_scroll_item_icon);

        // The background and bitmap are cleared because a recycled view may still hold the
        // previous item's image.
        holder_complete.setBackground(null);
        holder_complete.setImageBitmap(null);
        if (items.get(position).touchAction.equals("movieplayer")) {
            holder_complete.setImageResource(R.drawable.player_icon_play_down);
        } else {
            holder_complete.setImageResource(R.drawable.player_icon_book_down);
        }

        BSC_ImageView holderdim = (BSC_ImageView) holder.itemView.findViewById(R.id.downloadlayer_scroll_dim);
        holderdim.applyColorFilter = false;
        holderdim.useResIds = false;
        holderdim.scrollLayer = layer;
        holderdim.setTag(items.get(position));

        BSC_ImageView holdercheck = (BSC_ImageView) holder.itemView.findViewById(R.id.downloadlayer_scroll_check);
        holdercheck.applyColorFilter = false;
        holdercheck.useResIds = false;
        holdercheck.scrollLayer = layer;
        holdercheck.setTag(items.get(position));

        // In delete mode a selected item shows its check mark and an unselected one shows the dim.
        // Outside delete mode both are hidden.
        if (layer instanceof DownLoadLayer && ((DownLoadLayer) layer).deleteMode) {
            if (((DownLoadLayer) layer).selectedItems.contains(items.get(position))) {
                holdercheck.setVisibility(View.VISIBLE);
                holderdim.setVisibility(View.GONE);
            } else {
                holdercheck.setVisibility(View.GONE);
                holderdim.setVisibility(View.VISIBLE);
            }
        } else {
            holderdim.setVisibility(View.GONE);
            holdercheck.setVisibility(View.GONE);
        }

        TextView holdertext = (TextView) holder.itemView.findViewById(R.id.downloadlayer_scroll_item_title);
        holdertext.setText(items.get(position).title);

        TextView holdertext2 = (TextView) holder.itemView.findViewById(R.id.downloadlayer_scroll_item_subtitle);
        holdertext2.setText(items.get(position).townTitle);


        // Builds the remote image path from the base returned by serverUrl plus the file name
        // passed through checkUrlfirstslash. The local fileName is used as the cache key, with
        // player_empty as the fallback.
        String imageRemotePath = RetrofitServices.serverUrl("https://cdn.learnapp.example/content/resource/") + ResourceUtils.checkUrlfirstslash(items.get(position).fileName);
        holderthumb.loadCachedImage(items.get(position).fileName, imageRemotePath, R.drawable.player_empty);

        // Margins are set on every bind because recycled views keep old values. The first card
        // gets a wide left margin (70 under MainLayer, else 96) and 21 on the right. The last card
        // gets 0 on the left and the wide margin on the right, and middle cards get 0 and 21. A
        // one-item list only takes the first branch.
        if (0 == position) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((RecyclerView.LayoutParams) (holder.itemView.findViewById(R.id.downloadlayer_scroll_item_parent)).getLayoutParams());

            if (layer instanceof MainLayer) {
                mlp.leftMargin = (int) ScreenMetrics.getinstance().scaleForLongSide(70);
            } else {
                mlp.leftMargin = (int) ScreenMetrics.getinstance().scaleForLongSide(96);
            }

            mlp.rightMargin = (int) ScreenMetrics.getinstance().scaleForLongSide(21);
        } else if (position == items.size() - 1) {
            // 마지막 항목
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((RecyclerView.LayoutParams) (holder.itemView.findViewById(R.id.downloadlayer_scroll_item_parent)).getLayoutParams());
            mlp.leftMargin = 0;
            if (layer instanceof MainLayer) {
                mlp.rightMargin = (int) ScreenMetrics.getinstance().scaleForLongSide(70);
            } else {
                mlp.rightMargin = (int) ScreenMetrics.getinstance().scaleForLongSide(96);
            }

        } else {
            // 중간 항목
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((RecyclerView.LayoutParams) (holder.itemView.findViewById(R.id.downloadlayer_scroll_item_parent)).getLayoutParams());
            mlp.leftMargin = 0;
            mlp.rightMargin = (int) ScreenMetrics.getinstance().scaleForLongSide(21);
        }

        // Sizes are in pixels, scaled from the short screen side, so they follow the device rather
        // than the user's font scale.
        holdertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenMetrics.getinstance().scaleForShortSide(21));
        holdertext2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenMetrics.getinstance().scaleForShortSide(21));
    }

    @Override
    public DownLoadViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false so RecyclerView attaches the view itself. Passing the parent still
        // gives it layout params, which the holder constructor resizes.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloadlayer_scroll_item, parent, false);
        return new DownLoadViewHolder(v);
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    public void refreshItem(ChannelItem channel) {
        // indexOf matches by equals, and only that one row is redrawn.
        notifyItemChanged(items.indexOf(channel));
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
    }

    public static class DownLoadViewHolder extends RecyclerView.ViewHolder {
        public DownLoadViewHolder(View itemView) {
            super(itemView);
            // Every card gets a fixed size scaled to the screen: width from the long side and
            // height from the short side.
            itemView.getLayoutParams().width = (int) ScreenMetrics.getinstance().scaleForLongSide(326);
            itemView.getLayoutParams().height = (int) ScreenMetrics.getinstance().scaleForShortSide(285);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
