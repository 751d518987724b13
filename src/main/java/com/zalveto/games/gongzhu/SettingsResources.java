/*
 * Holds the fonts, apply-button texture region and click sound that SettingsScene reads when
 * building its entities.
 */
package com.zalveto.games.gongzhu;

public class SettingsResources {
	public org.anddev.andengine.opengl.b.a_2 font;
	public org.anddev.andengine.opengl.texture.c.d applyButtonRegion;
	public org.anddev.andengine.opengl.b.a_2 labelFont, optionFont;
	public org.anddev.andengine.a.b.a_2 clickSound;
}
