/*
 * Renders a textured square spun around the screen's z axis, with its spin speed set from outside
 * and decaying each frame. The UI thread calls setSpeed and setSlowDown while the GL thread calls
 * onDrawFrame. The synchronized methods make both threads share speed and slowDown under one lock.
 */
package com.velbenix.levels.level23;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {

    private Context context;
    private float angle;
    private boolean slowDown = true;
    private static final float MAX_SPEED = 144f;

    private float speed;
    /**
     * Extra turn added every frame. It starts at MAX_SPEED and is set to 0 in onSurfaceChanged,
     * after which only speed turns the square.
     */
    private float ultimateSpeed;

    private Square square;
    private String mColor;
    /**
     * Z translation applied each frame; a negative value moves the square away from the camera.
     */
    private float mZoomLevel;

    public GlRenderer(Context context, int resourceId, String color, float zoomLevel) {
        this.context = context;
        speed = 0.0f;
        ultimateSpeed = MAX_SPEED;
        angle = 0.0f;
        square = new Square(resourceId);
        mColor = color;
        mZoomLevel = zoomLevel;
    }

    public synchronized float getSpeed() {
        return speed;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // glClearColor sets the color for the following glClear, so this choice shows from the
        // next frame on.
        if (mColor.equals("white")) {
            gl.glClearColor(1, 1, 1, 1);
        } else {
            gl.glClearColor(0, 0, 0, 1);
        }
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.0f, mZoomLevel);

        angle += ultimateSpeed;

        angle += speed;
        // The clamp runs after the speed is added, so one frame can turn by more than MAX_SPEED.
        // For example, setSpeed(200) turns by 200 and is then cut to 144.
        speed = speed > MAX_SPEED ? MAX_SPEED : speed;
        speed = speed < -MAX_SPEED ? -MAX_SPEED : speed;

        // angle is in degrees and keeps growing without wrapping.
        gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
        square.draw(gl);
        // Both branches remove 1% per frame, so speed decays toward zero from either sign. For
        // example, 100 becomes 99, then 98.01.
        if (slowDown) {
            if (speed > 0) {
                speed = speed - (speed * 0.01f);
            } else if (speed < 0) {
                speed = speed - (speed * 0.01f);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (height == 0) {
            height = 1;
        } // prevent divide by zero
        float aspect = (float) width / height;

        // Reset the viewport (drawing canvas)
        gl.glViewport(0, 0, width, height);

        // Setup perspective projection
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 45 degree field of view with clipping between 0.1 and 100 units, so a square at z of
        // -5 falls inside.
        GLU.gluPerspective(gl, 45.0f, aspect, 0.1f, 100.f);

        // Enable Modelview
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        ultimateSpeed = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The texture is loaded here because a GL context exists at this point. This method runs
        // again whenever the surface and its context are recreated.
        square.loadGLTexture(gl, context);
        // Enable textures
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Enable smooth shading
        gl.glShadeModel(GL10.GL_SMOOTH);

        // Depth stuff
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        // Nice perspective
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }

    public synchronized void setSpeed(float speed) {
        this.speed = speed;
    }


    public synchronized void setSlowDown(boolean slowDown) {
        this.slowDown = slowDown;
    }
}
