/*
 * Keeps VAST banner ads in memory for reuse and mirrors them into a local SQLite table so they
 * outlast the process. Construction opens the database and reloads stored rows on a background
 * thread into a pool of unassigned banners keyed by ad size. Lookups by position either return a
 * banner already pinned to that position or draw one from the pool. Newly received banners join
 * the pool, listeners are notified, and the banners are written to the database on another thread
 * that also purges old rows. The in-memory maps and listener list are guarded by this object's
 * lock, and database access by the helper's own lock.
 */
package com.fensatia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensatia.log.AdsLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class ResponseCache {

	/**
	 * Listeners told when the pool changes or the initial load finishes; both notification loops
	 * iterate over a copy, so a callback may add or remove listeners safely mid-loop.
	 */
	List<AdCacheCallback> adCacheCallbacks = new ArrayList<AdCacheCallback>();

	/**
	 * Pool of banners not yet tied to a position, keyed by the size's store value alone, which
	 * equals keyFrom(0, size).
	 */
	Cache<Long, Banner> freeToUseBanners = new Cache<Long, Banner>();
	/**
	 * Banners pinned to a position, keyed by keyFrom(position, size), so repeated lookups for one
	 * position return the same banner.
	 */
	HashMap<Long, Banner> banners = new HashMap<Long, Banner>();

	private Database database;
	/**
	 * Makes initialize a one-time step; later calls return without reopening the database or
	 * reloading.
	 */
	private boolean initialized;

	public ResponseCache(Context context) {
		initialize(context);
	}

	synchronized void initialize(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		database = new Database(context, "ad_response_cache.db");
		// Because loadCache is synchronized on this object, the other synchronized methods wait
		// until the background load completes.
		doInBackground(new Runnable() {
			public void run() {
				loadCache();
			}
		});
	}

	public synchronized void addCacheListener(AdCacheCallback callback) {
		adCacheCallbacks.add(callback);
	}

	synchronized void removeCacheListener(AdCacheCallback callback) {
		adCacheCallbacks.remove(callback);
	}

	private long keyFrom(int position, AdSize type) {
		// Adds rather than combines: position 2 with a store value of 100 gives 102, so pairs with
		// equal sums such as (1, 100) and (0, 101) share a key.
		return position + type.getStoreValue();
	}

	// Cache operations:

	synchronized boolean hasBanner(AdSize size) {
		// True when position 0 already has a pinned banner or the pool holds at least one banner
		// of this size.
		return banners.containsKey(keyFrom(0, size))
				|| freeToUseBanners.sizeForKey(keyFrom(0, size)) > 0;
	}

	synchronized boolean hasBanner(int position, AdSize size) {
		return banners.containsKey(keyFrom(position, size))
				|| freeToUseBanners.sizeForKey(keyFrom(0, size)) > 0;
	}

	synchronized boolean needPreloadBanner(AdSize size) {
		// Asks for a preload only when the pool for this size is empty; pinned banners are not
		// counted.
		return freeToUseBanners.sizeForKey(keyFrom(0, size)) < 1;
	}

	Banner getBanner(AdSize size) {
		return getBanner(0, size);
	}

	Banner getBanner(int position, AdSize size) {
		// Position 0 never pins a pooled banner; any other position takes one from the pool and
		// keeps it.
		return getBannerInternal(position, size, position != 0);
	}

	private synchronized Banner getBannerInternal(int position, AdSize size,
			boolean substituteIfNeeded) {
		Banner result = null;
		// The labeled block lets each successful branch jump to the return, leaving result null
		// when nothing matches.
		lookup: {
			long key = keyFrom(position, size);
			if (banners.containsKey(key)) {
				result = banners.get(key);
				break lookup;
			}
			if (substituteIfNeeded) {
				// The pooled banner is recorded under this position's key, so the next call for
				// the same position hits the first branch.
				if (freeToUseBanners.sizeForKey(size.getStoreValue()) > 0) {
					result = freeToUseBanners.getForKey(size.getStoreValue());
					banners.put(key, result);
					break lookup;
				}
			} else {
				// Without substitution the banner is handed out but not pinned to any position.
				if (freeToUseBanners.containsKey(size.getStoreValue())) {
					result = freeToUseBanners.getForKey(size.getStoreValue());
					break lookup;
				}
			}
		}
		return result;
	}

	public synchronized void bannerReceived(Collection<Banner> recievedBanners,
			AdRequest request) {
		// Banners join the pool before listeners hear of it, so a callback that asks for a banner
		// can already find one.
		freeToUseBanners.addAllForKey(recievedBanners, request.getAdSize()
				.getStoreValue());
		Collection<AdCacheCallback> listeners = new ArrayList<AdCacheCallback>(
				adCacheCallbacks);
		for (AdCacheCallback listener : listeners) {
			if (listener != null)
				listener.cacheUpdated(AdType.VAST, request.getFensaTiaAdSize());
		}
		cacheBanners(request.getAdSize(), recievedBanners);
	}

	private synchronized void loadCache() {
		Collection<CachedValue> bannerData = database
				.getCachedResponse(AdType.VAST);
		for (CachedValue data : bannerData) {
			// Each row is built on its own; one that fails is logged and skipped while the rest
			// still load.
			try {
				freeToUseBanners.addForKey(
						new Banner(new AdResponse(data.content, AdType.VAST,
								data.adSize)), keyFrom(0, data.adSize));
				AdsLog.d("Load cached value: " + data.adSize + " for: "
						+ AdType.VAST);
			} catch (Exception e) {
				AdsLog.w("Failed to load cached value: " + e.toString());
			}
		}

		// cacheLoaded is sent once after every row was tried, even when none loaded.
		Collection<AdCacheCallback> listeners = new ArrayList<AdCacheCallback>(
				adCacheCallbacks);
		for (AdCacheCallback listener : listeners) {
			if (listener != null)
				listener.cacheLoaded();
		}
	}

	void cacheBanners(final AdSize format, final Collection<Banner> banners) {
		doInBackground(new Runnable() {
			public void run() {
				// Each banner is stored as its toString() text, which loadCache later parses back
				// through AdResponse; afterwards rows of this type older than 3 * 60 * 60 * 1000 =
				// 10,800,000 ms (three hours) are deleted.
				for (Banner banner : banners) {
					database.cacheResponse(format, AdType.VAST,
							banner.toString());
				}

				// clear lost ads

				database.clearBefore(
						System.currentTimeMillis() - 3 * 60 * 60 * 1000,
						AdType.VAST);
			}
		});
	}

	/**
	 * Runs the given runnable on a new thread.
	 * 
	 * @param runnable
	 *            The runnable to start on new thread.
	 */
	void doInBackground(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * One row read back from the database: its ad size and the stored response text.
	 */
	private class CachedValue {

		AdSize adSize;
		String content;

		public CachedValue(AdSize adSize, String content) {
			this.adSize = adSize;
			this.content = content;
		}

	}

	/**
	 * Private class managing reading from and writing to cache database files.
	 */
	private class Database extends SQLiteOpenHelper {

		/**
		 * Any change here triggers onUpgrade, which drops the table and discards every cached row.
		 */
		private static final int DATABASE_VERSION = 2;

		/**
		 * Rows older than 1,800,000 ms are deleted when read back, apart from the three-hour purge
		 * run after writes.
		 */
		private final long CACHE_VALIDITY_MS = 30 * 60 * 1000; // 30 min

		public Database(Context context, String databaseName) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column order here must match the index constants in AdResponsesTable, because
			// getCachedResponse reads every column by position.
			db.execSQL("create table ad_responses("
					+ AdResponsesTable.COLUMN_KEY
					+ " text PRIMARY KEY, "
					+ AdResponsesTable.COLUMN_AD_TYPE_INTEGER
					+ " integer,"
					+ AdResponsesTable.COLUMN_AD_SIZE_INTEGER
					+ " integer, "
					+ AdResponsesTable.COLUMN_AD_STRING
					+ " text, "
					+ AdResponsesTable.COLUMN_DATE_RECIEVED
					+ " integer"
					+ ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE " + AdResponsesTable.TABLE_NAME);
			onCreate(db);
		}

		/**
		 * Returns a set of valid cached responses for the specified adType.
		 * Outdated entries found on the way are deleted.
		 * 
		 * @param adType
		 *            The adType for which to get the cached responses.
		 * @return a set of cached responses.
		 */
		public synchronized Collection<CachedValue> getCachedResponse(
				AdType adType) {
			Collection<CachedValue> responses = new ArrayList<CachedValue>();
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = null;
			try {
				// A null column list selects all columns in table order, which the *_INDEX
				// constants rely on.
				c = db.query(AdResponsesTable.TABLE_NAME, null,
						AdResponsesTable.COLUMN_AD_TYPE_INTEGER + " == "
								+ adType.getValue(), null, null, null, null);

				while (c.moveToNext()) {
					int key = c.getInt(AdResponsesTable.KEY_INDEX);
					long dateCreated = c.getLong(AdResponsesTable.DATE_INDEX);
					// A row is valid when its age is at most CACHE_VALIDITY_MS: stored 20 minutes
					// ago it is returned, stored 40 minutes ago it is deleted.
					long now = System.currentTimeMillis();

					// first, check for validity
					if (now - dateCreated <= CACHE_VALIDITY_MS) {
						AdsLog.d("Returning cached response for request " + key
								+ " and type " + adType);
						responses
								.add(new CachedValue(
										AdSize.fromStoreValue(c
												.getLong(AdResponsesTable.AD_SIZE_INDEX)),
										c.getString(AdResponsesTable.AD_INDEX)));
					} else {
						AdsLog.d("Found outdated cached response in cache for key "
								+ key + " and type " + adType);

						// delete outdated entry
						deleteCache(key);
					}
				}
			} finally {
				// Cursor and database are both closed here, including when the query throws.
				if (c != null) {
					c.close();
				}

				if (db != null) {
					db.close();
				}
			}
			return responses;
		}

		/**
		 * Caches the response content for the specified ad size and ad type.
		 * 
		 * @param format
		 *            The ad size for which the response is cached.
		 * @param adType
		 *            The ad type for which the response is cached.
		 * @param responseContent
		 *            The response content to cache.
		 */
		public synchronized void cacheResponse(AdSize format, AdType adType,
				String responseContent) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();

				// The key comes from the content, so identical content maps to the same row and
				// CONFLICT_REPLACE refreshes its date instead of adding a duplicate.
				int key = Math.abs(responseContent.hashCode());
				values.put(AdResponsesTable.COLUMN_KEY, key);
				values.put(AdResponsesTable.COLUMN_AD_TYPE_INTEGER,
						adType.getValue());
				values.put(AdResponsesTable.COLUMN_AD_SIZE_INTEGER,
						format.getStoreValue());
				values.put(AdResponsesTable.COLUMN_AD_STRING, responseContent);
				Date date = new Date();
				values.put(AdResponsesTable.COLUMN_DATE_RECIEVED,
						date.getTime());

				// if an entry with the same key exists, replace it
				db.insertWithOnConflict(AdResponsesTable.TABLE_NAME, null,
						values, SQLiteDatabase.CONFLICT_REPLACE);

				db.setTransactionSuccessful();
				AdsLog.d("Cache response for key " + key + " and type " + adType);
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}

		/**
		 * Deletes all cache entries for the specified key.
		 * 
		 * @param requestKey
		 *            The key for which to delete cache.
		 */
		public synchronized void deleteCache(int requestKey) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.beginTransaction();
				db.delete(AdResponsesTable.TABLE_NAME,
						AdResponsesTable.COLUMN_KEY + " == " + requestKey, null);
				db.setTransactionSuccessful();
				AdsLog.d("Removed cache for key " + requestKey);
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}

		/**
		 * Deletes all cache entries of the given ad type older than the
		 * specified date.
		 * 
		 * @param date
		 *            All entries earlier than this date are deleted.
		 * @param adType
		 *            The ad type whose entries are deleted.
		 */
		public synchronized void clearBefore(long date, AdType adType) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.beginTransaction();
				// With a type value of 1 and a cutoff of 1000 the condition reads "type == 1 AND
				// date < 1000", the cutoff appended after formatting; delete returns the number of
				// matching rows.
				int count = db.delete(AdResponsesTable.TABLE_NAME, String
						.format("%s == %s AND %s < ",
								AdResponsesTable.COLUMN_AD_TYPE_INTEGER,
								adType.getValue(),
								AdResponsesTable.COLUMN_DATE_RECIEVED)
						+ date, null);
				db.setTransactionSuccessful();

				AdsLog.v("Cleared " + count + " outdated cache records");
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}

		/**
		 * Private class containing names for the ad response table's columns.
		 */
		private final class AdResponsesTable {
			private static final String TABLE_NAME = "ad_responses";
			private static final String COLUMN_KEY = "key";
			private static final String COLUMN_AD_TYPE_INTEGER = "type";
			private static final String COLUMN_AD_SIZE_INTEGER = "size";
			private static final String COLUMN_AD_STRING = "ad";
			private static final String COLUMN_DATE_RECIEVED = "date";

			/**
			 * Zero-based column positions, in the order onCreate declares the columns.
			 */
			private static final int KEY_INDEX = 0;
			private static final int AD_TYPE_INDEX = 1;
			private static final int AD_SIZE_INDEX = 2;
			private static final int AD_INDEX = 3;
			private static final int DATE_INDEX = 4;
		}
	}
}
