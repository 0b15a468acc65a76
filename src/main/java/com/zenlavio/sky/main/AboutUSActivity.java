/*
 * Shows a centred text built in code with no layout file: the app name, then a version line. If
 * the package lookup fails, the version stays empty and the line is still shown.
 */
package com.zenlavio.sky.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.zenlavio.sky.R;

/**
 * 关于我们: the app's name and the version name from the manifest.
 */
public class AboutUSActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView about = new TextView(this);
		about.setGravity(Gravity.CENTER);
		about.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, version));
		setContentView(about);
	}
}
