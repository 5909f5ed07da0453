/*
 * Fills fixed-size search result cards from a list of ChannelItem and picks one of three kinds by
 * the item's type. "empty" shows a placeholder image and "load_next_contents" shows a plus tile.
 * Every other type is treated as content, with a completion mark, a play or book icon, title texts
 * and a thumbnail fetched through loadCachedImage. Lock state from ContentsLockStore dims a card
 * of any kind. Views are looked up by id on each bind, and each touched view is set on every path
 * because recycled holders still carry the previous item's state.
 */
package com.tellavex.BSC.Layer.BSC_SearchLayer;

import Bluepin.lib.RetrofitServices;

import app.content.ContentsLockStore;
import app.content.ItemViewHolder;
import app.content.ResourceUtils;
import app.core.ScreenMetrics;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.StudyDataHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import java.util.ArrayList;

import app.model.ChannelItem;

public class ContentsScrollAdapter extends RecyclerView.Adapter {

    private ArrayList<ChannelItem> items;
    private BSC_ScrollLayer scrollLayer;

    public ContentsScrollAdapter(ArrayList<ChannelItem> list, BSC_ScrollLayer l) {
        items = list;
        scrollLayer = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView emptyImage = (ImageView) holder.itemView.findViewById(R.id.searchlayer_contentsscroll_item_empty);
        BSC_ImageView embeddedImage = (BSC_ImageView) holder.itemView.findViewById(R.id.searchlayer_contentsscroll_item_thumb);

        Group dimGroup = holder.itemView.findViewById(R.id.dimGroup);

        boolean isContent = false;

        // Clears the recycled bitmap first so the previous item's image does not linger while the
        // new one is set up.
        embeddedImage.setImageBitmap(null);
        if (items.get(position).type.equals("empty")) {// 빈공간 이미지 생성
            emptyImage.setVisibility(View.VISIBLE);
            // Empty cards get no scroll layer, unlike the other two kinds, and draw from resource
            // ids.
            embeddedImage.scrollLayer = null;
            embeddedImage.useResIds = true;
        } else if (items.get(position).type.equals("load_next_contents")) {// 다음 콘텐츠 로딩 가능 이미지 생성
            emptyImage.setVisibility(View.GONE);
            embeddedImage.scrollLayer = scrollLayer;
            embeddedImage.useResIds = true;
            embeddedImage.setResourceIds(R.drawable.search_content_plus, -1);
        } else {// 콘텐츠의 섬네일 이미지 생성
            emptyImage.setVisibility(View.GONE);
            embeddedImage.useResIds = false;
            embeddedImage.scrollLayer = scrollLayer;
            embeddedImage.setImageResource(R.drawable.player_empty);
            isContent = true;
        }
        // The image paths and the tag are reset for all three kinds, so each card carries its own
        // ChannelItem as the view tag.
        embeddedImage.picassoTarget = null;
        embeddedImage.normalImagePath = items.get(position).fileName;
        embeddedImage.pressedImagePath = items.get(position).selectedImage;
        embeddedImage.setTag(items.get(position));

        // 완료 표시
        BSC_ImageView completeImage = (BSC_ImageView) holder.itemView.findViewById(R.id.searchlayer_contentsscroll_item_complete);
        completeImage.touchDisabled = true;
        if (isContent) {
            // The completion key is the part of targetPath after the last slash: "a/b/story12"
            // gives lastIndexOf 3 and identity "story12", while a path with no slash gives -1 and
            // keeps the whole string.
            int lastIndex = items.get(position).targetPath.lastIndexOf("/");
            String identity = items.get(position).targetPath.substring(lastIndex + 1, items.get(position).targetPath.length());
            // A count of zero hides the mark; any other count shows it.
            if (StudyDataHelper.getInstance().getCompleteCount(identity) == 0) {// 예라면 미완료 처리로 가립니다.
                completeImage.setVisibility(View.GONE);
            } else {
                completeImage.setVisibility(View.VISIBLE);
            }
        } else {
            completeImage.setVisibility(View.GONE);
        }

        // 잠금
        if (ContentsLockStore.getInstance().isLocked(items.get(position).category)) {
            dimGroup.setVisibility(View.VISIBLE);
        } else {
            dimGroup.setVisibility(View.GONE);
        }

        // 아이콘
        BSC_ImageView iconImage = (BSC_ImageView) holder.itemView.findViewById(R.id.searchlayer_contentsscroll_item_icon);
        if (isContent) {//콘텐츠
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setBackground(null);
            iconImage.setImageBitmap(null);
            // Only "movieplayer" gets the play icon; any other touchAction gets the book icon.
            if (items.get(position).touchAction.equals("movieplayer")) {
                iconImage.setImageResource(R.drawable.player_icon_play_down);
            } else {
                iconImage.setImageResource(R.drawable.player_icon_book_down);
            }

        } else {
            iconImage.setVisibility(View.GONE);
        }

        // 문자
        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        TextView subTitle = (TextView) holder.itemView.findViewById(R.id.subTitle);
        if (isContent) {//콘텐츠
            title.setVisibility(View.VISIBLE);
            title.setText(items.get(position).title);
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(items.get(position).townTitle);
        } else {
            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
        }

        // 콘텐츠 썸네일 다운로드
        if (isContent) {
            // The thumbnail URL joins the serverUrl result with fileName after checkUrlfirstslash,
            // and loadCachedImage is keyed by fileName with player_empty as the fallback drawable.
            String url = RetrofitServices.serverUrl("https://cdn.storefront.example/media/resource/") + ResourceUtils.checkUrlfirstslash(items.get(position).fileName);
            embeddedImage.loadCachedImage(items.get(position).fileName, url, R.drawable.player_empty);
        }

        // Text sizes are in raw pixels from ScreenMetrics and are reapplied on each bind.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenMetrics.getinstance().scaleForShortSide(15));
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenMetrics.getinstance().scaleForShortSide(19));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.searchlayer_contentsscroll_item, parent, false);

        // Inflating with the parent gives the root layout params, so its width and height can be
        // overridden to the scaled card size.
        v.getLayoutParams().width = (int) ScreenMetrics.getinstance().scaleForLongSide(280);
        v.getLayoutParams().height = (int) ScreenMetrics.getinstance().scaleForShortSide(215);

        return new ItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // items must not be null; the constructor stores the list as given.
        return items.size();
    }

}
