// Stand-in for the AndEngine engine: a texture (readable: Texture).
package org.anddev.andengine.opengl.texture;

public interface b_2 extends Texture {
}
