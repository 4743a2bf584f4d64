/*
 * Gives each screen the user read at creation, a ready flag kept by the resume and pause
 * callbacks, and helpers for toasts and progress dialogs. Each helper posts its work with
 * runOnUiThread, so worker threads may call it, and the single toast and the dialog map are only
 * touched on the UI thread. Dialogs are keyed by an id the caller chooses: showing the same id
 * again reuses that dialog, and dismissing it removes it from the map.
 */
package com.talreza.generalutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talreza.dao.UserDao;
import com.talreza.model.UserAccount;

import java.util.HashMap;

/**
 * Base of the app's screens: the current user, toasts and progress dialogs that may be asked
 * for from any thread, and a back handler for layouts.
 */
public class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();

	/** 当前用户，由 MyApplication 启动时设置 */
	protected UserAccount user;

	/** true between onResume and onPause */
	private boolean ready = false;

	private Toast singleToast;

	/** 按 id 保存的进度对话框 */
	private final HashMap<String, ProgressDialog> progressDialogs = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read again on each onCreate; hasUser tells whether this returned null.
		user = UserDao.getInstance().getCurrentUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ready = true;
	}

	@Override
	protected void onPause() {
		ready = false;
		super.onPause();
	}

	public boolean hasUser() {
		return user != null;
	}

	/**
	 * 界面已显示（onResume 之后、onPause 之前）
	 */
	public boolean isReady() {
		return ready;
	}

	public void showToast(final int resId, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, resId, duration).show();
			}
		});
	}

	/**
	 * 只用一个 Toast 显示，新的文字替换正在显示的文字
	 */
	public void showSingleToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Created on the first call and then kept for the activity's whole life.
				if (singleToast == null) {
					singleToast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT);
				} else {
					singleToast.setText(text);
				}
				singleToast.show();
			}
		});
	}

	public void showSingleToast(int resId) {
		showSingleToast(getString(resId));
	}

	public void showProgressDialog(String id, String msg) {
		showProgressDialog(id, msg, true);
	}

	/**
	 * 显示 id 对应的进度对话框，已有时只更新文字
	 */
	public void showProgressDialog(final String id, final String msg, final boolean cancelable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = progressDialogs.get(id);
				if (dialog == null) {
					dialog = new ProgressDialog(BaseActivity.this);
					// Stored before it is shown, so a later dismiss with the same id finds it.
					progressDialogs.put(id, dialog);
				}
				dialog.setMessage(msg);
				dialog.setCancelable(cancelable);
				dialog.show();
			}
		});
	}

	public void dismissProgressDialog(final String id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing it first means the next show with this id builds a new dialog; an
				// unknown id does nothing.
				ProgressDialog dialog = progressDialogs.remove(id);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	public void onClickBack(View view) {
		finish();
	}
}
