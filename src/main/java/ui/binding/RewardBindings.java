/*
 * Static binding helpers that push reward, attendance and channel data into Android views. They
 * load images through Glide, drive Lottie animations, fill reward lists and turn distance progress
 * into percentages. Most methods return early on a null view or null data, and several branch on
 * the shared UserSession login and premium checks. bindItem sets up its RewardAdapter and spacing
 * decoration on the first call only. setRewardLottie keeps the current URL in the view's tag so
 * that rebinding with the same URL does not restart the animation.
 */
package ui.binding;

import app.core.ScreenMetrics;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.Attendance;
import com.tellavex.model.Reward;
import com.bumptech.glide.Glide;

import app.ui.ChannelAdapter;

import com.bumptech.glide.request.target.CustomTarget;

import app.model.ChannelItem;

import app.reward.RewardAdapter;

import app.util.AppUtils.UserSession;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.Objects;

public class RewardBindings {
    public static void bindItem(RecyclerView recyclerView, Reward reward) {
        if (recyclerView == null || reward == null) {
            return;
        }
        // The adapter, fixed size, nested-scroll setting and decoration are only set up while no
        // adapter is attached, so repeated binds do not stack extra decorations.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new RewardAdapter());
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the end items get extra spacing of 40, scaled by ScreenMetrics for the
                    // long side: position 0 gets a left inset and the last position a right inset.
                    // With a single item, the else-if gives it only the left inset.
                    int itemAdapterPosition = parent.getChildAdapterPosition(view);
                    if (itemAdapterPosition == 0) {
                        rect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(40.0F);
                    } else if (itemAdapterPosition == Objects.requireNonNull(recyclerView.getLayoutManager()).getItemCount() - 1) {
                        rect.right = (int) ScreenMetrics.getinstance().scaleForLongSide(40.0F);
                    }
                }
            });
        }

        // Every call, including the first, hands the reward to the adapter and redraws the whole
        // list.
        RewardAdapter adapter = (RewardAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setReward(reward);
            adapter.notifyDataSetChanged();
        }
    }

    public static void loadImage(final ImageView imageView, final String path) {
        // A null or empty path skips the load, leaving whatever image the view already shows.
        if (imageView == null || TextUtils.isEmpty(path)) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(path)
                .into(imageView);
    }

    public static void loadImage(final ViewGroup viewGroup, final Drawable drawable) {
        if (viewGroup == null || drawable == null) {
            return;
        }
        // A ViewGroup is not an image target, so a CustomTarget receives the loaded drawable and
        // sets it as the background; clearing the load leaves the background unchanged.
        Glide.with(viewGroup.getContext())
                .load(drawable)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        viewGroup.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    public static void loadImage(final ImageView imageView, final Drawable drawable) {
        if (imageView == null || drawable == null) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(drawable)
                .into(imageView);
    }

    public static void setChannelItems(RecyclerView recyclerView, List<ChannelItem> channels) {
        // An empty list returns early just as null does, so the adapter keeps its previous items;
        // the attached adapter must be a ChannelAdapter for the cast.
        if (recyclerView == null || recyclerView.getAdapter() == null || channels == null || channels.isEmpty()) {
            return;
        }
        ((ChannelAdapter) recyclerView.getAdapter()).setItems(channels);
    }

    public static void loadRewardBackground(ImageView imageView, String path) {
        if (imageView == null) {
            return ;
        }
        // The path is not checked here, unlike in loadImage. The level-1 background is the
        // placeholder, and DiskCacheStrategy.ALL caches both source and transformed images.
        Glide.with(imageView)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.main_reward_level1_bg_full_img)
                .into(imageView);
    }

    public static void loadRewardBadge(ImageView imageView, String path) {
        if (imageView == null) {
            return ;
        }

        // Logged-out users or a missing path get the fixed level-1 button image with no load at
        // all; the same image is the placeholder for the load below.
        if (!UserSession.isLogin() || TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.main_reward_level1_btn);
            return ;
        }

        Glide.with(imageView)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.main_reward_level1_btn)
                .into(imageView);
    }

    public static void loadRewardStageImage(ImageView imageView, int status, Reward.RewardLevel rewardLevel) {
        if (rewardLevel == null) {
            return;
        }

        String imageUrl;

        // The user's status compared with this level picks one of three images. With status 2,
        // level 1 gets the completed image, level 2 the in-progress image and level 3 the
        // not-yet-started image.
        if (status > rewardLevel.getLevel()) {
            // 완료된 레벨
            imageUrl = rewardLevel.getLv_cmp_path();
        } else if (status == rewardLevel.getLevel()) {
            // 진행중인 레벨
            imageUrl = rewardLevel.getLv_proc_path();
        } else {
            // 진행전 레벨
            imageUrl = rewardLevel.getLv_incmp_path();
        }

        Glide.with(imageView.getContext())
                .load(imageUrl)
                .into(imageView);
    }

    public static void setLottie(LottieAnimationView lottieView, Reward item) {
        if (lottieView == null) {
            return;
        }
        // The previous animation and its listeners are cleared first, so a reused view stops
        // notifying for an earlier item; without a URL the view is just left cleared.
        lottieView.clearAnimation();

        lottieView.removeAllAnimatorListeners();
        // reward url 존재시 재생
        if (item != null && !TextUtils.isEmpty(item.getHome_ch_path())) {
            lottieView.setAnimationFromUrl(item.getHome_ch_path());
            lottieView.setMinAndMaxFrame(0, 19);
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieView.playAnimation();
        }
    }

    public static void setPercent(TextView textView, Reward reward) {
        if (reward == null) {
            textView.setText("0%");
        } else if (reward.getProcess_distance() > reward.getTotal_distance()) {
            textView.setText("100%");
        } else {
            // progress 현황 텍스트 표시.
            int totalDistance = reward.getTotal_distance();
            int processDistance = reward.getProcess_distance();
            if (processDistance <= 0) {
                // 데이터 없음 등 0이면.
                textView.setText("0%");
            } else {
                // Reaching here means total >= process > 0, so the divisor is never zero. For
                // example, process 37 of total 120 gives 30.83, which rounds to 31 and is shown as
                // "31%".
                long displayDistance = Math.round(( ((double) processDistance / (double) totalDistance) * 100f));
                textView.setText(String.format("%s%%", displayDistance));
            }
        }
    }

    public static void setPercent(android.widget.ProgressBar progressBar, Reward reward) {
        if (reward == null) {
            progressBar.setProgress(0);
        } else if (reward.getProcess_distance() > reward.getTotal_distance()) {
            progressBar.setProgress(100);
        } else {
            int totalDistance = reward.getTotal_distance();
            int processDistance = reward.getProcess_distance();
            if (processDistance <= 0) {
                // 데이터 없음 등 0이면.
                progressBar.setProgress(0);
            } else {
                // This uses the same rounding as the TextView version, so the bar and the label
                // agree: 37 of 120 sets progress 31.
                progressBar.setProgress((int) Math.round(( ((double) processDistance / (double) totalDistance) * 100f)));
            }
        }
    }

    public static void setRewardBadgeText(TextView textView, Reward reward) {
        if (textView == null) {
            return ;
        }

        // Logged-out users or a null reward get the default label; otherwise the level number is
        // formatted into the reward_level string.
        if (!UserSession.isLogin() || reward == null) {
            textView.setText(R.string.reward_level_default);
        } else {
            textView.setText(textView.getResources().getString(R.string.reward_level, reward.getLevel()));
        }
    }

    public static void showRewardToast(ConstraintLayout layout, Attendance attendance) {
        // Users who are not both logged in and premium return without touching visibility, so the
        // layout keeps its state. For the others, status 1 shows the layout above its siblings,
        // and any other status or a null attendance hides it.
        if (!UserSession.isLogin()) {
            return ;
        }

        if (!UserSession.isPremiumUser()) {
            return ;
        }

        if (attendance != null && attendance.status == 1) {
            layout.setVisibility(View.VISIBLE);
            layout.bringToFront();
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public static void setRewardLottie(LottieAnimationView lottieView, Reward item) {
        if (lottieView == null) {
            return;
        }

        // Any exception here, including a non-String tag failing the cast, is printed and not
        // rethrown.
        try {
            if (item != null && !TextUtils.isEmpty(item.getReward_ch_path())) {
                // The tag holds the last loaded URL, so a rebind with the same URL keeps the
                // running animation. A new URL replaces it and restarts the endless loop on frames
                // 0 to 19.
                if (lottieView.getTag() == null || !TextUtils.equals((String)lottieView.getTag(), item.getReward_ch_path())) {
                    lottieView.setAnimationFromUrl(item.getReward_ch_path());
                    lottieView.setTag(item.getReward_ch_path());
                    lottieView.setMinAndMaxFrame(0, 19);
                    lottieView.setRepeatCount(LottieDrawable.INFINITE);
                    lottieView.playAnimation();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setCapsule(LottieAnimationView lottieView, int currentStatus) {
        if (lottieView == null) {
            return;
        }
        lottieView.clearAnimation();
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.playAnimation();
        // Status 200 loops frames 2 to 44, and status 100 holds frame 0; any other status keeps
        // whatever frame range the view already had.
        switch (currentStatus) {
            case 200:
                lottieView.setMinAndMaxFrame(2, 44);
                break;
            case 100:
                lottieView.setMinAndMaxFrame(0, 0);
                break;
        }
    }

    public static void setTreasure(LottieAnimationView lottieView, Reward reward) {
        if (lottieView == null || reward == null) {
            return ;
        }
        lottieView.clearAnimation();
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.playAnimation();
        // Exactly full progress loops frames 20 to 45; any other value, including progress past
        // the total, loops frames 0 to 20.
        if (reward.getProcess_distance() == reward.getTotal_distance()) {
            lottieView.setMinAndMaxFrame(20, 45);
        } else {
            lottieView.setMinAndMaxFrame(0, 20);
        }
    }
}
