package com.amazon.device.ads;

/**
 * Use AdRegistration to register ads.
 *
 */
public final class AdRegistration {

    /**
     * Sets the app key for the current registration.  The app key is a string passed in from the client
     * that represents which app instance the server should key against.
     *
     * @param appKey
     *          The app key given to the client.
     */
    public final static void setAppKey(String appKey) {
        // AdMetricsSubmitter.shouldSubmit reads this key. If it is null or "123", no metrics are
        // submitted.
        AdSdkInstance.getInstance().getConfig().setAppKey(appKey);
    }

    /**
     * Whether this application is enabled for logging.
     *
     * @param enabled
     *          true to enable logging
     */
    public final static void enableLogging(boolean enabled) {
    	AdLog.setEnabled("AdRegistration", enabled);
    }

    /**
     * Whether this application is enabled for testing.
     *
     * @param enabled
     *          true to enable test mode
     */
    public final static void enableTestMode(boolean enabled) {
    	// The flag is kept as a transient value under the "testingEnabled" key.
    	SharedPreferenceCache.getInstance().putTransientBoolean("testingEnabled", enabled);
    	AdLog.debug("AdRegistration", "Test mode", enabled);
    }
}
