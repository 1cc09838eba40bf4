/*
 * Links the particle shaders and looks up the time uniform and the colour, direction and
 * start-time attributes. ParticleSystem.bindData points those attributes at its interleaved data.
 * setUniforms sets the matrix, the time and the sprite texture on unit 0. It affects only the
 * current program, so useProgram must come first.
 */
package com.privolix.programs;

import android.content.Context;

import com.privolix.laxmi.R;

import static android.opengl.GLES20.*;

/**
 * Draws each particle as a point sprite that has moved along its direction since its start time.
 */
public class ParticleSP extends ShaderProgram
{
    private final int uTimeLocation;

    public final int aColorLocation;
    public final int aDirectionVectorLocation;
    public final int aParticleStartTimeLocation;

    public ParticleSP(Context context)
    {
        super(context, R.raw.particle_vertex_shader, R.raw.particle_fragment_shader);

        uTimeLocation = glGetUniformLocation(program, "u_Time");

        aColorLocation = glGetAttribLocation(program, "a_Color");
        aDirectionVectorLocation = glGetAttribLocation(program, "a_DirectionVector");
        aParticleStartTimeLocation = glGetAttribLocation(program, "a_ParticleStartTime");
    }

    public void setUniforms(float[] matrix, float elapsedTime, int texture)
    {
        setMatrix(matrix);
        glUniform1f(uTimeLocation, elapsedTime);
        setTexture(uTextureUnitLocation, 0, texture);
    }
}
