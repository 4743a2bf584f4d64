package com.quavevan.ihere;

import android.content.Context;

/**
 * OrientationListener under the names MapActivity uses: setOnOrientationListener = setCallback,
 * start = registerSensors.
 */
public class MyOrientationListener extends OrientationListener {

	public MyOrientationListener(Context context) {
		super(context);
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		setCallback(listener);
	}

	public void start() {
		registerSensors();
	}

	public interface OnOrientationListener extends OrientationCallback {
	}
}
