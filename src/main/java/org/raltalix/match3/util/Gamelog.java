/*
 * Logs debug lines to a file on external storage through one instance created when the class
 * loads; the constructor and debug both check isActive, which returns false, so no file is opened
 * and debug does nothing.
 */
package org.raltalix.match3.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Gamelog {
	private final static String TAG = "Gamelog";
	private static Gamelog log = new Gamelog();
	@SuppressLint("SdCardPath")
	private final String log_path = "/sdcard/match3.log";
	private BufferedWriter filelog;
	
	private Gamelog () {
		if (isActive()) {
			try {
				// FileWriter without append mode truncates any earlier log each time the class
				// loads.
				this.filelog = new BufferedWriter(new FileWriter(new File(log_path)));
			} catch (IOException e) {
				Log.e(TAG, "Gamelog IOException: can't create file to out");
				e.printStackTrace();
			}
		}
	}
	
	// File logging is switched off.
	private static boolean isActive() {
		return false;
	}
	
	public static void debug(String message) {
		if (isActive()) {
			try {
				log.filelog.write(message + "\n");
				// Flushing each line keeps the file current if the process dies.
				log.filelog.flush();
			} catch (IOException e) {
				Log.e(TAG, "Gamelog IOException: can't write string to log");
				e.printStackTrace();
			}
		}
	}
}
