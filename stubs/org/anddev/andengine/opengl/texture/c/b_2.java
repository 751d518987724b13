// Stand-in for the AndEngine engine: a region of a texture (readable: TextureRegion).
package org.anddev.andengine.opengl.texture.c;

public class b_2 {
	private final int width, height;

	public b_2(final int pWidth, final int pHeight) {
		this.width = pWidth;
		this.height = pHeight;
	}

	public int b() {
		return this.width;
	}

	public int c() {
		return this.height;
	}
}
