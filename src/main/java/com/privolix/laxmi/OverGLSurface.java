/*
 * A GLSurfaceView whose constructors pass straight through and whose setRenderer takes only a
 * KRenderer.
 */
package com.privolix.laxmi;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class OverGLSurface extends GLSurfaceView
{
    public OverGLSurface(Context context)
    {
        super(context);
    }

    public OverGLSurface(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRenderer(KRenderer renderer)
    {
        super.setRenderer(renderer);
    }
}
