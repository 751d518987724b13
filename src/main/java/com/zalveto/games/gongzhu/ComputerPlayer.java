/*
 * A computer player whose hand is drawn as face-down sprites, built from the card texture regions
 * of the deck loader. assignHand stores the hand size and calls the inherited init, and
 * createCards builds that many back-faced sprites. exposeCards puts face images on the last
 * sprites and records them by card value. playCard reuses an exposed sprite, or else puts the
 * card's face on a randomly chosen face-down sprite, and then passes the sprite to the inherited
 * playCard.
 */
package com.zalveto.games.gongzhu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import junit.framework.Assert;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ComputerPlayer extends BasePlayer
{
	private int mInitialNumberOfCards = 0;
	private ArrayList<BaseCardSprite> mCards = new ArrayList<BaseCardSprite>(13);
	private HashMap<Integer, BaseCardSprite> mExposedCards = new HashMap<Integer, BaseCardSprite>();
	private Random mRandom = new Random();
	private HashMap<Integer, TextureRegion> mCardTextureRegionMap;
	private TextureRegion mBackTextureRegion;
	private TextureRegion mShadowTextureRegion;
	
	public ComputerPlayer(int pPosition, int pScreenWidth, int pScreenHeight, 
						  TextureRegion pBackTextureRegion, 
						  TextureRegion pShadowTextureRegion, 
						  HashMap<Integer, TextureRegion> pCardTextureRegionMap) 
	{
		super(pPosition, pScreenWidth, pScreenHeight, pBackTextureRegion.getWidth(), pBackTextureRegion.getHeight());
		mBackTextureRegion = pBackTextureRegion;
		mShadowTextureRegion = pShadowTextureRegion;
		mCardTextureRegionMap = pCardTextureRegionMap;
	}
	
	/**
	 * The count must be stored before init, because createCards reads it; the exposed map is
	 * cleared for the new hand.
	 */
	public void assignHand(int pNumberOfCards)
	{
		mInitialNumberOfCards = pNumberOfCards;
		mExposedCards.clear();
		init();
	}
	
	@Override
	public BaseSprite playCard(int pCard)
	{
		// A card that was exposed is played from the sprite already showing it.
		BaseCardSprite cardToRemove = mExposedCards.get(pCard);
		if(cardToRemove != null)
		{
			mExposedCards.remove(pCard);
		}
		else
		{
			TextureRegion textureRegion = mCardTextureRegionMap.get(pCard);
			if(textureRegion == null)
			{
				Assert.fail();
			}
			BaseCardSprite card = new BaseCardSprite(0,0,textureRegion, mShadowTextureRegion);
			// This assumes exposed sprites fill the tail of mCards, so an index below the
			// face-down count picks a face-down one. For example, with 13 sprites and 2 exposed
			// the index is 0 to 10.
			int numClosedCards = mCards.size() - mExposedCards.size();
			int removeIndex;
			if(numClosedCards > 0)
				removeIndex = mRandom.nextInt(numClosedCards);
			else
				removeIndex = 0;
			cardToRemove = mCards.get(removeIndex);
			// The face image is attached as a child of the face-down sprite rather than replacing
			// it.
			cardToRemove.attachChild(card);
		}
		playCard(cardToRemove);
		return cardToRemove;
	}
	
	@Override
	public void exposeCards(ArrayList<Integer> pCards)
	{
		if(pCards != null)
		{		
			TextureRegion textureRegion;
			int i = 0;
	        for (int card : pCards)
	        {        	
				textureRegion = mCardTextureRegionMap.get(card);				
				BaseCardSprite exposedCard = new BaseCardSprite(0, 0, textureRegion, mShadowTextureRegion); // make card face up
				// i counts back from the end, so the first exposed card takes the last sprite, the
				// second the one before it, and so on.
				BaseCardSprite hiddenCard = mCards.get(mCards.size() - i - 1); // retrieve computers last card	
				i++;
				flipCard(hiddenCard, exposedCard);
				mExposedCards.put(card, hiddenCard);
	        }
		}
	}
	
	@Override
	protected ArrayList<BaseCardSprite> createCards()
	{
		mCards.clear();
		for(int i = 0; i < mInitialNumberOfCards; i++)
		{
			// Every sprite starts with the back texture.
			BaseCardSprite card = new BaseCardSprite(0,0, mBackTextureRegion, mShadowTextureRegion); // turned "down"
			mCards.add(card);
		}
		return mCards;
	}
}
