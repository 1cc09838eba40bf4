/*
 * Checks under Robolectric that the service's engine builds a GLSurfaceView drawing a WallRenderer
 * onto the engine's own surface holder and starts its GL thread. It also checks that the view
 * survives visibility changes and that destroying the engine ends the thread. Private fields are
 * read by reflection, so renaming the engine's glSurfaceView field breaks the test.
 */
package com.privolix.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import com.privolix.laxmi.WallRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GLWallpaperServiceTest
{
    @Test
    public void engineDrawsWallRendererOnItsOwnSurface() throws InterruptedException
    {
        GLWallpaperService service = Robolectric.setupService(GLWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());

        GLSurfaceView view = ReflectionHelpers.getField(engine, "glSurfaceView");
        assertSame(engine.getSurfaceHolder(), view.getHolder());
        assertTrue(ReflectionHelpers.getField(view, "mRenderer") instanceof WallRenderer);
        Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
        assertTrue(glThread.isAlive());

        // Visibility goes on, off and on again before destroy, so the engine is torn down from a
        // visible state after one pause and resume.
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        // The join is bounded at five seconds, so a GL thread that never stops fails the assertion
        // instead of hanging the test run.
        glThread.join(5000);
        assertFalse("the GL thread ends with the engine", glThread.isAlive());
    }
}
