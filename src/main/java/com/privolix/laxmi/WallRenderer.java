/*
 * Draws a skybox and a model every frame, both always turning slowly in opposite directions, with
 * no touch input, particles or rotation setting. onSurfaceCreated builds the programs, meshes,
 * model textures and a fixed camera. onSurfaceChanged sets the viewport and projections and picks
 * the skybox texture from the scene preference. onDrawFrame clears both buffers and draws the
 * skybox, then the model.
 */
package com.privolix.laxmi;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.privolix.objects.Skybox;
import com.privolix.objects.Talent;
import com.privolix.programs.JaganathSP;
import com.privolix.programs.SkyboxSP;
import com.privolix.util.MatrixHelper;
import com.privolix.util.TextureHelperEtc;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glViewport;

public class WallRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG = "Narasimha";
    private static final String SETTINGS_KEY = "scene";
    private static final String ROTATE = "rotate";

    /**
     * Separate projections for the model and the skybox, rebuilt in onSurfaceChanged.
     */
    private final float[] projectionMatrixTalent = new float[16];
    private final float[] projectionMatrixSkyBox = new float[16];

    /**
     * Scratch matrices reset at the start of each drawSkybox call.
     */
    private final float[] viewMatrix = new float[16];
    private final float[] viewProjectionMatrix = new float[16];

    private final float[] mModelMatrix = new float[16];
    /**
     * mViewMatrix is the fixed camera set once in onSurfaceCreated; mModelMatrix is rebuilt every
     * frame.
     */
    private final float[] mViewMatrix = new float[16];

    private final float[] mMVMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];

    private SkyboxSP skyboxProgram;

    private JaganathSP jagganathProgram;

    private final Context context;

    private Skybox skybox;

    private Talent talent;

    /**
     * GL texture names; skyboxTexture is freed and reloaded whenever the surface changes.
     */
    private int skyboxTexture;
    private int talentColor;
    private int talentAlpha;

    /**
     * Parsed from the scene preference each time onSurfaceChanged runs.
     */
    private int bgOption;

    public WallRenderer(Context context)
    {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Depth testing lets the model hide the skybox behind it.
        glEnable(GL_DEPTH_TEST);

        skyboxProgram = new SkyboxSP(context);

        skybox = new Skybox(context);

        jagganathProgram = new JaganathSP(context);

        talent = new Talent(context);

        talentColor = TextureHelperEtc.loadTexture(context, R.raw.collage05);
        talentAlpha = TextureHelperEtc.loadTexture(context, R.raw.collage05_alpha);

        // Camera at (0, 0, 30) looking at the origin with y up; with the model's far plane at 40,
        // geometry past z = -10 is clipped.
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 30.0f,
                0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        glViewport(0, 0, width, height);

        // The (float) cast avoids integer division of width by height.
        MatrixHelper.perspectiveM(projectionMatrixTalent, 45, (float) width / height, 1f, 40);

        // Skybox far plane of 120, unless case 1 below widens it.
        MatrixHelper.perspectiveM(projectionMatrixSkyBox, 45, (float) width / height, 1f, 120f);

        // Parsed from a string preference; the default "0" selects the bokeh texture, and a
        // non-numeric value would make Integer.valueOf throw.
        bgOption = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.context).getString(SETTINGS_KEY, "0"));

        // Frees the previous background; deleting 0, before the first, does nothing.
        glDeleteTextures(1, new int[]{skyboxTexture}, 0);

        // Case 1 uses diwali with a 65 degree view reaching 400, case 2 uses g2, and any other
        // value uses bokeh.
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
        // Both buffers are cleared because every frame redraws the whole scene with depth testing.
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        // Skybox first, so the model draws over it.
        drawSkybox();
        drawTalent();
    }

    private void drawTalent()
    {
        // Clear the rotation matrix

        Matrix.setIdentityM(mModelMatrix, 0);

        // One turn every 70 s, negated to spin against the skybox: 17500 ms gives -90 degrees.
        long time = SystemClock.uptimeMillis() % 70000L;
        float angleInDegrees = (360.0f / 70000.0f) * time;
        Matrix.rotateM(mModelMatrix, 0, -angleInDegrees, 0.0f, 1.0f, 0.0f);

        // The fixed camera times the spinning model, later multiplied by the projection in
        // mMVPMatrix.
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);

        jagganathProgram.useProgram();

        // Projection times the view-model product gives the full transform the shader receives.
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrixTalent, 0, mMVMatrix, 0);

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

        // One turn every 150 s in the positive sense: 37500 ms gives 90 degrees.
        long time = SystemClock.uptimeMillis() % 150000L;
        float angleInDegrees = (360.0f / 150000.0f) * time;
        Matrix.rotateM(viewMatrix, 0, angleInDegrees, 0f, 1f, 0f);

        // Combine the rotation matrix with the projection and camera view

        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrixSkyBox, 0, viewMatrix, 0);

        // Render the skybox cube
        skyboxProgram.useProgram();
        skyboxProgram.setUniforms(viewProjectionMatrix, skyboxTexture);
        skybox.bindData(skyboxProgram);
        skybox.draw();
    }
}
