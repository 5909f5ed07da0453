/*
 * Keeps one app-wide overlay frame that turns touches inside registered rectangles into native
 * selection callbacks and paints two edge images as its background. Callers queue button boxes
 * with addButton. layoutButtons then sizes the frame, sets edgeWidth, reloads the stored edge
 * images and turns each queued box into a hit rectangle. Edge images travel as messages to
 * handler, which decodes each side and draws both into one background bitmap once both are
 * present. The shared touch listener accepts at most one touch per second, flashes a fading push
 * image at the touch point and passes the matching rectangle's index to native code on the GL
 * thread.
 */
package Bluepin.lib;

import app.core.ScreenMetrics;
import app.core.ViewUtils;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;

public class InterfaceFrame extends FrameLayout implements View.OnClickListener {
   /**
    * Singleton shared by the static methods and the touch listener; createinstance fills it and
    * reset_instance clears it.
    */
   private static InterfaceFrame instance;
   /**
    * elapsedRealtime of the last accepted touch, used for the one-second throttle.
    */
   private long lastTouchTime = 0L;
   Handler handler = null;
   Bitmap leftBitmap;
   Bitmap rightBitmap;
   /**
    * Width in pixels of each edge strip; while it is 0, loadEdgeImage drops requests, so
    * layoutButtons or setFrameBounds must set it first.
    */
   int edgeWidth = 0;
   /**
    * Paths of the last decoded edge images, kept so layoutButtons can load them again after
    * resizing.
    */
   String leftPath = null;
   String rightPath = null;
   /**
    * Button boxes in unscaled units, each a Bundle with align, x, y, width and height;
    * layoutButtons scales them into hitRects.
    */
   ArrayList<Bundle> pendingButtons = null;
   public Context context;
   /**
    * Hit rectangles in frame pixels, in the order they were built; a rectangle's position in this
    * list is the index sent to native code.
    */
   ArrayList<Rect> hitRects;

   public InterfaceFrame(Context context) {
      super(context);
      this.context = context;
      // Starts at a 1280 by 752 design size scaled to the screen's long and short sides.
      LayoutParams layoutParams = new LayoutParams((int) ScreenMetrics.getinstance().scaleForLongSide(1280.0F), (int) ScreenMetrics.getinstance().scaleForShortSide(752.0F));
      this.setLayoutParams(layoutParams);
      // 51 is Gravity.TOP | Gravity.LEFT, so margins place the frame from the top-left corner.
      layoutParams.gravity = 51;
      this.pendingButtons = new ArrayList<Bundle>();
      // Built with the constructing thread's looper, so edge decoding and background changes run
      // on that thread.
      this.handler = new Handler() {
         @Override
         public void handleMessage(Message message) {
            String align = message.getData().getString("align");
            String restorePath = message.getData().getString("path");
            // A missing or unreadable path falls back to a bundled image: img_Menu_Icon_1.png for
            // left, img_Menu_Icon_2.png for any other align.
            InputStream tempIs = AppUtils.FileHelpers.getInputStreamFromFilePath(restorePath, InterfaceFrame.this.context);
            if (tempIs == null) {
               tempIs = AppUtils.FileHelpers.getInputStreamFromFilePath(align.equals("left") ? "img_Menu_Icon_1.png" : "img_Menu_Icon_2.png", InterfaceFrame.this.context);
            }
            if (align.equals("left")) {
               InterfaceFrame.this.leftBitmap = BitmapFactory.decodeStream(tempIs);
               InterfaceFrame.this.leftPath = restorePath;
            } else {
               InterfaceFrame.this.rightBitmap = BitmapFactory.decodeStream(tempIs);
               InterfaceFrame.this.rightPath = restorePath;
            }
            try {
               tempIs.close();
            } catch (Exception e) {
            }
            // Only compose the background once both edge images are loaded
            if (InterfaceFrame.this.leftBitmap != null && InterfaceFrame.this.rightBitmap != null) {
               // Composes at the frame's current size, so the frame must already be laid out with
               // nonzero width and height, since Bitmap.createBitmap rejects zero sizes.
               Bitmap finalbitmap = InterfaceFrame.this.combineEdges(InterfaceFrame.this.rightBitmap, InterfaceFrame.this.leftBitmap,
                     InterfaceFrame.instance.getWidth() + ((LayoutParams) InterfaceFrame.instance.getLayoutParams()).leftMargin - InterfaceFrame.this.edgeWidth, 0,
                     InterfaceFrame.instance.getWidth(), InterfaceFrame.instance.getHeight());
               BitmapDrawable bd = new BitmapDrawable(finalbitmap);
               InterfaceFrame.instance.setBackground(bd);
               // Both sources are recycled and nulled after composing, so both sides must be
               // loaded again before the background changes again.
               InterfaceFrame.this.leftBitmap.recycle();
               InterfaceFrame.this.leftBitmap = null;
               InterfaceFrame.this.rightBitmap.recycle();
               InterfaceFrame.this.rightBitmap = null;
            }
         }
      };
   }

   /**
    * Returns the existing frame if there is one, so the context argument only matters on the first
    * call or the first call after reset_instance.
    */
   public static InterfaceFrame createinstance(Context context) {
      if (instance == null) {
         instance = new InterfaceFrame(context);
         instance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               long now = SystemClock.elapsedRealtime();
               for (int i = 0; i < InterfaceFrame.instance.hitRects.size(); i++) {
                  final int index = i;
                  // A touch counts only if more than 1000 ms have passed since the last accepted
                  // one and the point lies in a rectangle; touches at 5000 and 5800 ms give one
                  // selection, at 5000 and 6100 ms two.
                  if (now - InterfaceFrame.instance.lastTouchTime > 1000L && InterfaceFrame.instance.hitRects.get(index).contains((int) event.getX(), (int) event
                        .getY())) {
                     try {
                        // Centres the push image on the touch point by subtracting half its size
                        // from the margins; failures while building it are swallowed so the
                        // selection still goes through.
                        final ImageView button = InterfaceFrame.instance.createPushButton(InterfaceFrame.instance.context);
                        LayoutParams params = (LayoutParams) button.getLayoutParams();
                        params
                              .setMargins(((int) event.getX()) - params.width / 2, (((int) event.getY()) - params.height / 2), 0,
                                    0);
                        InterfaceFrame.instance.addView(button);
                        // Hands the button to ViewUtils.unbindReferences once its 1000 ms fade has
                        // run.
                        new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              ViewUtils.unbindReferences(button);
                           }
                        }, 1000L);
                     } catch (Exception e) {

                     }
                     InterfaceFrame.instance.lastTouchTime = SystemClock.elapsedRealtime();
                     // index is a final copy so the runnable reports the rectangle matched on this
                     // touch.
                     NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                           NativeMethod.interfaceframeSelectIndex(index);
                        }
                     });
                     // Only the first matching rectangle in list order is reported.
                     break;
                  }
               }
               // Returning false leaves the event unconsumed, so the frame's own touch handling
               // still runs.
               return false;
            }
         });
         instance.hitRects = new ArrayList<Rect>();
      }

      return instance;
   }

   /**
    * Detaches all child views and drops the singleton; the next createinstance builds a fresh
    * frame with empty lists.
    */
   public static void reset_instance() {
      if (instance != null) {
         instance.removeAllViews();
         instance = null;
      }

   }

   /**
    * Only queues the box; it affects touches after the next layoutButtons call.
    */
   public void addButton(String align, int x, int y, int w, int h) {
      Bundle b = new Bundle();
      b.putString("align", align);
      b.putInt("x", x);
      b.putInt("y", y);
      b.putInt("width", w);
      b.putInt("height", h);
      this.pendingButtons.add(b);
   }

   public void loadEdgeImage(String align, String path) {
      if (path == null) {
         return;
      }
      // Paths under /sdcard/ without /mnt get the prefix, so /sdcard/a.png becomes
      // /mnt/sdcard/a.png.
      if (!path.contains("/mnt") && path.contains("/sdcard/")) {
         path = "/mnt" + path;
      }
      // A dropped request is lost; the path is stored only when the handler processes it.
      if (this.edgeWidth == 0) {
         return;
      }
      Bundle b = new Bundle();
      b.putString("align", align);
      b.putString("path", path);
      Message message = new Message();
      message.setData(b);
      // Posting queues the two sides in call order on the handler's thread.
      this.handler.sendMessage(message);
   }

   public ImageView createPushButton(Context context) {
      InputStream inputStream = AppUtils.FileHelpers.getInputStreamFromFilePath("button_push.png", context);
      BitmapFactory.Options buttonImageOpts = new BitmapFactory.Options();
      Bitmap clickImage = BitmapFactory.decodeStream(inputStream, null, buttonImageOpts);
      try {
         inputStream.close();
      } catch (Exception e) {
      }
      // Size comes from the decoded image's dimensions in buttonImageOpts, scaled by scaleForSize.
      LayoutParams params = new LayoutParams(Math.round(ScreenMetrics.getinstance().scaleForSize(buttonImageOpts.outWidth)), Math.round(ScreenMetrics.getinstance().scaleForSize(buttonImageOpts.outHeight)));
      params.gravity = 51;
      ImageView imageView = new ImageView(context);
      imageView.setLayoutParams(params);
      imageView.setBackgroundDrawable(new BitmapDrawable(clickImage));
      // Fades from opaque to invisible over 1000 ms; fillAfter keeps it invisible afterwards.
      AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
      anim.setFillAfter(true);
      anim.setDuration(1000L);
      imageView.startAnimation(anim);
      return imageView;
   }

   /**
    * Stretches the right image over the rightmost edgeWidth columns and the left image over the
    * leftmost, both full height, on a transparent bitmap; desWidth 1280 with edgeWidth 140 fills
    * columns 0 to 140 and 1140 to 1280.
    */
   public Bitmap combineEdges(Bitmap rightEdge, Bitmap leftEdge, int srcwidth, int srcheight, int desWidth, int desHeight) {
      Bitmap finalbitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
      finalbitmap.eraseColor(0);
      Canvas c = new Canvas(finalbitmap);
      c.drawBitmap(rightEdge, null, new Rect(desWidth - this.edgeWidth, 0, desWidth, desHeight), null);
      c.drawBitmap(leftEdge, null, new Rect(0, 0, this.edgeWidth, desHeight), null);
      return finalbitmap;
   }

   /**
    * Also zeroes edgeWidth, which blocks edge image loads until the frame is laid out again.
    */
   public void clearHitRects() {
      if (this.hitRects != null) {
         this.hitRects.clear();
      }
      this.edgeWidth = 0;
   }

   public void layoutButtons() {
      // Sets the strip width before loading edge images, since loadEdgeImage drops requests while
      // it is 0.
      this.edgeWidth = Math.round(ScreenMetrics.getinstance().scaleForSize(140.0F));
      LayoutParams params = (LayoutParams) this.getLayoutParams();
      params.width = (int) ScreenMetrics.getinstance().scaleForLongSide(1280.0F);
      params.height = (int) ScreenMetrics.getinstance().scaleForShortSide(752.0F);
      params.topMargin = 0;
      params.leftMargin = 0;
      this.setLayoutParams(params);
      this.loadEdgeImage("left", this.leftPath);
      this.loadEdgeImage("right", this.rightPath);
      // Each call appends one rectangle per queued button, so calling again without clearHitRects
      // repeats them and the earlier copies keep matching first.
      for (int i = 0; i < this.pendingButtons.size(); ++i) {
         Bundle b = this.pendingButtons.get(i);
         String align = b.getString("align");
         // x and width are scaled with scaleForBase, y and height with scaleForWidth.
         int xPos = Math.round(ScreenMetrics.getinstance().scaleForBase(b.getInt("x")));
         int yPos = Math.round(ScreenMetrics.getinstance().scaleForWidth(b.getInt("y")));
         int bWidth = Math.round(ScreenMetrics.getinstance().scaleForBase(b.getInt("width")));
         int bHeight = Math.round(ScreenMetrics.getinstance().scaleForWidth(b.getInt("height")));
         // Left boxes shift right by their own x, or by 1 when x is 0: x 10 and width 50 give
         // columns 20 to 70, x 0 gives 1 to 51.
         int leftModifier = align.equals("left") ? (xPos == 0 ? 1 : xPos) : 0;
         // Right boxes treat x as an offset inside the right strip: frame width 1280, edgeWidth
         // 140, x 20 and width 100 give rightModifier 20 and columns 1160 to 1260, 20 pixels into
         // the strip starting at 1140.
         int rightModifier = align.equals("right") ? this.edgeWidth - (xPos + bWidth) : 0;
         Rect hitRect = new Rect();
         if (align.equals("left")) {
            hitRect.set(xPos + leftModifier, yPos, xPos + bWidth + leftModifier, yPos + bHeight);
         } else {
            hitRect.set(params.width - (bWidth + rightModifier), yPos, params.width - rightModifier, yPos + bHeight);
         }
         this.hitRects.add(hitRect);
      }
   }

   /**
    * Sets size, offset and strip width directly, without rebuilding hitRects or reloading edge
    * images.
    */
   public void setFrameBounds(int width, int height, int topMargin, int leftMargin, int edgeWidth) {
      LayoutParams params = (LayoutParams) this.getLayoutParams();
      params.width = width;
      params.height = height;
      params.topMargin = topMargin;
      params.leftMargin = leftMargin;
      this.setLayoutParams(params);
      this.edgeWidth = edgeWidth;
   }

   public static InterfaceFrame getinstance() {
      return instance;
   }

   /**
    * Forwards the clicked view's id to native code as the selected index, on the GL thread.
    */
   @Override
   public void onClick(View view) {
      final int id = view.getId();
      NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
         @Override
         public void run() {
            NativeMethod.interfaceframeSelectIndex(id);
         }
      });
   }
}
