/*
 * Opens the camera preview, passes preview frames to a ZBar ImageScanner and returns the first
 * non-empty QR text to the caller as the "result" extra with RESULT_OK. Camera setup waits for the
 * SurfaceHolder: onResume starts the camera at once if a surface already exists, otherwise
 * surfaceCreated does it. initCamera opens the shared CameraManager and builds a CaptureHandler.
 * The handler requests a frame, decodes it on the thread that created it, and asks for the next
 * frame until a scan succeeds. onPause stops the handler and closes the camera, so each resume
 * starts the loop afresh.
 */
package com.zenlavio.sky.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlavio.sky.R;
import com.zenlavio.sky.tools.CameraManager;
import com.zenlavio.sky.tools.GoloActivityManager;
import com.zenlavio.sky.tools.ViewfinderView;

import java.io.IOException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/** 
 * 初始化二维码扫描界面.
 */
public class QRScanActivity extends FragmentActivity implements SurfaceHolder.Callback {
	static {
		// Runs once at class load, so this native library is in the process before init creates
		// any ImageScanner.
		System.loadLibrary("iconv");
	}
	/**
	 * Message.what codes handled by CaptureHandler: decode carries a preview frame, and
	 * restart_preview re-arms the scan loop.
	 */
	public static final int decode = 100;
	public static final int restart_preview = 101;
	/**
	 * Read by CaptureHandler through the activity; onDestroy sets it to null so that any later
	 * decode message skips scanning.
	 */
	ImageScanner scanner;
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
	 * camera directly or waits for the callback.
	 */
	private boolean hasSurface;
	private RelativeLayout btn_back;
	private boolean vibrate;
	protected LayoutInflater inflater;
	private View scan_layout;
	String lastResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		init();
	}

	private void init() {
		scan_layout = inflater.inflate(R.layout.friends_scanqr_layout, null);
		viewfinderView = (ViewfinderView) scan_layout
				.findViewById(R.id.viewfinder_view);
		btn_back = (RelativeLayout) scan_layout
				.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				QRScanActivity.this.finish();

			}
		});
		setContentView(scan_layout);
		hasSurface = false;

		// 配置二维码扫描的条件，比如支持哪些类型的码
		scanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third row and column for QR codes, which trades
		// some sensitivity for speed.
		scanner.setConfig(Symbol.QRCODE, Config.X_DENSITY, 3);
		scanner.setConfig(Symbol.QRCODE, Config.Y_DENSITY, 3);
		scanner.enableCache(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) scan_layout
				.findViewById(R.id.preview_view);
		// initCamera only builds a handler when this is null, so each resume gets a new
		// CaptureHandler after onPause quit the old one.
		handler = null;
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// The camera opens later, in surfaceCreated, once the surface exists.
			surfaceHolder.addCallback(this);
		}
		// playBeep must be true before initBeepSound runs, because that method only builds the
		// player when the flag is set.
		playBeep = true;
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			// Stops preview and drops queued decode and restart messages before the camera is
			// closed below, so no queued message runs afterwards.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.getInstance(this).closeDriver();
		// The callback is removed only while no surface exists, matching the registration in
		// onResume, so the next resume adds it once again.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;// onResume prepares a new one
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the native scanner; the null lets the scanner check in CaptureHandler skip any
		// decode message that still arrives.
		scanner.destroy();
		scanner = null;
		mediaPlayer = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The break key cancels the scan and returns RESULT_CANCELED with no intent.
		if (keyCode == KeyEvent.KEYCODE_BREAK) {
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 打开摄像头，初始化CameraManager（扫描框），系统启动CaptureHandler
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Does nothing when the camera is already open, so a second call keeps the existing
		// handler. If openDriver fails, a toast is shown and the activity finishes without a
		// result.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (!CameraManager.getInstance(this).isOpen()) {
			boolean isOK = CameraManager.getInstance(QRScanActivity.this)
					.openDriver(surfaceHolder);
			if (isOK) {
				// handler was reset in onResume, so one is built here; its constructor starts
				// preview and requests the first frame.
				if (handler == null) {
					handler = new CaptureHandler(QRScanActivity.this);
				}
			} else {
				// 镜头打不开时，弹出提示
				Toast.makeText(this, getString(R.string.scan_camera_error),
						Toast.LENGTH_LONG).show();
				this.finish();
			}
		}
	}

	private void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	// 声音震动的辅助类
	private boolean playBeep;
	/**
	 * Vibration length is in milliseconds; beep volume is a 0 to 1 fraction applied to both
	 * channels.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.50f;
	private MediaPlayer mediaPlayer;
	/** 当扫描完毕响起咔嚓声完毕之后，重新播放到最开头进行等待 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start plays the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	// 扫描成功时响铃并震动
	private void playBeepSoundAndVibrate() {
		// The sound is skipped when the player failed to prepare or was released in onPause;
		// vibration runs regardless.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	// 声音播放辅助类
	private void initBeepSound() {
		// Builds the player at most once per resume; onPause releases it and sets it to null, so
		// this runs again on the next resume.
		if (playBeep && mediaPlayer == null) {
			// 每次扫描成功后，播放咔嚓声
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor may be closed as soon as setDataSource returns.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a read failure there is simply no beep.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Called by CaptureHandler with the decoded text. It plays the feedback, returns the text
	 * under the "result" key with RESULT_OK, and finishes.
	 */
	public void setResultData(String value) {
		playBeepSoundAndVibrate();

		Intent intent = new Intent();
		intent.putExtra("result", value);
		setResult(RESULT_OK, intent);
		QRScanActivity.this.finish();
	}

	// //////////////////////////////////////////////////
	// SurfaceHolder callBack
	// //////////////////////////////////////////////////
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once this is false, the next onResume waits for a new surface before opening the camera.
		hasSurface = false;
	}

	/**
	 * Runs the scan loop as a three-state machine: SUCCESS allows a restart, PREVIEW means a frame
	 * request is pending, and DONE follows quitSynchronously. Its context must be the
	 * QRScanActivity, because every path casts it.
	 */
	static class CaptureHandler extends Handler {
		private final Context context;
		private State state;

		private enum State {
			PREVIEW, SUCCESS, DONE
		}

		/**
		 * Starts in SUCCESS so that restartPreviewAndDecode below passes its check and issues the
		 * first frame request. If startPreview throws, an error toast is shown and the activity is
		 * finished.
		 */
		CaptureHandler(Context context) {
			this.context = context;
			state = State.SUCCESS;
			try {
				CameraManager.getInstance(context).startPreview();
			}catch (RuntimeException e){
				e.printStackTrace();
				Toast.makeText(context, context.getString(R.string.scan_camera_error),
						Toast.LENGTH_LONG).show();
				GoloActivityManager.create().finishActivity((QRScanActivity)context);
			}

			// 请求下一帧预览数据
			restartPreviewAndDecode();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case decode:
				Point cameraResolution = CameraManager.getInstance(context)
						.getCameraResolution();
				Rect scanImageRect = CameraManager.getInstance(context)
						.getFramingRectInPreview();
				// Without a camera resolution or framing rect, the frame is dropped.
				if (cameraResolution == null || scanImageRect == null) {
					break;
				}
				// 配置预览图像
				Image barcode = new Image(cameraResolution.x,
						cameraResolution.y, "Y800");
				// 配置截图区域
				barcode.setCrop(scanImageRect.top, scanImageRect.left,
						scanImageRect.height(), scanImageRect.width());
				// Y800 makes ZBar read width times height bytes as 8-bit grey values, and setCrop
				// limits scanning to the framing rect.
				byte[] rawResult = (byte[]) msg.obj;
				barcode.setData(rawResult);
				if (((QRScanActivity) context).scanner != null) {
					// scanImage returns 0 when nothing is found; in that case another frame is
					// requested and the loop continues.
					int result = ((QRScanActivity) context).scanner
							.scanImage(barcode);
					// 获取扫描结果
					if (result != 0) {
						SymbolSet syms = ((QRScanActivity) context).scanner
								.getResults();
						StringBuilder builder = new StringBuilder();
						// Each decoded symbol's text is joined with no separator; for example,
						// symbols AB and CD give ABCD.
						for (Symbol sym : syms) {
							builder.append(sym.getData());
						}
						String str = builder.toString();
						Log.i("scan", "scan to text: " + str);
						state = State.SUCCESS;
						// 添加震动，声音
						if (!TextUtils.isEmpty(str)) {
							((QRScanActivity) context).setResultData(str);
						}
					} else {
						// 请求下一帧预览数据
						CameraManager.getInstance(context).requestPreviewFrame(
								this, decode);
					}
				}
				break;

			case restart_preview:
				restartPreviewAndDecode();
				break;
			}
		}

		/**
		 * DONE makes any later restart_preview a no-op, and removing both codes drops frames that
		 * are already queued.
		 */
		public void quitSynchronously() {
			state = State.DONE;
			CameraManager.getInstance(context).stopPreview();
			// 清除队列中待处理的消息
			removeMessages(restart_preview);
			removeMessages(decode);
		}

		private void restartPreviewAndDecode() {
			// Acts only from SUCCESS, so repeated restarts do not queue extra frame requests while
			// one is pending.
			if (state == State.SUCCESS) {
				// 当扫描完毕，重新启动扫码时，修改状态
				state = State.PREVIEW;
				// 请求下一帧预览数据
				CameraManager.getInstance(context).requestPreviewFrame(this,
						decode);
				((QRScanActivity) context).drawViewfinder();
			}
		}
	}
}
