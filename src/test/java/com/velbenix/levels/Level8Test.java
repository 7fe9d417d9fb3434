/*
 * Robolectric tests for level 8, which takes a front-camera picture after five seconds and fails
 * if a face is found. FrontCamera shadows Camera with fixed preview sizes, optional picture sizes
 * and real JPEG output. start registers a front camera and sets up the level. playFiveSeconds
 * checks that nothing completes before the five-second mark. FaceDetector.SCENE and
 * FrontCamera.pictureSizes are static and shared across tests, so leave resets them after each
 * one.
 */
package com.velbenix.levels;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.widget.VideoView;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.velbenix.AltGUtil;
import com.velbenix.GameState;
import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Level8Test.FrontCamera.class)
public class Level8Test {

    /** The phone's front camera: a phone's preview sizes, and pictures that are real JPEGs. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        /**
         * Static so a test can set it before the level opens the camera; null keeps ShadowCamera's
         * own picture sizes.
         */
        static String pictureSizes;
        /**
         * The Camera being shadowed, handed back to the level in onPictureTaken.
         */
        @RealObject Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            // Overridden on every call, so these preview sizes hold whatever parameters the level
            // set.
            p.set("preview-size-values", "176x144,320x240,640x480");
            if (pictureSizes != null) {
                p.set("picture-size-values", pictureSizes);
            }
            return p;
        }

        /** As a phone does, refuses a picture size that it does not list. */
        @Implementation
        protected void setParameters(Camera.Parameters p) {
            // With pictureSizes "800x600,1024x768,1280x960", a picture size of 640x480 taken from
            // the preview list throws here.
            if (!p.getSupportedPictureSizes().contains(p.getPictureSize())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(p);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are ignored; only the JPEG callback runs, at once,
            // with a blank bitmap of the current picture size at quality 80.
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @After
    public void leave() {
        FaceDetector.SCENE.clear();
        FrontCamera.pictureSizes = null;
    }

    private static ActivityController<LevelActivity> start() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing so the level finds a front camera.
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<LevelActivity> run = LevelRun.controller(8).setup();
        LevelRun.idle(0);
        return run;
    }

    private LevelActivity playFiveSeconds() {
        LevelActivity level = start().get();
        // 4800 ms and then 200 more show that completion comes at the five-second mark and not
        // earlier.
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
    public void aPictureSizeThatIsNoPreviewSizeIsTaken() {
        FrontCamera.pictureSizes = "800x600,1024x768,1280x960";
        assertTrue(LevelRun.completed(playFiveSeconds()));
    }

    @Test
    public void theVideoEndingAfterThePictureReportsNothingMore() {
        LevelActivity level = playFiveSeconds();
        shadowOf((VideoView) level.findViewById(R.id.faceVideo)).getOnCompletionListener().onCompletion(null);
        // The count stays 1 after the video ends, so the picture's result is reported only once.
        assertEquals(1, GameState.getInstance(level).getLevelStats(AltGUtil.getLevelNameByNumber(8, level)).numberOfCompleted);
    }

    @Test
    public void pausingReleasesTheCameraAndResumingTakesOnePicture() {
        ActivityController<LevelActivity> run = start();
        // The camera is read from the fragment's mCamera field before the pause, so the test can
        // later check that this first instance was released.
        Camera first = ReflectionHelpers.getField(LevelRun.fragment(run.get()), "mCamera");
        run.pause().resume();
        LevelRun.idle(5000);
        assertTrue(shadowOf(first).isReleased());
        assertTrue(LevelRun.completed(run.get()));
        assertNull(LevelRun.failedReason(run.get()));
    }

    @Test
    public void aFaceInThePictureFails() {
        // Adds one face to the shared scene before the level starts.
        FaceDetector.SCENE.add(new Face(1, new PointF(20, 30), 50, 60, 0, 1, 1));
        LevelActivity level = playFiveSeconds();
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
