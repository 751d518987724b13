// Stand-in for the AndEngine engine: the readable name of the region opengl.texture.c.b_2.
package org.anddev.andengine.opengl.texture.region;

public class TextureRegion extends org.anddev.andengine.opengl.texture.c.b_2 {
	public TextureRegion(final int pWidth, final int pHeight) {
		super(pWidth, pHeight);
	}

	public int getWidth() {
		return b();
	}
}
