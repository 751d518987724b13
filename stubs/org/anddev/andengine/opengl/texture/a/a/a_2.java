// Stand-in for the AndEngine engine: a bitmap texture atlas (readable: BitmapTextureAtlas); the
// stand-in holds no pixels.
package org.anddev.andengine.opengl.texture.a.a;

public class a_2 implements org.anddev.andengine.opengl.texture.b_2 {
	public a_2(final int pWidth, final int pHeight, final org.anddev.andengine.opengl.texture.d_2 pOptions) {
	}
}
