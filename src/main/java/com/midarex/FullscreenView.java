package com.midarex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import java.util.Map;

/**
 * {@code FullscreenView} is a {@link BaseAdView} object which represents a fullscreen view.
 * Button indexes are those of {@link Impression}: 0 close, 1 back, 2 finish,
 * 3 landscape back, 4 landscape finish.
 */
final class FullscreenView extends BaseAdView {

	private int statusBarHeight = 0;

	protected FullscreenView(Activity parent, Impression imp, Map<Integer,Bitmap> bitmaps, RenderConfig renderer, AdConfig config) {
		super(parent, imp, bitmaps, renderer, config, 2);

		this.overlayHeight = LayoutParams.MATCH_PARENT;
		this.overlayWidth = LayoutParams.MATCH_PARENT;
		// The frame is square: its side is the shorter screen dimension scaled down.
		// statusBarHeight is still 0 here, so computeFrameSize measures it.
		this.contentWidth = computeFrameSize();

		this.clickListener = new View.OnClickListener() {
			/**
			 * Catch happened click outside the visible content.
			 * 
			 * @param v The target view of click event.
			 */
			@Override
			public void onClick(View v) {
				Logger.logDebugWithTag(FullscreenView.this.getClass().toString(), 
						"catch the out of dialog click event");
				// A tap outside the frame dismisses the view with cause 3.
				dismissForCause(3);
			}
		};
		this.backgroundAlpha = LayoutSizes.getDefaultAlpha();
		prepare(parent);
	}


	/**
	 * Evaluates fullscreen view.
	 * 
	 * @return The size of the window size of content (view).
	 */
	private int computeFrameSize() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		int orientation = OverlayManager.getDefaultOptions().getFullscreenOrientation();
		int scale = LayoutSizes.getDimPercent(orientation);
		// A percentage of 0 falls back to 90 percent.
		if (scale == 0) {
			scale = 90;
		}

		if (statusBarHeight == 0){
			// get the visible area in a user's screen
			statusBarHeight = this.getVisibleAreaTop();
		}
		// Here, we adjust the display size with the window size. 
		int frameSize = Math.min(metrics.heightPixels - statusBarHeight, metrics.widthPixels) * scale / 100;
		// A zero size is only logged; it is still returned.
		if (frameSize == 0) {
			Logger.logErrorWithTag(getClass().toString(),
					"Error when computing the webview size. parentActivity.getResources().getDisplayMetrics() "
							+ "returned metrics.widthPixels : " + metrics.widthPixels + " and metrics.heightPixels "
							+ metrics.heightPixels);
		}
		return frameSize;
	}


	/**
	 * Gets the maximum amount of the visible area in a user's screen, 
	 * if the activity has a toolbar (status bar) at the top of the screen.
	 * 
	 * @return The top of the visible area.
	 */
	private int getVisibleAreaTop() {
		// The top of the visible frame equals the status bar height when the bar is at the top.
		// The context must be an Activity.
		Rect frame= new Rect();
		Window window= ((Activity)getContext()).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	@Override
	protected int getAdWidth() { return 5; }

	@Override
	protected int getAdHeight() { return 0; }

	@Override
	protected int getMarginLeft(int index, int viewSize) {
		int leftMargin = 0;
		int bottomMargin = DeviceUtils.dpToPx(getContext(),LayoutSizes.getBottomMarginDp());

		// The close button sits on the rounded corner: radius minus radius*sin45 plus half the
		// button. For example, radius 20 and a 40px button give 20 - 14 + 20 = 26.
		if (index == 0) {
			int radius = LayoutSizes.getRadius();
			int offset = (int) (radius * Math.sin(Math.toRadians(45)));

			int cornerMargin = radius - offset+ viewSize / 2;
			leftMargin = -cornerMargin - bottomMargin + LayoutSizes.getOffset(index);
			return(leftMargin);
		}
		else if (index == 1) {
			int offset = LayoutSizes.getOffset(index);
			leftMargin = -viewSize - bottomMargin + offset;
			return (leftMargin);
		}
		else if (index == 3) {
			if (adConf.getFullscreenOrientation() != 3) {
				return bottomMargin;
			}
		}

		return super.getMarginLeft(index, viewSize);
	}


	@Override
	protected int getMarginRight(int index, int viewSize ) {
		int rightMargin = 0;
		int bottomMargin = DeviceUtils.dpToPx(getContext(),LayoutSizes.getBottomMarginDp());

		if (index == 2) {
			int offset = LayoutSizes.getOffset(index);
			rightMargin = -viewSize - bottomMargin + offset;
			return rightMargin;

		}
		else if (index == 4) {
			if (adConf.getFullscreenOrientation() != 3) {
				return bottomMargin;
			}
		}
		return (super.getMarginRight(index, viewSize));
	}
	@Override
	protected int getMarginTop(int index, int viewSize) {
		// The back and finish buttons take their top margin from the per-side table.
		if ( (index == 2) || (index == 1)) {
			return(LayoutSizes.getMarginForSide(index));
		}
		return(super.getMarginTop(index,viewSize));
	}


	@Override
	protected int getMarginBottom(int index, int viewSize) {

		// This uses the same corner geometry as the left margin. cos45 and sin45 give the same
		// truncated offset, so the close button is pulled equally left and down.
		if (index == 0) {
			int radius = LayoutSizes.getRadius();
			int offset = (int) (radius * Math.cos(Math.toRadians(45)));

			int leftCornerMargin = radius - offset + viewSize / 2 ;
			int bottomMargin = - leftCornerMargin
					- DeviceUtils.dpToPx(getContext(),
							LayoutSizes.getBottomMarginDp())  + LayoutSizes.getMarginForSide(index);
			return(bottomMargin);
		}

		return (super.getMarginBottom(index,viewSize));
	}

	@Override
	protected String getHtmlTemplate() {
		return "fullscreen";
	}
}
