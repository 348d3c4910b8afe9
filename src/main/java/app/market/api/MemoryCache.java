/*
 * Holds a process-wide map of objects keyed by string behind a lazily created singleton, with the
 * same map also reachable through a SoftReference. clear() empties both references, drops them and
 * resets the singleton, so the next getInstance() builds a fresh cache.
 */
package app.market.api;

import java.lang.ref.SoftReference;
import java.util.HashMap;


public class MemoryCache {
	public HashMap<String, Object> cache;
	public SoftReference<HashMap<String, Object>> softCache;


	public static MemoryCache instance = null;
	public static Object lock = new Object();

	public MemoryCache() {
		this.cache = new HashMap<String, Object>();
		this.softCache = new SoftReference<HashMap<String, Object>>(this.cache);
	}

	public static MemoryCache getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new MemoryCache();
			}
		}
		return instance;
	}

	public void clear() {
		if (this.softCache != null) {
			this.softCache.clear();
			this.softCache = null;
		}
		if (this.cache != null) {
			this.cache.clear();
			this.cache = null;
		}

		instance = null;
		
	}


}
