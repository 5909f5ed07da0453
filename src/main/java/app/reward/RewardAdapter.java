/*
 * Shows each entry of a Reward's level list as a RecyclerView row, each inflated from a
 * data-binding layout. setReward only stores the reward and doesn't notify the adapter, so the
 * caller has to request a refresh itself. getItemCount reports zero while no reward or no level
 * list is set.
 */
package app.reward;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemRewardLayerBinding;

import com.tellavex.model.Reward;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.LevelViewHolder>{
    private Reward reward;
    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemRewardLayerBinding binding = ItemRewardLayerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new LevelViewHolder(binding);
    }
    @Override
    public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
        // Every row gets the reward's overall level through setPosition, not its own row index,
        // together with its own level entry.
        holder.bind(reward.getLevel(), reward.getReward_level_list().get(position));
        // The first row hides its left bar and the last hides its right bar. With a single row,
        // both bars are hidden.
        holder.binding.leftBar.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.binding.rightBar.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    @Override
    public int getItemCount() {
        return reward == null || reward.getReward_level_list() == null ? 0 : reward.getReward_level_list().size();
    }
    public static class LevelViewHolder extends RecyclerView.ViewHolder{
        ItemRewardLayerBinding binding;
        public LevelViewHolder(ItemRewardLayerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
        public void bind(int level, Reward.RewardLevel levelRow) {
            binding.setRewardLevel(levelRow);
            binding.setPosition(level);
        }
    }
}
