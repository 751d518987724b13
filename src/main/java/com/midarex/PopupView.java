package com.midarex;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * {@code PopupView} is a {@link BaseAdView} object which represents popup view.
 */
final class PopupView extends BaseAdView {

	protected PopupView(Activity parent, Impression imp, RenderConfig renderer, AdConfig config, boolean isEnabledParent) {
		super(parent, imp, null, renderer, config, 1);
		this.isOverlay = true;
		this.isEnabledParent = isEnabledParent;
		onContentBound(parent, config);
		prepare(parent);
	}

	@Override
	protected String getHtmlTemplate() {
		String template = null;
		Activity activity = getActivity();
		if (activity != null) { template = String.valueOf(activity.hashCode()); }
		return template;
	}

	@Override
	protected void onContentBound(Context context, AdConfig config) {
		if (config != null) {
			this.adConf = config;
			this.gravity = this.adConf.getIconPosition();
			// Vertical stacks the icons in one column and horizontal lays them in one row. Any
			// other value gives 1x1. For example, 3 icons of 50dp at density 2 in
			// a column give 300px by 100px.
			int rows = this.adConf.getIconOrientation() == LinearLayout.VERTICAL ? this.adConf.getIconNumber() : 1;
			int cols = this.adConf.getIconOrientation() == LinearLayout.HORIZONTAL ? this.adConf.getIconNumber() : 1;
			this.contentHeight = rows * DeviceUtils.dpToPx(context, this.adConf.getIconSize());
			this.contentWidth = cols * DeviceUtils.dpToPx(context, this.adConf.getIconSize());
			this.overlayWidth = this.contentWidth;
		}
	}


	@Override
	protected boolean isValidContent(Impression.AdHtml content) {
		// Content fits only when its ad count equals the configured icon count.
		return content != null && this.adConf != null && this.adConf.getIconNumber() == content.getAdNum();
	}

	@Override
	protected int getAdWidth() {
		if (adConf != null) {
			return adConf.getIconNumber();
		}
		return 1;
	}

	@Override
	protected int getAdHeight() {
		if (adConf != null) {
			return adConf.getIconSize();
		}
		return 0;
	}
}
