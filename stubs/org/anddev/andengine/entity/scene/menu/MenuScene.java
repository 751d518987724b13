// Stand-in for the AndEngine engine: the readable name of the menu scene entity.c.b.a_2.
package org.anddev.andengine.entity.scene.menu;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.menu.animator.DirectMenuAnimator;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

public class MenuScene extends org.anddev.andengine.entity.c.b.a_2 {
	private final ArrayList<IMenuItem> items = new ArrayList<>();
	private final org.anddev.andengine.c.a.a_2 camera;
	private DirectMenuAnimator animator;

	public MenuScene(final org.anddev.andengine.c.a.a_2 pCamera) {
		this.camera = pCamera;
	}

	/** Attaches the item and registers it as a touch area. */
	public void addMenuItem(final IMenuItem pItem) {
		this.items.add(pItem);
		c(pItem);
		a(pItem);
	}

	public void setMenuAnimator(final DirectMenuAnimator pAnimator) {
		this.animator = pAnimator;
	}

	/** Lays the items out through the animator. */
	public void buildAnimations() {
		this.animator.prepareAnimations(this.items, this.camera.getWidth(), this.camera.getHeight());
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
		a(pEnabled);
	}

	public void attachChild(final org.anddev.andengine.entity.b_2 pChild) {
		c(pChild);
	}
}
