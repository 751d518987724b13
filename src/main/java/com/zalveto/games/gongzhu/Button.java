/*
 * A sprite button whose tile index shows a normal, pressed or disabled look, and which calls
 * subclass hooks on touch. The constructor checks how many tiles the texture region has to decide
 * which looks exist. setEnabled and onAreaTouched then switch tiles only among those looks. A
 * press calls onTouchDown, and a release inside the bounds plays the optional click sound (when
 * ResourceManager.isSoundEnabled is set) and calls onTouchUp.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

//-------------------------------------------------
// Button
//-------------------------------------------------
public abstract class Button extends TiledSprite
{
	//----------------------------------------------------------
	// CONSTANTS
	//----------------------------------------------------------
	private static final int BUTTON_STATE_NORMAL = 0;
	/**
	 * Tile indices into the texture region: the pressed look needs at least 2 tiles and the
	 * disabled look at least 3.
	 */
	private static final int BUTTON_STATE_PRESSED = 1;
	private static final int BUTTON_STATE_DISABLED = 2;
	
	// ===========================================================
	// FIELDS
	// ===========================================================
	private Sound mClick = null;
	private boolean mIsEnabled = true;
	private boolean mHasPressedState = false;
	private boolean mHasDisabledState = false;
	
	//----------------------------------------------------------
	// CONSTRUCTOR
	//----------------------------------------------------------
	public Button(float pX, float pY, TiledTextureRegion pTiledTextureRegion, Sound sfx) 
	{
		super(pX, pY, pTiledTextureRegion);
		// With 1 tile neither extra look is used, with 2 only the pressed look is, and with 3 or
		// more both are.
		int numStates = pTiledTextureRegion.getTileCount();
		if(numStates > 1)
			mHasPressedState = true;
		if(numStates > 2)
			mHasDisabledState = true;
		mClick = sfx;
		this.setCurrentTileIndex(BUTTON_STATE_NORMAL);
	}
	
	//----------------------------------------------------------
	// GETTER/SETTER
	//----------------------------------------------------------
	public void setEnabled(boolean pIsEnabled) 
	{
		// Without a disabled tile, only the flag changes and the sprite keeps the tile it shows,
		// so a disabled button can look unchanged.
		if(mIsEnabled == pIsEnabled)
			return;
		
		mIsEnabled = pIsEnabled;
		if(mHasDisabledState)
		{
			if(pIsEnabled)
				this.setCurrentTileIndex(BUTTON_STATE_NORMAL);
			else
				this.setCurrentTileIndex(BUTTON_STATE_DISABLED);
		}
	}
	
	//----------------------------------------------------------
	// TOUCH EVENTS
	//----------------------------------------------------------
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
	{		
		// A disabled button returns false, leaving the event unconsumed.
		if(mIsEnabled)
		{
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
			{
				if(mHasPressedState)				
					this.setCurrentTileIndex(BUTTON_STATE_PRESSED);
				// onTouchDown runs on every enabled press, whether or not a pressed tile exists.
				onTouchDown();
			}
			else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE)
			{
                // Dragging off the button restores the normal tile, and dragging back on does not
                // show the pressed tile again.
                if (!contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
                {                                          
                	this.setCurrentTileIndex(BUTTON_STATE_NORMAL);
                }
			}
            else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) 
            {
                // Only a release inside the bounds counts as a click; a release outside calls no
                // hook.
                if (contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
                {			
                	if(ResourceManager.isSoundEnabled && mClick != null)
                		mClick.play();
        			this.setCurrentTileIndex(BUTTON_STATE_NORMAL);
                	onTouchUp();
                }
            }
            
			// Every action reaching an enabled button is consumed, including moves and releases
			// outside it.
			return true;
		}
		
		return false;
	}
	
	//----------------------------------------------------------
	// ABSTRACT METHODS
	//----------------------------------------------------------
	public abstract void onTouchDown();	
	/**
	 * Subclasses supply the press and click behaviour.
	 */
	public abstract void onTouchUp();
}
