package com.fensatia.sdk;

import com.fensatia.log.AdsLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;

/**
 * Asks the ad server, on a new thread, for an ad of one size and hands the banner to the cache.
 */
class AdRequest
{
	private AdSize adSize;

	public AdRequest(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public AdSize getAdSize()
	{
		return adSize;
	}

	public FensaTiaAdSize getFensaTiaAdSize()
	{
		return adSize.getAdSize();
	}

	/**
	 * Sends the installation id and request counter; a failed request is only logged.
	 */
	void send()
	{
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				try
				{
					FensaTia sdk = FensaTia.getInstance();
					URL url = new URL(sdk.getAdServer() + "/ad?size=" + adSize.getAdSize() + "&width=" + adSize.getWidth()
							+ "&height=" + adSize.getHeight() + "&udid=" + URLEncoder.encode(UDID.id(), "UTF-8")
							+ "&counter=" + UDID.counter(AdType.VAST));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
					connection.disconnect();
					Banner banner = new Banner(new AdResponse(json, AdType.VAST, adSize));
					sdk.getResponseCache().bannerReceived(Collections.singletonList(banner), AdRequest.this);
				}
				catch (Exception e)
				{
					AdsLog.w("Ad request failed: " + e.toString());
				}
			}
		}).start();
	}
}
