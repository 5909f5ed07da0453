/*
 * Feeds a list of intro pages to a RecyclerView-backed pager. Each row inflates the same data-view
 * layout, and binding sets its background layout and text view to that page's two drawables. The
 * adapter keeps the list reference it was given, so the item count follows that list's current
 * size.
 */
package com.tellavex.kidsworld.common.IntroPage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.kidsworldforgoogleplay.R;

import java.util.List;

import app.content.ItemViewHolder;

public class IntroPagerAdapter extends RecyclerView.Adapter {
	List<IntroPageData> items;

	public IntroPagerAdapter(List<IntroPageData> items) {
		this.items = items;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Both views are looked up on every bind, so a recycled holder is simply repainted with
		// the new position's drawables.
		ConstraintLayout bgLayout = holder.itemView.findViewById(R.id.introview_data_bg_layout);
		bgLayout.setBackgroundResource(items.get(position).backgroundRes);

		View textElem = holder.itemView.findViewById(R.id.introview_data_txt_image);
		textElem.setBackgroundResource(items.get(position).textRes);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View contentsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.introlayout_dataview, parent, false);
		return new ItemViewHolder(contentsView);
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
