package com.amazon.device.ads;

/**
 * <p>AdListener provides an interface for receiving notifications about the lifecycle of an ad:</p>
 *
 * <ul>
 * <li>An ad completed loading successfully</li>
 * <li>An ad failed to load</li>
 * <li>An ad becomes expanded</li>
 * <li>An ad is dismissed</li>
 * <li>An expanded ad becomes collapsed</li>
 * </ul>
 */
public interface AdListener {
	/**
	 * The callback issued when an ad successfully loads.
	 *
	 * @param ad The ad object associated with the loaded ad.
	 */
	public void onAdLoaded(Ad ad, AdProperties adProperties);

	/**
	 * The callback issued when a request for an ad fails.
	 *
	 * @param ad The ad object associated with the failed ad.
	 */
	public void onAdFailedToLoad(Ad ad, AdError error);

	/**
	 * The callback issued when the ad expands.
	 *
	 * @param ad The ad object associated with the expanded ad.
	 */
	public void onAdExpanded(Ad ad);

	/**
	 * The callback issued when an expanded ad collapses.
	 *
	 * @param ad The ad object associated with the collapsed ad.
	 */
	public void onAdCollapsed(Ad ad);

	/**
     * The callback issued when an ad is dismissed.
     *
     * @param ad The ad object that has been dismissed.
	 */
	public void onAdDismissed(Ad ad);
}
