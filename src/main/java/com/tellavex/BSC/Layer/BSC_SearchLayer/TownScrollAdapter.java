/*
 * Fills fixed-size town cards in the search screen from a list of ChannelItem, using the type to
 * tell an "empty" slot, a "load_next_town" plus tile and a real town apart. Real towns get a
 * downloaded thumbnail and a new mark taken from ResourceManager state. They also get a favorite
 * button whose state comes from FavoriteManager and which carries its list position as a tag.
 * Last, ContentsLockStore decides by category whether the card is replaced by a lock button wired
 * to the BSC_ScrollLayer. Each section first resets its view, since holders are recycled between
 * items.
 */
package com.tellavex.BSC.Layer.BSC_SearchLayer;

import Bluepin.lib.RetrofitServices;

import app.content.ContentsLockStore;
import app.content.ItemViewHolder;
import app.content.ResourceUtils;
import app.core.ScreenMetrics;
import app.download.FavoriteManager;
import app.download.ResourceManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import java.util.ArrayList;

import app.model.ChannelItem;

public class TownScrollAdapter extends RecyclerView.Adapter {
    private ArrayList<ChannelItem> items;
    private BSC_ScrollLayer scrollLayer;

    public TownScrollAdapter(ArrayList<ChannelItem> list, BSC_ScrollLayer l) {
        items = list;
        scrollLayer = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String type = items.get(position).type;

        BSC_ImageView thumbnail = (BSC_ImageView) holder.itemView.findViewById(R.id.searchlayer_townscroll_item_thumb);
        // useResIds is set for each kind: only the plus tile draws through setResourceIds. The
        // other two show a plain image resource, and for a real town that image is a placeholder
        // until its download.
        thumbnail.setImageBitmap(null);
        if (type.equals("empty")) {
            thumbnail.setImageResource(R.drawable.search_town_empty);
            thumbnail.useResIds = false;
        } else if (type.equals("load_next_town")) {
            thumbnail.setResourceIds(R.drawable.search_town_plus, -1);
            thumbnail.useResIds = true;
        } else {
            thumbnail.setImageResource(R.drawable.category_empty);
            thumbnail.useResIds = false;
        }
        thumbnail.picassoTarget = null;
        thumbnail.setVisibility(View.VISIBLE);
        if (!type.equals("empty")) {
            // A real town with a null or empty targetPath gets no scroll layer; plus tiles and
            // real towns with a path get it.
            if (!thumbnail.useResIds && (items.get(position).targetPath == null || items.get(position).targetPath.length() == 0)) {// invalid item
                thumbnail.scrollLayer = null;
            } else           {
                thumbnail.scrollLayer = scrollLayer;
            }
        }
        thumbnail.normalImagePath = items.get(position).fileName;
        thumbnail.pressedImagePath = items.get(position).selectedImage;
        thumbnail.setTag(items.get(position));
        if (!type.equals("empty") && !type.equals("load_next_town")) {
            // Only real towns fetch a thumbnail, keyed by fileName with category_empty as the
            // fallback drawable.
            String url = RetrofitServices.serverUrl("https://cdn.storefront.example/media/resource/") + ResourceUtils.checkUrlfirstslash(items.get(position).fileName);
            thumbnail.loadCachedImage(items.get(position).fileName, url, R.drawable.category_empty);
        }

        ImageView newMark = (ImageView) holder.itemView.findViewById(R.id.searchlayer_townscroll_item_thumb_newmark);
        // Hidden by default and shown only for a real town whose ResourceManager state for its key
        // equals 2.
        newMark.setVisibility(View.GONE);
        if (!type.equals("empty")) {
            if (!type.equals("load_next_town")) {
                if (ResourceManager.getInstance().getState(items.get(position).key) == 2) {
                    newMark.setVisibility(View.VISIBLE);
                }
            }
        }

        BSC_Button favoriteBtn = (BSC_Button) holder.itemView.findViewById(R.id.searchlayer_townscroll_item_favorite);
        // Clears any color filter left on the background from the last item this holder showed.
        favoriteBtn.getBackground().clearColorFilter();
        if (!type.equals("empty") && !type.equals("load_next_town")) {
            favoriteBtn.setVisibility(View.VISIBLE);

            if (!FavoriteManager.getInstance().isFavorite(items.get(position).key)) {
                favoriteBtn.setBackgroundResource(R.drawable.btn_favorite_off);
            } else {
                favoriteBtn.setBackgroundResource(R.drawable.btn_favorite_on);
            }
            // The button is tagged with a marker string and with the position at bind time under
            // the button_data_find_index key, so a handler can read which item it belongs to.
            favoriteBtn.setTag("button_favorite");
            favoriteBtn.setTag(R.string.button_data_find_index, position);
        } else {
            favoriteBtn.setVisibility(View.GONE);
        }

        BSC_Button contentslockBtn = (BSC_Button) holder.itemView.findViewById(R.id.searchlayer_townscroll_item_contentslock);
        // The lock button reports to the scroll layer on every bind, whether or not it is shown.
        contentslockBtn.buttonListener = scrollLayer;
        // A locked category hides the thumbnail, new mark and favorite button, and shows a lock
        // image that getLockDrawable picks from the position. The unlocked branch only restores
        // the thumbnail, because the other two were already set above.
        if (ContentsLockStore.getInstance().isLocked(items.get(position).category)) {
            thumbnail.setVisibility(View.GONE);
            newMark.setVisibility(View.GONE);
            favoriteBtn.setVisibility(View.GONE);
            contentslockBtn.setBackgroundResource(ContentsLockStore.getInstance().getLockDrawable(position));
            contentslockBtn.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            contentslockBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.searchlayer_townscroll_item, parent, false);

        v.getLayoutParams().width = (int) ScreenMetrics.getinstance().scaleForLongSide(269);
        v.getLayoutParams().height = (int) ScreenMetrics.getinstance().scaleForShortSide(290);

        return new ItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

}
