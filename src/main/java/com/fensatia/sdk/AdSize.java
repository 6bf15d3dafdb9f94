package com.fensatia.sdk;

/**
 * An ad size; FULLSCREEN fills the display.
 */
class AdSize
{
	private FensaTiaAdSize adSize;

	public AdSize(FensaTiaAdSize adSize)
	{
		this.adSize = adSize;
	}

	public FensaTiaAdSize getAdSize()
	{
		return adSize;
	}

	public int getWidth()
	{
		return FensaTia.getInstance().getDisplayWidth();
	}

	public int getHeight()
	{
		return FensaTia.getInstance().getDisplayHeight();
	}

	/**
	 * The size's ordinal in the high 32 bits, so adding an int position to it never gives another
	 * size's value.
	 */
	public long getStoreValue()
	{
		return (long) adSize.ordinal() << 32;
	}

	public static AdSize fromStoreValue(long value)
	{
		return new AdSize(FensaTiaAdSize.values()[(int) (value >> 32)]);
	}
}
