/*
 * Turns a drawable into a GL texture. newTexture creates and binds a linearly filtered texture.
 * loadTexture decodes the bitmap, uploads it as level 0 to that bound texture, then unbinds it.
 * TextureHelperEtc reuses newTexture for compressed data.
 */
package com.privolix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import static android.opengl.GLES20.*;

public class TextureHelper
{
    private static final String TAG = "TextureHelper";

    /**
     * Loads a drawable as a GL texture. Returns the texture id, or 0 when the resource can't be
     * decoded.
     */
    public static int loadTexture(Context context, int resourceId)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the image at its stored pixel size, instead of scaling it to the screen density.
        options.inScaled = false;
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        if (bitmap == null)
        {
            Log.w(TAG, "Resource " + resourceId + " could not be decoded.");
            return 0;
        }

        final int texture = newTexture();
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        // GL now holds its own copy of the pixels, so the bitmap's memory is released at once.
        bitmap.recycle();
        glBindTexture(GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * Generates a texture, binds it and sets linear filtering on it.
     */
    static int newTexture()
    {
        final int[] textureIds = new int[1];
        glGenTextures(1, textureIds, 0);
        glBindTexture(GL_TEXTURE_2D, textureIds[0]);
        // Linear minification needs no mipmaps, so the single uploaded level is enough for the
        // texture to be usable.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        return textureIds[0];
    }
}
