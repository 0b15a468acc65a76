/*
 * Prepares two folders on external storage, unzips an archive into one of them on a background
 * thread, and then reports the extracted files. After a successful unzip, every extracted file is
 * handed to the media scanner and a success broadcast is sent. All broadcasts go through the
 * Context given to the constructor.
 */
package com.zenlavio.sky.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class UpdateManager {
	/**
	 * Both paths end with a separator, so a file name can be appended directly.
	 */
	public static String storePath = Environment.getExternalStorageDirectory()+File.separator+"jinruDownload"+ File.separator;
	public static String unZipPath = Environment.getExternalStorageDirectory()+File.separator+"jinruVideo"+ File.separator;

	public static boolean downloadSuccessFlag = false;
	private Dialog dialog;
	private ProgressBar mProgress;
	private RelativeLayout rlProgress;
	private TextView tvPrompt;
	private TextView tvPercentage;
	private EditText tvContent;
	private LinearLayout llTitle;
	private TextView tvMessage;
	// 下载进度
	private int progress=0;

	private String url;

	private Button btnDownload, btnCancel, btnLater;
	private Context context;
	/* 下载保存路径 */
	private String saveFilePath = null;

	/**
	 * 描述：构造函数.
	 */
	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 开启下载
	 */
	public void startDownload() {

		// Nothing happens until url holds a non-null value.
		if (url != null) {
			showUpdateDialog();
		}

	}

	/**
	 * mkdirs also creates missing parent folders, and existing folders are left as they are; its
	 * boolean result is ignored.
	 */
	public void doFileTask(){

		File file = new File(storePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file2 = new File(unZipPath);
		if (!file2.exists()) {
			file2.mkdirs();
		}
	}


	private void showUpdateDialog() {

	}

	public void getAllFiles(File root){
		File files[]=root.listFiles();
		if(files!=null){
			for(File f:files){
				if(f.isDirectory()){
					getAllFiles(f);
				}else{

					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://" + f.getAbsolutePath())));
				}
			}
		}
	}


	public void unzipAndSave(final String zipPath,final String unZipPath){
		File file = new File(zipPath);
		// A missing or zero-length archive starts no thread and sends no broadcast.
		if (file.exists()&&file.length()>0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Any result other than the exact string "success" skips both the scan and the
					// success broadcast.
					if (Unzip.unZip(zipPath, unZipPath, false)
							.equals("success")) {
						File file = new File(unZipPath);
						getAllFiles(file);
						// Sent once every scan request has been queued, not after scanning has
						// finished.
						Intent intent = new Intent("com.zenlavio.sky.unzip.success");
						context.sendBroadcast(intent);
					}

				}
			}).start();
		}

	}

}
