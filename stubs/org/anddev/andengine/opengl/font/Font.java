// Stand-in for the AndEngine engine: the readable name of the font opengl.b.a_2.
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Font extends org.anddev.andengine.opengl.b.a_2 {
	public Font(final BitmapTextureAtlas pAtlas, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		super(pAtlas, pTypeface, pSize, pAntiAlias, pColor);
	}
}
