/*
 * Stand-in for org.bma5.lib.Cocos2dxGLSurfaceView, the game engine's GL view (renamed Cocos2d-x).
 * It has no renderer: events queued for the GL thread run in order on the main looper, and
 * pause/resume have no GL thread to stop or start.
 */
package org.bma5.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void queueEvent(Runnable r) {
        glHandler.post(r);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
