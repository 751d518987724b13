// Stand-in for the AndEngine engine: an item of a menu scene, a shape and a touch area.
package org.anddev.andengine.entity.scene.menu.item;

public interface IMenuItem extends org.anddev.andengine.entity.b_2, org.anddev.andengine.entity.c.b_2.c {
	int getID();

	float d();

	float m_();

	void a(float pX, float pY);

	default float getWidthScaled() {
		return d();
	}

	default float getHeight() {
		return m_();
	}

	default void setPosition(final float pX, final float pY) {
		a(pX, pY);
	}
}
