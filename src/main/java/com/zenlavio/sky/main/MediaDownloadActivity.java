/*
 * Two screens in one activity, chosen by an intent flag. In download mode it only hosts a
 * DownLoadFragment in the content area and returns early. Otherwise it walks the unzip folder
 * recursively into files, lists each path relative to that folder, and opens a tapped file in
 * another app as a video or an image. The names list is built from files in the same order, so one
 * list position indexes both.
 */
package com.zenlavio.sky.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavio.sky.R;
import com.zenlavio.sky.fragment.DownLoadFragment;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.tools.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * With extra downloadFlag, 我的下载: the DownLoadFragment over the templates in extra
 * dowmloadinfo. Without it, 我的照片: the files unzipped under UpdateManager.unZipPath.
 */
public class MediaDownloadActivity extends AppCompatActivity {
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("downloadFlag", false)) {
			// On recreation the fragment manager restores the fragment itself, so only a first
			// creation adds one.
			if (savedInstanceState == null) {
				// Unchecked cast; the value is null when the extra is absent, and null is handed
				// to newInstance as is.
				List<VideoInfo> infos = (List<VideoInfo>) getIntent().getSerializableExtra("dowmloadinfo");
				getSupportFragmentManager().beginTransaction()
						.replace(android.R.id.content, DownLoadFragment.newInstance(infos)).commit();
			}
			return;
		}
		setContentView(R.layout.video_layout);
		findViewById(R.id.btnDelete).setVisibility(View.GONE);
		addFiles(new File(UpdateManager.unZipPath));
		findViewById(R.id.tv_hello).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			// Assumes each absolute path begins with unZipPath: with unZipPath "/sd/zip" and a
			// file "/sd/zip/t1/a.jpg", the name shown is "/t1/a.jpg".
			names.add(file.getAbsolutePath().substring(UpdateManager.unZipPath.length()));
		}
		ListView listView = (ListView) findViewById(R.id.video_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				// Whole-name match on the lower-cased name: "Clip.MP4" counts as a video, while
				// anything else, "a.jpg" or "notes.txt" alike, is opened as an image.
				boolean video = file.getName().toLowerCase().matches(".*\\.(mp4|3gp|avi|mkv|mov|wmv)");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), video ? "video/*" : "image/*");
				startActivity(intent);
			}
		});
	}

	private void addFiles(File root) {
		// listFiles gives null for a missing or unreadable folder, which then adds nothing; files
		// arrive in listFiles order, which is not sorted.
		File[] list = root.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					addFiles(f);
				} else {
					files.add(f);
				}
			}
		}
	}
}
