// Stand-in for the AndEngine engine: the readable name of the texture options d_2.
package org.anddev.andengine.opengl.texture;

public class TextureOptions extends d_2 {
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
