/*
 * Runs a WallRenderer for each wallpaper engine. Each engine builds a GLSurfaceView that is never
 * placed in a window and hands it the engine's own surface. The engine's visibility and
 * destruction callbacks then drive that view's render thread.
 */
package com.privolix.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.privolix.laxmi.WallRenderer;

/**
 * The live wallpaper: a WallRenderer drawn on the wallpaper's own surface.
 */
public class GLWallpaperService extends WallpaperService
{
    @Override
    public Engine onCreateEngine()
    {
        // The system may create several engines, for example one for a preview and one for the
        // wallpaper itself; each gets its own view and renderer.
        return new GLEngine();
    }

    class GLEngine extends Engine
    {
        private WallpaperGLSurfaceView glSurfaceView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);

            glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
            // Must come before setRenderer, which starts the render thread with an OpenGL ES 2.0
            // context.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(new WallRenderer(GLWallpaperService.this));
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);

            // Drawing stops while the wallpaper is hidden.
            if (visible)
            {
                glSurfaceView.onResume();
            } else
            {
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();

            glSurfaceView.onWallpaperDestroy();
        }

        // Draws into the engine's surface, as it is in no window.
        class WallpaperGLSurfaceView extends GLSurfaceView
        {
            WallpaperGLSurfaceView(Context context)
            {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder()
            {
                // GLSurfaceView creates its EGL surface on whatever getHolder returns, so this
                // sends it to the wallpaper's surface.
                return getSurfaceHolder();
            }

            // Ends the render thread, as leaving a window does.
            void onWallpaperDestroy()
            {
                super.onDetachedFromWindow();
            }
        }
    }
}
