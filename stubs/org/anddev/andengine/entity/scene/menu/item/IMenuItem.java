// Stand-in for the AndEngine engine: an item of a menu scene, an entity and a touch area.
package org.anddev.andengine.entity.scene.menu.item;

public interface IMenuItem extends org.anddev.andengine.entity.b_2, org.anddev.andengine.entity.c.b_2.c {
	int getID();

	float getWidthScaled();

	float getHeight();

	void setPosition(float pX, float pY);
}
