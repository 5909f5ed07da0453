/*
 * Sets per-item horizontal gaps for a grid, scaled through scaleForLongSide. The first position
 * gets 38 before and 10 after. The last position, and a single-span second-to-last item, get 10
 * before and 38 after, and every other item gets 10 on both sides. Items in span index 1 also get
 * a top offset that moves them down to fill half of the row height.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ScreenMetrics;

/*
* 첫줄, 막줄, long 아이템에 적용
*
* 키즈월드 좌우 패딩 38dp, 사이 간격 20dp
* */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)view.getLayoutParams();
        // getChildAdapterPosition returns -1 for a view no longer in the adapter; with no adapter,
        // itemCount stays 0, so -1 equals itemCount - 1 and takes the last-item branch.
        int pos = parent.getChildAdapterPosition(view);
        int itemCount = 0;
        if(parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }

        if(pos == 0) {
            outRect.left = (int)ScreenMetrics.getinstance().scaleForLongSide(38);
            outRect.right = (int)ScreenMetrics.getinstance().scaleForLongSide(10);
        } else {
            if(pos == itemCount - 1) { //제일 마지막
                outRect.left = (int)ScreenMetrics.getinstance().scaleForLongSide(10);
                outRect.right = (int)ScreenMetrics.getinstance().scaleForLongSide(38); //제일 막줄일때 ㅠㅠ
            } else {
                if(pos == itemCount - 2 && lp.getSpanSize() == 1) {
                    outRect.left = (int)ScreenMetrics.getinstance().scaleForLongSide(10);
                    outRect.right = (int)ScreenMetrics.getinstance().scaleForLongSide(38); //제일 막줄일때 ㅠㅠ
                } else {
                    outRect.left = (int)ScreenMetrics.getinstance().scaleForLongSide(10);
                    outRect.right = (int)ScreenMetrics.getinstance().scaleForLongSide(10);
                }
            }
        }

        //long item일 경우 top 수정
        if(lp.getSpanIndex() == 1) {
            ConstraintLayout.LayoutParams lpNormal = (ConstraintLayout.LayoutParams)parent.getLayoutParams();
            // Example: shortSide 1080, percentage 0.5 and an item height of 259 give top =
            // (int)(540) / 2 - 259 = 270 - 259 = 11.
            outRect.top = (int)(ScreenMetrics.getinstance().shortSide * lpNormal.matchConstraintPercentHeight) / 2 - lp.height;
            outRect.bottom = 0;
        }
    }
}
