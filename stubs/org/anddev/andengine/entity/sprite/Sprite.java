// Stand-in for the AndEngine engine: the readable name of the sprite entity.e.b.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends org.anddev.andengine.entity.e.b {
	public Sprite(final float pX, final float pY, final TextureRegion pRegion) {
		super(pX, pY, pRegion);
	}

	public float getHeight() {
		return m_();
	}
}
