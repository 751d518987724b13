/*
 * Sizes a banner-style overlay ad view from its position index and the ad configuration. The
 * constructor marks the view as an overlay, records whether the parent stays enabled, computes
 * content and overlay sizes in onContentBound, and only then calls prepare, so the sizes are set
 * before prepare runs. getHtmlTemplate returns a key built from the hosting activity rather than a
 * fixed template name.
 */
package com.midarex;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;

/**
 * {@code EmbeddedView} is a {@link BaseAdView} object which represents embedded view.
 */
final class EmbeddedView extends BaseAdView {

	protected EmbeddedView(Activity parent, Impression imp, RenderConfig renderer, AdConfig config, boolean isEnabledParent, int adPosition) {
		super(parent, imp, null, renderer, config, adPosition);
		this.isOverlay = true;
		this.isEnabledParent = isEnabledParent;
		onContentBound(parent, config);
		prepare(parent);
	}


	@Override
	protected String getHtmlTemplate() {
		String template = null;
		Activity activity = getActivity();
		// The template is the activity's hash code as a decimal string, or null when there is no
		// activity.
		if (activity != null) { template = String.valueOf(activity.hashCode()); }
		return template;
	}


	@Override
	protected void onContentBound(Context context, AdConfig config) {
		// A null config leaves gravity and all sizes at their current values.
		if (config != null) {
			this.adConf = config;
			this.gravity = this.adConf.getBannerPosition();
			this.contentHeight = DeviceUtils.dpToPx(context, LayoutSizes.getHeightDp(adPosition));
			this.overlayHeight = DeviceUtils.dpToPx(context, LayoutSizes.getHeightDp(adPosition));
			int width;
			// Fit-to-width sets both widths to MATCH_PARENT; otherwise both get the position's dp
			// width converted to pixels.
			if (config.isBannerFitScreenWidth()) {
				width = LayoutParams.MATCH_PARENT;
				this.contentWidth = LayoutParams.MATCH_PARENT;
			} else {
				this.contentWidth = DeviceUtils.dpToPx(context, LayoutSizes.getWidthDp(adPosition));
				width = DeviceUtils.dpToPx(context, LayoutSizes.getWidthDp(adPosition));
			}
			this.overlayWidth = width;
		}
	}

	@Override
	protected int getAdWidth() { return 1; }

	@Override
	protected int getAdHeight() { return 0; }
}
