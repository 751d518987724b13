// Stand-in for the AndEngine engine: a text (readable: Text), as large as its font makes its lines.
package org.anddev.andengine.entity.f;

public class b extends org.anddev.andengine.entity.d.b {
	private final org.anddev.andengine.opengl.b.a_2 font;
	private String text;

	public b(final float pX, final float pY, final org.anddev.andengine.opengl.b.a_2 pFont, final String pText) {
		super(pX, pY, 0, 0);
		this.font = pFont;
		setText(pText);
	}

	void setText(final String pText) {
		this.text = pText;
		final String[] lines = pText.split("\n", -1);
		int width = 0;
		for (final String line : lines) {
			width = Math.max(width, this.font.b(line));
		}
		d(width, lines.length * this.font.b() + (lines.length - 1) * this.font.a());
	}

	/** The text shown. */
	@Override
	public String toString() {
		return this.text;
	}
}
