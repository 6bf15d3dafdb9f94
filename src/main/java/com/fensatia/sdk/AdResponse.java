package com.fensatia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad parsed from the ad server's JSON; toString gives back that text.
 */
class AdResponse
{
	static class Ad
	{
		String name;
		String description;
		String clickUrl;
		String iconUrl;
		String impressionUrl;
		String bannerUrl;
		int width;
		int height;
		String htmlContent;
	}

	final Ad ad = new Ad();
	private String json;

	/**
	 * The type and size are those the ad was asked for. Throws JSONException when the text is not
	 * an object or lacks the click URL, impression URL or HTML content.
	 */
	public AdResponse(String json, AdType adType, AdSize adSize) throws JSONException
	{
		JSONObject object = new JSONObject(json);
		ad.clickUrl = object.getString("clickUrl");
		ad.impressionUrl = object.getString("impressionUrl");
		ad.htmlContent = object.getString("htmlContent");
		ad.name = object.optString("name");
		ad.description = object.optString("description");
		ad.iconUrl = object.optString("iconUrl");
		ad.bannerUrl = object.optString("bannerUrl");
		ad.width = object.optInt("width");
		ad.height = object.optInt("height");
		this.json = json;
	}

	public String toString()
	{
		return json;
	}
}
