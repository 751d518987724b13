// Stand-in for the AndEngine engine: loads fonts into OpenGL; the stand-in draws nothing.
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFont(final org.anddev.andengine.opengl.b.a_2 pFont) {
	}
}
