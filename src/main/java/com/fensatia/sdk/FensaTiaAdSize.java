package com.fensatia.sdk;

/**
 * The ad sizes the ad server serves.
 */
enum FensaTiaAdSize
{
	FULLSCREEN
}
