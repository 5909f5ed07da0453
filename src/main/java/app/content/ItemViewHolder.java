/*
 * Minimal RecyclerView holder that only hands its item view to the superclass.
 */
package app.content;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
