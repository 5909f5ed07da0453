/*
 * Shows content through the native viewer inside a thumbnail-sized box, and switches it to
 * fullscreen and back. openViewer loads the content on the GL thread, then, back on the calling
 * thread, sizes the GL view, lays a transparent tap-catching overlay over the same area and starts
 * the viewer. showPlayerControls later adds the player controls and dims the screen. A tap on the
 * overlay either opens the coin popup or calls restoreFullscreen, which enlarges the GL view,
 * drops the overlay and starts the charging timer once per opening. closeViewer ends the native
 * viewer and removeViewerLayer undoes the layout; isWide, viewerLayout and viewerActive are shared
 * across all of these steps.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.InterfaceFrame;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import app.content.ChargingTimer;
import app.content.ResourceUtils;
import app.core.ScreenMetrics;
import app.navigation.LayerNavigator;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.BSC.Main.BSC_ScrollLayer;

import app.model.ChannelItem;

import org.bma5.lib.Cocos2dxRenderer;

public class InteractionViewer {
    /**
     * Lazily created singleton; removeViewerLayer nulls it after a player-control close, so the
     * next getInstance starts from fresh default state.
     */
    public static InteractionViewer interactionViewerinstance;

    public static  InteractionViewer getInstance()
    {
        if(interactionViewerinstance == null)
        {
            interactionViewerinstance = new InteractionViewer();
        }
        return interactionViewerinstance;
    }
    /**
     * Created by openViewer and bound to the looper of the thread that calls openViewer, so the
     * GL-thread callback there hands the layout work back to that thread.
     */
    Handler handler;
    /**
     * Set by closeViewer and read by removeViewerLayer to choose full teardown over restoring the
     * thumbnail view.
     */
    private Boolean isClosing = false;
    /**
     * True from showPlayerControls until the viewer is ended or its layer removed; closeViewer
     * calls NativeMethod.viewerEnd only while it is true.
     */
    public boolean viewerActive = false;
    /**
     * Transparent overlay covering the GL view plus its side button columns; null while fullscreen
     * or after removal.
     */
    public FrameLayout viewerLayout =  null;
    /**
     * True when the content path ends in "kyc"; wide content uses the whole given width with no
     * side button columns, and a different design size in resizeInit.
     */
    private Boolean isWide;
    /**
     * Builds a new overlay with the given bounds and adds it to the main frame. fromCharging picks
     * the tap action (the coin popup instead of going fullscreen) and also asks a SubLayer to show
     * its previous view. Taps are dropped while the loading dialog is showing.
     */
    private void attachViewerLayer(FrameLayout.LayoutParams params, final boolean fromCharging)
    {
        viewerLayout = new FrameLayout(NDKActivity.BSC_Activity);
        viewerLayout.setLayoutParams(params);

        NDKActivity.AddMainFrame(viewerLayout);
        viewerLayout.setBackgroundColor(0);
        if(fromCharging && LayerNavigator.getinstance().currentLayer instanceof SubLayer)
        {
            ((SubLayer)LayerNavigator.getinstance().currentLayer).showPrevView("bmaviewer");
        }

        viewerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getInstance returns null once the dialog has been closed, so the null check must
                // come first.
                if (LoadingDialog2.getInstance() != null && LoadingDialog2.getInstance().isShowing())
                {
                    return;
                }
                if(fromCharging)
                {
                    LayerNavigator.getinstance().showCoinPopup();
                }
                else
                {
                    restoreFullscreen();
                }
            }
        });

    }
    /**
     * Re-lays the running viewer into a new box without reloading content, using the same geometry
     * as openViewer, then sets display mode 1000.
     */
    public void resizeViewer(final int width, final int height, final int top)
    {
        // There is nothing to size before the activity and its GL view exist.
        if(NDKActivity.BSC_Activity == null || NDKActivity.getNDKGlview() == null || NDKActivity.getNDKGlview().getGlView() == null )
        {
            return;
        }
       // Hidden at once; only the non-wide branch shows it again, with its new bounds, inside the
       // handler.
       InterfaceFrame.getinstance().setVisibility(View.INVISIBLE);
        // The Handler binds to the calling thread's looper, so the layout work runs on a later
        // turn of that loop.
        Handler viewerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try
                {
                    GLSurfaceView glsurfaceView = NDKActivity.getNDKGlview().getGlView();
                    int _t30x_playcon_btn_H  = height;
                    // Button column width is the scaled 140 times the box's share of the long
                    // side: with scaleForSize(140)=140, width 1280 and longSide 1280 it is 140, so
                    // a non-wide viewer is 1280-280=1000 wide and centred at leftMargin
                    // (1280-1000)/2=140.
                    int _t30x_playcon_btn_W = (int) (ScreenMetrics.getinstance().scaleForSize(140) * width) / (int)ScreenMetrics.getinstance().longSide;
                    int viewerWidth  = (isWide) ? width : width - (_t30x_playcon_btn_W*2);
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewerWidth, _t30x_playcon_btn_H);
                    params.topMargin = top;
                    params.leftMargin = Math.round((ScreenMetrics.getinstance().longSide - viewerWidth) / 2);;
                    glsurfaceView.setLayoutParams(params);
                    if(isWide)
                    {

                    }
                    else
                    {
                        // The button frame spans the full given width, starting one button width
                        // left of the GL view.
                        InterfaceFrame.getinstance().setFrameBounds(width,_t30x_playcon_btn_H, params.topMargin, params.leftMargin - _t30x_playcon_btn_W, _t30x_playcon_btn_W);
                        InterfaceFrame.getinstance().setVisibility(View.VISIBLE);
                    }
                    // Overlay bounds cover the GL view plus both button columns; in the example
                    // above it starts at leftMargin 140-140=0 and is 1280 wide.
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width,height);
                    params2.topMargin = params.topMargin;
                    if(isWide)
                    {
                        params2.leftMargin = params.leftMargin;
                    }
                    else
                    {
                        params2.leftMargin = params.leftMargin - _t30x_playcon_btn_W;
                    }


                    // Moves the video surface to match the GL view's new box.
                    NDKActivity.getSoundManager().updateVideoPosition(viewerWidth,_t30x_playcon_btn_H, params.leftMargin, params.topMargin);

                    // The tap action follows whether the SubLayer still holds a previous view.
                    boolean valueForFromCharging = (LayerNavigator.getinstance().currentLayer instanceof SubLayer &&
                            ((SubLayer)LayerNavigator.getinstance().currentLayer).prevViewLayout != null);
                    attachViewerLayer(params2,valueForFromCharging);



                    // Renderer size changes must run on the GL thread; wide content is given one
                    // design size and other content a second one.
                    NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isWide)
                            {
                                Cocos2dxRenderer.resizeInit(viewerWidth,_t30x_playcon_btn_H,1280,752);
                            }
                            else
                            {
                                Cocos2dxRenderer.resizeInit(viewerWidth,_t30x_playcon_btn_H, 1024,768);
                            }
                        }
                    });
                    if(NativeMethod.getCurrentPageType() == 14)
                    {
                        NDKActivity.getNDKGlview().getGlView().onPause();
                        NDKActivity.getNDKGlview().getGlView().onResume();
                    }
                }catch (Exception e)
                {

                }

                // This runs even when the layout step threw, since the catch above swallows every
                // exception.
                NDKActivity.setdisplayMode(1000);
                return false;
            }

        });
        viewerHandler.sendEmptyMessage(0);
    }
    boolean hasInitialized = false;
    /**
     * Removes the player controls and stops the charging timer at once, but ends the native viewer
     * only through the GL thread; the layout itself is undone later by removeViewerLayer, which
     * reads isClosing. With no overlay it returns early, leaving isClosing and the native viewer
     * untouched.
     */
    public void closeViewer(boolean playercontrolclose)
    {
        // The cast relies on the controls existing only while the current layer is a SubLayer.
        if(PlayerResources._playercontrollayout != null)
        {
            ((SubLayer)LayerNavigator.getinstance().currentLayer).removeOverlayView(PlayerResources._playercontrollayout);
        }
        PlayerResources._playercontrollayout = null;
        ChargingTimer.getInstance().stopTimer();
        if (viewerLayout == null)
        {
            return;
        }

        isClosing = playercontrolclose;
        // Checked and cleared on the GL thread, so viewerEnd is only called while viewerActive is
        // still true.
        NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(viewerActive)
                {
                    viewerActive = false;
                    NativeMethod.viewerEnd();
                }
            }
        });
    }
    /**
     * Undoes the viewer layout in one of three ways. After a player-control close it drops the
     * overlay and the singleton. With no overlay (the state restoreFullscreen leaves) it restores
     * the full-screen GL size after 10 ms. Otherwise it drops the overlay and restores the
     * thumbnail.
     */
    public void removeViewerLayer()
    {
        // Deferred fullscreen-exit step; it edits the GL view's current LayoutParams object in
        // place.
        Handler removeChargingHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {

                NDKActivity activity = NDKActivity.BSC_Activity;
                GLSurfaceView glsurfaceView = NDKActivity.getNDKGlview().getGlView();

                 FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)glsurfaceView.getLayoutParams();
                 // A GL view already exactly 1280 by 752 keeps its size; any other size is reset
                 // to the whole screen at the origin.
                 if(!(layoutParams.width == 1280 && layoutParams.height == 752))
                 {
                     int width = (int)ScreenMetrics.getinstance().longSide;
                     int height = (int)ScreenMetrics.getinstance().shortSide;
                     layoutParams.width = width;
                     layoutParams.height = height;
                     layoutParams.topMargin = 0;
                     layoutParams.leftMargin = 0;
                 }
                NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                                // In both cases the renderer gets the GL view's
                                                                // resulting size with the 1280 by 752 design size.
                                                                Cocos2dxRenderer.resizeInit(layoutParams.width,layoutParams.height,1280,752);
                                                           }
                                                       }
                );

                LayerNavigator.getinstance().resetViewport();
                viewerActive = false;
            }
        };
        if(isClosing)
        {

            if(viewerLayout != null)
            {
                NDKActivity.BSC_Activity.mainFrame.removeView(viewerLayout);
                viewerLayout = null;
            }

            viewerActive = false;
            isClosing = false;
            // Dropping the singleton makes the next getInstance build a fresh viewer with default
            // state.
            interactionViewerinstance = null;
        }
        else
        {
            if(viewerLayout == null)
            {
                removeChargingHandler.sendEmptyMessageDelayed(0,10);
            }
            else
            {
                viewerActive = false;
                NDKActivity.BSC_Activity.mainFrame.removeView(viewerLayout);
                viewerLayout = null;
                // The cast assumes the current layer is a BSC_ScrollLayer; while it animates, only
                // the viewport is reset and the thumbnail is left as it is.
                if(((BSC_ScrollLayer)LayerNavigator.getinstance().currentLayer).animating)
                {
                    LayerNavigator.getinstance().resetViewport();
                    return;
                }
                if(LayerNavigator.getinstance().currentLayer instanceof SubLayer)
                {
                    ((SubLayer)LayerNavigator.getinstance().currentLayer).thumbImage.clearAnimation();
                    ((SubLayer)LayerNavigator.getinstance().currentLayer).thumbImage.setVisibility(View.VISIBLE);
                    ((SubLayer)LayerNavigator.getinstance().currentLayer).thumbImage.setAlpha(1.0f);
                    ((SubLayer)LayerNavigator.getinstance().currentLayer).thumbDimView.setVisibility(View.VISIBLE);

                    // The pending layer handler is fired once and then cleared, so a later removal
                    // cannot fire it again.
                    if(((SubLayer)LayerNavigator.getinstance().currentLayer).layerHandler != null)
                    {
                        ((SubLayer)LayerNavigator.getinstance().currentLayer).layerHandler.sendEmptyMessage(0);
                        ((SubLayer)LayerNavigator.getinstance().currentLayer).layerHandler = null;
                    }
                }

            }

        }

    }
    /**
     * Starts a viewer for item inside the width by height box at top. The native viewer is loaded
     * on the GL thread first. The layout handler runs only when setBMAViewer succeeds; otherwise
     * the container is reloaded and no overlay is made.
     */
    public void openViewer(int width, int height, int top, ChannelItem item)
    {
        final String contentsPath = ResourceUtils.getContentsPath(item.targetPath);

        // Reset so that the next restoreFullscreen starts the charging timer again.
        hasInitialized = false;
        // The path suffix alone picks wide mode, and the choice is mirrored into NDKActivity.
        if(contentsPath.endsWith("kyc"))
        {
            isWide = true;
            NDKActivity.isWideViewer = true;
        }
        else
        {
            isWide = false;
            NDKActivity.isWideViewer = false;
        }
        // Layout step with the same geometry as resizeViewer, except that InterfaceFrame stays
        // invisible until showPlayerControls.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                NDKActivity activity = NDKActivity.BSC_Activity;
                GLSurfaceView glsurfaceView = NDKActivity.getNDKGlview().getGlView();
                int _t30x_playcon_btn_H  = height;
                int _t30x_playcon_btn_W = (int) (ScreenMetrics.getinstance().scaleForSize(140) * width) / (int)ScreenMetrics.getinstance().longSide;
                int viewerWidth  = (isWide) ? width : width - (_t30x_playcon_btn_W*2);
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewerWidth, _t30x_playcon_btn_H);
                params.topMargin = top;
                params.leftMargin = Math.round((ScreenMetrics.getinstance().longSide - viewerWidth) / 2);
                glsurfaceView.setLayoutParams(params);
                if(isWide)
                {
                    InterfaceFrame.getinstance().setVisibility(View.INVISIBLE);
                }
                else
                {
                    InterfaceFrame.getinstance().setFrameBounds(width,_t30x_playcon_btn_H, params.topMargin, params.leftMargin - _t30x_playcon_btn_W, _t30x_playcon_btn_W);
                    InterfaceFrame.getinstance().setVisibility(View.INVISIBLE);
                }

                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width,height);
                params2.topMargin = params.topMargin;
                if(isWide)
                {
                    params2.leftMargin = params.leftMargin;
                }
                else
                {
                    params2.leftMargin = params.leftMargin - _t30x_playcon_btn_W;
                }
                // When prepareContent returns false, the overlay tap opens the coin popup instead
                // of going fullscreen.
                boolean prepared = (ChargingTimer.getInstance().prepareContent(item));
                attachViewerLayer(params2,!prepared);


                NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isWide)
                        {
                            Cocos2dxRenderer.resizeInit(viewerWidth,_t30x_playcon_btn_H,1280,752);
                        }
                        else
                        {
                            Cocos2dxRenderer.resizeInit(viewerWidth,_t30x_playcon_btn_H, 1024,768);
                        }
                        // viewerrun follows resizeInit in the same GL-thread task, so the viewer
                        // starts at the new size.
                        NativeMethod.viewerrun();
                    }
                });
                return true;
            }

        });

        NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(!NativeMethod.setBMAViewer(contentsPath))
                {
                    NDKActivity.callloadbsccontaier();

                }
                else
                {
                    // Sent from the GL thread but delivered on handler's own looper, so the layout
                    // runs back on the thread that called openViewer, about 10 ms later.
                    handler.sendEmptyMessageDelayed(0,10);

                }
            }
        });

    }
    /**
     * Marks the viewer active right away. 500 ms later it shows the button frame, hides loading
     * and the thumbnail background, and builds fresh player controls over the original thumbnail
     * rectangle. The delayed step does nothing if the layer is no longer a SubLayer or the overlay
     * is gone.
     */
    public void showPlayerControls()
    {
        Handler loadDelayHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if( !(LayerNavigator.getinstance().currentLayer instanceof SubLayer))
                {
                    return false;
                }

                if(viewerLayout == null)
                {
                    return false;
                }
                if(!isWide) InterfaceFrame.getinstance().setVisibility(View.VISIBLE);
                KidsWORLDGGHelper.hideProgressLoading();
                if(LayerNavigator.getinstance().currentLayer instanceof SubLayer && viewerLayout != null) {
                    ((SubLayer)LayerNavigator.getinstance().currentLayer).hideThumbnailBackground();

                    // While a previous view is shown, the overlay becomes a 60 percent opaque
                    // black dimmer.
                    if(((SubLayer)LayerNavigator.getinstance().currentLayer).prevViewLayout != null) {
                        viewerLayout.setBackgroundColor(0xFF000000);
                        viewerLayout.setAlpha(0.6f);
                    }
                    // The rectangle is built from left/top plus width/height; for example, left
                    // 100 and width 400 give right 500.
                    Rect viewRect = new Rect();
                    viewRect.left = ((SubLayer)LayerNavigator.getinstance().currentLayer).originThumbLeft;
                    viewRect.top = ((SubLayer)LayerNavigator.getinstance().currentLayer).originThumbTop;
                    viewRect.right = ((SubLayer)LayerNavigator.getinstance().currentLayer).originThumbLeft+((SubLayer)LayerNavigator.getinstance().currentLayer).originThumbWidth;
                    viewRect.bottom = ((SubLayer)LayerNavigator.getinstance().currentLayer).originThumbTop+((SubLayer)LayerNavigator.getinstance().currentLayer).originThumbHeight;

                    // Any earlier controls are removed first, so only one instance stays attached.
                    if(PlayerResources._playercontrollayout != null)
                    {
                        ((SubLayer)LayerNavigator.getinstance().currentLayer).removeOverlayView(PlayerResources._playercontrollayout);

                    }
                    PlayerResources._playercontrollayout = null;
                    PlayerResources._playercontrollayout = new PlayerControlLayout(NDKActivity.BSC_Activity, null, viewRect);
                    ((SubLayer)LayerNavigator.getinstance().currentLayer).attachViewToLayer(PlayerResources._playercontrollayout);


                }
                return false;
            }
        });

        viewerActive = true;
        loadDelayHandler.sendEmptyMessageDelayed(0, 500);
    }
    /**
     * Switches the viewer to fullscreen. Taps within 200 ms of the layer's startTime are ignored,
     * and the stamp is renewed before the work is queued, so a double tap triggers it once.
     */
    public void restoreFullscreen() {
        if(!(LayerNavigator.getinstance().currentLayer instanceof SubLayer))
        {
            return;
        }
        long clickTime = SystemClock.elapsedRealtime();
        if(clickTime - ((BSC_ScrollLayer)LayerNavigator.getinstance().currentLayer).startTime < 200)
        {
            return;
        }
        ((BSC_ScrollLayer)LayerNavigator.getinstance().currentLayer).startTime = SystemClock.elapsedRealtime();

        Handler restoreFullscreenHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(viewerLayout == null)
                {
                    return false;
                }
                if(!(LayerNavigator.getinstance().currentLayer instanceof SubLayer))
                {
                    return false;
                }
                NDKActivity.setdisplayMode(1001);
                    NDKActivity activity = NDKActivity.BSC_Activity;
                    GLSurfaceView glsurfaceView = NDKActivity.getNDKGlview().getGlView();
                int width;
                int _t30x_playcon_btn_H;
                int _t30x_playcon_btn_W = 0;

                // Wide content fills the whole screen. Other content leaves a rounded
                // scaleForSize(140) column on each side; for example, 140 on a 1280 long side
                // gives a 1000-wide view at leftMargin 140.
                if(isWide)
                {
                    _t30x_playcon_btn_W = 0;
                    width = (int)ScreenMetrics.getinstance().longSide - _t30x_playcon_btn_W*2;
                    _t30x_playcon_btn_H =  (int)ScreenMetrics.getinstance().shortSide;

                }
                else
                {
                    _t30x_playcon_btn_W = Math.round(ScreenMetrics.getinstance().scaleForSize(140));
                    width = (int)ScreenMetrics.getinstance().longSide - _t30x_playcon_btn_W*2;
                    _t30x_playcon_btn_H =  (int)ScreenMetrics.getinstance().shortSide;
                }



                // The GL view's own params object is edited in place, so the old box is copied out
                // first for scaleVideoRect.
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)glsurfaceView.getLayoutParams();
                int originWidth = params.width;
                int originHeight = params.height;
                int originleftMargin = params.leftMargin;
                int origintopMargin = params.topMargin;

                int nowwidth = width;
                int nowHeight = _t30x_playcon_btn_H   ;

                params.width = nowwidth;
                params.height = nowHeight;
                params.topMargin = 0;
                params.leftMargin = _t30x_playcon_btn_W;

                glsurfaceView.setLayoutParams(params);
                if(LayerNavigator.getinstance().currentLayer instanceof SubLayer)
                {
                    ((SubLayer)LayerNavigator.getinstance().currentLayer).enterThumbFullscreen();
                }
                if(!isWide)
                {
                    InterfaceFrame.getinstance().layoutButtons();
                }

                // The video rect is scaled from the old box saved above.
                NDKActivity.getSoundManager().scaleVideoRect(originWidth,originHeight,originleftMargin,origintopMargin);

                // With the overlay gone, removeViewerLayer later takes its no-overlay branch.
                if(viewerLayout != null) {
                    viewerLayout.setOnClickListener(null);
                    NDKActivity.BSC_Activity.mainFrame.removeView(viewerLayout);

                    viewerLayout = null;
                }
                final int finalWidth = nowwidth;
                final int finalHeight = nowHeight;
                NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isWide)
                        {
                            Cocos2dxRenderer.resizeInit(finalWidth,finalHeight,1280,752);
                        }
                        else
                        {
                            Cocos2dxRenderer.resizeInit(finalWidth,finalHeight,1024,768);
                        }
                    }
                });
                // hasInitialized makes the timer start only on the first fullscreen after each
                // openViewer.
                if(!hasInitialized)
                {
                    hasInitialized = true;
                    ChargingTimer.getInstance().startTimer();
                }


                return false;
            }

        });
        restoreFullscreenHandler.sendEmptyMessage(0);

    }
}
