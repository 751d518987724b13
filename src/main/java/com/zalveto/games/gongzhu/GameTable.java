package com.zalveto.games.gongzhu;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.BaseSprite;

/**
 * Centre area holding at most one played card per seat: 0 bottom, 1 right, 2 top, 3 left.
 */
public class GameTable extends Entity
{
	private static final float PLAY_CARD_DURATION = 0.25f;
	private static final float CLEAR_TABLE_DURATION = 0.25f;

	private float[] mPosX=new float[4];
	private float[] mPosY=new float[4];

	private float[] mClearPosX=new float[4];
	private float[] mClearPosY=new float[4];

	private BaseSprite[] mCards = new BaseCardSprite[4];
	
	public GameTable(int pScreenWidth,int pScreenHeight, int pCardWidth, int pCardHeight)
	{
		float centreX = pScreenWidth / 2;
		float centreY = pScreenHeight / 2;

		// Each seat's card is shifted 40 toward its own side and 5 sideways, so the four cards
		// overlap around the centre.
		mPosX[0] = centreX - pCardWidth / 2-5.0f;
		mPosY[0] = centreY - pCardHeight / 2+40.0f;
		// Clear targets lie on or beyond the screen edge at each seat, so won cards slide off
		// toward the winner.
		mClearPosX[0]=centreX;
		mClearPosY[0]=pScreenHeight;
	

		mPosX[1] = centreX	- pCardWidth / 2+40.0f;
		mPosY[1] = centreY - pCardHeight / 2+5.0f;
		mClearPosX[1]=pScreenWidth;
		mClearPosY[1]=centreY-pCardHeight;
		
		mPosX[2] = centreX - pCardWidth / 2+5.0f;
		mPosY[2] = centreY - pCardHeight / 2-40.0f;
		mClearPosX[2]=centreX;
		mClearPosY[2]=-pCardHeight;

		mPosX[3] = centreX	- pCardWidth / 2-40.0f;
		mPosY[3] = centreY - pCardHeight / 2-5.0f;
		mClearPosX[3]=-pCardWidth;
		mClearPosY[3]=centreY-pCardHeight;

	}

	public void put(int pPlayer, BaseSprite pCard, float pCardPosX, float pCardPosY, boolean pAnimate)
	{
		float origX, origY;
		// pPlayer must be 0 to 3, since the position arrays are indexed by it; this picks where
		// the animation starts on that seat's side.
		switch (pPlayer)
		{
		case 0: // Send from bottom
			origX = pCardPosX;
			origY = pCardPosY;
			break;
			
		case 1: // Send from right
			origX = pCardPosX;
			origY = pCardPosY - pCard.getHeight();
			break;

		case 2: // Send from top
			origX = pCardPosX - pCard.getWidth();
			origY = -pCard.getHeight();
			break;

		default: // Send from left
		case 3:
			origX = -pCard.getWidth();
			origY = pCardPosY;
			break;
		}

		pCard.setVisible(true);

		if (pAnimate==true)
		{
			// Move the card from the originating player position to his assigned position
			pCard.setPosition(origX,origY);
			MoveModifier mod=new MoveModifier(PLAY_CARD_DURATION,origX,mPosX[pPlayer],origY,mPosY[pPlayer]);
			pCard.registerEntityModifier(mod);
		}
		else
		{
			pCard.setPosition(mPosX[pPlayer], mPosY[pPlayer]);
		}

		// The new card is attached before the previous one at this seat is removed, which keeps
		// one card per seat.
		attachChild(pCard);

		// If there already was a card here, detach it
		if(mCards[pPlayer]!=null)
		{
			detachChild(mCards[pPlayer]);
		}
		mCards[pPlayer] = pCard;
	}

	public void win(int pPlayer)
	{

		// The player at pPlayer won the round, so all the cards are sent to him
		for (BaseSprite card : mCards)
		{
			if (card != null)
			{
				// Cards move from wherever they are now to the winner's edge and stay attached
				// until clear is called.
				MoveModifier mod=new MoveModifier(CLEAR_TABLE_DURATION,card.getX(),mClearPosX[pPlayer],card.getY(),mClearPosY[pPlayer]);
				card.registerEntityModifier(mod);
			}
		}
	}

	public void clear()
	{

		// Remove all the cards from the table
		detachChildren();
		mCards = new BaseCardSprite[4];
	}

}
