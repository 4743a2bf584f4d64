// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play Services, served by no
// registry here): only the members the app calls. The stand-in's GoogleApiClient never fails to
// connect, so none is ever made: it would have no resolution and error code 0.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}

	public int getErrorCode() {
		return 0;
	}
}
