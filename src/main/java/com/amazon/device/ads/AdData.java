/*
 * Per-ad state held for an owning AdController, mostly plain values that the owner sets and reads
 * back. AdType maps numeric response codes to ad formats and picks one preferred format from a
 * set. Expiry is an absolute System.currentTimeMillis timestamp, and a negative value means the ad
 * never expires. A fresh MetricsCollection is created with each instance and can be swapped out
 * with resetTracker.
 */
package com.amazon.device.ads;

import java.util.Set;

/**
 * Holds and manages information about an Ad.
 */
class AdData {
    
    protected enum AdType {
        HTML(1007),
        MRAID1(1016),
        INTERSTITIAL(1008);

        /**
         * fromCode matches on literal values, not on this field, so a new type needs its code
         * added in both places.
         */
        private final int code;
        
        AdType(int code) {
            this.code = code;
        }
        
        /**
         * Unknown codes give null, for example 1234 maps to no type, so callers must handle a null
         * result.
         */
        static AdType fromCode(int code) {
            switch (code) {
                case 1007:
                    return HTML;
                case 1016:
                    return MRAID1;
                case 1008:
                    return INTERSTITIAL;
                default:
                    return null;
            }
        }
        
        /**
         * INTERSTITIAL is never selected: {HTML, INTERSTITIAL} gives HTML, and {INTERSTITIAL}
         * alone gives null.
         */
        static AdType selectPreferred(Set<AdType> adTypes) {
            // MRAID1 is preferred over HTML
            if (adTypes.contains(MRAID1)) {
                return MRAID1;
            } else if (adTypes.contains(HTML)) {
                return HTML;
            }
            
            return null;
        }
    }

    /**
     * Fixed at construction; every other field can change through its setter.
     */
    private final AdController owner;

    private String markup;
    private AdProperties adContent;
    private Set<AdType> adTypes;
    /**
     * Sizes stay 0 until set, so 0 also stands for a size that was never provided.
     */
    private int width = 0;
    private int height = 0;
    private int expandWidth = 0;
    private int expandHeight = 0;
    private String slotId;
    private String landingUrl;
    private boolean expanded;
    private boolean closed;
    private MetricsCollection tracker;
    private int responseCode;
    private String requestId;
    /**
     * Starts at -1, so an ad whose expiration is never set never reports itself expired.
     */
    private long expiration = -1;
    private String templateId;

    public AdData(AdController owner) {
        this.owner = owner;
        this.tracker = new MetricsCollection();
    }

    protected AdController getOwner() {
        return owner;
    }

    protected String getMarkup() {
        return markup;
    }

    protected void setMarkup(String markup) {
        this.markup = markup;
    }

    protected AdProperties getAdContent() {
        return adContent;
    }

    protected void setAdContent(AdProperties adContent) {
        this.adContent = adContent;
    }

    /**
     * Null until setAdTypes is called. The setter stores the caller's set itself, not a copy.
     */
    protected Set<AdType> getAdTypes() {
        return adTypes;
    }

    protected void setAdTypes(Set<AdType> adTypes) {
        this.adTypes = adTypes;
    }

    protected int getWidth() {
        return width;
    }

    protected void setWidth(int width) {
        this.width = width;
    }

    protected int getHeight() {
        return height;
    }

    protected void setHeight(int height) {
        this.height = height;
    }

    protected int getExpandWidth() {
        return expandWidth;
    }

    protected void setExpandWidth(final int expandedWidth) {
        this.expandWidth = expandedWidth;
    }

    protected int getExpandHeight() {
        return expandHeight;
    }

    protected void setExpandHeight(final int expandedHeight) {
        this.expandHeight = expandedHeight;
    }

    protected String getSlotId() {
        return slotId;
    }

    protected void setSlotId(final String slotId) {
        this.slotId = slotId;
    }

    protected String getLandingUrl() {
        return landingUrl;
    }

    protected void setLandingUrl(final String landingUrl) {
        this.landingUrl = landingUrl;
    }

    protected boolean isExpanded() {
        return expanded;
    }

    protected void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    
    public String getRequestId() {
        return requestId;
    }
    
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
    
    public int getResponseCode() {
        return responseCode;
    }
    
    protected void setExpiration(final long expiration) {
        this.expiration = expiration;
    }
    
    /**
     * The comparison is strict. With an expiration of 5000, a clock at 5000 is not expired, but at
     * 5001 it is.
     */
    public boolean isExpired() {
        if (expiration < 0) {
            return false;
        }
        
        return System.currentTimeMillis() > expiration;
    }
    
    public MetricsCollection getTracker() {
        return tracker;
    }
    
    /**
     * Callers that took the old collection from getTracker keep that old object; only later
     * getTracker calls see the new one.
     */
    public void resetTracker() {
        tracker = new MetricsCollection();
    }
    
    public void setTemplateId(final String templateId) {
        this.templateId = templateId;
    }
    
    public String getTemplateId() {
        return templateId;
    }
}
