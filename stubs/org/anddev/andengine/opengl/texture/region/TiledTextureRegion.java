// Stand-in for the AndEngine engine: the readable name of the tiled region opengl.texture.c.d.
package org.anddev.andengine.opengl.texture.region;

public class TiledTextureRegion extends org.anddev.andengine.opengl.texture.c.d {
	public TiledTextureRegion(final int pWidth, final int pHeight, final int pColumns, final int pRows) {
		super(pWidth, pHeight, pColumns, pRows);
	}
}
