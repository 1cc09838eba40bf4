/*
 * Loads ETC1 texture data using the same create-and-bind step as TextureHelper. The texture is
 * unbound on every path, and deleted again if reading fails, so no empty texture id is returned.
 */
package com.privolix.util;

import android.content.Context;
import android.opengl.ETC1Util;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import static android.opengl.GLES20.*;

public class TextureHelperEtc
{
    private static final String TAG = "TextureHelperEtc";

    /**
     * Loads an ETC1 .pkm raw resource as a GL texture. Returns the texture id, or 0 when the
     * resource can't be read.
     */
    public static int loadTexture(Context context, int resourceId)
    {
        final int texture = TextureHelper.newTexture();

        try (InputStream input = context.getResources().openRawResource(resourceId))
        {
            // ETC1Util uploads the compressed data when the device supports ETC1; otherwise it
            // decompresses the data into the given RGB 565 format.
            ETC1Util.loadTexture(GL_TEXTURE_2D, 0, 0, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, input);
            return texture;
        } catch (IOException e)
        {
            Log.w(TAG, "Resource " + resourceId + " could not be read.", e);
            glDeleteTextures(1, new int[]{texture}, 0);
            return 0;
        } finally
        {
            glBindTexture(GL_TEXTURE_2D, 0);
        }
    }
}
