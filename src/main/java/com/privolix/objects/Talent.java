/*
 * Keeps the four corners interleaved in a VertexArray. bindData points the model program's
 * position and texture-coordinate attributes at them, and draw renders them as one fan. The
 * corners span 9 units by 16 in the z = 0 plane.
 */
package com.privolix.objects;

import android.content.Context;

import com.privolix.laxmi.Constants;
import com.privolix.programs.JaganathSP;
import com.privolix.util.VertexArray;

import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.glDrawArrays;

/**
 * The model: an upright textured quad at the origin, facing the camera. Seen from the renderers'
 * cameras, it fills most of the view's height and stays inside the view as it turns.
 */
public class Talent
{
    static final float HALF_WIDTH = 4.5f;
    static final float HALF_HEIGHT = 8f;

    /**
     * Five floats a corner: three for position, two for texture coordinates.
     */
    private static final int STRIDE = 5 * Constants.BYTES_PER_FLOAT;

    // X, Y, Z, then S, T, which runs down as the image's rows do.
    private static final float[] VERTEX_DATA = {
            -HALF_WIDTH, HALF_HEIGHT, 0f, 0f, 0f,
            HALF_WIDTH, HALF_HEIGHT, 0f, 1f, 0f,
            HALF_WIDTH, -HALF_HEIGHT, 0f, 1f, 1f,
            -HALF_WIDTH, -HALF_HEIGHT, 0f, 0f, 1f,
    };

    private final VertexArray vertexArray = new VertexArray(VERTEX_DATA);

    public Talent(Context context)
    {
    }

    public void bindData(JaganathSP jaganathProgram)
    {
        vertexArray.setVertexAttribPointer(0, jaganathProgram.aPositionLocation, 3, STRIDE);
        vertexArray.setVertexAttribPointer(3, jaganathProgram.aTextureCoordinatesLocation, 2, STRIDE);
    }

    public void draw()
    {
        // A fan over the corners in their stored order (top left, top right, bottom right, bottom
        // left) gives the two triangles that fill the quad.
        glDrawArrays(GL_TRIANGLE_FAN, 0, 4);
    }
}
