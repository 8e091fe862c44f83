// Stand-in for the cocos2d-x engine's renderer view (org.cocos2dx.lib.Cocos2dxGLSurfaceView, from the
// engine's Java library). The engine's renderer is native and not rebuilt, so no renderer is set
// and no GL thread starts.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
