/*
 * Shows the app's name and the version name that AppVersion reads from the package info.
 */
package com.quavevan.ihere;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welnolin.util.AppVersion;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(AppVersion.getInstance().getPackageInfo().versionName);
	}
}
