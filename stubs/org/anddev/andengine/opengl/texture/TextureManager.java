// Stand-in for the AndEngine engine: loads textures into OpenGL; the stand-in draws nothing.
package org.anddev.andengine.opengl.texture;

public class TextureManager {
	public void loadTexture(final Texture pTexture) {
	}
}
