/*
 * Static wrappers that send verbose, debug, info and warning messages to Android's log, each under
 * the single tag held in TAG.
 */
package com.fensatia.log;

import android.util.Log;

/**
 * The SDK's log, all under one tag.
 */
public class AdsLog
{
	private static final String TAG = "FensaTia";

	public static void v(String message)
	{
		Log.v(TAG, message);
	}

	public static void d(String message)
	{
		Log.d(TAG, message);
	}

	public static void i(String message)
	{
		Log.i(TAG, message);
	}

	public static void w(String message)
	{
		Log.w(TAG, message);
	}
}
