/*
 * Holds one Cocos2dxGLSurfaceView reference, null until set, with a plain getter and setter.
 */
package app.core;

import org.bma5.lib.Cocos2dxGLSurfaceView;

public class GlViewHolder {
    public Cocos2dxGLSurfaceView getGlView() {
        return glView;
    }

    public void setGlView(Cocos2dxGLSurfaceView glView) {
        this.glView = glView;
    }

    private Cocos2dxGLSurfaceView glView = null;
}
