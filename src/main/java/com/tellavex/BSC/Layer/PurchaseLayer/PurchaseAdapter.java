/*
 * Renders each store product as a row of title, description and icon images looked up by product
 * id through PassTypes, plus a buy button whose image and enabled state follow the product's
 * button type. Buy buttons of type "100" are the only ones given a click listener, which forwards
 * the row's product to the OnPurchaseClickListener passed at construction. DividerDecoration draws
 * a thin line under each visible row except the last.
 */
package com.tellavex.BSC.Layer.PurchaseLayer;

import app.core.ScreenMetrics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.StoreProducts;
import com.tellavex.ui.custom.SoundImageView;

import java.util.Objects;

import app.content.PassTypes;

public class PurchaseAdapter extends ListAdapter<StoreProducts.StoreProduct, PurchaseAdapter.ProductViewHolder> {
    public interface OnPurchaseClickListener {
        void onProductSelected(StoreProducts.StoreProduct product);
    }

    /**
     * Receives the product of an enabled row's buy-button tap.
     */
    private final OnPurchaseClickListener listener;

    protected PurchaseAdapter(OnPurchaseClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    /**
     * DiffUtil uses these after submitList: equals decides whether two entries are the same item,
     * and product ids decide whether a row's contents changed and need rebinding.
     */
    public static final DiffUtil.ItemCallback<StoreProducts.StoreProduct> DIFF_CALLBACK = new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areItemsTheSame(@NonNull StoreProducts.StoreProduct oldItem, @NonNull StoreProducts.StoreProduct newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull StoreProducts.StoreProduct oldItem, @NonNull StoreProducts.StoreProduct newItem) {
            return Objects.equals(oldItem.getProduct_id(), newItem.getProduct_id());
        }
    };

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // XML 레이아웃 inflate
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_purchase_layer, parent, false);
        // Each row is forced to full width and wrap-content height, replacing the params from
        // inflation.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
         holder.titleImage.setImageResource(PassTypes.getPurchaseItemTitleId(getItem(position).getProduct_id()));  // 이용권 타이틀 이미지
         holder.subImage.setImageResource(PassTypes.getPurchaseItemSubId(getItem(position).getProduct_id()));      // 설명 이미지

         holder.iconImage.setImageResource(PassTypes.getPurchaseItemIconId(getItem(position).getProduct_id()));    // 왼쪽 이모지

        // "100" allows buying, "200" shows an ended button, and any other value, "300" or null
        // included, shows in use; TextUtils.equals also accepts a null button type.
        if (TextUtils.equals("100", getItem(position).getButton_type()))  {   // 사용 가능
            holder.purchaseButton.setImageResource(R.drawable.purchase_buy_btn_on);
            holder.purchaseButton.setEnabled(true);
            // The listener captures the position at bind time and looks the item up again on tap.
            holder.purchaseButton.setOnClickListener(view -> onPurchaseClicked(position, view));
        } else if (TextUtils.equals("200", getItem(position).getButton_type())) {  // 사용 불가능
            holder.purchaseButton.setImageResource(R.drawable.purchase_end_btn);
            holder.purchaseButton.setEnabled(false);
        } else {    // 이미 사용 중
            holder.purchaseButton.setImageResource(R.drawable.purchase_use_btn_on);
            holder.purchaseButton.setEnabled(false);
        }

    }

    /**
     * Passes the item currently at the captured position to the listener.
     */
    private void onPurchaseClicked(int position, View view) {
        listener.onProductSelected(getItem(position));
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView titleImage;
        ImageView iconImage;
        ImageView subImage;
        SoundImageView purchaseButton;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            titleImage = itemView.findViewById(R.id.itemTitleImage);
            iconImage = itemView.findViewById(R.id.iconImage);
            subImage = itemView.findViewById(R.id.itemSubImage);
            purchaseButton = itemView.findViewById(R.id.purchaseButton);
        }
    }

    public static class DividerDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();
        /**
         * Each divider is one pixel tall.
         */
        private final float lineHeight = 1f;
        
        public DividerDecoration() {
            // Translucent black, so the line stays faint on any background.
            paint.setColor(Color.parseColor("#1A000000"));
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);

            // The line is inset by scaleForLongSide(40) from each side of the RecyclerView.
            int left    = (int) ScreenMetrics.getinstance().scaleForLongSide(40);
            int right   = parent.getWidth()  - (int) ScreenMetrics.getinstance().scaleForLongSide(40);

            int childCount = parent.getChildCount();
            if(childCount <= 0) return;

            // Stops at childCount - 1 so no line follows the last visible row; each line starts at
            // the child's bottom plus its bottom margin.
            for (int i=0; i<childCount-1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                float top      = child.getBottom() + params.bottomMargin;
                float bottom    = top + lineHeight;

                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
