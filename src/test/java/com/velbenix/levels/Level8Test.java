package com.velbenix.levels;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Level8Test.FrontCamera.class)
public class Level8Test {

    /** The phone's front camera: a phone's preview sizes, and pictures that are real JPEGs. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        @RealObject Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            p.set("preview-size-values", "176x144,320x240,640x480");
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @After
    public void leave() {
        FaceDetector.SCENE.clear();
    }

    private LevelActivity playFiveSeconds() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        LevelActivity level = LevelRun.start(8);
        LevelRun.idle(4800);
        assertFalse(LevelRun.completed(level));
        LevelRun.idle(200);
        return level;
    }

    @Test
    public void aPictureWithoutAFaceCompletes() {
        LevelActivity level = playFiveSeconds();
        assertTrue(LevelRun.completed(level));
        assertNull(LevelRun.failedReason(level));
    }

    @Test
    public void aFaceInThePictureFails() {
        FaceDetector.SCENE.add(new Face(1, new PointF(20, 30), 50, 60, 0, 1, 1));
        LevelActivity level = playFiveSeconds();
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
