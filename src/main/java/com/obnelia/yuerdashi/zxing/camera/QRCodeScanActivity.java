/*
 * Runs a camera-to-decoder loop tied to the preview surface and the activity lifecycle. The camera
 * opens only when the surface exists, the permission is granted and no result has been returned;
 * surfaceCreated, onResume and the permission result each try to open it, while onPause and
 * surfaceDestroyed close it. Once open, one preview frame is requested at a time: a failed decode
 * schedules the next request 300 ms later through mHandler, and a success sets mDone, which stops
 * every later open, frame request and decode.
 */
package com.obnelia.yuerdashi.zxing.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.utils.Logs;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the camera preview and decodes its frames until a QR code is found. The decoded text is
 * returned to the caller as the "result" extra with RESULT_OK; the back button returns nothing.
 */
public class QRCodeScanActivity extends BaseAppCompatActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "QRCodeScan";
	private static final int REQUEST_CAMERA_PERMISSION = 1;
	/** Pause between two decoded frames, in milliseconds. */
	private static final long FRAME_INTERVAL = 300;

	private ImageButton mImgBtnBack;
	private SurfaceView mSurfaceView;

	private Camera mCamera;
	private int mPreviewWidth;
	private int mPreviewHeight;
	/**
	 * Tracks the surface lifetime so onResume and the permission callback open the camera only
	 * while the preview surface is usable.
	 */
	private boolean mHasSurface;
	/** Set once a code is decoded, so no further frame is read. */
	private boolean mDone;

	private final MultiFormatReader mReader = new MultiFormatReader();
	private final Handler mHandler = new Handler();
	/**
	 * A one-shot callback delivers just the next frame, so frames are pulled at the loop's pace
	 * instead of queuing behind a slow decode.
	 */
	private final Runnable mRequestFrame = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null && !mDone) {
				mCamera.setOneShotPreviewCallback(QRCodeScanActivity.this);
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_qrcode_scan);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_preview);
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(this);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void init() {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		mReader.setHints(hints);
		// Only the request is made here; the camera opens later from onRequestPermissionsResult or
		// surfaceCreated, since openCamera checks the permission itself.
		if (!hasCameraPermission() && Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause and reopened in onResume when the surface still
		// exists.
		closeCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Tries to open whatever the answer was; openCamera rechecks the permission, so a denial
		// leaves the preview empty.
		if (requestCode == REQUEST_CAMERA_PERMISSION && mHasSurface) {
			openCamera(mSurfaceView.getHolder());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A miss waits FRAME_INTERVAL before asking for another frame; on success the activity is
		// already finishing and nothing is posted.
		if (!decode(data, mPreviewWidth, mPreviewHeight)) {
			mHandler.postDelayed(mRequestFrame, FRAME_INTERVAL);
		}
	}

	/**
	 * Decodes one preview frame (NV21 or any planar YUV format: only its first width * height
	 * luminance bytes are read). On a QR code the text goes back to the caller and this screen
	 * finishes; returns whether a code was found.
	 */
	private boolean decode(byte[] data, int width, int height) {
		// The length check guards the luminance read: a 640 by 480 preview needs at least 307200
		// bytes, while its NV21 frame holds 460800.
		if (mDone || data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return false;
		}
		PlanarYUVLuminanceSource source =
				new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return false;
		} finally {
			// reset runs whether or not a code was found, so reader state from this frame does not
			// carry into the next decodeWithState.
			mReader.reset();
		}
		returnResult(result.getText());
		return true;
	}

	private void returnResult(String text) {
		// mDone is set before closing so a pending frame request does nothing.
		mDone = true;
		closeCamera();
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}

	private boolean hasCameraPermission() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/** Opens the back camera on the surface; when that fails the screen keeps its empty preview. */
	private void openCamera(SurfaceHolder holder) {
		if (mCamera != null || mDone || !hasCameraPermission()) {
			return;
		}
		try {
			// Camera.open opens the first back-facing camera and returns null when there is none.
			mCamera = Camera.open();
			if (mCamera == null) {
				return;
			}
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// The size is read back after startPreview because decode needs the dimensions the
			// camera actually delivers.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			// Requests the first frame at once; later requests come from onPreviewFrame.
			mRequestFrame.run();
		} catch (Exception e) {
			Logs.v(TAG, "camera unavailable: " + e);
			// Releases a half-opened camera so a later attempt can open it again.
			closeCamera();
		}
	}

	private void closeCamera() {
		// Removing the pending request keeps a delayed mRequestFrame from running after close.
		mHandler.removeCallbacks(mRequestFrame);
		if (mCamera != null) {
			try {
				// The one-shot callback is cleared before stopping so no frame arrives for a
				// released camera; release still runs if stopping throws.
				mCamera.setOneShotPreviewCallback(null);
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				Logs.v(TAG, "stop preview: " + e);
			}
			mCamera.release();
			mCamera = null;
		}
	}
}
