/*
 * Copies vertex data once into a direct FloatBuffer. setVertexAttribPointer points one attribute
 * at an offset within it, and updateBuffer overwrites a slice in place. Each method sets the
 * position it needs and resets it to 0 afterwards.
 */
package com.privolix.util;

import com.privolix.laxmi.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Vertex data in native memory, handed to GL as attribute arrays.
 */
public class VertexArray
{
    private final FloatBuffer floatBuffer;

    public VertexArray(float[] vertexData)
    {
        floatBuffer = ByteBuffer.allocateDirect(vertexData.length * Constants.BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
    }

    /**
     * Points the attribute at the floats from dataOffset on, stride bytes apart.
     */
    public void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride)
    {
        // glVertexAttribPointer starts at the buffer's position, counted in floats: an offset of 3
        // skips a corner's X, Y and Z.
        floatBuffer.position(dataOffset);
        glVertexAttribPointer(attributeLocation, componentCount, GL_FLOAT, false, stride, floatBuffer);
        glEnableVertexAttribArray(attributeLocation);
        floatBuffer.position(0);
    }

    /**
     * Copies count floats from start on into the same place of the buffer.
     */
    public void updateBuffer(float[] vertexData, int start, int count)
    {
        // The same start is used for the array and the buffer, so start + count must fit inside
        // both.
        floatBuffer.position(start);
        floatBuffer.put(vertexData, start, count);
        floatBuffer.position(0);
    }
}
