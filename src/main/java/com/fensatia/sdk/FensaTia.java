package com.fensatia.sdk;

import android.content.Context;

import com.fensatia.log.AdsLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's singleton: application context, display, ad server address and the one ResponseCache.
 */
class FensaTia
{
	private static final FensaTia instance = new FensaTia();

	private Context context;
	private String adServer;
	private ResponseCache responseCache;

	static FensaTia getInstance()
	{
		return instance;
	}

	/**
	 * Sets up once per application. The ad server address is the app's string resource
	 * fensatia_ad_server, found by name.
	 */
	synchronized void initialize(Context context)
	{
		Context application = context.getApplicationContext();
		if (application == this.context) return;

		int id = application.getResources().getIdentifier("fensatia_ad_server", "string", application.getPackageName());
		if (id == 0)
		{
			throw new RuntimeException("You must provide fensatia_ad_server string to use FensaTia.");
		}
		this.context = application;
		adServer = application.getString(id);
		responseCache = new ResponseCache(application);
		UDID.initialize();
	}

	int getDisplayWidth()
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	int getDisplayHeight()
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	float getDisplayDensity()
	{
		return context.getResources().getDisplayMetrics().density;
	}

	File getCacheDir()
	{
		return context.getCacheDir();
	}

	File getFilesDir()
	{
		return context.getFilesDir();
	}

	Context getApplicationContext()
	{
		return context;
	}

	String getAdServer()
	{
		return adServer;
	}

	ResponseCache getResponseCache()
	{
		return responseCache;
	}

	/**
	 * Requests the item's statistic URL on a new thread; a failure is only logged.
	 */
	void reportShow(final ITrackable item)
	{
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(item.getStatisticUrl()).openConnection();
					AdsLog.d("Show reported: " + connection.getResponseCode());
					connection.disconnect();
				}
				catch (Exception e)
				{
					AdsLog.w("Failed to report show: " + e.toString());
				}
			}
		}).start();
	}
}
