package com.midarex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The {@code ImpressionStore} class is a store of Impression objects which are fetched from the SDK API.
 */
final class ImpressionStore {

	/**
	 * All access goes through a lock on this map.
	 */
	private Map<String, Impression> impressions = new HashMap<String, Impression>();

	protected Impression getImpression(String key) {
		Impression impression = null;
		// A null key returns null without a lookup.
		if (key != null) {
			synchronized (impressions) {
				impression = impressions.get(key);
			}
		}
		return impression;
	}


	protected String getImpressionIds() {
		// Ids are space-separated with a trailing space, in HashMap order. The result is "" when
		// the store is empty.
		String ids = "";
		synchronized (impressions) {
			if (!impressions.isEmpty()) {
				Set<String> keys = impressions.keySet();
				for (String key : keys) {
					ids += impressions.get(key).getImpressionId() + " ";
				}
			}
		}
		return ids;
	}


	protected void putImpression(String key, Impression impression) {
		synchronized (impressions) {
			impressions.put(key, impression);
		}
	}


	protected boolean isEmpty() {
		boolean empty = true;
		synchronized (impressions) {
			empty = impressions.isEmpty();
		}

		return empty;
	}
}
