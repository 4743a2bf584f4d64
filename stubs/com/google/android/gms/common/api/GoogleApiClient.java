// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play Services, served by
// no registry here): only the members the app calls. There is no Play Services process to bind,
// so connect() always succeeds: like the real client it answers later on the main thread, calling
// each ConnectionCallbacks.onConnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/** Not kept: connecting never fails. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			// The API is ignored; the real builder keeps it, and its build() throws
			// IllegalArgumentException when no API was added.
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
				callback.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<>(builder.callbacks);
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(connectTask);
	}

	public void disconnect() {
		handler.removeCallbacks(connectTask);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
