package com.fensatia.sdk;

/**
 * Kind of ad; getValue is what the cache database stores in its type column.
 */
enum AdType
{
	VAST(1);

	private final int value;

	AdType(int value)
	{
		this.value = value;
	}

	int getValue()
	{
		return value;
	}
}
