// Stand-in for the AndEngine engine: a sprite showing a texture region (readable: Sprite).
package org.anddev.andengine.entity.e;

import javax.microedition.khronos.opengles.GL10;

public class b extends a_2 {
	/** Takes the region's size. */
	public b(final float pX, final float pY, final org.anddev.andengine.opengl.texture.c.b_2 pRegion) {
		this(pX, pY, pRegion.b(), pRegion.c(), pRegion);
	}

	public b(final float pX, final float pY, final float pWidth, final float pHeight, final org.anddev.andengine.opengl.texture.c.b_2 pRegion) {
		super(pX, pY, pWidth, pHeight);
	}

	/** Applies the rotation when drawing; the stand-in draws nothing. */
	protected void a(final GL10 pGL) {
	}
}
