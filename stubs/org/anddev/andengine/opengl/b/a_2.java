// Stand-in for the AndEngine engine: a font (readable: Font), measured with android.graphics.Paint.
package org.anddev.andengine.opengl.b;

import android.graphics.Paint;
import android.graphics.Typeface;

public class a_2 {
	private final Paint paint = new Paint();

	/** The atlas would hold the glyphs; the stand-in draws none. */
	public a_2(final org.anddev.andengine.opengl.texture.a.a.a_2 pAtlas, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.paint.setTypeface(pTypeface);
		this.paint.setTextSize(pSize);
		this.paint.setAntiAlias(pAntiAlias);
		this.paint.setColor(pColor);
	}

	/** The gap between two lines. */
	public int a() {
		return (int) Math.ceil(this.paint.getFontMetrics().leading);
	}

	/** The height of a line. A host without font data (Robolectric's legacy graphics) measures none: the size stands in. */
	public int b() {
		final Paint.FontMetrics metrics = this.paint.getFontMetrics();
		return (int) Math.ceil(Math.max(metrics.descent - metrics.ascent, this.paint.getTextSize()));
	}

	/** The width of the string; without font data each character counts half the size. */
	public int b(final String pText) {
		return (int) Math.ceil(Math.max(this.paint.measureText(pText), pText.length() * this.paint.getTextSize() / 2));
	}
}
