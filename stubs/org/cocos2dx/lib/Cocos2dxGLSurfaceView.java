/*
 * Stand-in for the Cocos2d-x engine's view: a GLSurfaceView with no renderer, since the engine
 * that draws the game is not part of this project. It takes focus, as the game's key input
 * comes through it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }
}
