/*
 * Snapshot of one ad from an AdResponse. The constructor copies the ad's text, URLs and size, and
 * keeps the response's string form for toString. The impression URL serves as the tracking URL
 * when reportShow passes this object to FensaTia.
 */
package com.fensatia.sdk;

class AppInfo implements ITrackable
{
	protected void reportShow()
	{
		FensaTia.getInstance().reportShow(this);
	}
	
	public AppInfo(AdResponse response)
	{
		jsonContent = response.toString();
		name = response.ad.name;
		description = response.ad.description;
		clickUrl = response.ad.clickUrl;
		iconUrl = response.ad.iconUrl;
		impressionUrl = response.ad.impressionUrl;
		banner = response.ad.bannerUrl;
		width = response.ad.width;
		height = response.ad.height;
	}	
	
	public String getName()
	{
		return name;
	}
	
	public String getDescription()
	{
		return description;
	}

	/**
	 * False for null or empty text.
	 */
	public boolean hasDescription()
	{
		return description != null && description.length() > 0;
	}
	
	
	public String getClickUrl()
	{
		return clickUrl;
	}
	
	public String getIconUrl()
	{
		return iconUrl;
	}
	
	public String getBanner()
	{
		return banner;
	}

	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	@Override public String getStatisticUrl()
	{
		return impressionUrl;
	}
	
	private String description;
	private String name;
	private String clickUrl;
	private String iconUrl;
	private String impressionUrl;
	private String banner;
	private int height;
	private int width;
	private String jsonContent;

	/**
	 * Returns the response string captured at construction.
	 */
	public String toString()
	{
		return jsonContent;
	}
}
