/*
 * Holds the fonts, back and reset button texture regions and click sound that StatisticsScene
 * reads to build its title, table and buttons.
 */
package com.zalveto.games.gongzhu;

public class StatisticsResources {
	public org.anddev.andengine.opengl.b.a_2 font;
	public org.anddev.andengine.opengl.b.a_2 headerFont;
	public org.anddev.andengine.opengl.b.a_2 rowLabelFont;
	public org.anddev.andengine.opengl.b.a_2 valueFont;
	public org.anddev.andengine.opengl.texture.c.d backButtonRegion;
	public org.anddev.andengine.opengl.texture.c.d resetButtonRegion;
	public org.anddev.andengine.a.b.a_2 clickSound;	
}
