// Stand-in for the AndEngine engine: a region cut into tiles (readable: TiledTextureRegion).
package org.anddev.andengine.opengl.texture.c;

public class d extends b_2 {
	private final int columns, rows;

	public d(final int pWidth, final int pHeight, final int pColumns, final int pRows) {
		super(pWidth, pHeight);
		this.columns = pColumns;
		this.rows = pRows;
	}

	/** The number of tiles. */
	public int q() {
		return this.columns * this.rows;
	}

	public int getTileWidth() {
		return b() / this.columns;
	}

	public int getTileHeight() {
		return c() / this.rows;
	}
}
