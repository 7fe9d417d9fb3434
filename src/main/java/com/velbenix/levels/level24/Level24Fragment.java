/*
 * Runs a level in which the player watches a video bundled with the app while the front camera
 * watches them, and must not smile, keep their eyes closed, or leave the camera's view before the
 * video ends. A face detector with classifications feeds one tracker per detected face. The
 * tracker checks each frame while the game is on and posts runnables to a Handler, which enables
 * or disables Play or ends the level through beforeLevelFailed. The volatile isGameOn flag is set
 * by the Play click and cleared on failure or video completion. The detector callbacks read it and
 * the posted runnables check it. Video completion reports the level as completed.
 */
package com.velbenix.levels.level24;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.velbenix.LevelFragment;
import com.velbenix.R;
import com.velbenix.utils.CameraSourcePreview;
import com.velbenix.utils.FaceGraphic;
import com.velbenix.utils.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;

public class Level24Fragment extends LevelFragment {
    private final String TAG = "NoSmile";
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Compared with FaceGraphic's smile probability on each in-game update: a single frame above
     * 0.25 fails the level, and no minimum duration is required.
     */
    private static final float SMILE_THRESHOLD = 0.25f;

    /**
     * Compared with differences of System.nanoTime values, so 400000000 is 0.4 s: a frame without
     * both eyes open fails the level if it arrives more than 0.4 s after the last frame with both
     * eyes open.
     */
    private static long MAX_CLOSE_EYE_THRESHOLD = 400000000L;

    // UI Components:
    private VideoView videoView;
    private Button btnPlay;

    // Camera Source Preview:
    private CameraSourcePreview mPreview;

    // Face overlay graphic:
    private GraphicOverlay mGraphicOverlay;

    // Face detection components:
    private CameraSource mCameraSource = null;

    /**
     * State of the game: true once the "Play Button" has been clicked and the video is running,
     * false before that and after the level has failed or the video has completed.
     */
    private volatile boolean isGameOn;

    /**
     * Last time both eyes were seen open. Eyes closed for longer than MAX_CLOSE_EYE_THRESHOLD
     * make the level fail.
     */
    private long eyesCloseStartTime = 0;

    /**
     * A no-argument Handler posts to the looper of the thread that constructed the fragment, so
     * the detector callbacks hand view changes and level results over to that thread instead of
     * doing them themselves.
     */
    private Handler handler = new Handler();

    // Runnables to post in the handler for the main UI Thread:
    private Runnable levelFailedEyes = new Runnable() {
        @Override
        public void run() {
            // If the resource lookup throws, for example because getActivity() returns null once
            // the fragment is detached, the reason stays empty and the failure is still reported.
            String reason = "";
            try {
                reason = getActivity().getResources().getString(R.string.level24_failedReason_cannotSeeEyes);
            } catch (Exception e) {
                Log.e(TAG, "Cannot get reason: " + e.getMessage());
            }
            beforeLevelFailed(reason);
        }
    };

    /**
     * Posted by onMissing and onDone when the tracked face is lost while the game is on.
     */
    private Runnable levelFailedCannotSeeYou = new Runnable() {
        @Override
        public void run() {
            String reason = "";
            try {
                reason = getActivity().getResources().getString(R.string.level24_failedReason_cannotSeeYou);
            } catch (Exception e) {
                Log.e(TAG, "Cannot get reason: " + e.getMessage());
            }
            beforeLevelFailed(reason);
        }
    };

    /**
     * onUpdate may post this on many consecutive frames, and the isGameOn check in
     * beforeLevelFailed absorbs the repeats.
     */
    private Runnable levelFailedSmile = new Runnable() {
        @Override
        public void run() {
            String reason = "";
            try {
                reason = getActivity().getResources().getString(R.string.level24_failedReason_smile);
            } catch (Exception e) {
                Log.e(TAG, "Cannot get reason: " + e.getMessage());
            }
            beforeLevelFailed(reason);
        }
    };

    /**
     * Posted before the game when the face is lost, so Play is enabled only after a face has been
     * detected.
     */
    private Runnable disablePlay = new Runnable() {
        @Override
        public void run() {
            btnPlay.setEnabled(false);
        }
    };

    private Runnable enablePlay = new Runnable() {
        @Override
        public void run() {
            btnPlay.setEnabled(true);
        }
    };

    /**
     * Clearing isGameOn first also turns off in-game checks in tracker updates that are already
     * running, before the video and camera are stopped.
     */
    private void beforeLevelFailed(String reason) {
        // Failures posted by earlier frames, or after the video completed, find the game over.
        if (!isGameOn) return;
        isGameOn = false;
        videoView.stopPlayback();
        mPreview.stop();
        levelFailed(reason);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.level24, container, false);

        videoView = v.findViewById(R.id.smileVideo);
        videoView.setMediaController(null);
        // Builds an android.resource URI from the package name and the raw resource id so that the
        // VideoView plays the video packaged in the app.
        String videoPath = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.smile)
                .toString();
        videoView.setVideoPath(videoPath);
        videoView.seekTo(10);

        btnPlay = v.findViewById(R.id.btnSmilePlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);
                videoView.requestFocus();
                videoView.start();

                // Set after the video starts. From here on tracker updates run the smile and eye
                // checks, and a face appearing no longer posts enablePlay.
                isGameOn = true;
            }
        });

        // Only builds the camera source. It is started in onResume, which runs after onCreateView,
        // so mPreview is assigned by then.
        createCameraSource();
        mPreview = v.findViewById(R.id.preview);
        mGraphicOverlay = v.findViewById(R.id.faceOverlay);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "Video completed");
                // Clearing the flag first makes any failure still queued on the handler return
                // early in beforeLevelFailed, so only completion is reported.
                isGameOn = false;
                mPreview.stop();
                levelCompleted();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The source is null here if startCameraSource already released it after a failed start.
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only the preview stops. The camera source is kept for the next onResume and is released
        // in onDestroy.
        mPreview.stop();
    }

    private void createCameraSource() {
        Context context = getActivity().getApplicationContext();

        // ALL_CLASSIFICATIONS makes the detector compute smile and eye-open probabilities for each
        // Face, and the tracker's checks depend on them.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(
                        FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        // MultiProcessor calls the factory for each newly detected face and sends that face's
        // later updates to the tracker it returns.
        detector.setProcessor(new MultiProcessor.Builder<Face>(new GraphicFaceTrackerFactory()).build());


        // A non-operational detector is only logged, and the camera source is still built below.
        if (!detector.isOperational()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");
        }

        // Requests a 640x480 preview from the front camera at 30 frames per second.
        mCameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(640, 480)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedFps(30.0f)
                .build();
    }

    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            return new GraphicFaceTracker(mGraphicOverlay);
        }
    }

    /**
     * Face tracker for each detected individual. This maintains a face graphic within the app's
     * associated face overlay.
     */
    private class GraphicFaceTracker extends Tracker<Face> {
        private GraphicOverlay mOverlay;
        private FaceGraphic mFaceGraphic;

        /**
         * Each tracker owns one FaceGraphic, which it draws on the overlay shared with the camera
         * preview.
         */
        GraphicFaceTracker(GraphicOverlay overlay) {
            mOverlay = overlay;
            mFaceGraphic = new FaceGraphic(overlay);
        }


        /**
         * Start tracking the detected face instance within the face overlay.
         */
        @Override
        public void onNewItem(int faceId, Face item) {
            Log.d(TAG, "onNewItem, face detected. isGameOn? " + isGameOn);

            mFaceGraphic.setId(faceId);
            // Before the game starts, detecting a face enables Play.
            if (!isGameOn)
                handler.post(enablePlay);
        }

        /**
         * Update the position/characteristics of the face within the overlay.
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            // Outside the game, updates are ignored: nothing is drawn and no check runs.
            if (isGameOn) {
                mOverlay.add(mFaceGraphic);
                mFaceGraphic.updateFace(face);

                if (mFaceGraphic.getSmileProbability() > SMILE_THRESHOLD) {
                    handler.post(levelFailedSmile);
                }

                // eyesCloseStartTime holds the last in-game time both eyes were open, and a value
                // of 0 skips the check until that has happened once. For example, if the eyes were
                // last open at 1.0 s, a closed frame at 1.5 s gives 0.5e9 ns, which is more than
                // 0.4e9, so the failure is posted. A closed frame at 1.3 s gives 0.3e9 ns and does
                // nothing.
                if (mFaceGraphic.getBothEyesOpen() == false) {
                    if (eyesCloseStartTime > 0 && ((System.nanoTime() - eyesCloseStartTime) > MAX_CLOSE_EYE_THRESHOLD))
                        handler.post(levelFailedEyes);
                } else {
                    eyesCloseStartTime = System.nanoTime();
                }
                Log.d(TAG, eyesCloseStartTime + " eyes " + mFaceGraphic.getBothEyesOpen());
            }
        }

        /**
         * Hide the graphic when the corresponding face was not detected.
         */
        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            Log.d(TAG, "OnMissing");
            mOverlay.remove(mFaceGraphic);
            // During the game, losing the face fails the level at once. Before the game, it
            // disables Play.
            if (isGameOn)
                handler.post(levelFailedCannotSeeYou);
            else handler.post(disablePlay);
        }

        /**
         * Called when the face is assumed to be gone for good. Remove the graphic annotation from
         * the overlay.
         */
        @Override
        public void onDone() {
            Log.d(TAG, "onDone");
            mOverlay.remove(mFaceGraphic);
            // Handled the same way as onMissing: the level fails during the game, and Play is
            // disabled before it.
            if (isGameOn)
                handler.post(levelFailedCannotSeeYou);
            else handler.post(disablePlay);
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getActivity().getApplicationContext());

        // Shows the Play services error dialog but does not return, so the camera start below is
        // still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // Releasing and nulling the source makes later onResume calls skip the start and
                // keeps onDestroy from releasing it again.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }
}
