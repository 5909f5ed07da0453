package Bluepin.lib;

import android.content.Context;
import android.widget.VideoView;

public class InteractionVideoView extends VideoView {
   public InteractionVideoView(Context context) {
      super(context);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The sizes of the measure specs are taken as they are, so the view fills whatever box the
      // parent gives and ignores the video's aspect ratio.
      this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
   }
}
