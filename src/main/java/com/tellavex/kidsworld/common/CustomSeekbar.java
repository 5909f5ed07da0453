/*
 * Draws a seek bar skinned with bitmaps and turns touches into a thumb position and an integer
 * progress value. Orientation 1 moves the thumb along x and measures with widths; any other value
 * moves it along y and measures with heights. onTouch writes thumbX or thumbY straight from the
 * pointer. onDraw picks one of three layouts from that position and draws the track, an optional
 * download bar, the progress bitmap (whole or cropped) and the thumb. getProgress divides the
 * position by stepSize, which only setMaxValue, setMinValue and replaceBitmaps recompute, so one
 * of them must run before positions map to real values; until then stepSize stays 1 and one pixel
 * is one unit.
 */
package com.tellavex.kidsworld.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CustomSeekbar extends View implements View.OnTouchListener
{
  /**
   * May stay null; every callback call below checks it first.
   */
  SeekChangeListener listener;
  /**
   * Only used to count values in updateStepSize; getProgress clamps to 0, not to minValue.
   */
  int minValue = 0;
  int maxValue = 1;
  /**
   * Inset applied to the hit rect and thumb rects, and multiplied by spacing when stepSize is
   * computed.
   */
  int thumbMargin = 0;
  float spacing = 2;
  /**
   * Half the thumb's size along the axis of travel; the track is drawn offset by this much so the
   * thumb centre can reach both track ends.
   */
  int thumbHalfSize = 0;
  /**
   * Thumb position in pixels, written by onTouch and setProgress and not clamped, so it can go
   * negative or past the track end; getProgress and onDraw do the clamping.
   */
  public int thumbX = 0;
  /**
   * Set to half the track height by the constructor and replaceBitmaps; only changes after that in
   * the non-1 orientation.
   */
  public int thumbY = 0;
  /**
   * Pixels per value unit, so position = value * stepSize and value = position / stepSize.
   */
  float stepSize = 1;
  /**
   * True from ACTION_DOWN until ACTION_UP; while true onDraw draws thumbBitmap, while false it
   * draws thumbPressedBitmap if that is non-null.
   */
  public boolean dragging = false;
  public int orientation;

  Bitmap trackBitmap;
  Bitmap progressBitmap;
  public Bitmap thumbBitmap;
  Bitmap downloadBitmap;
  Bitmap thumbPressedBitmap;
  /**
   * Fraction of downloadBitmap's width to draw; starts at 0, so no download bar shows until
   * setdownloadper raises it above 0.01.
   */
  float downloadRatio;

  /**
   * Every call in this class passes fromTouch as false.
   */
  interface SeekChangeListener
  {
    void onProgressChanged(CustomSeekbar seek, int value, boolean fromTouch);

    void onStartTrackingTouch(CustomSeekbar seek);

    void onStopTrackingTouch(CustomSeekbar seek);
  }

  /**
   * trackBitmap, progressBitmap and thumbBitmap must be non-null because they are dereferenced
   * here or in onDraw; downloadBitmap and thumbPressedBitmap are null-checked before use.
   */
  public CustomSeekbar(Context context, Bitmap trackBitmap, Bitmap progressBitmap, Bitmap thumbBitmap, Bitmap downloadBitmap, Bitmap thumbPressedBitmap,
      int orientation)
  {
    super(context);
    this.orientation = orientation;
    this.downloadBitmap = downloadBitmap;
    this.downloadRatio = 0.0f;
    this.trackBitmap = trackBitmap;
    this.progressBitmap = progressBitmap;
    this.thumbBitmap = thumbBitmap;
    this.thumbPressedBitmap = thumbPressedBitmap;
    if (orientation == 1)
    {
      thumbHalfSize = thumbBitmap.getWidth() / 2;
    }
    else
    {
      thumbHalfSize = thumbBitmap.getHeight() / 2;
    }

    // Width is the track plus one whole thumb, leaving half a thumb on each side of the track; for
    // a 400x40 track and a 30-pixel thumb the view is 430x40.
    this.setLayoutParams(new FrameLayout.LayoutParams(trackBitmap.getWidth() + this.thumbBitmap.getWidth(), trackBitmap.getHeight()));
    thumbY = trackBitmap.getHeight() / 2;

    // The view consumes its own touches through onTouch.
    this.setOnTouchListener(this);
    invalidate();
  }

  /**
   * Returns true when the thumb's centre point lies inside the span the track occupies. For a
   * 400-pixel track and a 30-pixel thumb with no margin the rect covers x 15 to 415; thumbX 100
   * gives the point 115, which is inside, while thumbX 420 gives 435, which is outside. onDraw
   * uses a false result to mean the thumb has passed the far end.
   */
  private boolean hitTestThumb()
  {
    if (orientation == 1)
    {
      return new Rect(thumbHalfSize - thumbMargin, 0, (int) trackBitmap.getWidth() + thumbBitmap.getWidth() / 2, (int) trackBitmap.getHeight())
          .contains(thumbX + thumbBitmap.getWidth() / 2 + thumbMargin, thumbY);
    }
    else
    {
      return new Rect(0, thumbHalfSize - thumbMargin, (int) trackBitmap.getWidth(), (int) trackBitmap.getHeight() + thumbBitmap.getHeight() / 2)
          .contains(thumbX, thumbY + thumbBitmap.getHeight() / 2 + thumbMargin);
    }
  }

  /**
   * Divides the usable track length by the number of values, maxValue - minValue + 1. For a
   * 400-pixel horizontal track, no margin, min 0 and max 9, that is 400 / 10 = 40 pixels per unit.
   * The vertical case also subtracts thumbHalfSize from the length.
   */
  private void updateStepSize()
  {
    if (orientation == 1)
    {
      stepSize = (float) (trackBitmap.getWidth() - (thumbMargin * spacing)) / ((float) (maxValue - minValue + 1));
    }
    else
    {
      stepSize = (float) (trackBitmap.getHeight() - (thumbMargin * spacing) - thumbHalfSize) / ((float) (maxValue - minValue + 1));
    }
  }

  /**
   * Draws nothing unless downloadBitmap is non-null and the ratio is above 0.01. A ratio of
   * exactly 1.0 draws the whole bitmap. Any other ratio crops the left part into a temporary
   * bitmap, draws it offset by thumbHalfSize and recycles it.
   */
  public void drawDownloadProgress(Canvas canvas)
  {
    if (this.downloadBitmap != null)
    {
      if (downloadRatio > 0.01f)
      {
        if (downloadRatio == 1.0f)
        {
          canvas.drawBitmap(this.downloadBitmap, null, new Rect(thumbHalfSize, 0, thumbHalfSize + this.downloadBitmap.getWidth(), downloadBitmap.getHeight()),
              null);
        }
        else
        {
          // For a 400-pixel bitmap and a ratio of 0.25 this gives 100 pixels; ratios above 1 are
          // clamped to the full width on the next line.
          int downloadWidth = (int) ((float) this.downloadBitmap.getWidth() * downloadRatio);
          if (downloadWidth > this.downloadBitmap.getWidth())
            downloadWidth = this.downloadBitmap.getWidth();
          // A crop width of 0 (for example width 50 at ratio 0.015) makes createBitmap throw; the
          // catch skips the bar for that frame.
          try
          {
            Bitmap downloadClip = Bitmap
                .createBitmap(downloadBitmap, 0, 0, downloadWidth >= downloadBitmap.getWidth() ? downloadBitmap.getWidth() : downloadWidth, downloadBitmap.getHeight());
            canvas.drawBitmap(downloadClip, null, new Rect(thumbHalfSize, 0, thumbHalfSize + downloadClip.getWidth(), downloadClip.getHeight()), null);
            downloadClip.recycle();
          }
          catch (RuntimeException e)
          {
            // no need to see an error
          }

        }
      }
    }
  }

  /**
   * Collects the old bitmaps first, swaps in the new ones and recomputes sizes, and recycles the
   * old ones only at the end. Callers must pass fresh bitmaps: any object held before the call is
   * recycled even if it is passed back in. thumbX and thumbY are not rescaled, so setProgress may
   * be needed afterwards.
   */
  public void replaceBitmaps(Bitmap trackBitmap, Bitmap progressBitmap, Bitmap thumbBitmap, Bitmap downloadBitmap, Bitmap thumbPressedBitmap)
  {
    ArrayList<Bitmap> recycleList = new ArrayList<Bitmap>();
    if (this.trackBitmap != null)
      recycleList.add(this.trackBitmap);
    if (this.progressBitmap != null)
      recycleList.add(this.progressBitmap);
    if (this.thumbBitmap != null)
      recycleList.add(this.thumbBitmap);
    if (this.downloadBitmap != null)
      recycleList.add(this.downloadBitmap);
    if (this.thumbPressedBitmap != null)
      recycleList.add(this.thumbPressedBitmap);

    this.trackBitmap = trackBitmap;
    this.progressBitmap = progressBitmap;
    this.thumbBitmap = thumbBitmap;
    this.downloadBitmap = downloadBitmap;
    this.thumbPressedBitmap = thumbPressedBitmap;

    if (orientation == 1)
    {
      thumbHalfSize = thumbBitmap.getWidth() / 2;
    }
    else
    {
      thumbHalfSize = thumbBitmap.getHeight() / 2;
    }
    this.setLayoutParams(new FrameLayout.LayoutParams(trackBitmap.getWidth() + this.thumbBitmap.getWidth(), trackBitmap.getHeight()));
    // Recomputes stepSize because the track length may have changed.
    updateStepSize();

    thumbY = trackBitmap.getHeight() / 2;

    for (int i = 0; i < recycleList.size(); i++)
    {
      recycleList.get(i).recycle();
    }

    invalidate();
  }

  public int getProgress()
  {
    if (orientation == 1)
    {
      // Rounds position / stepSize; with stepSize 40 and thumbX 130 this gives round(3.25) = 3.
      int value = Math.round((float) thumbX / stepSize);
      // Clamps negative values to 0 and values above maxValue to maxValue.
      return ((value <= 0) ? 0 : value) > maxValue ? maxValue : (value > 0 ? value : 0);
    }
    else
    {
      int value = Math.round((float) thumbY / stepSize);
      return ((value <= 0) ? 0 : value) > maxValue ? maxValue : (value > 0 ? value : 0);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // ts and rt are the thumb's draw left and top; the vertical layouts only use rt.
    int ts = 0;
    int rt = 0;
    int drawThumb = 0;

    if (orientation == 1)
    {
      ts = thumbX + thumbMargin;
      rt = thumbY - thumbBitmap.getHeight() / 2;
      // 0 while the thumb is at or before the track start, which selects the start layout below.
      drawThumb = ts > 0 + thumbMargin ? 1 : 0;
    }
    else
    {
      ts = thumbX - thumbBitmap.getWidth() / 2;
      ts = ts < thumbBitmap.getWidth() ? thumbBitmap.getWidth() : ts;
      rt = thumbY + thumbMargin;
      drawThumb = rt > 0 + thumbMargin ? 1 : 0;
    }

    // Together with drawThumb, selects one of three layouts: thumb past the far end, thumb at the
    // start, or thumb on the track with cropped progress.
    boolean hitTestThumb = hitTestThumb();
    try
    {
      // Thumb past the far end: the horizontal case draws the full progress bitmap and pins the
      // thumb at its end; the vertical case draws no progress and pins the thumb at the bottom.
      if (!hitTestThumb && drawThumb == 1)
      {
        if (orientation == 1)
        {
          canvas.drawBitmap(trackBitmap, null,
              new Rect(thumbHalfSize, 0, thumbHalfSize + trackBitmap.getWidth(), (int) trackBitmap.getHeight()), null);

          drawDownloadProgress(canvas);

          canvas.drawBitmap(progressBitmap, null, new Rect(thumbHalfSize, 0, progressBitmap.getWidth() + thumbHalfSize, (int) progressBitmap.getHeight()),
              null);

          if (dragging || thumbPressedBitmap == null)
          {
            // The left edge is thumbHalfSize + progress width - half the thumb width, so the
            // thumb's centre sits on the end of the progress bar.
            canvas.drawBitmap(thumbBitmap, null,
                new Rect(thumbHalfSize + progressBitmap.getWidth() - thumbBitmap.getWidth() / 2 - thumbMargin, rt, thumbHalfSize + progressBitmap.getWidth()
                    - thumbBitmap.getWidth() / 2 + thumbBitmap.getWidth() - thumbMargin, rt + thumbBitmap.getHeight()), null);
          }
          else
          {
            canvas.drawBitmap(thumbPressedBitmap, null,
                new Rect(thumbHalfSize + progressBitmap.getWidth() - thumbPressedBitmap.getWidth() / 2 - thumbMargin, rt, thumbHalfSize + progressBitmap.getWidth()
                    - thumbPressedBitmap.getWidth() / 2 + thumbPressedBitmap.getWidth() - thumbMargin, rt + thumbPressedBitmap.getHeight()), null);

          }
        }
        else
        {
          canvas.drawBitmap(trackBitmap, null, new Rect(0, thumbHalfSize, (int) trackBitmap.getWidth(), (int) trackBitmap.getHeight() - thumbHalfSize), null);

          drawDownloadProgress(canvas);

          // Caps rt at progress height - thumbHalfSize - half the thumb height so the thumb cannot
          // be drawn below the track.
          rt = rt > progressBitmap.getHeight() - thumbHalfSize - thumbBitmap.getHeight() / 2 ? progressBitmap.getHeight() - thumbHalfSize
              - thumbBitmap.getHeight() / 2 : rt;
          if (dragging || thumbPressedBitmap == null)
          {
            canvas.drawBitmap(thumbBitmap, null, new Rect(0 + thumbMargin, rt, thumbBitmap.getWidth() + thumbMargin, rt + thumbBitmap.getHeight()), null);
          }
          else
          {
            canvas
                .drawBitmap(thumbPressedBitmap, null, new Rect(0 + thumbMargin, rt, thumbPressedBitmap.getWidth() + thumbMargin, rt + thumbPressedBitmap.getHeight())
                    , null);
          }
        }
      }
      else if (drawThumb == 0)
      {
        if (orientation == 1)
        {
          canvas.drawBitmap(trackBitmap, null,
              new Rect(thumbHalfSize, 0, thumbHalfSize + trackBitmap.getWidth(), (int) trackBitmap.getHeight()), null);
          drawDownloadProgress(canvas);

          if (dragging || thumbPressedBitmap == null)
          {
            canvas.drawBitmap(thumbBitmap, null, new Rect(0 + thumbMargin, rt, thumbBitmap.getWidth() + thumbMargin, rt + thumbBitmap.getHeight()), null);
          }
          else
          {
            canvas
                .drawBitmap(thumbPressedBitmap, null, new Rect(0 + thumbMargin, rt, thumbPressedBitmap.getWidth() + thumbMargin, rt + thumbPressedBitmap.getHeight())
                    , null);
          }
        }
        else
        {
          canvas.drawBitmap(trackBitmap, null, new Rect(0, thumbHalfSize, (int) trackBitmap.getWidth(), (int) trackBitmap.getHeight() - thumbHalfSize), null);
          drawDownloadProgress(canvas);

          // The vertical thumb may have been dragged above the top, so rt is raised to 0.
          rt = rt < 0 ? 0 : rt;
          canvas.drawBitmap(progressBitmap, null, new Rect(0, thumbHalfSize, (int) progressBitmap.getWidth(), progressBitmap.getHeight() - thumbHalfSize), null);
          if (dragging || thumbPressedBitmap == null)
          {
            canvas.drawBitmap(thumbBitmap, null, new Rect(0 + thumbMargin, rt, thumbBitmap.getWidth() + thumbMargin, rt + thumbBitmap.getHeight()), null);
          }
          else
          {
            canvas
                .drawBitmap(thumbPressedBitmap, null, new Rect(0 + thumbMargin, rt, thumbPressedBitmap.getWidth() + thumbMargin, rt + thumbPressedBitmap.getHeight())
                    , null);
          }
        }
      }
      else
      {
        try
        {
          if (orientation == 1)
          {
            canvas
                .drawBitmap(trackBitmap, null, new Rect(thumbHalfSize, 0, thumbHalfSize + trackBitmap.getWidth(), (int) trackBitmap.getHeight()), null);
            drawDownloadProgress(canvas);

            // Crops the progress bitmap to ts pixels wide; with ts 120 and a 400-pixel bitmap the
            // left 120 pixels are drawn from thumbHalfSize.
            Bitmap progressClip = Bitmap.createBitmap(progressBitmap, 0, 0, (ts >= progressBitmap.getWidth() ? progressBitmap.getWidth() : ts),
                progressBitmap.getHeight());
            canvas.drawBitmap(progressClip, null, new Rect(thumbHalfSize, 0, thumbHalfSize + progressClip.getWidth(), +progressClip.getHeight()), null);
            progressClip.recycle();
            if (dragging || thumbPressedBitmap == null)
            {
              canvas.drawBitmap(thumbBitmap, null, new Rect(ts, rt, thumbBitmap.getWidth() + ts, rt + thumbBitmap.getHeight()), null);
            }
            else
            {
              canvas.drawBitmap(thumbPressedBitmap, null, new Rect(ts, rt, thumbPressedBitmap.getWidth() + ts, rt + thumbPressedBitmap.getHeight()), null);
            }
          }
          else
          {
            canvas.drawBitmap(trackBitmap, null, new Rect(0, thumbHalfSize, (int) trackBitmap.getWidth(), (int) trackBitmap.getHeight() - thumbHalfSize), null);
            drawDownloadProgress(canvas);
            rt = rt >= progressBitmap.getHeight() ? progressBitmap.getHeight() : rt;
            // Applies the same bottom cap as the first layout, which keeps the crop height below
            // at least thumbHalfSize.
            rt = rt > progressBitmap.getHeight() - thumbHalfSize - thumbBitmap.getHeight() / 2 ? progressBitmap.getHeight() - thumbHalfSize
                - thumbBitmap.getHeight() / 2 : rt;
            // Crops from just under the thumb to the bottom; with height 400, thumbHalfSize 15 and
            // rt 100 the crop starts at y 115 and is 285 tall.
            Bitmap progressClip = Bitmap.createBitmap(progressBitmap, 0, rt + thumbHalfSize, (int) progressBitmap.getWidth(), progressBitmap.getHeight() - rt
                - thumbHalfSize);
            canvas.drawBitmap(progressClip, null, new Rect(0, rt + thumbHalfSize, progressClip.getWidth(), progressBitmap.getHeight() - thumbHalfSize), null);
            progressClip.recycle();
            if (dragging || thumbPressedBitmap == null)
            {
              canvas.drawBitmap(thumbBitmap, null, new Rect(0, rt, thumbBitmap.getWidth(), rt + thumbBitmap.getHeight()), null);
            }
            else
            {
              canvas.drawBitmap(thumbPressedBitmap, null, new Rect(0, rt, thumbPressedBitmap.getWidth(), rt + thumbPressedBitmap.getHeight()), null);
            }
          }
        }
        catch (RuntimeException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (RuntimeException e)
    {
      // no need to see an error
    }
  }

  /**
   * Each event places the thumb so that the pointer is at its centre. On ACTION_DOWN and ACTION_UP
   * the listener gets the value from before the thumb moves; on ACTION_MOVE it gets the value
   * after. Any other action, such as ACTION_CANCEL, only redraws and leaves dragging unchanged.
   * Returning true consumes the gesture so that the move and up events arrive.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      {
        if (listener != null)
          listener.onProgressChanged(CustomSeekbar.this, getProgress(), false);
        if (orientation == 1)
        {
          thumbX = ((int) event.getX()) - thumbBitmap.getWidth() / 2;
        }
        else
        {
          thumbY = ((int) event.getY()) - thumbBitmap.getHeight() / 2;
        }
        dragging = true;
        if (listener != null)
          listener.onStartTrackingTouch(CustomSeekbar.this);
      }

        break;
      case MotionEvent.ACTION_UP:
      {
        if (listener != null)
          listener.onProgressChanged(CustomSeekbar.this, getProgress(), false);
        if (orientation == 1)
        {
          thumbX = ((int) event.getX()) - thumbBitmap.getWidth() / 2;
        }
        else
        {
          thumbY = ((int) event.getY()) - thumbBitmap.getHeight() / 2;
        }
        dragging = false;
        if (listener != null)
          listener.onStopTrackingTouch(CustomSeekbar.this);
      }

        break;
      case MotionEvent.ACTION_MOVE:
      {
        if (orientation == 1)
        {
          thumbX = ((int) event.getX()) - thumbBitmap.getWidth() / 2;
        }
        else
        {
          thumbY = ((int) event.getY()) - thumbBitmap.getHeight() / 2;
        }
        if (listener != null)
          listener.onProgressChanged(CustomSeekbar.this, getProgress(), false);
      }

        break;
    }
    invalidate();
    return true;
  }

  /**
   * Only recomputes stepSize and does not move the thumb, so call setProgress afterwards to
   * re-place it.
   */
  public void setMaxValue(int value)
  {
    maxValue = value;
    updateStepSize();
  }

  public void setMinValue(int value)
  {
    minValue = value;
    updateStepSize();
  }

  /**
   * Places the thumb at value * stepSize without clamping and without notifying the listener; with
   * stepSize 40, a value of 3 gives 120. minValue is not subtracted, which matches getProgress.
   */
  public void setProgress(int value)
  {
    if (orientation == 1)
    {
      thumbX = Math.round(stepSize * value);
    }
    else
    {
      thumbY = Math.round(stepSize * value);
    }

    invalidate();
  }

  /**
   * Expects a fraction of the download bar to draw, where 1.0 draws the whole bar.
   */
  public void setdownloadper(float per)
  {
    this.downloadRatio = per;

    invalidate();
  }

  /**
   * Replaces any earlier listener; null stops all callbacks.
   */
  public void setOnSeekBarChangeListener(SeekChangeListener listener)
  {
    this.listener = listener;
  }
}
