// Stand-in for the AndEngine engine: the base of sprites (readable: BaseSprite).
package org.anddev.andengine.entity.e;

public class a_2 extends org.anddev.andengine.entity.d.b {
	public a_2(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
