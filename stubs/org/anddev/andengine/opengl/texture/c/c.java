// Stand-in for the AndEngine engine: cuts regions out of textures (readable: TextureRegionFactory).
package org.anddev.andengine.opengl.texture.c;

public class c {
	/** The region of the atlas at (pX, pY), pWidth by pHeight. */
	public static b_2 a(final org.anddev.andengine.opengl.texture.a.a.a_2 pAtlas, final int pX, final int pY, final int pWidth, final int pHeight, final boolean pRotated) {
		return new b_2(pWidth, pHeight);
	}
}
