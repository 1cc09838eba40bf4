/*
 * Builds a textured cube once, in the constructor. The unit-cube corners are scaled by HALF_SIZE
 * into a VertexArray, and a native index buffer gets two triangles per face. bindData must come
 * before draw, so that the skybox program's position and texture-coordinate attributes point at
 * this data. draw then switches depth writes off around the indexed draw.
 */
package com.privolix.objects;

import android.content.Context;

import com.privolix.laxmi.Constants;
import com.privolix.programs.SkyboxSP;
import com.privolix.util.VertexArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.*;

/**
 * A cube around the eye with the background texture on each face.
 */
public class Skybox
{
    /**
     * Half the cube's edge: its corners, about 87 from the eye, stay inside the smallest far plane
     * that a renderer gives the skybox (120).
     */
    static final float HALF_SIZE = 50f;

    private static final int COMPONENT_COUNT = 5;
    private static final int STRIDE = COMPONENT_COUNT * Constants.BYTES_PER_FLOAT;

    // Four corners a face: X, Y, Z in half edges, then S, T.
    private static final float[] FACES = {
            // Front (-z)
            -1,  1, -1,  0,  0,
             1,  1, -1,  1,  0,
             1, -1, -1,  1,  1,
            -1, -1, -1,  0,  1,
            // Back (+z)
             1,  1,  1,  0,  0,
            -1,  1,  1,  1,  0,
            -1, -1,  1,  1,  1,
             1, -1,  1,  0,  1,
            // Left (-x)
            -1,  1,  1,  0,  0,
            -1,  1, -1,  1,  0,
            -1, -1, -1,  1,  1,
            -1, -1,  1,  0,  1,
            // Right (+x)
             1,  1, -1,  0,  0,
             1,  1,  1,  1,  0,
             1, -1,  1,  1,  1,
             1, -1, -1,  0,  1,
            // Top (+y)
            -1,  1,  1,  0,  0,
             1,  1,  1,  1,  0,
             1,  1, -1,  1,  1,
            -1,  1, -1,  0,  1,
            // Bottom (-y)
            -1, -1, -1,  0,  0,
             1, -1, -1,  1,  0,
             1, -1,  1,  1,  1,
            -1, -1,  1,  0,  1,
    };

    /**
     * 120 floats / 5 per corner = 24 corners; 24 / 4 = 6 faces; 6 * 6 indices = 36.
     */
    private static final int INDEX_COUNT = FACES.length / COMPONENT_COUNT / 4 * 6;

    private final VertexArray vertexArray;
    /**
     * A direct buffer in native byte order, because GL reads the indices straight from native
     * memory.
     */
    private final ShortBuffer indexBuffer = ByteBuffer.allocateDirect(INDEX_COUNT * Constants.BYTES_PER_SHORT)
            .order(ByteOrder.nativeOrder())
            .asShortBuffer();

    public Skybox(Context context)
    {
        // Cloned so that FACES keeps its half-edge units; only this copy is scaled.
        final float[] vertexData = FACES.clone();
        for (int i = 0; i < vertexData.length; i++)
        {
            // Only X, Y and Z are scaled: the corner (-1, 1, -1, 0, 0) becomes (-50, 50, -50, 0,
            // 0), and S and T stay in 0 to 1.
            if (i % COMPONENT_COUNT < 3)
            {
                vertexData[i] *= HALF_SIZE;
            }
        }
        vertexArray = new VertexArray(vertexData);

        // Two triangles a face.
        for (short corner = 0; corner < FACES.length / COMPONENT_COUNT; corner += 4)
        {
            // For the face that starts at corner 4, this writes 4, 5, 6, 4, 6, 7.
            indexBuffer.put(new short[]{corner, (short) (corner + 1), (short) (corner + 2), corner, (short) (corner + 2), (short) (corner + 3)});
        }
        // The puts leave the position at 36, and glDrawElements reads from the buffer's position,
        // so it is rewound to 0.
        indexBuffer.position(0);
    }

    public void bindData(SkyboxSP skyboxProgram)
    {
        vertexArray.setVertexAttribPointer(0, skyboxProgram.aPositionLocation, 3, STRIDE);
        vertexArray.setVertexAttribPointer(3, skyboxProgram.aTextureCoordinatesLocation, 2, STRIDE);
    }

    /**
     * Draws without depth writes: its projection is not the model's, so it must hide nothing.
     */
    public void draw()
    {
        glDepthMask(false);
        glDrawElements(GL_TRIANGLES, INDEX_COUNT, GL_UNSIGNED_SHORT, indexBuffer);
        // Restored so that the model, drawn afterwards, writes depth again.
        glDepthMask(true);
    }
}
