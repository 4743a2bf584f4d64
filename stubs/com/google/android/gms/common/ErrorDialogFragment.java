// Stand-in for com.google.android.gms.common.ErrorDialogFragment (Google Play Services, served by
// no registry here): a DialogFragment that shows a Play Services connection error. The real one
// shows the dialog GoogleApiAvailability builds for the error; this one shows the error code the
// caller puts in its arguments under "dialog_error".
package com.google.android.gms.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment {

	public ErrorDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int errorCode = getArguments() != null ? getArguments().getInt("dialog_error") : 0;
		return new AlertDialog.Builder(getActivity())
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
