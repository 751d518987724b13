// Stand-in for the AndEngine engine: a texture (obfuscated name: b_2, which extends this).
package org.anddev.andengine.opengl.texture;

public interface Texture {
}
