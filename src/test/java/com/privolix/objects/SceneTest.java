/*
 * Drives KRenderer and WallRenderer without a real GL context. The tests read the renderers'
 * private matrices by reflection and project points through them by hand. A GLES20 shadow records
 * depth-mask and draw calls so that draw order can be checked. Robolectric's clock is advanced to
 * exercise the timed spin.
 */
package com.privolix.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.privolix.laxmi.KRenderer;
import com.privolix.laxmi.R;
import com.privolix.laxmi.WallRenderer;
import com.privolix.util.Geometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.Buffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The preview's and the wallpaper's renderers, checked through their own cameras and projections.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * commit stores the scene before the renderer reads it. One create, resize and draw cycle then
     * runs on a 1080 by 1920 portrait surface, with null GL arguments.
     */
    private <T extends GLSurfaceView.Renderer> T run(T renderer, String scene)
    {
        settings.edit().putString("scene", scene).commit();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        return renderer;
    }

    private static float[] field(Object renderer, String name)
    {
        return ReflectionHelpers.getField(renderer, name);
    }

    /**
     * Normalised device coordinates of the point, then its distance in front of the camera.
     */
    private static float[] project(float[] matrix, float x, float y, float z)
    {
        // Example: clip coordinates (2, 4, 6, 8) give NDC (0.25, 0.5, 0.75) and w = 8; under a
        // perspective projection, w is the point's distance along the view direction.
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, matrix, 0, new float[]{x, y, z, 1f}, 0);
        return new float[]{clip[0] / clip[3], clip[1] / clip[3], clip[2] / clip[3], clip[3]};
    }

    private static void assertInView(String what, float[] ndc)
    {
        for (int axis = 0; axis < 3; axis++)
        {
            // Only x, y and z are checked, and strictly, so a point exactly on an edge of the
            // view, or on the near or far plane, fails.
            assertTrue(what + Arrays.toString(ndc), Math.abs(ndc[axis]) < 1f);
        }
    }

    // Records the depth writes and draws that reach GL.
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20
    {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void glDepthMask(boolean flag)
        {
            calls.add("depth writes " + flag);
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices)
        {
            calls.add("skybox");
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count)
        {
            calls.add(mode == GLES20.GL_POINTS ? "particles" : "model");
        }
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    public void eachBackgroundIsDrawnInsideItsProjectionBehindTheModel()
    {
        // Scene "7" expects the same background as scene "0".
        String[] scenes = {"0", "1", "2", "7"};
        int[] backgrounds = {R.raw.bokeh, R.raw.diwali, R.raw.g2, R.raw.bokeh};
        for (int i = 0; i < scenes.length; i++)
        {
            for (GLSurfaceView.Renderer renderer : new GLSurfaceView.Renderer[]{new KRenderer(context), new WallRenderer(context)})
            {
                RecordingGLES20.calls.clear();
                run(renderer, scenes[i]);

                // ETC1 is native, so each texture load is logged as unread; the last names the background.
                List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TextureHelperEtc");
                // The id is matched with a space on each side, so that it cannot match as part of
                // a longer number.
                assertTrue(scenes[i], logs.get(logs.size() - 1).msg.contains(" " + backgrounds[i] + " "));

                // For a perspectiveM matrix, p[5] = 1 / tan(fov / 2), p[10] = (f + n) / (n - f)
                // and p[14] = 2fn / (n - f). So the field of view is 2 * atan(1 / p[5]), p[14] /
                // (p[10] + 1) is the far distance f, and p[14] / (p[10] - 1) is the near distance
                // n. Scene index 1 expects 65 degrees.
                float[] p = field(renderer, "projectionMatrixSkyBox");
                assertEquals(i == 1 ? 65 : 45, Math.toDegrees(2 * Math.atan(1 / p[5])), 0.01);
                // Whichever way the cube turns, its corners are its farthest points from the eye.
                assertTrue("inside the far plane", Skybox.HALF_SIZE * Math.sqrt(3) < p[14] / (p[10] + 1));
                // The cube's nearest points, its face centres, lie HALF_SIZE from the eye, so that
                // distance must exceed the near plane.
                assertTrue("beyond the near plane", Skybox.HALF_SIZE > p[14] / (p[10] - 1));

                // Only the first four calls are compared, so particle draws that come after the
                // model do not affect this check.
                assertEquals(Arrays.asList("depth writes false", "skybox", "depth writes true", "model"), RecordingGLES20.calls.subList(0, 4));
            }
        }
    }

    @Test
    public void settingsTurnSpinAndParticlesOnAndOff()
    {
        for (boolean on : new boolean[]{true, false})
        {
            settings.edit().putBoolean("rotate", on).putBoolean("particle", on).commit();
            KRenderer renderer = run(new KRenderer(context), "0");
            // The renderer writes into the same array on each frame, so a copy is kept for the
            // comparison.
            float[] before = field(renderer, "mMVPMatrix").clone();

            // Robolectric's clock moves on by 15 seconds without any real waiting, so the second
            // frame sees that much elapsed time.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
            renderer.onDrawFrame(null);

            assertEquals(on, !Arrays.equals(before, field(renderer, "mMVPMatrix")));
            ParticleSystem particles = ReflectionHelpers.getField(renderer, "particleSystem");
            assertEquals(on ? 2 : 0, particles.currentParticleCount);
        }
    }

    @Test
    public void modelCornersStayInViewAsItTurns()
    {
        for (GLSurfaceView.Renderer renderer : new GLSurfaceView.Renderer[]{run(new KRenderer(context), "0"), run(new WallRenderer(context), "0")})
        {
            float[] viewProjection = new float[16];
            // Projection times view; multiplying a model matrix on the right gives the MVP for
            // that turn.
            Matrix.multiplyMM(viewProjection, 0, field(renderer, "projectionMatrixTalent"), 0, field(renderer, "mViewMatrix"), 0);
            float[] model = new float[16];
            float[] mvp = new float[16];
            for (int angle = 0; angle < 360; angle += 5)
            {
                // A spin about the y axis in 5-degree steps covers a full turn, and all four
                // corners of the quad must project inside the view at every step.
                Matrix.setRotateM(model, 0, angle, 0, 1, 0);
                Matrix.multiplyMM(mvp, 0, viewProjection, 0, model, 0);
                for (float x : new float[]{-Talent.HALF_WIDTH, Talent.HALF_WIDTH})
                {
                    assertInView(angle + " degrees: ", project(mvp, x, Talent.HALF_HEIGHT, 0));
                    assertInView(angle + " degrees: ", project(mvp, x, -Talent.HALF_HEIGHT, 0));
                }
            }
        }
    }

    @Test
    public void shotParticlesAreSeenByThePreviewCamera()
    {
        settings.edit().putBoolean("particle", true).commit();
        KRenderer renderer = run(new KRenderer(context), "0");
        // Together with run's frame, this makes 301 frames, which matches the 301 particles
        // expected below.
        for (int frame = 0; frame < 300; frame++)
        {
            renderer.onDrawFrame(null);
        }
        // drawParticle, last in the frame, leaves its own view and projection here.
        float[] viewProjection = field(renderer, "viewProjectionMatrix");
        ParticleSystem system = ReflectionHelpers.getField(renderer, "particleSystem");

        assertEquals(301, system.currentParticleCount);
        for (int i = 0; i < system.currentParticleCount; i++)
        {
            float[] p = Arrays.copyOfRange(system.particles, i * ParticleSystem.TOTAL_COMPONENT_COUNT, (i + 1) * ParticleSystem.TOTAL_COMPONENT_COUNT);
            // Colour components are stored as channel / 255, so white gives 1 + 1 + 1 = 3.
            assertEquals("white", 3f, p[3] + p[4] + p[5], 1e-6f);

            // Direction (0, -0.5, 0), turned by up to 30 degrees, at 1 to 2 times its speed.
            double speed = Math.sqrt(p[6] * p[6] + p[7] * p[7] + p[8] * p[8]);
            // A base length of 0.5 times a factor from 1 to 2 gives speeds from 0.5 to 1.
            assertTrue(speed >= 0.5 - 1e-5 && speed <= 1 + 1e-5);
            // -p[7] / speed is the cosine of the angle to straight down, and it must be at least
            // cos 30° ≈ 0.866.
            assertTrue(-p[7] / speed >= Math.cos(Math.toRadians(30)) - 1e-5);

            // Each particle is followed along a straight line from 0 to 2 seconds, in half-second
            // steps.
            for (float seconds = 0; seconds <= 2; seconds += 0.5f)
            {
                float[] ndc = project(viewProjection, p[0] + p[6] * seconds, p[1] + p[7] * seconds, p[2] + p[8] * seconds);
                assertTrue("in front", ndc[3] > 1f);
                assertInView(seconds + " s: ", ndc);
            }
        }
    }

    @Test
    public void fullParticleSystemReplacesTheOldest()
    {
        ParticleSystem system = new ParticleSystem(2);
        for (int start = 1; start <= 3; start++)
        {
            system.addParticle(new Geometry.Point(0, 0, 0), 0, new Geometry.Vector(0, 0, 0), start);
        }

        assertEquals(2, system.currentParticleCount);
        // The last float of each slot is its start time: the third particle replaced slot 0, which
        // now holds 3, while slot 1 keeps 2.
        assertEquals(3f, system.particles[ParticleSystem.TOTAL_COMPONENT_COUNT - 1], 0f);
        assertEquals(2f, system.particles[2 * ParticleSystem.TOTAL_COMPONENT_COUNT - 1], 0f);
    }
}
