// Stand-in for the AndEngine engine: a sprite showing one tile of a tiled region (readable: TiledSprite).
package org.anddev.andengine.entity.e;

public class c extends a_2 {
	/** Takes the size of one tile. */
	public c(final float pX, final float pY, final org.anddev.andengine.opengl.texture.c.d pRegion) {
		super(pX, pY, pRegion.getTileWidth(), pRegion.getTileHeight());
	}

	/** Chooses the tile to show; the stand-in draws nothing. */
	public void a(final int pTileIndex) {
	}
}
