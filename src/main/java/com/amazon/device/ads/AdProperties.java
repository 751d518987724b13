package com.amazon.device.ads;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An AdProperties object provides read-only information about an ad's properties. It is passed along when an ad has
 * been loaded (through {@link AdListener#onAdLoaded(Ad, AdProperties)}). Information about an ad provided by
 * AdProperties includes its {@link CreativeType}.
 */
public class AdProperties {
	private CreativeType creativeType;
	private boolean expandable = false;
	private boolean dismissable = false;
	private boolean resizable = false;

	protected AdProperties() {

	}

	/**
	 * Initialize from a list of creative type codes.
	 *
	 * @param creativeTypes the creative type codes of the ad, may be null
	 */
	AdProperties(final JSONArray creativeTypes) {
		// A null array leaves every flag false and creativeType null.
		if (creativeTypes != null) {
			for (int i = 0; i < creativeTypes.length(); i++) {
				try {
					// Codes not listed are ignored. If several type codes appear, the last one
					// sets creativeType.
					switch (creativeTypes.getInt(i)) {
						case 1014:
							resizable = true;
							break;
						case 1003:
						case 1004:
							expandable = true;
							break;
						case 1007: // Banner
							creativeType = CreativeType.IMAGE_BANNER;
							break;
						case 1016: // MRAID 1.0
							creativeType = CreativeType.MRAID_1;
							break;
						case 1017: // MRAID 2.0
							creativeType = CreativeType.MRAID_2;
							break;
						case 1008: // Interstitial
							creativeType = CreativeType.INTERSTITIAL;
							break;
						case 1001:
						case 1002:
							dismissable = true;
							break;
					}
				} catch (final JSONException e) {
					// A bad entry is logged and skipped; the remaining codes are still read.
					AdLog.error("AdProperties", "Unable to parse creative type: %s", new Object[]{e.getMessage()});
				}
			}
		}
	}

	/**
	 * Creative type defines some common creative types that ads may be.
	 */
	public enum CreativeType {
		IMAGE_BANNER("Image Banner"),
		MRAID_1("MRAID 1.0"),
		MRAID_2("MRAID 2.0"),
		INTERSTITIAL("Interstitial", "i"),;

		private final String shortName, displayName;

		/**
		 * Types built with this constructor have a null short name; only INTERSTITIAL has one.
		 */
		CreativeType(final String displayName) {
			this(displayName, null);
		}

		CreativeType(final String displayName, final String shortName) {
			this.displayName = displayName;
			this.shortName = shortName;
		}

		String getShortName() {
			return shortName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}
}
