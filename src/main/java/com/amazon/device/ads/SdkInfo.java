package com.amazon.device.ads;

/**
 * Basic information about the SDK itself. Package name and version used e.g.
 * for user agent calculation.
 */
class SdkInfo {

	/**
	 * Information about the SDK version.
	 */
	private static String sdkVersion = "5.4.78";
	
	/**
	 * Prefix for the user agent string.
	 */
	private static String packagePrefix = "amznAdSDK-android-";
	
	/**
	 * User agent.
	 */
	private static String userAgent = null;
	
	/**
	 * Suffix for development builds.
	 */
	private static String devSuffix = "(DEV)";

	/**
	 * Get the display version, e.g. 1.0.0(DEV) for development versions.
	 * 
	 * @return Version string to display
	 */
	public static String getDisplayVersion() {
		String version;
		// An empty version yields just "(DEV)". A version ending in "x" gets the suffix appended,
		// so "1.0.x" becomes "1.0.x(DEV)".
		if (sdkVersion == null || sdkVersion.equals("")) {
			version = devSuffix;
		} else {
			version = sdkVersion;
			if (version.endsWith("x")) {
				version += devSuffix;
			}
		}

		return version;
	}
	
	/**
	 * Get the user agent.
	 * 
	 * @return User agent string
	 */
	public static String getUserAgent() {
		// Built lazily on first use, for example "amznAdSDK-android-5.4.78". Concurrent first
		// calls may each build it, but they produce the same string.
		if (userAgent == null) {
			userAgent = packagePrefix + getDisplayVersion();
		}
		
		return userAgent;
	}
}
