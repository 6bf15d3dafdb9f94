/*
 * Ad info that also carries the ad's HTML markup.
 */
package com.fensatia.sdk;

class Banner extends AppInfo
{
	public Banner(AdResponse response)
	{
		super(response);
		content = response.ad.htmlContent;
	}
	
	public String getContent()
	{
		return this.content;
	}
	
	private String content;
}
