package com.fensatia.sdk;

/**
 * Told by ResponseCache, on its background threads, when banners arrive or the stored ones have
 * been loaded.
 */
interface AdCacheCallback
{
	public void cacheUpdated(AdType adType, FensaTiaAdSize adSize);
	public void cacheLoaded();
}
