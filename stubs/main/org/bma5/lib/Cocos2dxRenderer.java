/*
 * Stand-in for org.bma5.lib.Cocos2dxRenderer, the game engine's renderer (renamed Cocos2d-x).
 * resizeInit keeps the view size and design size the engine would draw the viewer at; nothing is
 * drawn.
 */
package org.bma5.lib;

public class Cocos2dxRenderer {
    public static int sScreenWidth, sScreenHeight, sDesignWidth, sDesignHeight;

    public static void resizeInit(int width, int height, int designWidth, int designHeight) {
        sScreenWidth = width;
        sScreenHeight = height;
        sDesignWidth = designWidth;
        sDesignHeight = designHeight;
    }
}
