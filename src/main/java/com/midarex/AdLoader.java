package com.midarex;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * factory class for Impressions from JSON
 * also performs API calls to fetch the JSON
 */
final class AdLoader {

	/**
	 * this maps ad types to the names of JSON properties in the api responses
	 */
	protected static final Map<Integer, String> typeNames =
			new HashMap<Integer, String>() {
				{
					put(1,"icon");
		    		put(2,"fullscreen");
		    		put(3,"banner");
		    		put(4,"large-banner");
		    		put(5,"landscape-banner");
		    	}
			};

	/* Associate view id with impression structure */
    private static Map<Integer, ImpressionStore> viewImpressions = new HashMap<Integer, ImpressionStore>();
    // holds bitmaps for individual buttons in the current impression
    private static Map<Integer, Map<Integer, Bitmap>> bitmaps = new ConcurrentHashMap<Integer, Map<Integer, Bitmap>>();
    private static Object loadLock = new Object();
    private static Map<Integer, Thread> loadThreads = new ConcurrentHashMap<Integer, Thread>();
    private static Object statusLock = new Object();
    // load status per view type: 0 = nothing loaded, 2 = all received applications are installed
    private static Map<Integer, Integer> loadStatus = new HashMap<Integer, Integer>() {
        {
            put(1,0);
            put(2,0);
            put(3,0);
            put(4,0);
            put(5,0);
        }
    };

    /**
     * creates an Impression from the JSON data of an API view response and returns it
     * side effect: stores the bitmaps for each button inside the current impression into a Bitmap map variable
     * @param json json object holding the whole response of a view API call
     * @param pViewType type of the view
     * @return  fully functional Impression or null if a valid impression cannot be created
     */
    private static Impression createImpression(JSONObject json, int pViewType) {
        // Only a successfully parsed impression creates the per-type bitmap map, so getBitmaps
        // returns null for a type that never got one.
        Impression impression = Impression.parse(json, pViewType, Settings.isEnabled());
        if (impression != null) {
            // create map for bitmaps associated to the impression
            if ( bitmaps.get(pViewType) == null ) {
                bitmaps.put(pViewType, new HashMap<Integer, Bitmap>());
            }
            long start = System.currentTimeMillis();
            // preload the bitmaps of the button types 0 to 4
            preloadBitmap(pViewType, 0, impression);
            preloadBitmap(pViewType, 1, impression);
            preloadBitmap(pViewType, 2, impression);
            preloadBitmap(pViewType, 3, impression);
            preloadBitmap(pViewType, 4, impression);
            Logger.logTiming(AdLoader.class.toString(), "to preload all bitmaps (may have been preloaded)", start);
        } else {
            Logger.logErrorWithTag(AdLoader.class.toString(), "Not possible to instantiate an Impression object with API response");
        }

        return impression;
    }

    /**
     * @param pViewType type of the view
     * @return impressions for provided typed view or null, if no valid impressions are available
     */
    protected static ImpressionStore getImpressions(int pViewType) {
    	//wait for a running load to finish
    	waitForLoad(pViewType);

    	// null while no load for this type has reached the view API; otherwise the store may be
    	// empty.
    	synchronized (viewImpressions) {
	        return viewImpressions.get(pViewType);
    	}
    }

    /*
	 * return not installed (key 0) and installed (key 1) campaign ids as comma separated lists
	 * for a specific type of content, or null if there are no campaigns
	 */
	private static Map<Integer, String> parseCampaignIds(Context context, JSONObject json, String key) throws JSONException {
		// A missing key and an empty array both give null. Key 0 holds ids whose package is not
		// installed, key 1 ids whose package is, and either may be "" while the other is not.
		if (json.has(key)) {
			JSONArray campaigns = json.getJSONArray(key);
			if (campaigns != null && campaigns.length() > 0) {
				Map<Integer, String> ids = new HashMap<Integer, String>();

				String notInstalledCampaign = "";
				String installedCampaign = "";
				for (int i = 0 ; i < campaigns.length() ; i++) {
					JSONObject campaign = campaigns.getJSONObject(i);
					if (!DeviceUtils.isPackageInstalled(context, campaign.getString("package_name"))) {
						notInstalledCampaign = notInstalledCampaign +
								(notInstalledCampaign.length() > 0 ? "," : "")
								+ campaign.getString("campaign_id");
					} else {
						installedCampaign = installedCampaign +
								(installedCampaign.length() > 0 ? "," : "")
								+ campaign.getString("campaign_id");
					}
				}
				ids.put(0, notInstalledCampaign);
				ids.put(1, installedCampaign);

				return ids;
			}
		}
		return null;
	}

    private static void preloadBitmap(int pViewType, int pType, Impression pImpression) {
		// Requires the per-type map that createImpression creates first. A filled slot is never
		// reloaded, even when it came from an earlier impression. A null bitmap or a SdkException
		// leaves the slot empty, so the next impression tries it again.
		if ( pImpression.hasButtonUrl(pType) && bitmaps.get(pViewType).get(pType) == null ) {
			try {
				long start = System.currentTimeMillis();
				Bitmap bitmap = AdSdk.getConfig().loadBitmap(pImpression.getButtonUrl(pType));
				Logger.logTiming(AdLoader.class.toString(), "loadBitmap "+pType, start);
		    	if ( bitmap != null ) {
		    		bitmaps.get(pViewType).put(pType, bitmap);
        		}
        	} catch (SdkException e) {
        		Logger.logException(AdLoader.class.toString(), "Error while fetching the image of the button", e);
        	}
		}
	}

    private static void fetchImpressions(int pViewType, List<NameValuePair> pParams) throws SdkException {
    	boolean storeMissing;
		synchronized (viewImpressions) {
			storeMissing = !viewImpressions.containsKey(pViewType);
		}
		// A store already present for this type is kept and no view request is sent.
		if (storeMissing) {
			// This adds view_id to the caller's own list. Each group then works on a copy, so one
			// group's parameters never reach the next group.
			pParams.add(new BasicNameValuePair("view_id", String.valueOf(pViewType)));
        	Map<String, Map<String, String>> groups = OverlayManager.getAdGroups(pViewType);
        	ImpressionStore store = new ImpressionStore();
        	if (!groups.isEmpty()) {
				JSONObject json;
				for (String groupName : groups.keySet()) {
					List<NameValuePair> params = new ArrayList<NameValuePair>(pParams);
					Map<String, String> group = groups.get(groupName);
					for (String paramName : group.keySet()) {
						params.add(new BasicNameValuePair(paramName, group.get(paramName)));
					}
					json = AdSdk.getConfig()
							.requestJson(Settings.getUrl("view"), params);
					if (json != null) {
						Impression impression = AdLoader.createImpression(json, pViewType);
	        			if (impression != null) {
                            Logger.logDebugWithTag(AdLoader.class.toString(), "impression id " + impression.getImpressionId() + " for group key "+groupName);
	        				store.putImpression(groupName, impression);
	        			} else {
	        				try {
                                Logger.logDebugWithTag(AdLoader.class.toString(), "Failed to load an impression with this json "+json.toString(4));
	        				} catch (JSONException e) {
	        					Logger.logException(AdLoader.class.toString(), "Error with json response from view API", e);
	        				}
	        			}
					}
				}
			}
        	// A store is put even when no group produced an impression, so after this call the
        	// type always has a store, possibly empty.
        	synchronized (viewImpressions) {
        		viewImpressions.put(pViewType, store);
        	}
		}
	}

	/**
	 * load all advertised apps in background thread. This method will:
	 * - monitor all feature API calls and do view API calls once we know that
	 *      there are apps that need view html/jpgs
	 */
	protected static void load(final Context context, final int pViewType) {
		Logger.logDebug("[Load] prepare process");
		Logger.logDebugWithTag(AdLoader.class.toString(), "-> load() is called");

		// waitForLoad holds this same per-type lock while it joins, so load for a type being
		// waited on blocks until that load ends.
		synchronized(KeyedLocks.getLock(loadLock, pViewType)) {
			final CountDownLatch latch = new CountDownLatch(1);
			// At most one load thread runs per view type. A call made while one is alive returns
			// without starting another.
			if (loadThreads.get(pViewType) == null || !loadThreads.get(pViewType).isAlive()) {
				loadThreads.put(pViewType, new Thread() {
							@Override
							public void run() {
								// Counted down before any work, so load returns as soon as run
								// has begun, not when loading ends.
								latch.countDown();
								this.setPriority(8);
								Logger.logDebug("[Load] prepare process started");

								//we need to clean old impressions
                                synchronized (viewImpressions) {
                                    // Dropping the old store first makes fetchImpressions see an
                                    // empty slot and fetch again; readers going through
                                    // waitForLoad only see the new result.
                                    viewImpressions.remove(pViewType);
                                }

								boolean retry = true;

								//retry count
								int count = Settings.getIntSetting("features_max_retry");

								setLoadStatus(pViewType, 0);

								// Each round asks the features API again. A SdkException ends the
								// loop at once, a JSONException costs only that round, and the
								// loop also ends once a store exists for this type. The default
								// features_max_retry of 3 gives at most three rounds; a value that
								// does not parse gives none and leaves the status at 0.
								while (retry && count > 0) {
									count--;
									try {
										//fetch non installed campaigns (and their ids) for this view
										List<NameValuePair> params = fetchCampaignParams(context, pViewType);
										Logger.logDebugWithTag(AdLoader.class.toString(), "handleCallToView for type "+pViewType);
										processFeatures(pViewType, params, count);

									//network problem
									} catch (SdkException e) {
										Logger.logError("[Load] Error when retrieving the content of the view");
										Logger.logException(AdLoader.class.toString(),
												"Server request error type view " + pViewType+" : we don't retry", e);
										break;

									//json parsing problem
									} catch (JSONException e) {
										Logger.logError("[Load] Error when retrieving the content of the view");
										Logger.logException(AdLoader.class.toString(),
												"Failed to decode json response type view " + pViewType
														+ " retry " + count, e);
									}

									synchronized (viewImpressions) {
										retry = viewImpressions.get(pViewType) == null;
									}
								}

								Logger.logDebugWithTag(AdLoader.class.toString(), "-> load() process is finished");
								Logger.logDebug("[Load] load process finished");
							}
						}
				);

				loadThreads.get(pViewType).start();

				//wait for thread to start before returning
				try {
					latch.await();
				} catch (InterruptedException e) {
					Logger.logException(AdLoader.class.toString(), "Error while waiting for thread to start", e);
				}
			}
		}
	}

	/**
	 * safe way to get the load status for a particular view type
	 * @param pViewType the view type
	 * @return the load status
	 */
	protected static int getLoadStatus(int pViewType) {
		// Only types 1 to 5 have an entry. For any other type get returns null, and unboxing it
		// throws NullPointerException.
		synchronized(KeyedLocks.getLock(statusLock, pViewType)) {
			return loadStatus.get(pViewType);
		}
	}

	/**
	 * Throws JSONException when the response has no object under the type's name from typeNames,
	 * or a campaign lacks package_name or campaign_id.
	 */
	protected static List<NameValuePair> fetchCampaignParams(Context context, final int pViewType) throws JSONException, SdkException {
		JSONObject json = AdSdk.getConfig().requestJson(Settings.getUrl("features"), new ArrayList<NameValuePair>() {{
					add(new BasicNameValuePair("view_id", String.valueOf(pViewType)));
				}});
		if ( json == null ) {
			return null;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		json = json.getJSONObject(typeNames.get(pViewType));
		Map<Integer, String> cpi = parseCampaignIds(context, json, "cpi_campaigns");
		Map<Integer, String> cpc = parseCampaignIds(context, json, "cpc_campaigns");
		if ( cpi == null && cpc == null ) {
			return null;
		}
		// Id pairs are sent only when at least one campaign is not installed, and the installed
		// list may then be "". Example: cpi campaigns 7 (installed), 9 and 12 (not installed) give
		// cpi_ids "9,12" and cpi_inst_ids "7".
		if (cpi != null && cpi.get(0).length() > 0) {
			params.add(new BasicNameValuePair("cpi_ids", (cpi != null ? cpi.get(0) : "")));
			params.add(new BasicNameValuePair("cpi_inst_ids", (cpi != null ? cpi.get(1) : "")));
		}
		if (cpc != null && cpc.get(0).length() > 0) {
			params.add(new BasicNameValuePair("cpc_ids", (cpc != null ? cpc.get(0) : "")));
			params.add(new BasicNameValuePair("cpc_inst_ids", (cpc != null ? cpc.get(1) : "")));
		}

		return params;
	}

	private static void setLoadStatus(int pViewType, int pStatus) {
		synchronized (KeyedLocks.getLock(statusLock, pViewType)) {
			loadStatus.put(pViewType, pStatus);
		}
	}

	/**
	 *
	 * @param pViewType the view type
	 * @param pParams parameters to send to server
	 * @param pRetry retry count
	 * @return true if no retry
	 */
	private static boolean processFeatures(final int pViewType, List<NameValuePair> pParams, int pRetry) throws SdkException {
        // null means the features response had no campaign list for this type. An empty list means
        // every campaign is already installed; that sets status 2 and skips the view API.
        if (pParams == null) {
            //no ads to display to user in features response
            Logger.logDebugWithTag(AdLoader.class.toString(), "No ads from " +
                    "features API for type " + pViewType+" : we don't retry");
            Logger.logDebug("[Load] no applications to show");

            //we do no retry
            setLoadStatus(pViewType, 0);
            return true;
        } else {
            if (pParams.isEmpty()) {
                //no need to do request to view API if all ad are already installed
                Logger.logDebugWithTag(AdLoader.class.toString(), "Ads from features API have all been installed for type "+pViewType+" : " + (pRetry > 0 ? "retry features API" : "no retry")+" [retry count="+pRetry+"]");
                Logger.logDebug("[Load] all received applications are installed");

                setLoadStatus(pViewType, 2);
            } else {
                //ad to fetch from view
                Logger.logDebugWithTag(AdLoader.class.toString(), "We call view API with non installed ads from features API");
                fetchImpressions(pViewType, pParams);
                boolean loaded;
                synchronized (viewImpressions) {
                    loaded = viewImpressions.get(pViewType) != null;
                }
                if (loaded) {
                    return true;
                }
                //we retry to call features API
                Logger.logDebugWithTag(AdLoader.class.toString(), "html from view API was empty for type "+pViewType+" : " + (pRetry > 0 ? "retry features API" : "no retry")+" [retry count="+pRetry+"]");
                Logger.logDebug("[Load] nothing to show");

                setLoadStatus(pViewType, 0);
            }
        }
        return false;
    }

	/**
	 * @param pViewType type of the view
	 * @return bitmaps of the buttons by button type, or null if none were loaded
	 */
    protected static Map<Integer, Bitmap> getBitmaps(int pViewType) {
		//wait for a running load to finish
        waitForLoad(pViewType);

        // The shared map itself is returned, and later preloads for this type add to it.
        return bitmaps.get(pViewType);
    }

	/**
	 * The join runs while the per-type lock is held. An interrupt ends the wait early, and the
	 * caller then reads whatever is stored at that moment.
	 */
	private static void waitForLoad(final int pViewType) {
		synchronized(KeyedLocks.getLock(loadLock, pViewType)) {
			if (loadThreads.get(pViewType) != null && loadThreads.get(pViewType).isAlive()) {
				//check if load is in progress
				try {
					loadThreads.get(pViewType).join();
				} catch (InterruptedException e) {
					Logger.logException(AdLoader.class.toString(), "load thread has been interrupted", e);
				}
			}
		}
	}

}
