/*
 * Bundles the button textures, title and text fonts and click sound that RulesScene reads from
 * public fields to build its page.
 */
package com.zalveto.games.gongzhu;

public class GameTextures {
	public org.anddev.andengine.opengl.texture.c.d confirmTexture;
	public org.anddev.andengine.opengl.texture.c.d prevTexture;
	public org.anddev.andengine.opengl.texture.c.d nextTexture;
	public org.anddev.andengine.opengl.b.a_2 titleFont;
	public org.anddev.andengine.opengl.b.a_2 textFont;
	public org.anddev.andengine.a.b.a_2 clickSound;
}
