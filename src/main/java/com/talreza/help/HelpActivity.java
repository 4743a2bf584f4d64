/*
 * Shows the help layout; the user and the UI helpers come from BaseActivity.
 */
package com.talreza.help;

import android.os.Bundle;

import com.quavevan.ihere.R;
import com.talreza.generalutil.BaseActivity;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
