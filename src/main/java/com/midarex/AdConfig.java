package com.midarex;

import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configures the appearance of icon, full screen and banner ads.
 */
final class AdConfig {

    // random id identifying this configuration
    private String uuid;

    /**
     * Defaults are one horizontal 50-size icon at top-right, fullscreen orientation 1, a bottom
     * banner not stretched to screen width, and icons enabled. Each instance gets a new random
     * uuid.
     */
    protected AdConfig() {
        this.iconOrientation = LinearLayout.HORIZONTAL;
        this.iconPosition = Gravity.RIGHT | Gravity.TOP;
        this.iconSize = 50;
        this.iconNumber = 1;
        this.fullscreenOrientation = 1;
        this.bannerPosition = Gravity.BOTTOM;
        this.bannerFitScreenWidth = false;
        this.iconEnabled = true;
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Copies only the layout fields. this() gives the copy a new uuid and resets iconEnabled to
     * true.
     */
    protected AdConfig(AdConfig adConfig) {
        this();
        this.fullscreenOrientation = adConfig.fullscreenOrientation;
        this.iconSize = adConfig.iconSize;
        this.iconPosition = adConfig.iconPosition;
        this.iconNumber = adConfig.iconNumber;
        this.iconOrientation = adConfig.iconOrientation;
        this.bannerPosition = adConfig.bannerPosition;
        this.bannerFitScreenWidth = adConfig.bannerFitScreenWidth;
    }

    protected int getIconSize() {
        return iconSize;
    }
    protected void setIconSize(int iconSize) {
        // Out-of-range sizes are clamped, not rejected. For example, 10 becomes 50 and 200 becomes
        // 124.
        if (iconSize < 50 || iconSize > 124) {
            Logger.logError("You should set an iconSize value between 50 and 124");
            this.iconSize = iconSize < 50 ? 50 : 124;
        } else {
            this.iconSize = iconSize;
        }
    }

    /**
     * Load this configuration from a JSON Object.
     *
     * @param configString
     */
    protected void loadFromJson(String configString) {
        // Keys that are absent keep their current values. A JSONException stops parsing partway,
        // and the keys handled before it stay applied.
        Logger.logDebugWithTag(AdConfig.class.toString(), "Build config from json string : "
                + configString);

        if (configString != null && configString.length() > 0) {
            try {
                JSONObject jsonConfig = new JSONObject(configString);

                if (jsonConfig.has("fullscreenOrientation")) {
                    // A present value other than 2 or 3 resets orientation to 1. For example, 7
                    // becomes 1.
                    setFullscreenOrientation(1);
                    if (jsonConfig.getInt("fullscreenOrientation") == 2
                            || jsonConfig.getInt("fullscreenOrientation") == 3) {
                        setFullscreenOrientation(jsonConfig.getInt("fullscreenOrientation"));
                    }
                }

                if (jsonConfig.has("iconOrientation")) {
                    // Any string other than "vertical" gives horizontal.
                    if (jsonConfig.getString("iconOrientation").equals("vertical")) {
                        setIconOrientation(LinearLayout.VERTICAL);
                    } else {
                        setIconOrientation(LinearLayout.HORIZONTAL);
                    }
                }

                if (jsonConfig.has("iconPosition")) {
                    // Matching is by substring, and top wins over bottom, left over right.
                    // "top-left" gives TOP|LEFT. "center" gives NO_GRAVITY, which setIconPosition
                    // rejects, so the previous position stays.
                    int iconPositionValue = Gravity.NO_GRAVITY;

                    if (jsonConfig.getString("iconPosition").contains("top")) {
                        iconPositionValue = iconPositionValue | Gravity.TOP;
                    } else if (jsonConfig.getString("iconPosition").contains("bottom")) {
                        iconPositionValue = iconPositionValue | Gravity.BOTTOM;
                    }

                    if (jsonConfig.getString("iconPosition").contains("left")) {
                        iconPositionValue = iconPositionValue | Gravity.LEFT;
                    } else if (jsonConfig.getString("iconPosition").contains("right")) {
                        iconPositionValue = iconPositionValue | Gravity.RIGHT;
                    }

                    setIconPosition(iconPositionValue);
                }

                if (jsonConfig.has("iconSize")) {
                    setIconSize(jsonConfig.getInt("iconSize"));
                }

                if (jsonConfig.has("iconNumber")) {
                    setIconNumber(jsonConfig.getInt("iconNumber"));
                }

                if (jsonConfig.has("bannerPosition")) {
                    setBannerPosition(jsonConfig.getInt("bannerPosition"));
                }
                if (jsonConfig.has("bannerFitScreenWidth")) {
                    setBannerFitScreenWidth(jsonConfig.getBoolean("bannerFitScreenWidth"));
                }
            } catch (JSONException jsonExc) {
                Logger.logException(AdConfig.class.toString(),
                        "Error when decoding the json config String", jsonExc);
            }
        }
    }

    protected void setBannerFitScreenWidth(boolean bannerFitScreenWidth) {
        this.bannerFitScreenWidth = bannerFitScreenWidth;
    }

    /**
     * Compares only the fields that matter for the ad type: 3 to 5 banner, 2 full screen, 1 icon.
     * Any other type never matches, and uuid is never compared.
     */
    protected boolean isSameAs(int type, AdConfig adConfig) {
        if (adConfig == null) {
            return false;
        }
        switch (type) {
            // banner types
            case 3:
            case 4:
            case 5:
                return this.bannerPosition == adConfig.bannerPosition
                        && this.bannerFitScreenWidth == adConfig.bannerFitScreenWidth;
            // full screen
            case 2:
                return this.fullscreenOrientation == adConfig.fullscreenOrientation;
            // icon
            case 1:
                return this.iconNumber == adConfig.iconNumber
                        && this.iconOrientation == adConfig.iconOrientation
                        && this.iconPosition == adConfig.iconPosition
                        && this.iconSize == adConfig.iconSize;
        }
        return false;
    }

    /** How much icon will be the Icon ad. (for multiple ads) */
    private int iconNumber;

    /** The orientation for the FullScreen ad. */
    private int fullscreenOrientation;

    /** The orientation for all icons ads displayed at the same place. */
    private int iconOrientation;

    /** The position on the screen for all icons */
    private int iconPosition;

    /** The size of each icon. */
    private int iconSize;

    private boolean iconEnabled;

    private int bannerPosition;

    private boolean bannerFitScreenWidth;

    protected int getIconNumber() {
        return iconNumber;
    }
    protected void setIconNumber(int iconNumber) {
        // Clamped like icon size. For example, 0 becomes 1 and 80 becomes 50.
        if (iconNumber < 1 || iconNumber > 50) {
            Logger.logError("You should set an iconNumber value between 1 and 50");
            this.iconNumber = iconNumber < 1 ? 1 : 50;
        } else {
            this.iconNumber = iconNumber;
        }
    }

    protected void setIconEnabled(boolean iconEnabled) {
        this.iconEnabled = iconEnabled;
    }

    protected int getIconPosition() {
        return iconPosition;
    }
    protected void setIconPosition(int position) {
        // Only the four single edges and the four corners are accepted. Any other value is logged
        // and the previous position stays.
        if (position == Gravity.TOP           || position == Gravity.BOTTOM ||
                position == Gravity.LEFT          || position == Gravity.RIGHT ||
                position == (Gravity.TOP | Gravity.LEFT)     ||
                position == (Gravity.TOP | Gravity.RIGHT)    ||
                position == (Gravity.BOTTOM | Gravity.LEFT)  ||
                position == (Gravity.BOTTOM | Gravity.RIGHT)) {
            this.iconPosition = position;
        } else {
            Logger.logError("You should set a position value as a combination of " +
                    "Gravity.TOP, Gravity.BOTTOM, Gravity.LEFT or Gravity.RIGHT constants");
        }
    }
    protected int getIconOrientation() {
        return iconOrientation;
    }
    protected void setIconOrientation(int iconOrientation) {
        if (iconOrientation == LinearLayout.HORIZONTAL || iconOrientation == LinearLayout.VERTICAL) {
            this.iconOrientation = iconOrientation;
        } else {
            Logger.logError("This orientation is not available for Icon." +
                    " Please use one of" +
                    " LinearLayout.HORIZONTAL and LinearLayout.VERTICAL." +
                    " Will use default value.");
        }
    }
    protected int getFullscreenOrientation() {
        return fullscreenOrientation;
    }
    protected void setFullscreenOrientation(int fullscreenOrientation) {
        // Only 1, 2 or 3 is stored. Other values are logged and ignored.
        if (fullscreenOrientation == 1 ||
                fullscreenOrientation == 3 ||
                fullscreenOrientation == 2) {
            this.fullscreenOrientation = fullscreenOrientation;
        } else {
            Logger.logError("This orientation is not available for FullScreen." +
                    " Please use one of" +
                    " MidaRex.ORIENTATION_AUTO, MidaRex.ORIENTATION_LANDSCAPE" +
                    " and MidaRex.ORIENTATION_PORTRAIT." +
                    " Will use default value.");
        }
    }

    protected int getBannerPosition() {
        return this.bannerPosition;
    }
    protected void setBannerPosition(int bannerPosition) {
        // Any value other than TOP or BOTTOM leaves the current position unchanged.
        if (bannerPosition == Gravity.BOTTOM || bannerPosition == Gravity.TOP) {
            this.bannerPosition = bannerPosition;
        } else {
            Logger.logError("You should set Gravity.TOP or Gravity.BOTTOM");
        }
    }

    protected boolean isBannerFitScreenWidth() {
        return bannerFitScreenWidth;
    }

    protected boolean isIconEnabled() {
        return iconEnabled;
    }

    protected String getUuid() {
        return uuid;
    }

}
