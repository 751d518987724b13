package com.zalveto.games.gongzhu;

/**
 * Groups two fonts, a tiled texture region and a sound effect.
 */
public class MenuTheme {
	/**
	 * All four fields start null until the owner assigns them.
	 */
	public org.anddev.andengine.opengl.b.a_2 font;

	public org.anddev.andengine.opengl.b.a_2 secondaryFont;

	public org.anddev.andengine.opengl.texture.c.d tiledRegion;

	public org.anddev.andengine.a.b.a_2 soundEffect;
}
