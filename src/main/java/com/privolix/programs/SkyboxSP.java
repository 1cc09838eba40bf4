/*
 * Links the shared texture vertex shader with the skybox fragment shader and adds the
 * texture-coordinate attribute. setUniforms sets the matrix, binds the background to unit 0, and
 * must follow useProgram.
 */
package com.privolix.programs;

import android.content.Context;

import com.privolix.laxmi.R;

import static android.opengl.GLES20.glGetAttribLocation;

/**
 * Draws the skybox with its one background texture.
 */
public class SkyboxSP extends ShaderProgram
{
    public final int aTextureCoordinatesLocation;

    public SkyboxSP(Context context)
    {
        super(context, R.raw.texture_vertex_shader, R.raw.skybox_fragment_shader);

        aTextureCoordinatesLocation = glGetAttribLocation(program, "a_TextureCoordinates");
    }

    public void setUniforms(float[] matrix, int texture)
    {
        setMatrix(matrix);
        setTexture(uTextureUnitLocation, 0, texture);
    }
}
