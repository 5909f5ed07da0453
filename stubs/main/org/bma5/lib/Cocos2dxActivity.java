/*
 * Stand-in for org.bma5.lib.Cocos2dxActivity, the Java side of the game engine (a renamed
 * Cocos2d-x) that is not part of this tree. It builds the main frame with the engine's GL view in
 * it and runs the engine's GL-thread work; it renders nothing and loads no native library.
 * It extends ComponentActivity so that the activity is the LifecycleOwner/ViewModelStoreOwner the
 * project's layers cast it to.
 */
package org.bma5.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

public class Cocos2dxActivity extends ComponentActivity {
    private static Context sContext = null;

    public FrameLayout mainFrame;
    public Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mainFrame = new FrameLayout(this);
        mainFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mainFrame.addView(mGLSurfaceView);
        setContentView(mainFrame);
    }

    /** Queues work for the engine's GL thread. */
    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
