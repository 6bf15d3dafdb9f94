/*
 * Stand-in for Google Play services (not rebuilt): a client that signs in on the main looper.
 * The device's state is the static deviceStatus: SUCCESS signs in; SIGN_IN_REQUIRED fails with
 * the sign-in screen as resolution; any other code fails with none.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public final class GoogleApiClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";
	public static int deviceStatus = ConnectionResult.SUCCESS;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Builder b;
	private boolean connecting, connected;

	private GoogleApiClient(Builder b) { this.b = b; }

	public boolean isConnected() { return connected; }
	public boolean isConnecting() { return connecting; }

	public void connect() {
		if (connecting || connected) return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!connecting) return;
				connecting = false;
				// The outcome comes only from the static deviceStatus, not from the device, and
				// onConnectionSuspended is never called.
				if (deviceStatus == ConnectionResult.SUCCESS) {
					connected = true;
					for (ConnectionCallbacks c : b.callbacks) c.onConnected(null);
					return;
				}
				Intent signIn = deviceStatus != ConnectionResult.SIGN_IN_REQUIRED ? null
						: new Intent(ACTION_SIGN_IN).putStringArrayListExtra("scopes", b.scopes);
				for (OnConnectionFailedListener l : b.failed) l.onConnectionFailed(new ConnectionResult(deviceStatus, signIn));
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public static final class Builder {
		final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		final ArrayList<OnConnectionFailedListener> failed = new ArrayList<OnConnectionFailedListener>();
		final ArrayList<String> scopes = new ArrayList<String>();

		public Builder(Context context) {}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { failed.add(l); return this; }
		/**
		 * The API is ignored here, whereas the library's addApi takes an Api object and enables
		 * that service on the client.
		 */
		public Builder addApi(String api) { return this; }
		public Builder addScope(String scope) { scopes.add(scope); return this; }
		public GoogleApiClient build() { return new GoogleApiClient(this); }
	}
}
