package com.amazon.device.ads;

import android.content.Context;
import android.webkit.WebView;

/**
 * AdViewFactory is responsible for creating instances of {@link AdView}s based on ad types.
 *
 */
class AdViewFactory {
    public AdViewFactory() {
    }

    /**
     * Determine if the view is reusable, or if it has become stale.
     *
     * @param adType {@link AdData.AdType} of the {@link AdView} to be created.
     * @param adView The {@link AdView} to be re-used.
     *
     * @return True if a new {@link AdView} should be created, false otherwise.
     */
    public boolean isViewStale(final AdData.AdType adType, final AdView adView) {
        // getViewClass returns null for types other than HTML and MRAID1, and a non-null view's
        // class never equals null. Views for those types are therefore always stale.
        return (adView == null || !adView.isReusable() || adView.getClass() != getViewClass(adType));
    }

    /**
     * Create the {@link AdView} based on the given properties.
     *
     * @param adType {@link AdData.AdType} of the {@link AdView} to be created.
     * @param adData Ad data to be used to control the presentation of the {@link AdView}.
     * @param adSlotConfig Configuration data for the ad slot of this {@link AdView}.
     * @param webView {@link WebView} component that will be inserted into the {@link AdView}.
     * @param context {@link Context} required for creating the view.
     *
     * @return An {@link AdView} instance (if one could be created), or null.
     */
    public AdView createView(final AdData.AdType adType, final AdData adData, final AdSlotConfig adSlotConfig,
                             final WebView webView, final Context context) {
        AdView adView = null;
        // A null adType throws NullPointerException here. Any type other than HTML or MRAID1
        // returns null, so callers must handle a missing view.
        switch (adType) {
        case HTML:
            adView = createHtmlView(adData, adSlotConfig, webView, context);
            break;
        case MRAID1:
            adView = createMraidView(adData, adSlotConfig, webView, context);
            break;
        default:
            break;
        }
        return adView;
    }

    /**
     * Get the {@link AdView} implementation {@link Class} based on the {@link AdData.AdType}.
     *
     * @param adType {@link AdData.AdType} of the {@link AdView} to be created.
     *
     * @return {@link AdView} implementation {@link Class}.
     */
    protected Class<?> getViewClass(final AdData.AdType adType) {
        Class<?> viewClass = null;
        // Keep this mapping in step with createView. If a type is created there but not mapped
        // here, isViewStale reports every view of that type stale and it is never reused.
        switch (adType) {
        case HTML:
            viewClass = HtmlAdView.class;
            break;
        case MRAID1:
            viewClass = MraidAdView.class;
            break;
        default:
            break;
        }
        return viewClass;
    }

    /**
     * Create an instance of {@link HtmlAdView}.
     *
     * @param adData Ad data to be used to control the presentation of the {@link AdView}.
     * @param adSlotConfig Configuration data for the ad slot of this {@link AdView}.
     * @param webView {@link WebView} component that will be inserted into the {@link AdView}.
     * @param context {@link Context} required for creating the view.
     *
     * @return An {@link HtmlAdView} instance.
     */
    protected AdView createHtmlView(final AdData adData, final AdSlotConfig adSlotConfig, final WebView webView,
                                    final Context context) {
        // This is protected, so a subclass can override it to supply a different HtmlAdView. The
        // view created must still match getViewClass, or it will never be reused.
        return new HtmlAdView(adData, adSlotConfig, webView, context);
    }

    /**
     * Create an instance of {@link MraidAdView}.
     *
     * @param adData Ad data to be used to control the presentation of the {@link AdView}.
     * @param adSlotConfig Configuration data for the ad slot of this {@link AdView}.
     * @param webView {@link WebView} component that will be inserted into the {@link AdView}.
     * @param context {@link Context} required for creating the view.
     *
     * @return An {@link MraidAdView} instance.
     */
    protected AdView createMraidView(final AdData adData, final AdSlotConfig adSlotConfig, final WebView webView,
                                     final Context context) {
        return new MraidAdView(adData, adSlotConfig, webView, context);
    }
}
