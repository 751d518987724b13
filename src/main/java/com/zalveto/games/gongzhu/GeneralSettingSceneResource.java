/*
 * Holds the fonts, save-button texture and click sound the settings scene uses; Click may be null,
 * which that scene checks.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GeneralSettingSceneResource 
{
	public Font TitleFont;	
	public Font BodyFont;	
	public Font SettingFont;	
	public TiledTextureRegion SaveButtonTiledTextureRegion;
	public Sound Click;
}
