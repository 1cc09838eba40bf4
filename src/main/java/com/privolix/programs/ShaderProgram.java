/*
 * Compiles both shaders from raw text, links them into one program and caches the locations that
 * every subclass uses; subclasses then look up their own names on program. Compile and link
 * failures are only logged, so construction still completes, and the looked-up locations may then
 * be -1. The setters act on whichever program is in use, so useProgram has to run first.
 */
package com.privolix.programs;

import android.content.Context;
import android.util.Log;

import java.util.Scanner;

import static android.opengl.GLES20.*;

/**
 * A GL program of two shaders kept as raw resources, with the uniforms u_Matrix and u_TextureUnit
 * and the attribute a_Position.
 */
public abstract class ShaderProgram
{
    private static final String TAG = "ShaderProgram";

    protected final int program;
    private final int uMatrixLocation;
    protected final int uTextureUnitLocation;
    public final int aPositionLocation;

    protected ShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId)
    {
        program = glCreateProgram();
        glAttachShader(program, compileShader(GL_VERTEX_SHADER, readText(context, vertexShaderResourceId)));
        glAttachShader(program, compileShader(GL_FRAGMENT_SHADER, readText(context, fragmentShaderResourceId)));
        glLinkProgram(program);

        final int[] status = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] == 0)
        {
            Log.e(TAG, "Linking failed: " + glGetProgramInfoLog(program));
        }

        // Locations are only valid once the program has linked, so they are read after
        // glLinkProgram.
        uMatrixLocation = glGetUniformLocation(program, "u_Matrix");
        uTextureUnitLocation = glGetUniformLocation(program, "u_TextureUnit");
        aPositionLocation = glGetAttribLocation(program, "a_Position");
    }

    public void useProgram()
    {
        glUseProgram(program);
    }

    protected void setMatrix(float[] matrix)
    {
        // One matrix, not transposed: it must be in column-major order, as android.opengl.Matrix
        // writes it.
        glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
    }

    /**
     * Binds the texture to the unit, and the sampler to the unit.
     */
    protected static void setTexture(int samplerLocation, int unit, int texture)
    {
        glActiveTexture(GL_TEXTURE0 + unit);
        glBindTexture(GL_TEXTURE_2D, texture);
        // The sampler gets the unit number, not the texture id: for unit 1, the texture is bound
        // on GL_TEXTURE1 and the sampler is set to 1.
        glUniform1i(samplerLocation, unit);
    }

    private static int compileShader(int type, String source)
    {
        final int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);

        final int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0)
        {
            Log.e(TAG, "Compiling failed: " + glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static String readText(Context context, int resourceId)
    {
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId), "UTF-8"))
        {
            // The \A delimiter matches only the start of the input, so next returns the whole
            // resource as one token; an empty resource makes next throw.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
