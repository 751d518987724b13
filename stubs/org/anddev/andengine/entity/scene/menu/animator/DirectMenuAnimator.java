// Stand-in for the AndEngine engine: lays out the items of a menu scene.
package org.anddev.andengine.entity.scene.menu.animator;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

public abstract class DirectMenuAnimator {
	/** The gap between two items. */
	protected float mMenuItemSpacing = 1;

	public abstract void prepareAnimations(ArrayList<IMenuItem> pItems, float pCameraWidth, float pCameraHeight);

	protected float getMaximumWidth(final ArrayList<IMenuItem> pItems) {
		float width = 0;
		for (final IMenuItem item : pItems) {
			width = Math.max(width, item.getWidthScaled());
		}
		return width;
	}

	/** The items' heights with the gaps between them. */
	protected float getOverallHeight(final ArrayList<IMenuItem> pItems) {
		float height = 0;
		for (final IMenuItem item : pItems) {
			height += item.getHeight() + this.mMenuItemSpacing;
		}
		return pItems.isEmpty() ? 0 : height - this.mMenuItemSpacing;
	}
}
