// Stand-in for the AndEngine engine: a text that can change (readable: ChangeableText).
package org.anddev.andengine.entity.f;

public class a_2 extends b {
	/** pMaxLength sizes the drawing buffers, which the stand-in has not. */
	public a_2(final float pX, final float pY, final org.anddev.andengine.opengl.b.a_2 pFont, final String pText, final int pMaxLength) {
		super(pX, pY, pFont, pText);
	}

	public void a(final String pText) {
		setText(pText);
	}
}
