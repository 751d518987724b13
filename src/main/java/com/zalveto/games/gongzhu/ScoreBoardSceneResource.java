/*
 * Holds, as public fields, the fonts, card and icon textures, tiled button textures and click
 * sound for a score board scene, plus one boolean. It has no constructor or logic; whoever creates
 * it fills the fields before the scene reads them, and any field left unset stays null, or false
 * for mSound.
 */
package com.zalveto.games.gongzhu;

import java.util.HashMap;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class ScoreBoardSceneResource
{
    public Font mTitleFont;
    public Font mLargeFont;
    public Font mBodyFont;
    public Font mBodyFontBold;
    public Font mBodyFontItalicColor;
    /**
     * Card textures keyed by an Integer; nothing here fills or checks the map.
     */
    public HashMap<Integer, TextureRegion> mCardTextureRegionMap; 
    public TextureRegion mPigTextureRegion;
    public TextureRegion mStarTextureRegion;
    public TextureRegion mExposeTextureRegion;
    public Sound mButtonClick;
    public TiledTextureRegion mNextRoundButtonTextureRegion;
    public TiledTextureRegion mNewGameButtonTextureRegion;
    public TiledTextureRegion mMoreGameButtonTextureRegion;
    public TextureRegion mRoundedRectangleTextureRegion;
    public TiledTextureRegion mPageUpButtonTextureRegion;
    public TiledTextureRegion mPageDownButtonTextureRegion;
    public TiledTextureRegion mTallyButtonTextureRegion;
    public TiledTextureRegion mScoreButtonTextureRegion;
    public TiledTextureRegion mResetButtonTextureRegion;
	/**
	 * Defaults to false unless the creator sets it.
	 */
	public boolean mSound;
}
