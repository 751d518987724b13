// Stand-in for the AndEngine engine: a menu item showing a text.
package org.anddev.andengine.entity.scene.menu.item;

public class TextMenuItem extends org.anddev.andengine.entity.f.b implements IMenuItem {
	private final int id;

	public TextMenuItem(final int pID, final org.anddev.andengine.opengl.b.a_2 pFont, final String pText) {
		super(0, 0, pFont, pText);
		this.id = pID;
	}

	@Override
	public int getID() {
		return this.id;
	}
}
