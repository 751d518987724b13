// Stand-in for the AndEngine engine: the readable name of the scene entity.c.b_2.
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.entity.scene.background.SpriteBackground;

public class Scene extends org.anddev.andengine.entity.c.b_2 {
	public Scene(final int pLayerCount) {
		super(pLayerCount);
	}

	/** Sets the background; the stand-in draws nothing. */
	public void setBackground(final SpriteBackground pBackground) {
	}
}
