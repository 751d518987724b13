/*
 * Keeps typed settings in a concurrent in-memory map and mirrors them into the private
 * SharedPreferences file AmazonMobileAds. init schedules initialize on the ThreadUtils executor.
 * initialize loads stored values without overwriting keys already set in memory, keeps the
 * preferences, rewrites the file from the map, then runs callbacks queued by whenReady. Before
 * that, puts change memory only; afterwards each persisting put or remove schedules a background
 * rewrite that clears the file and writes every non-transient String, Long, Integer or Boolean
 * entry. InMemory puts skip the write themselves but are still written by the next rewrite, while
 * transient entries are always skipped.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

class SharedPreferenceCache {
	private static final String TAG = "cg";

	interface InitCallback {
		public void onInitialized();
	}

	/**
	 * Created eagerly and shared process-wide. The constructor is protected, so callers go through
	 * getInstance.
	 */
	private static SharedPreferenceCache instance = new SharedPreferenceCache();

	private SharedPreferences preferences;
	/**
	 * Guarded by callbackLock and set to null once flushed. After that, whenReady runs callbacks
	 * directly.
	 */
	private ArrayList<InitCallback> pendingCallbacks = new ArrayList<InitCallback>();
	private final ReentrantLock callbackLock = new ReentrantLock();
	private final ReentrantLock editLock = new ReentrantLock();
	private final CountDownLatch initLatch = new CountDownLatch(1);
	private final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<String, CacheEntry>();

	private class CacheEntry {
		public Class<?> valueType;
		public Object value;
		/**
		 * Marks entries that writeToPreferences always skips, so they live only in memory.
		 */
		public boolean transientFlag;

		public CacheEntry(Class<?> valueType, Object value) {
			this.valueType = valueType;
			this.value = value;
		}
	}

	private class TransientEntry extends CacheEntry {
		public TransientEntry(Class<?> valueType, Object value) {
			super(valueType, value);
			this.transientFlag = true;
		}
	}

	protected SharedPreferenceCache() {
	}
	
	public static SharedPreferenceCache getInstance() {
		return instance;
	}

	/**
	 * A null context is ignored, and the cache then stays uninitialized.
	 */
	public void init(Context applicationContext) {
		if (applicationContext == null) {
			return;
		}
		initializeAsync(applicationContext);
	}

	protected void initializeAsync(final Context applicationContext) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				initialize(applicationContext);
			}
		});
	}
	
	public boolean isInitialized() {
		return preferences != null;
	}
	
	/**
	 * When the cache is ready, the callback runs on the caller's thread; otherwise it runs later
	 * on the initializing background thread. Either way it runs while callbackLock is held.
	 */
	public void whenReady(SharedPreferenceCache.InitCallback callback) {
		callbackLock.lock();
		
		if (isInitialized()) {
			callback.onInitialized();
		} else {
			pendingCallbacks.add(callback);
		}
		
		callbackLock.unlock();
	}

	protected SharedPreferences openPreferences(Context context) {
		return context.getSharedPreferences("AmazonMobileAds", Context.MODE_PRIVATE);
	}

	private void putEntry(String key, CacheEntry entry) {
		storeEntry(key, entry);
		// Before initialization there are no preferences to write to; such puts reach the file
		// through the rewrite inside initialize.
		if (!entry.transientFlag && isInitialized()) {
			save();
		}
	}

	private void storeEntry(String key, CacheEntry entry) {
		entries.put(key, entry);
	}

	protected void loadFrom(SharedPreferences preferences) {
		loadEntries(preferences.getAll());
	}

	protected void loadEntries(Map<String, ?> values) {
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			String key = entry.getKey();
			// Keys already in memory win over stored values, so a put made before initialization
			// is not replaced by the older file value.
			if (key == null || entries.containsKey(key)) {
				continue;
			}

			Object value = entry.getValue();
			// The type comes from the value's runtime class. Stored types other than the four
			// written back, such as Float or Set, stay readable in memory but are dropped by the
			// next rewrite, because it clears the file first.
			entries.put(key, new CacheEntry(value.getClass(), value));
		}
	}

	private void persistPreferences() {
		writeToPreferences(this.preferences);
	}

	protected void writeToPreferences(final SharedPreferences preferences) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Each rewrite clears and refills the whole file; the lock keeps concurrent
				// rewrites from interleaving their edits.
				editLock.lock();

				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				for (Map.Entry<String, CacheEntry> entry : entries.entrySet()) {
					CacheEntry cacheEntry = entry.getValue();
					if (cacheEntry.transientFlag) {
						continue;
					}

					// Types are compared by exact class; any other type is left out of the file.
					if (cacheEntry.valueType == String.class) {
						editor.putString(entry.getKey(), (String) cacheEntry.value);
					} else if (cacheEntry.valueType == Long.class) {
						editor.putLong(entry.getKey(), (Long) cacheEntry.value);
					} else if (cacheEntry.valueType == Integer.class) {
						editor.putInt(entry.getKey(), (Integer) cacheEntry.value);
					} else if (cacheEntry.valueType == Boolean.class) {
						editor.putBoolean(entry.getKey(), (Boolean) cacheEntry.value);
					}
				}
				
				commitEditor(editor);

				editLock.unlock();
			}
		});
	}
	
	public void save() {
		persistPreferences();
	}

	public boolean containsKey(String key) {
		return entries.containsKey(key);
	}

	public String getString(String key, String defaultValue) {
		CacheEntry entry = entries.get(key);
		// The value is cast. An entry stored under a different type makes this getter throw
		// ClassCastException.
		return entry == null ? defaultValue : (String) entry.value;
	}

	public void putString(String key, String value) {
		putEntry(key, new CacheEntry(String.class, value));
	}
	
	public void putStringInMemory(String key, String value) {
		storeEntry(key, new CacheEntry(String.class, value));
	}

	public int getInt(String key, int defaultValue) {
		CacheEntry entry = entries.get(key);
		return entry == null ? defaultValue : (Integer) entry.value;
	}

	public void putInt(String key, int value) {
		putEntry(key, new CacheEntry(Integer.class, value));
	}

	public void putIntInMemory(String key, int value) {
		storeEntry(key, new CacheEntry(Integer.class, value));
	}

	public long getLong(String key, long defaultValue) {
		CacheEntry entry = entries.get(key);
		return entry == null ? defaultValue : (Long) entry.value;
	}

	public void putLong(String key, long value) {
		putEntry(key, new CacheEntry(Long.class, value));
	}

	public void putLongInMemory(String key, long value) {
		storeEntry(key, new CacheEntry(Long.class, value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		// A missing key gives null here, which then falls back to the primitive default.
		Boolean valueObject = getBooleanObject(key, null);
		return valueObject == null ? defaultValue : valueObject;
	}

	public Boolean getBooleanObject(String key, Boolean defaultValue) {
		CacheEntry entry = entries.get(key);
		return entry == null ? defaultValue : (Boolean) entry.value;
	}

	public void putBoolean(String key, boolean value) {
		putEntry(key, new CacheEntry(Boolean.class, value));
	}
	
	public void putBooleanInMemory(String key, boolean value) {
		storeEntry(key, new CacheEntry(Boolean.class, value));
	}
	
	/**
	 * Memory only; it is never persisted, not even by later full rewrites.
	 */
	public void putTransientBoolean(String key, boolean value) {
		storeEntry(key, new TransientEntry(Boolean.class, value));
	}
	
	public void remove(String key) {
		CacheEntry removedEntry = entries.remove(key);
		// A save runs only if something persistable was actually removed and the cache is
		// initialized.
		if (removedEntry != null && !removedEntry.transientFlag && isInitialized()) {
			save();
		}
	}
	
	public void removeInMemory(String key) {
		entries.remove(key);
	}

	private void commitEditor(SharedPreferences.Editor editor) {
		// This only logs a warning; the commit still goes ahead on the main thread.
		if (ThreadUtils.isMainThread()) {
			AdLog.warn(TAG, "Committing settings must be executed on a background thread.");
		}

		// Gingerbread and later apply the edit through Compat; older versions use the synchronous
		// commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Compat.applyEditor(editor);
		} else {
			editor.commit();
		}
	}

	protected void flushPendingCallbacks() {
		callbackLock.lock();
		for (InitCallback callback : pendingCallbacks) {
			callback.onInitialized();
		}
		pendingCallbacks.clear();
		pendingCallbacks = null;
		callbackLock.unlock();
	}

	protected void initialize(final Context applicationContext) {
		if (!isInitialized()) {
			SharedPreferences sharedPrefs = openPreferences(applicationContext);
			loadFrom(sharedPrefs);
			// preferences is assigned only after loading, so isInitialized stays false while the
			// file is read.
			this.preferences = sharedPrefs;
			// This first rewrite puts entries set before initialization into the file.
			writeToPreferences(this.preferences);
			
			initLatch.countDown();
			// Callbacks run only after preferences is set, so they observe an initialized cache.
			flushPendingCallbacks();
		}
	}
}
