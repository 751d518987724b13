// Stand-in for the AndEngine engine: wraps a menu item, which it holds as its child, to colour it
// when selected; the stand-in draws nothing.
package org.anddev.andengine.entity.scene.menu.item.decorator;

import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

public class ColorMenuItemDecorator extends org.anddev.andengine.entity.d.b implements IMenuItem {
	private final IMenuItem item;

	public ColorMenuItemDecorator(final IMenuItem pItem, final float pSelectedRed, final float pSelectedGreen, final float pSelectedBlue,
			final float pUnselectedRed, final float pUnselectedGreen, final float pUnselectedBlue) {
		super(0, 0, pItem.getWidthScaled(), pItem.getHeight());
		this.item = pItem;
		c(pItem);
	}

	public void setBlendFunction(final int pSource, final int pDestination) {
	}

	@Override
	public int getID() {
		return this.item.getID();
	}
}
