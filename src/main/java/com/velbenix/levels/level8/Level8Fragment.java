/*
 * Runs a hide-your-face puzzle with the front camera. onResume opens the first front-facing
 * camera, adds a CameraPreview to the activity's camera_preview frame, starts the bundled video
 * and schedules takePicture five seconds later. The picture callback decodes the captured image
 * into cameraBitmap, releases the camera and runs face detection on a copy rotated by -90 degrees;
 * the level completes when no face is found and fails otherwise. Detection is also triggered when
 * the video ends, but acts only on a capture not yet checked. onPause and onStop cancel the
 * pending capture and release the camera.
 */
package com.velbenix.levels.level8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.velbenix.LevelFragment;
import com.velbenix.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.List;

public class Level8Fragment extends LevelFragment {

	private static final String TAG = "FaceLevel";
	private static final int MAX_FACES = 1;
	private Camera mCamera;
	private CameraPreview mPreview;
	/**
	 * Holds the decoded capture until detectFaces consumes it; null means nothing is waiting to be
	 * checked.
	 */
	private Bitmap cameraBitmap = null;
	private VideoView videoView;

	/**
	 * Bound to the looper of the thread that creates the fragment; it runs takePicture after a
	 * delay and lets the lifecycle methods cancel it.
	 */
	private Handler handler = new Handler();
	private int facesDetected = -1;

	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d(TAG, "onPictureTaken, picture length: " + String.valueOf(data.length));

			cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Detaches the preview from its surface holder events before the camera goes away.
			mPreview.getHolder().removeCallback(mPreview);

			releaseCamera();
			detectFaces();
		}
	};

	private Runnable takePicture = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "Runnable and camera is null?");
			if (mCamera != null) {
				try {
					Log.d(TAG, "Trying to take the picture from camera");
					Camera.Parameters params = mCamera.getParameters();
					List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();

					// default to the third to last size, then take the last size larger than 200x200
					Camera.Size currentSize = supportedPictureSizes.get(supportedPictureSizes.size() - 3);
					// Scanning from the end, the first size wider and taller than 200 wins. For
					// sizes [4000x3000, 1920x1080, 640x480, 176x144], index 3 fails the test and
					// index 2, 640x480, is chosen.
					for (int i = supportedPictureSizes.size() - 1; i > 0; i--) {
						if (supportedPictureSizes.get(i).width > 200 &&
							supportedPictureSizes.get(i).height > 200) {
							currentSize = supportedPictureSizes.get(i);
							break;
						}
					}

					params.setPictureSize(currentSize.width, currentSize.height);

					// The edited parameters take effect only once written back to the camera.
					mCamera.setParameters(params);
					// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
					mCamera.takePicture(null, null, mPicture);
				} catch (Exception e) {
					// Any failure while configuring or capturing fails the level.
					Log.e(TAG, "Failing while taking picture, msg:" + e.getMessage());
					levelFailed();
				}
			} else {
				// No camera could be opened in onResume, so the level fails as soon as the delay
				// expires.
				levelFailed();
				Log.e(TAG, "Cannot took picture, camera is null");
			}
		}
	};

	private void detectFaces()
	{
		// Also called when the video ends; if no picture has been taken yet, or it has already
		// been checked, nothing happens.
		if (cameraBitmap != null)
		{
			Log.d(TAG, "Detecting faces now...");

			int width = cameraBitmap.getWidth();
			int height = cameraBitmap.getHeight();

			Log.d(TAG, "cameraBitmap size " + width + " x " + height);

			Matrix matrix = new Matrix();
			// A 4000x3000 capture becomes a 3000x4000 bitmap after this quarter turn.
			matrix.postRotate(-90);

			Bitmap rotatedBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, width, height, matrix,
					true);

			FaceDetector.Builder builder = new FaceDetector.Builder(getActivity());
			// Tracking is off because each detector sees one still frame only.
			builder.setTrackingEnabled(false);

			FaceDetector faceDetector = builder.build();
			Frame frame = new Frame.Builder().setBitmap(rotatedBitmap).build();

			SparseArray<Face> faces = faceDetector.detect(frame);
			// The detector is released right after its single use because it holds native
			// resources.
			faceDetector.release();
			// Clearing the bitmap turns the later call from the video's completion listener into a
			// no-op.
			cameraBitmap = null;
			Log.d(TAG, "Faces detected: " + faces.size());

			// The level is passed only when no face is visible
			if (faces.size() > 0) {
				levelFailed();
			} else {
				levelCompleted();
			}
		}
	}

	private Camera openFrontFacingCamera() {
		Camera cam = null;
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		Log.d(TAG, "Getting number of cameras available: " + String.valueOf(cameraCount));

		// The loop stops at the first front camera that opens. The result is null if none is found
		// or none opens.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					// Camera.open throws RuntimeException when the camera is busy or unavailable;
					// that index is logged and the scan goes on to later front cameras.
					cam = Camera.open(camIdx);
					Log.d(TAG, "Front camera found, index:" + String.valueOf(camIdx));
					break;
				} catch (RuntimeException e) {
					Log.e(TAG,"Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}
		return cam;
	}

	private void releaseCamera(){
		// Runs from both onPause and onStop; the null check below skips the camera after its first
		// release.
		mPreview.getHolder().removeCallback(mPreview);
		if (mCamera != null){
			mCamera.stopPreview();
			mCamera.release();        // release the camera for other applications
			mCamera = null;
		}
	}

	/**
	 * A safe way to get an instance of the Camera object.
	 */
	public Camera getCameraInstance(){
		Camera c = null;
		try {
			// openFrontFacingCamera already catches open failures, so this catch covers exceptions
			// from the camera-info calls.
			c = openFrontFacingCamera();
		}
		catch (Exception e){
			Log.e(TAG, "Camera is not available (in use or does not exist). " + e.getMessage());
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = inflater.inflate(R.layout.level8, container, false);

		videoView = rootView.findViewById(R.id.faceVideo);
		videoView.setMediaController(null);
		String url = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.face).toString();
		videoView.setVideoPath(url);
		videoView.seekTo(500);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				detectFaces();
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");
		// Null when no front camera opens; takePicture then fails the level after the delay.
		mCamera = getCameraInstance();

		facesDetected = -1;

		// Create our Preview view and add it to the camera preview frame.
		mPreview = new CameraPreview(getActivity(), mCamera);
		// The frame is found through the activity, so the fragment's layout must already be
		// attached when onResume runs.
		FrameLayout preview = getActivity().findViewById(R.id.camera_preview);
		preview.addView(mPreview);

		videoView.requestFocus();
		videoView.start();

		// The capture runs 5000 ms after resume, while the video is playing.
		handler.postDelayed(takePicture,5000);

		Log.d(TAG, "Video started");
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume opens the camera again and queues a new capture.
		handler.removeCallbacksAndMessages(null);
		releaseCamera();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// removeCallbacksAndMessages(null) clears every pending post on this handler, including a
		// queued takePicture.
		handler.removeCallbacksAndMessages(null);
		releaseCamera();
	}
}
