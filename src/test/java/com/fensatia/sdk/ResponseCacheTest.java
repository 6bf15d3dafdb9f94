/*
 * Tests ResponseCache with its background work run inline, so each call's effect on the database
 * and memory is visible at once. One test checks that a list position keeps the banner it was
 * first given, and that the plain getBanner(size) then has none left. The other writes a banner
 * through one cache and adds an extra row by hand. A new cache must reload the stored banner and
 * delete the extra row.
 */
package com.fensatia.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	private final AdSize size = new AdSize(FensaTiaAdSize.FULLSCREEN);

	// Runs the cache's background work at once.
	private ResponseCache syncCache()
	{
		return new ResponseCache(app)
		{
			@Override void doInBackground(Runnable runnable)
			{
				runnable.run();
			}
		};
	}

	private Banner banner(int n) throws Exception
	{
		// Banners differ only in their clickUrl (c1, c2 and so on), so toString tells them apart.
		return new Banner(new AdResponse("{\"clickUrl\":\"c" + n + "\",\"impressionUrl\":\"i\",\"htmlContent\":\"h\"}", AdType.VAST, size));
	}

	@Test public void positionKeepsItsBanner() throws Exception
	{
		ResponseCache cache = syncCache();
		assertNull(cache.getBanner(3, size));
		cache.bannerReceived(Arrays.asList(banner(1), banner(2)), new AdRequest(size));
		Banner bound = cache.getBanner(3, size);
		assertNotNull(bound);
		assertSame(bound, cache.getBanner(3, size));
		// Position 4 gets the other of the two banners; with both bound, the unbound
		// getBanner(size) returns null.
		assertNotSame(bound, cache.getBanner(4, size));
		assertNull(cache.getBanner(size));
	}

	@Test public void storedBannerReloadsAndOutdatedRowIsDropped() throws Exception
	{
		app.deleteDatabase("ad_response_cache.db");
		Banner stored = banner(1);
		syncCache().bannerReceived(Arrays.asList(stored), new AdRequest(size));
		SQLiteDatabase db = app.openOrCreateDatabase("ad_response_cache.db", 0, null);
		// The hand-inserted row has 0 in its last column and counts as outdated. After the stored
		// banner is served, the next call gets null and only one row remains.
		db.execSQL("insert into ad_responses values (1, ?, ?, ?, 0)", new Object[] {AdType.VAST.getValue(), size.getStoreValue(), banner(2).toString()});

		ResponseCache reloaded = syncCache();
		assertEquals(stored.toString(), reloaded.getBanner(size).toString());
		assertNull(reloaded.getBanner(size));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "ad_responses"));
		db.close();
	}
}
