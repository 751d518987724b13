/*
 * Keeps the SDK's runtime settings in one lazily built instance, which is rebuilt when it reports
 * itself expired, and answers typed lookups against it. Each lookup can join a subkey into the
 * key. It prefers the value from the loaded instance and falls back to the defaults table, then
 * parses the string and yields 0 when parsing fails. When an instance initializes, getSettingsUrl
 * picks its bootstrap URL by environment number. SdkInfo turns the environment number and the
 * enabled flag into logging switches.
 */
package com.midarex;

import java.util.HashMap;
import java.util.Map;

final class Settings extends BootstrapSettings {

    private static Settings instance;

    /**
     * Reads a value stored under a combined key. For example, getIntSetting("banner", "width")
     * looks up combineKey("banner", "width") and, without an override, parses the default "320" to
     * 320. A missing key with no default, or a non-numeric value, gives 0, because the null or bad
     * string makes parseInt throw NumberFormatException.
     */
    protected static int getIntSetting(String key, String subkey) {
        int value = 0;
        try {
           value = Integer.parseInt(getSettingValue(key, subkey));
        } catch (NumberFormatException e) {}
        return value;
    }

	/**
	 * Synchronized so concurrent callers get the same instance. A new one is built on first use
	 * and whenever isExpired reports true, so callers that go through this method never see an
	 * expired instance.
	 */
	protected static synchronized Settings getInstance() {
		if (instance == null) {
			Logger.logDebug("[Settings] load settings");
			instance = new Settings();
		} else {
			if (instance.isExpired()) {
				Logger.logDebug("[Settings] reload expired settings");
				instance = new Settings();
			}
		}
		return instance;
	}
	/**
	 * Looks the key up in the URL map of the current instance; AdLoader reads the "view" and
	 * "features" endpoints this way.
	 */
	protected static String getUrl(String key) {
		Settings settings = Settings.getInstance();
		if (settings != null) {
			return settings.getUrls().get(key);
		} else {
			return null;
		}
	}
    /**
     * Same lookup as getIntSetting without a subkey, but parsed as a long, so a missing or
     * non-numeric value gives 0.
     */
    protected static long getLongSetting(String key) {
        long value = 0;
        try {
            value = Long.parseLong(getSettingValue(key, null));
        } catch (NumberFormatException e) { }
        return value;
    }
	protected static boolean isAvailable() {
		return Settings.getInstance() != null;
	}

    protected static int getIntSetting(String key) {
        int value = 0;
        try {
            value = Integer.parseInt(getSettingValue(key, null));
        } catch (NumberFormatException e) {}
        return value;
    }

    /**
     * A loaded value wins over the defaults table only when it is non-null, so a key absent from
     * the fetched settings still gets its default. A null or empty subkey leaves the key
     * unchanged.
     */
    private static String getSettingValue(String key, String subkey) {
        // if subkey, create combined key
        if (subkey!=null && subkey.length() > 0) {
            key = combineKey( key, subkey );
        }
        String defaultValue = Settings.defaults.get(key);
        Settings settings = Settings.getInstance();
        return( settings != null && settings.getSettings().get(key) != null ) ? settings.getSettings().get(key) : defaultValue;
    }


    /**
     * Private, so instances come only from getInstance; initialize therefore runs while
     * getInstance holds its class lock.
     */
    private Settings() {
        initialize(AdSdk.getConfig());
    }

	@Override
	protected String getSettingsUrl() {
		return Settings.bootstrapUrls.get(environment);
	}

	/**
     * this defines all the bootstrap urls for all environments
     */
    protected static final Map<Integer, String> bootstrapUrls =
    		new HashMap<Integer, String>() {
				{
			    	put(0,"https://api.ads.example/bootstrap.json");
			    	put(1,"https://api-stg.ads.example/bootstrap.json");
			    	put(2,"https://api-dev.ads.example/bootstrap.json");
		        }
    	};
    /**
     * Every value is a string that the typed getters parse. Keys built with combineKey here must
     * match the keys getSettingValue builds from a key and subkey, or the default is never found.
     */
    protected static final Map<String, String> defaults =
			new HashMap<String, String>() {
				{
                    put("connection_time_out", "60000");
                    put("socket_time_out", "60000");
                    put("features_max_retry", "3");

                    put("version_check_interval", "1000000");

                    //1min
                    put("check_loop_interval", "60000");

                    //7 days
                    put("install_check_period", "604800000");

                    //timing
                    put("icon_timing_refresh", "30000");
                    put("banner_timing_refresh", "30000");

                    //animations
                    put("animation_time_out", "3000");

                    //fullscreen
                    put("fullscreen_radius", "10");
                    put("fullscreen_percent", "85");
                    put("fullscreen_portrait_percent", "90");
                    put("fullscreen_landscape_percent", "120");
                    put("fullscreen_outside_alpha", "100");
                    put("fullscreen_margin", "5");

                    //buttons setup
                    put("close_button_ref_density", "240");
                    put("fullscreen_timing_refresh", "180000");

                    put(BootstrapSettings.combineKey("close_button_position", "x"), "0");
                    put(BootstrapSettings.combineKey("close_button_position", "y"), "0");
                    put(BootstrapSettings.combineKey("back_button_position", "x"), "0");
                    put(BootstrapSettings.combineKey("back_button_position", "y"), "0");
                    put(BootstrapSettings.combineKey("finish_button_position", "x"), "0");
                    put(BootstrapSettings.combineKey("finish_button_position", "y"), "0");

                    put(BootstrapSettings.combineKey("back_landscape_button_position", "x"), "0");
                    put(BootstrapSettings.combineKey("back_landscape_button_position", "y"), "0");
                    put(BootstrapSettings.combineKey("finish_landscape_button_position", "x"), "0");
                    put(BootstrapSettings.combineKey("finish_landscape_button_position", "y"), "0");

                    //banner defaults
                    put(BootstrapSettings.combineKey("banner", "width"), "320");
                    put(BootstrapSettings.combineKey("banner", "height"), "50");
                    put(BootstrapSettings.combineKey("large-banner", "width"), "320");
                    put(BootstrapSettings.combineKey("large-banner", "height"), "100");
                    put(BootstrapSettings.combineKey("landscape-banner", "width"), "480");
                    put(BootstrapSettings.combineKey("landscape-banner", "height"), "60");
		        }
	    	};
		
    /**
     * Logging configuration: detailed output is on for environments 1 and 2 or when the enabled
     * flag is set. Debug output is on only for environments 1 and 2.
     */
    static class SdkInfo implements LogConfig {
        @Override
        public String getTagPrefix() {
            return "ExampleAds";
        }
        @Override
        public boolean isVerbose() {
            return true;
        }
        @Override
        public boolean isDetailed() {
            return BootstrapSettings.getEnvironment() == 2
                    || BootstrapSettings.getEnvironment() == 1
                    || BootstrapSettings.isEnabled();
        }
        @Override
        public boolean isDebugEnabled() {
            return BootstrapSettings.getEnvironment() == 2
                    || BootstrapSettings.getEnvironment() == 1;
        }
    }
}
