/*
 * Supplies a per-installation identifier and a per-ad-type request counter. id() reads the
 * identifier from a file in the app's files directory, creating it first when absent, and keeps it
 * in a static field for the process. The file holds the SHA-1 hex of a device identifier, which
 * falls back to a random UUID. initialize() performs the same write on a background thread but
 * leaves an existing file untouched unless an advertising id is obtained.
 */
package com.fensatia.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fensatia.log.AdsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class UDID {

	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;
	/**
	 * Only VAST is seeded; counter unboxes the stored value, so a type without an entry throws
	 * NullPointerException.
	 */
	private static Map<AdType, Integer> adCounters = new HashMap<AdType, Integer>();
	static {
		adCounters.put(AdType.VAST, 0);
	}

	public synchronized static int counter(AdType adType) {
		int current = adCounters.get(adType);
		current += 1;
		adCounters.put(adType, current);
		// Incremented before returning, so the first call for a type returns 1.
		return current;
	}

	private static String sha1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");

		// For Latin-1 text each character becomes one byte, so text.length() matches the byte
		// count.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			// Shift plus mask yields the high nibble even for negative bytes: (byte) 0xA3 gives
			// 0xA, written 'a', then the second pass writes 3, giving "a3".
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public synchronized static void initialize() {
		// Rewrites the installation file off the main thread when there is an advertising id;
		// errors are logged, not thrown.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				File installation = new File(FensaTia.getInstance()
						.getFilesDir(), INSTALLATION);
				try {
					writeInstallationFile(installation, true);
				} catch (Exception e) {
					AdsLog.w("UDID initialization: " + e.getMessage());
				}
				return null;
			}

		}.execute();
	}

	public synchronized static String id() {
		// Later calls return the cached value, so a file rewritten afterwards is not seen until
		// the process restarts.
		if (sID == null) {
			File installation = new File(FensaTia.getInstance()
					.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(installation, false);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes);
		} finally {
			f.close();
		}
	}

	private static String getAdvertisingId() {
		return null;
	}

	private static String getDeviceId() {
		String deviceId = null;
		try {
			Context context = FensaTia.getInstance().getApplicationContext();
			String input = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// ANDROID_ID is used only when non-empty and different from one fixed rejected value.
			if (!TextUtils.isEmpty(input) && !"9774d56d682e549c".equals(input)) {
				deviceId = input;
			}

			// A non-null telephony device id overrides ANDROID_ID; a failure here is only logged.
			try {
				input = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				if (input != null) {
					deviceId = input;
				}
			} catch (Exception e) {
				AdsLog.i("Retrieve device id: " + e.getMessage());
			}
		} catch (Exception e) {
			AdsLog.w("Retrieve device id: " + e.getMessage());
		}

		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
		}
		return deviceId;
	}

	private synchronized static void writeInstallationFile(File installation, boolean async)
			throws IOException {
		String id = null;
		if (async)
			id = getAdvertisingId();
		// Without an advertising id an existing file is kept, so a random id stays the same.
		if (id == null && async && installation.exists())
			return;
		if (id == null)
			id = getDeviceId();
		FileOutputStream out = new FileOutputStream(installation);
		String finalId = null;
		try {
			// If hashing throws, the raw identifier is stored instead.
			finalId = sha1(id);
		} catch (Exception e) {
			finalId = id;
		}
		out.write(finalId.getBytes());
		out.close();
	}
}
