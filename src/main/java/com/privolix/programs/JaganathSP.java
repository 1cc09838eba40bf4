/*
 * Links the shared texture vertex shader with the model's fragment shader and adds the alpha
 * sampler's location. setMVP, setTexture and setAlpha only reach this program after useProgram has
 * made it current.
 */
package com.privolix.programs;

import android.content.Context;

import com.privolix.laxmi.R;

import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;

/**
 * Draws the model: colour from one texture, cut out where the alpha texture is dark.
 */
public class JaganathSP extends ShaderProgram
{
    private final int uAlphaUnitLocation;
    public final int aTextureCoordinatesLocation;

    public JaganathSP(Context context)
    {
        super(context, R.raw.texture_vertex_shader, R.raw.jaganath_fragment_shader);

        uAlphaUnitLocation = glGetUniformLocation(program, "u_AlphaUnit");
        aTextureCoordinatesLocation = glGetAttribLocation(program, "a_TextureCoordinates");
    }

    public void setMVP(float[] matrix)
    {
        setMatrix(matrix);
    }

    public void setTexture(int texture)
    {
        // Colour goes on unit 0 and alpha on unit 1, so both textures stay bound at once; setAlpha
        // leaves unit 1 as the active unit.
        setTexture(uTextureUnitLocation, 0, texture);
    }

    public void setAlpha(int texture)
    {
        setTexture(uAlphaUnitLocation, 1, texture);
    }
}
