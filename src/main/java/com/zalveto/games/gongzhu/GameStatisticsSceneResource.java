/*
 * Holds the fonts, button textures and click sound for GameStatisticsScene; its public fields must
 * be set before that scene is constructed.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GameStatisticsSceneResource
{
	public Font HeaderFont;
	public Font BodyFont;
	public Font BodyFontColor;
	public Font BodyFontBold;
	public TiledTextureRegion OkButtonTiledTextureRegion;
	public TiledTextureRegion ResetButtonTiledTextureRegion;
	public Sound Click;
}
