// Stand-in for the AndEngine engine: makes regions of a bitmap texture atlas (readable:
// BitmapTextureAtlasTextureRegionFactory).
package org.anddev.andengine.opengl.texture.a.a;

public class b {
	/** A region of the source's size at (pX, pY) of the atlas. */
	public static org.anddev.andengine.opengl.texture.c.b_2 a(final a_2 pAtlas, final org.anddev.andengine.opengl.texture.a.a.a.a_2 pSource, final int pX, final int pY) {
		return new org.anddev.andengine.opengl.texture.c.b_2(pSource.a(), pSource.b());
	}
}
