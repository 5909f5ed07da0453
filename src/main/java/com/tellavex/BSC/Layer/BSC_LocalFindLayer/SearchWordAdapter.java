/*
 * Shows a list of search words in a RecyclerView, sizing each row and its delete button through
 * ScreenMetrics scaling and cutting words longer than 15 characters. Taps on a row and on its
 * delete area go to an OnSearchWordClickListener as the adapter position, which callers can turn
 * back into a word with getWord. The listener is handed to each view holder when the holder is
 * created, so setListener must be called before rows are first built. setWords only swaps the list
 * and leaves change notification to the caller.
 */
package com.tellavex.BSC.Layer.BSC_LocalFindLayer;

import app.core.ScreenMetrics;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.SearchWord;

import java.util.List;

public class SearchWordAdapter extends RecyclerView.Adapter<SearchWordAdapter.SearchWordViewHolder> {
    /**
     * May be null until setWords is called, in which case getItemCount reports no rows.
     */
    List<SearchWord> words;
    private OnSearchWordClickListener listener;

    @Override
    public int getItemCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public SearchWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_find_search, parent, false);
        return new SearchWordViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(SearchWordViewHolder holder, int position) {
        SearchWord word = words.get(position);
        String m_strWord = "";
        // Words over 15 characters keep their first 15 and gain "...": a 20-character word shows
        // as 18 characters, while one of exactly 15 is shown unchanged.
        if (word.word.length() > 15) {
            m_strWord =  word.word.substring(0, 15) + "...";
        } else {
            m_strWord = word.word;
        }
        holder.wordText.setText(m_strWord);
    }

    public void setWords(List<SearchWord> words) {
        this.words = words;
    }

    public void setListener(OnSearchWordClickListener listener) {
        this.listener = listener;
    }

    public String getWord(int position) {
        return words.get(position).word;
    }

    public static class SearchWordViewHolder extends RecyclerView.ViewHolder {
        TextView wordText;
        ImageView deleteButton;
        ViewGroup deleteArea;

        public SearchWordViewHolder(View itemView, final OnSearchWordClickListener listener) {
            super(itemView);

            // Inflating with the parent gives the row layout params, so its height can be
            // overridden here; the height and left padding come from the scaled screen size.
            itemView.getLayoutParams().height = (int) ScreenMetrics.getinstance().scaleForShortSide(60);
            itemView.setPadding((int) ScreenMetrics.getinstance().scaleForLongSide(20),0,0,0);// 외곽여백

            wordText = itemView.findViewById(R.id.titleText);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            deleteArea = itemView.findViewById(R.id.deleteArea);

            this.wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)ScreenMetrics.getinstance().scaleForShortSide(22));
            this.wordText.setPadding(0,0,(int)ScreenMetrics.getinstance().scaleForLongSide(20),0);

            deleteButton.getLayoutParams().height = (int) ScreenMetrics.getinstance().scaleForShortSide(26);
            deleteButton.getLayoutParams().width  = (int) ScreenMetrics.getinstance().scaleForLongSide(26);
            // The cast assumes the delete button sits in a FrameLayout in item_local_find_search;
            // any other parent would throw ClassCastException here.
            FrameLayout.LayoutParams m_lp1 = (FrameLayout.LayoutParams)deleteButton.getLayoutParams();
            m_lp1.setMarginStart((int)ScreenMetrics.getinstance().scaleForLongSide(10));

            // The delete area has its own click listener, so taps inside it report onWordDelete
            // rather than onWordClick.
            itemView.setOnClickListener(v -> onItemClicked(listener, v));
            deleteArea.setPadding(0,0,(int)ScreenMetrics.getinstance().scaleForLongSide(20),0);
            deleteArea.setOnClickListener(v -> onDeleteClicked(listener, v));


        }

        private void onItemClicked(OnSearchWordClickListener listener, View view) {
            // NO_POSITION means the holder no longer maps to a list entry, for example during a
            // removal, so the tap is dropped instead of passing -1 to the listener.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onWordClick(getAdapterPosition());
        }

        private void onDeleteClicked(OnSearchWordClickListener listener, View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onWordDelete(getAdapterPosition());
        }
    }

    public interface OnSearchWordClickListener {
        void onWordClick(int index);

        void onWordDelete(int index);
    }
}
