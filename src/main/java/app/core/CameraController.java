/*
 * Keeps a camera preview view inside a FrameLayout container and attaches, detaches or swaps that
 * container in the activity's main frame. Callers post messages to two static handlers. The layout
 * handler acts on msg.what 0 to attach, 1 to stop and detach, 2 to switch camera and 3 to attach
 * or restart the preview. The camera handler forwards a path and coordinates to the preview for a
 * capture. Both handlers reach the controller through NDKActivity.getNDKCamera(), and attachedView
 * records what was added to mainFrame so that it can be removed later.
 */
package app.core;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import camera_view.cameraView;

import java.io.File;

public class CameraController {
    private FrameLayout container; //프리뷰가 들어갈 컨테이너
    FrameLayout attachedView = null;//메인 프레임에 추가된 FrameLayout참조 보유회원변수

    private cameraView preview;

    /**
     * The activity argument is ignored; initCamera creates the container and preview lazily.
     */
    public CameraController(NDKActivity activity) {
    }

    public void initCamera() {
        // The container is created once and reused. The early return on an existing preview keeps
        // repeated calls from adding a second preview.
        if (getContainer() == null)
            setContainer(new FrameLayout(NDKActivity.BSC_Activity));
        if (getPreview() != null)
            return;
        // Failures are swallowed here. Because the early return depends only on the preview being
        // set, a later call retries if setPreview was never reached.
        try {
            // The second argument is the camera type value that msg.what 2 toggles between 0 and
            // 1.
            setPreview(new cameraView(NDKActivity.BSC_Activity, 1));
            LayoutParams camera = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            camera.gravity = Gravity.LEFT;
            getPreview().setLayoutParams(camera);
            getContainer().addView(getPreview());
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it is created when the class initializes and is bound to that thread's Looper.
     * Every controller instance therefore shares it.
     */
    private static Handler layoutHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Does nothing unless the GL holder, its surface view and the camera controller all
            // exist.
            if (NDKActivity.getNDKGlview() == null || NDKActivity.getNDKGlview().getGlView() == null || NDKActivity.getNDKCamera() == null)
                return;
            // With no container, this removes any stale attached view, builds the container and
            // preview, calls viewerEnd and returns. The incoming msg.what is dropped.
            if (NDKActivity.getNDKCamera().getContainer() == null) {
                if (NDKActivity.getNDKCamera().attachedView != null) {
                    NDKActivity.BSC_Activity.mainFrame
                            .removeView(NDKActivity.getNDKCamera().attachedView);
                }
                NDKActivity.getNDKCamera().attachedView = null;

                NDKActivity.getNDKCamera().initCamera();

                NativeMethod.viewerEnd();
                return;
            }
            // what 0 attaches the container only when it is not already a child of mainFrame.
            if (msg.what == 0) {
                boolean isFlag = true;
                for (int i = 0; i < NDKActivity.BSC_Activity.mainFrame
                        .getChildCount(); i++) {
                    View child = NDKActivity.BSC_Activity.mainFrame
                            .getChildAt(i);
                    if (child == NDKActivity.getNDKCamera().getContainer()) {
                        isFlag = false;
                        break;
                    }
                }
                if (isFlag == false) {
                    return;
                }
                NDKActivity.getNDKCamera().getContainer().setVisibility(View.VISIBLE);
                // If photode.png exists in the current page folder, the container is made visible
                // but not added to mainFrame.
                if (new File(NativeMethod.getCurrentPagePath()
                        + "/photode.png").exists()) {

                    return;
                }
                FrameLayout.LayoutParams lp;

                // The width is the padding length and the height is the short side. For a
                // 1080x1920 display, paddingPx starts at 1404 and baseSize at 206. The remainder
                // is 1920-(1404+412)=104, so baseSize becomes 226 and paddingPx 1920-452=1468.
                // That gives a 1468x1080 container, centered.
                lp = new FrameLayout.LayoutParams(
                        Math.round(ScreenMetrics.getinstance().getPaddingPx()),
                        Math.round(ScreenMetrics.getinstance().getShortSide()));
                lp.gravity = Gravity.CENTER;

                // Recorded so the null-container branch can later remove it from mainFrame.
                NDKActivity.getNDKCamera().attachedView = NDKActivity.getNDKCamera().getContainer();

                NDKActivity.getNDKCamera().getContainer().setLayoutParams(lp);

                NDKActivity.AddMainFrame(NDKActivity.getNDKCamera().getContainer(), 0);


            } else if (msg.what == 1) {
                // The preview or its camera may be null, so stopPreview is guarded before the
                // container is hidden and removed.
                if (NDKActivity.getNDKCamera().getPreview() != null && NDKActivity.getNDKCamera().getPreview().camera != null)
                    NDKActivity.getNDKCamera().getPreview().camera.stopPreview();
                NDKActivity.getNDKCamera().getContainer().setVisibility(View.GONE);
                NDKActivity.BSC_Activity.mainFrame
                        .removeView(NDKActivity.getNDKCamera().getContainer());
                NDKActivity.getNDKCamera().attachedView = null;

            } else if (msg.what == 2) {

                // what 2 switches cameras and requires a preview to exist. The old preview view is
                // removed and a new one is built with the other type: cameraId 0 gives type 1, and
                // any other id gives 0.
                NDKActivity.IsNeedStartPreview = true;
                NDKActivity.getNDKCamera().getPreview().setVisibility(View.GONE);
                NDKActivity.getNDKCamera().getContainer().removeAllViews();
                int camtype;
                if (NDKActivity.getNDKCamera().getPreview().cameraId == 0)
                    camtype = 1;
                else
                    camtype = 0;

                NDKActivity.getNDKCamera().setPreview(null);

                LayoutParams camera;
                camera = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                camera.gravity = Gravity.LEFT;
                NDKActivity.getNDKCamera().setPreview(new cameraView(NDKActivity.BSC_Activity, camtype));

                NDKActivity.getNDKCamera().getPreview().setLayoutParams(camera);
                NDKActivity.getNDKCamera().getContainer().addView(NDKActivity.getNDKCamera().getPreview());


            } else if (msg.what == 3) {
                // what 3 attaches the container when it is absent, with no photode.png check. If
                // the container is already attached, it only restarts the camera preview.
                boolean isFlag = true;
                for (int i = 0; i < NDKActivity.BSC_Activity.mainFrame
                        .getChildCount(); i++) {
                    View child = NDKActivity.BSC_Activity.mainFrame
                            .getChildAt(i);
                    if (child == NDKActivity.getNDKCamera().getContainer()) {
                        isFlag = false;
                        break;
                    }
                }
                if (isFlag == true) {
                    NDKActivity.IsNeedStartPreview = true;
                    NDKActivity.getNDKCamera().getContainer().setVisibility(View.VISIBLE);

                    int width;
                    int height;
                    width = Math.round(ScreenMetrics.getinstance().getPaddingPx());
                    height = Math.round(ScreenMetrics.getinstance().getShortSide());
                    // In wide-viewer mode the container fills the main frame instead of the padded
                    // size.
                    if (NDKActivity.isWideViewer) {

                        height = LayoutParams.MATCH_PARENT;
                        width = LayoutParams.MATCH_PARENT;
                    }
                    FrameLayout.LayoutParams lp;

                    lp = new FrameLayout.LayoutParams(width, height);
                    lp.gravity = Gravity.CENTER;
                    NDKActivity.getNDKCamera().attachedView = NDKActivity.getNDKCamera().getContainer();
                    NDKActivity.getNDKCamera().getContainer().setLayoutParams(lp);
                    NDKActivity.AddMainFrame(NDKActivity.getNDKCamera().getContainer(), 0);
                } else {
                    if (NDKActivity.getNDKCamera().getPreview() != null && NDKActivity.getNDKCamera().getPreview().camera != null)
                        NDKActivity.getNDKCamera().getPreview().camera.startPreview();
                }
            }

        }

    };

    /**
     * Reads CAMERA_OBJPATH, CAMERA_OBJX, CAMERA_OBJY and CAMERA_HANDLERMODE from the bundle. Mode
     * 0 calls takePicture and any other value calls capturePhoto. A missing mode key reads as 0,
     * which means takePicture.
     */
    private static Handler cameraHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg == null)
                return;
            if (NDKActivity.getNDKCamera() == null)
                return;
            if (NDKActivity.getNDKCamera().getPreview() == null)
                return;
            Bundle bun = msg.getData();
            String path = bun.getString("CAMERA_OBJPATH");
            int camx = bun.getInt("CAMERA_OBJX");
            int camy = bun.getInt("CAMERA_OBJY");

            int type = bun.getInt("CAMERA_HANDLERMODE");
            if (type == 0) {
                NDKActivity.getNDKCamera().getPreview().takePicture(path, camx, camy);
            } else {
                NDKActivity.getNDKCamera().getPreview().capturePhoto(path, camx, camy);
            }
        }

    };

    /**
     * Returns the value and sets nothing. ROTATION_0 and ROTATION_90 map to 0, ROTATION_180 and
     * ROTATION_270 map to 180.
     */
    public static int setCameraOrientation() {
        int ornt = 0;

        WindowManager windowManager = (WindowManager) (NDKActivity.BSC_Activity.getSystemService(Context.WINDOW_SERVICE));
        int rotation = windowManager.getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                ornt = 0;
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                ornt = 180;
                break;
        }

        return ornt;
    }


    public FrameLayout getContainer() {
        return container;
    }


    /**
     * The handlers are static, so every controller returns the same two instances.
     */
    public Handler getLayoutHandler() {
        return this.layoutHandler;
    }


    public Handler getCameraHandler() {
        return this.cameraHandler;
    }


    public cameraView getPreview() {
        return preview;
    }


    public void setContainer(FrameLayout container) {
        this.container = container;
    }


    public void setPreview(cameraView preview) {
        this.preview = preview;
    }
}
