// Stand-in for the AndEngine engine: the readable name of the atlas opengl.texture.a.a.a_2.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas extends org.anddev.andengine.opengl.texture.a.a.a_2 {
	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pOptions) {
		super(pWidth, pHeight, pOptions);
	}
}
