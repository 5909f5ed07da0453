/*
 * Shows TownItem names as a list of single TextViews, cutting names longer than 15 characters and
 * marking the chosen row through the view's selected state. A click reports the row's adapter
 * position to the ItemSelectListener. The adapter does not change the selection itself:
 * selectIndex only rewrites the flags, so the caller must notify the adapter for the highlight to
 * move.
 */
package com.tellavex.BSC.Layer.BSC_DownLoadLayer;

import app.core.ScreenMetrics;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.kidsworldforgoogleplay.R;

import java.util.List;

public class TownAdapter extends RecyclerView.Adapter<TownAdapter.TownViewHolder> {

    /**
     * This stays null until setItems is called. getItemCount and clearItems treat null as empty.
     */
    List<TownItem> items;
    private ItemSelectListener listener;

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    @Override
    public void onBindViewHolder(TownViewHolder holder, int position) {
        TownItem ti = items.get(position);
        String text = ti.name;
        // A 20-character name becomes its first 15 characters plus "...", 18 in all.
        if (text.length() > 15) {
            text = ti.name.substring(0, 15) + "...";
        }
        ((TextView) holder.itemView).setText(text);
        holder.itemView.setSelected(ti.selected);
    }

    @Override
    public TownViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_download_layer_town, viewGroup, false);
        return new TownViewHolder(view, listener);
    }

    /**
     * Returns the first selected name, or null when no item is selected.
     */
    public String getSelectedName() {
        for (TownItem item : items) {
            if (item.selected) {
                return item.name;
            }
        }
        return null;
    }

    /**
     * Exactly one item ends up selected, or none if position is out of range. No redraw is
     * triggered here.
     */
    public void selectIndex(int position) {
        for (int i = 0; i < items.size(); i++) {
            TownItem ti = items.get(i);
            ti.selected = position == i;
        }
    }

    public void clearItems() {
        if (items != null)
            items.clear();
    }

    public void setItems(List<TownItem> items) {
        this.items = items;
    }

    public void setListener(ItemSelectListener listener) {

        this.listener = listener;
    }

    public static class TownViewHolder extends RecyclerView.ViewHolder {

        /**
         * The listener is captured when the holder is created, so setListener must be called
         * before the list builds its rows. Rows built earlier keep the old listener.
         */
        public TownViewHolder(View itemView, ItemSelectListener listener) {
            super(itemView);
            TownViewHolder holder = this;
            itemView.getLayoutParams().height = (int) ScreenMetrics.getinstance().scaleForShortSide(50);
            itemView.setPadding((int) ScreenMetrics.getinstance().scaleForLongSide(20), 0, (int) ScreenMetrics.getinstance().scaleForLongSide(20), 0);
            ((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenMetrics.getinstance().scaleForShortSide(22));

            itemView.setOnClickListener((View view) -> holder.onItemClicked(listener, view));
        }

        private void onItemClicked(ItemSelectListener listener, View view) {
            // The position is NO_POSITION while the row is being removed or before layout, so such
            // clicks are dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onItemSelected(getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
