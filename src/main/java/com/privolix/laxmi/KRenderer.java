/*
 * Draws the scene each frame: a skybox, a model textured from separate color and alpha images,
 * and, if enabled, an additive particle stream. onSurfaceCreated builds the shader programs,
 * meshes, textures, particle emitter and a fixed camera. onSurfaceChanged sets one projection per
 * object and reads three preferences, choosing the skybox texture and turning rotation and
 * particles on or off, so changed settings take effect only when the surface is set up again.
 * onDrawFrame clears, then draws skybox, model and particles in that order. xRotation, fed by
 * handleTouchDrag on the GL thread, turns the model and turns the skybox the other way at half the
 * angle.
 */
package com.privolix.laxmi;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.privolix.objects.ParticleShooter;
import com.privolix.objects.ParticleSystem;
import com.privolix.objects.Skybox;
import com.privolix.objects.Talent;
import com.privolix.programs.JaganathSP;
import com.privolix.programs.ParticleSP;
import com.privolix.programs.SkyboxSP;
import com.privolix.util.Geometry;
import com.privolix.util.MatrixHelper;
import com.privolix.util.TextureHelper;
import com.privolix.util.TextureHelperEtc;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.glBlendFunc;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glDepthMask;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glViewport;

public class KRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG = "Narasimha";
    private static final String SETTINGS_KEY = "scene";
    private static final String ROTATE = "rotate";
    private static final String PARTICLE = "particle";

    /**
     * One projection per object, each with its own field of view and far plane, all rebuilt in
     * onSurfaceChanged.
     */
    private final float[] projectionMatrixTalent = new float[16];
    private final float[] projectionMatrixSkyBox = new float[16];
    private final float[] projectionMatrixParticle = new float[16];

    /**
     * Scratch matrices shared by drawSkybox and drawParticle; each of them resets viewMatrix
     * before use, so neither depends on what the other left there.
     */
    private final float[] viewMatrix = new float[16];
    private final float[] viewProjectionMatrix = new float[16];

    /**
     * mViewMatrix is the fixed camera set once in onSurfaceCreated; mModelMatrix is rebuilt every
     * frame in drawTalent.
     */
    private final float[] mModelMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    private final float[] mMVMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];

    private SkyboxSP skyboxProgram;

    private JaganathSP jagganathProgram;

    private final Context context;

    private Skybox skybox;

    private Talent talent;

    /**
     * GL texture names; skyboxTexture is replaced each time onSurfaceChanged runs.
     */
    private int skyboxTexture;
    private int talentColor;
    private int talentAlpha;

    /**
     * Preference values, read only in onSurfaceChanged and used by every frame after it.
     */
    private int bgOption;
    private boolean rotate;
    private boolean particle;
    /**
     * Accumulated drag rotation in degrees, never wrapped; rotateM accepts any angle, so growing
     * past 360 only adds whole turns.
     */
    private float xRotation;

    private ParticleShooter particleShooter;
    private ParticleSystem particleSystem;
    /**
     * Base for particle times, which drawParticle measures in seconds from here.
     */
    private long globalStartTime;

    private ParticleSP particleProgram;

    private int texture;

    public KRenderer(Context context)
    {
        this.context = context;
    }

    /**
     * Handles a touch drag event.
     *
     * @param deltaX delta position x
     * @param deltaY delta position y
     */
    public void handleTouchDrag(float deltaX, float deltaY)
    {
        // Sixteen pixels of horizontal drag make one degree; a 160 px drag to the right adds 10
        // degrees.
        xRotation += deltaX / 16f;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Depth testing lets the model hide whatever lies behind it and lets it hide the
        // particles, which are drawn later.
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        glEnable(GL_DEPTH_TEST);

        skyboxProgram = new SkyboxSP(context);

        skybox = new Skybox(context);

        jagganathProgram = new JaganathSP(context);

        talent = new Talent(context);

        particleProgram = new ParticleSP(context);

        particleSystem = new ParticleSystem(3000);

        // Set when the surface is created, so particle times start near zero and restart if the
        // surface is recreated.
        globalStartTime = System.nanoTime();

        talentColor = TextureHelperEtc.loadTexture(context, R.raw.collage05);
        talentAlpha = TextureHelperEtc.loadTexture(context, R.raw.collage05_alpha);

        texture = TextureHelper.loadTexture(context, R.drawable.gold);

        // Camera at (0, 0.3, 26.5) looking at (0, 0.3, 0), straight along negative z with y up, so
        // the model is seen head-on at eye height 0.3.
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.3f, 26.5f,
                0.0f, 0.3f, 0.0f,
                0.0f, 1.0f, 0.0f);

        // Points along negative y.
        final Geometry.Vector particleDirection = new Geometry.Vector(0f, -0.5f, 0f);

        particleShooter = new ParticleShooter(
                new Geometry.Point(0f, 0f, 0f),
                particleDirection,
                Color.WHITE,
                30f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // The (float) cast keeps the aspect ratio from becoming integer division: 1080 x 1920
        // gives 0.5625, not 0.
        glViewport(0, 0, width, height);

        MatrixHelper.perspectiveM(projectionMatrixTalent, 45, (float) width / height, 1f, 40);

        // Narrower 25 degree field of view with a farther plane of 50 for the particles.
        MatrixHelper.perspectiveM(projectionMatrixParticle, 25f, (float) width / height, 1f, 50f);

        MatrixHelper.perspectiveM(projectionMatrixSkyBox, 45, (float) width / height, 1f, 190f);

        // The scene preference is stored as a string; the default "0" falls to the default case
        // below, and a non-numeric value would make Integer.valueOf throw.
        bgOption = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.context).getString(SETTINGS_KEY, "0"));
        rotate = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(ROTATE, true);
        particle = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(PARTICLE, true);

        // Frees the previous background; deleting 0, before the first, does nothing.
        glDeleteTextures(1, new int[]{skyboxTexture}, 0);

        // Case 1 uses the diwali texture and replaces the skybox projection with a wider 65 degree
        // view reaching 400; case 2 uses g2; any other value uses bokeh.
        switch (bgOption)
        {
            case 1:
            {
                skyboxTexture = TextureHelperEtc.loadTexture(context, R.raw.diwali);

                MatrixHelper.perspectiveM(projectionMatrixSkyBox, 65, (float) width / height, 1f, 400f);

                break;
            }
            case 2:
            {
                skyboxTexture = TextureHelperEtc.loadTexture(context, R.raw.g2);

                break;
            }
            default:
            {
                skyboxTexture = TextureHelperEtc.loadTexture(context, R.raw.bokeh);

                break;
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // The depth buffer is cleared with the color buffer; this works only because drawParticle
        // turns depth writes back on before the frame ends.
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        // The skybox goes first so the model and particles draw over it.
        drawSkybox();
        drawTalent();

        if (particle)
        {
            drawParticle();
        }
    }

    private void drawTalent()
    {
        // Clear the rotation matrix

        Matrix.setIdentityM(mModelMatrix, 0);

        // The drag angle and the timed spin are both about the y axis, so their order does not
        // change the result.
        Matrix.rotateM(mModelMatrix, 0, xRotation, 0.0f, 1.0f, 0.0f);

        if (rotate)
        {
            // One turn every 60 s. For example, 15000 ms gives 90 degrees. The modulo keeps the
            // time small and the angle precise, and the minus sign spins the model against the
            // skybox.
            long time = SystemClock.uptimeMillis() % 60000L;
            float angleInDegrees = (360.0f / 60000.0f) * time;
            Matrix.rotateM(mModelMatrix, 0, -angleInDegrees, 0.0f, 1.0f, 0.0f);
        }

        // View times model, kept in mMVMatrix and then multiplied by the projection.
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);

        jagganathProgram.useProgram();

        // The result is projection * view * model. View times model is formed first, in mMVMatrix.
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrixTalent, 0, mMVMatrix, 0);

        // The color and alpha textures are set separately on the program before the mesh binds its
        // vertex data.
        jagganathProgram.setMVP(mMVPMatrix);
        jagganathProgram.setTexture(talentColor);
        jagganathProgram.setAlpha(talentAlpha);

        talent.bindData(jagganathProgram);
        talent.draw();
    }

    private void drawSkybox()
    {
        // Reset the view matrix.
        Matrix.setIdentityM(viewMatrix, 0);

        // The skybox turns against the drag at half the angle: xRotation = 20 gives -10 degrees.
        Matrix.rotateM(viewMatrix, 0, xRotation * (-1.0f) / 2, 0.0f, 1.0f, 0.0f);

        if (rotate)
        {
            // One turn every 100 s, in the opposite sense to the model: 25000 ms gives 90 degrees.
            long time = SystemClock.uptimeMillis() % 100000L;
            float angleInDegrees = (360.0f / 100000.0f) * time;
            Matrix.rotateM(viewMatrix, 0, angleInDegrees, 0f, 1f, 0f);
        }

        // Combine the rotation matrix with the projection and camera view

        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrixSkyBox, 0, viewMatrix, 0);

        // Render the skybox cube
        skyboxProgram.useProgram();
        skyboxProgram.setUniforms(viewProjectionMatrix, skyboxTexture);
        skybox.bindData(skyboxProgram);
        skybox.draw();
    }

    private void drawParticle()
    {
        // Reset the view matrix.
        Matrix.setIdentityM(viewMatrix, 0);

        // The view has no rotation, so the particles ignore both drag and spin; the translation
        // places the world origin, where the shooter sits, at (0, 10, 1) in eye space.
        Matrix.translateM(viewMatrix, 0, 0.0f, 10.0f, 1.0f);

        // Combine the rotation matrix with the projection and camera view

        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrixParticle, 0, viewMatrix, 0);

        // Seconds since surface creation as a float; 2.5e9 ns elapsed gives 2.5.
        float currentTime = (System.nanoTime() - globalStartTime) / 1000000000.0f;

        particleShooter.addParticles(particleSystem, currentTime, 1);

        // Render the particles with additive blending

        glDepthMask(false);
        // With depth writes off, the particles do not hide each other. With GL_ONE, GL_ONE the
        // colors add, so where particles overlap they get brighter and drawing order stops
        // mattering. Depth testing stays on, so the model still hides particles behind it.
        glEnable(GL_BLEND);
        glBlendFunc(GL_ONE, GL_ONE);

        particleProgram.useProgram();
        particleProgram.setUniforms(viewProjectionMatrix, currentTime, texture);
        particleSystem.bindData(particleProgram);
        particleSystem.draw();

        // Restores the opaque state for the next frame; with the depth mask left false, glClear
        // would not clear the depth buffer.
        glDisable(GL_BLEND);
        glDepthMask(true);
    }
}
