/*
 * Owns the one camera used for scanning, behind a process-wide singleton. The expected order is
 * openDriver, then startPreview, then requestPreviewFrame for each frame wanted, and stopPreview
 * before closeDriver. The scan square is computed lazily from the screen size, then mapped into
 * preview coordinates using the resolution read at open. Both rects are cached and cleared on
 * every open and close, so a new camera gets fresh values.
 */
package com.zenlavio.sky.tools;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 管理扫码用的摄像头：打开/关闭、预览，以及屏幕上的扫描框.
 * The app is portrait while preview frames are landscape, so the preview is shown turned by 90
 * degrees and screen y runs along preview x.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	/**
	 * Set once and never cleared; later getInstance calls ignore the context they are given.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;

	private CameraManager(Context context) {
		this.context = context;
	}

	/** Creates the single instance on the first call, keeping the application context. */
	public static synchronized CameraManager getInstance(Context context) {
		if (cameraManager == null) {
			Context app = context.getApplicationContext();
			cameraManager = new CameraManager(app != null ? app : context);
		}
		return cameraManager;
	}

	/** The single instance, or null until {@link #getInstance(Context)} has run. */
	public static CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Opens the camera and shows its preview on the holder's surface.
	 *
	 * @return false when no camera could be opened
	 */
	public boolean openDriver(SurfaceHolder holder) {
		// When the camera is already open, this returns true without moving the preview to this
		// holder.
		if (camera != null) {
			return true;
		}
		Camera theCamera;
		try {
			// Throws when the camera is in use or not allowed, and gives null when there is no
			// back-facing camera; both count as failure.
			theCamera = Camera.open();
		} catch (RuntimeException e) {
			return false;
		}
		if (theCamera == null) {
			return false;
		}
		try {
			theCamera.setPreviewDisplay(holder);
			// 竖屏显示横向的预览帧
			theCamera.setDisplayOrientation(90);
			Camera.Size size = theCamera.getParameters().getPreviewSize();
			cameraResolution = new Point(size.width, size.height);
		} catch (IOException | RuntimeException e) {
			// The camera is released on any setup failure, so a failed open leaves the manager
			// closed and the camera free.
			theCamera.release();
			return false;
		}
		// Assigned only here, so camera is non-null only after a complete setup.
		camera = theCamera;
		framingRect = null;
		framingRectInPreview = null;
		return true;
	}

	public boolean isOpen() {
		return camera != null;
	}

	/** Releases the camera; the framing rects are computed again after the next open. */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// release ends any preview, so the flag is reset along with it.
			previewing = false;
			cameraResolution = null;
		}
		framingRect = null;
		framingRectInPreview = null;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/** Stops the preview and drops a pending frame request. */
	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears a pending one-shot request so that no frame arrives after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The preview size (landscape, e.g. 640x480), or null while the camera is closed. */
	public Point getCameraResolution() {
		return cameraResolution;
	}

	/** 屏幕上的扫描框：居中的正方形，边长为屏幕短边的 5/8. Null while the camera is closed. */
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Integer sizes: on a 1080x1920 screen the size is 675, left is (1080-675)/2 = 202 and
			// top is (1920-675)/2 = 622, giving Rect(202, 622, 877, 1297).
			int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
			int left = (metrics.widthPixels - size) / 2;
			int top = (metrics.heightPixels - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/**
	 * The scan square in preview coordinates, turned for the portrait screen: left/right are
	 * preview y and top/bottom are preview x, which is how QRScanActivity passes them to
	 * Image.setCrop(x, y, width, height).
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			Point preview = cameraResolution;
			// Not cached while the camera is closed, so the next call after an open computes it.
			if (frame == null || preview == null) {
				return null;
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			Rect rect = new Rect();
			// Each edge is scaled by integer division: with a 640x480 preview and the 1080x1920
			// square above, left is 202*480/1080 = 89, right 389, top 622*640/1920 = 207 and
			// bottom 432.
			rect.left = frame.left * preview.y / screenWidth;
			rect.right = frame.right * preview.y / screenWidth;
			rect.top = frame.top * preview.x / screenHeight;
			rect.bottom = frame.bottom * preview.x / screenHeight;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * Sends the next preview frame to the handler as message {@code what}, with the frame's
	 * byte[] in obj. The frame is dropped when the handler is null.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null) {
			return;
		}
		// A one-shot callback delivers a single frame, so the caller must request again for each
		// further frame.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (handler != null) {
					// The frame's byte[] is handed on exactly as the camera delivered it.
					handler.obtainMessage(what, data).sendToTarget();
				}
			}
		});
	}
}
