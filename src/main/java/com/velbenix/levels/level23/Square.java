/*
 * Draws a textured square with the fixed-function OpenGL ES 1.0 calls. loadGLTexture decodes the
 * drawable into one generated texture, and draw binds that texture and renders the four vertices
 * as a triangle strip. loadGLTexture must run on the GL thread with a current context before draw;
 * until then textures[0] holds 0.
 */
package com.velbenix.levels.level23;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** A square of side 2 about the origin, textured with one drawable. */
public class Square {

    /**
     * The vertex order is bottom-left, top-left, bottom-right, top-right, so the strip forms two
     * triangles that cover the square.
     */
    private final FloatBuffer vertexBuffer = buffer(new float[]{
            -1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, -1f, 0f,
            1f, 1f, 0f});
    /**
     * v runs opposite to y: the bottom vertices get v = 1 because the bitmap's top row is uploaded
     * at v = 0, which keeps the image upright.
     */
    private final FloatBuffer textureBuffer = buffer(new float[]{
            0f, 1f,
            0f, 0f,
            1f, 1f,
            1f, 0f});
    private final int[] textures = new int[1];
    private final int drawableId;

    public Square(int drawableId) {
        this.drawableId = drawableId;
    }

    private static FloatBuffer buffer(float[] values) {
        // The buffer is direct and in native byte order, 4 bytes per float, as the GL pointer
        // calls require. The position is reset to 0 so GL reads from the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public void loadGLTexture(GL10 gl, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has already copied the pixels into the texture, so the bitmap's memory can be
        // released here.
        bitmap.recycle();
    }

    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
