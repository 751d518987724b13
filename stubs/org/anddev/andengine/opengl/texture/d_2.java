// Stand-in for the AndEngine engine: texture options (readable: TextureOptions).
package org.anddev.andengine.opengl.texture;

public class d_2 {
	/** Bilinear filtering, premultiplied alpha. */
	public static final d_2 f = new d_2();
}
