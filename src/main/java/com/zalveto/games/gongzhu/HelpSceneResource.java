/*
 * Holds the fonts, the ok, next and previous button textures and the click sound the help scene
 * uses for its pages and buttons.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class HelpSceneResource 
{
	public Font HeaderFont;	
	public Font BodyFont;	
	public TiledTextureRegion OkButtonTiledTextureRegion;
	public TiledTextureRegion NextButtonTiledTextureRegion;
	public TiledTextureRegion PreviousButtonTiledTextureRegion;
	public Sound Click;
}
