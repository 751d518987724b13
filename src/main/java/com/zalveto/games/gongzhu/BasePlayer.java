/*
 * Abstract hand of cards for one seat at the table. The constructor places and rotates the whole
 * entity for the bottom, left, top or right seat, and subclasses supply the cards through
 * createCards, which init calls before laying them out and attaching them. After init,
 * reassignCards and playCard change the card list, each call ends in setCardPositions, which
 * spreads the cards over part of the seat's length, moving them with short animations unless
 * animation is off. flipCard shows a new face by attaching it as a child of the old card,
 * optionally in the middle of a two-half rotation.
 */
package com.zalveto.games.gongzhu;

import java.util.ArrayList;

import junit.framework.Assert;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Base class for players of any type. 
 * Handles the display and management of a set of cards.
 */
public abstract class BasePlayer extends Entity {
  
  public static final int POSITION_BOTTOM = 0;
  public static final int POSITION_LEFT = 1;
  public static final int POSITION_TOP = 2;
  public static final int POSITION_RIGHT = 3;
  
  private static final float HAND_WIDTH_FACTOR = .95f;
  /**
   * Largest gap between the left edges of neighbouring cards, in card widths; at 0.8 the next card
   * always covers at least a fifth of the one before it.
   */
  private static final float MAX_CARD_OVERLAP_FACTOR = .8f;
  private static final float CARD_FLIP_ANIMATION_DURATION = .5f;
  private static final float REARRANGE_ANIMATION_DURATION = .2f;
  
  /**
   * Degrees applied to the whole entity, so each seat's cards run along its own edge of the
   * screen.
   */
  private static final int ROTATION_BOTTOM = 0;
  private static final int ROTATION_LEFT = 90;
  private static final int ROTATION_TOP = 180;
  private static final int ROTATION_RIGHT = -90;
  
  private int mPosition;
  private int mBaseRotation = 0;
  private ArrayList<BaseCardSprite> mCards;
  /**
   * Length of the line the cards are spread along for this seat, set in the constructor.
   */
  private int mTableWidth = 0;
  private int mCardWidth = 0;
  private int mCardHeight = 0;
  private int mCardPadding = 0;
  private int mNumCardsPlayed = 0;
  private boolean mIsCardOrderReversed;
  private boolean mIsAnimated = true;
  
  /**
   * Example with an 800x480 screen and 70x100 cards: bottom sits at y = 480 - 99 = 381; left gets
   * length 480 - 120 = 360 at x = 49, turned 90 so cards run down; right starts at y = 360 turned
   * -90 so cards run up; top gets length 800 - 150 = 650 starting at x = 725, turned 180 so cards
   * run left to x = 75.
   */
  public BasePlayer (int pPosition, int pScreenWidth, int pScreenHeight, int pCardWidth, int pCardHeight) {
    super(0, 0);
    
    mPosition = pPosition;
    mCardWidth = pCardWidth;
    mCardHeight = pCardHeight;
    mCardPadding = 1;
    
    int handX = 0;
    int handY = 0;
    
    switch (mPosition) {
      case POSITION_BOTTOM:
        mTableWidth = pScreenWidth;
        handX = 0;
        handY = pScreenHeight - (mCardHeight - mCardPadding);
        mBaseRotation = ROTATION_BOTTOM;
        mIsCardOrderReversed = false;
        break;
        
      case POSITION_LEFT:
        mTableWidth = pScreenHeight - (int)(mCardHeight * 1.2f);
        handX = (mCardHeight - mCardPadding) / 2;
        handY = 0;
        mBaseRotation = ROTATION_LEFT;
        mIsCardOrderReversed = false;
        break;
        
      case POSITION_TOP:
        mTableWidth = (int)(pScreenWidth - mCardHeight * 1.5);
        handX = (mTableWidth + pScreenWidth) / 2;
        handY = mCardHeight - mCardPadding;
        mBaseRotation = ROTATION_TOP;
        mIsCardOrderReversed = false;
        break;
        
      case POSITION_RIGHT:
        mTableWidth = pScreenHeight - (int)(mCardHeight * 1.2f);
        handX = pScreenWidth - (mCardHeight - mCardPadding) / 2;
        handY = mTableWidth;
        mBaseRotation = ROTATION_RIGHT;
        mIsCardOrderReversed = false;
        break;

      default:
        // An unknown position throws AssertionFailedError rather than leaving the hand at the
        // origin.
        Assert.fail();
        break;
    }
    
    this.setPosition(handX, handY);
    this.setRotation(mBaseRotation);
  } 
  
  public void clear() {
    this.detachChildren();
    // mCards is still null before init has run.
    if (mCards != null) {
      mCards.clear();
    }
  }
  
  public void setAnimation(boolean pIsAnimated) {
    mIsAnimated = pIsAnimated;
  }
  
  /**
   * Subclasses must call this once they can build cards; setCardPositions needs mCards filled
   * first.
   */
  protected void init() {
    // Create new cards
    mCards = this.createCards();
    
    // Set the positions
    this.setCardPositions();
    
    // Attach to self
    for (BaseSprite card : mCards) {
      this.attachChild(card);
    }
  }
  
  /**
   * Unlike init, the sprites are not attached here.
   */
  protected void reassignCards(ArrayList<BaseCardSprite> cards) {
    mCards = cards;
    this.setCardPositions();
  }
  
  /**
   * Create all the cards to be contained
   */
  protected abstract ArrayList<BaseCardSprite> createCards();
  
  /**
   * Exposes selected cards
   */
  public abstract void exposeCards(ArrayList<Integer> pCards);

  /**
   * Play a card
   */
  public abstract BaseSprite playCard(int pCard);
  
  /**
   * With animation, the old card turns edge-on about Y over half the duration, then gets the new
   * face, jumps to -90 and turns back to 0, and finally leaves Y-axis mode to restore its Z angle;
   * the new face, as a child, turns along with it.
   */
  protected void flipCard(final BaseCardSprite pOld, final BaseCardSprite pNew) {
    if (!mIsAnimated) {
      pOld.attachChild(pNew);
    } else {
      pOld.setRotationAxisY(true);
      IEntityModifier mod = new SequenceEntityModifier(
          new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
              pOld.attachChild(pNew);
              // The jump happens while the card is edge-on, so it cannot be seen.
              pOld.setRotation(-90.0f);
              RotationModifier mod = new RotationModifier(CARD_FLIP_ANIMATION_DURATION / 2.0f, -90.0f, 0.0f, 
                  new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                      pOld.setRotationAxisY(false);
                    }
                  }
              );
              pOld.registerEntityModifier(mod);
            }
          }, 
          new RotationModifier(CARD_FLIP_ANIMATION_DURATION / 2.0f, 0.0f, 90.0f)
      );
      pOld.registerEntityModifier(mod);        
    }
  }
  
  
  /**
   * Plays the specified card
   * Reorders the remaining cards.
   * @param pCard
   */
  protected void playCard(final BaseCardSprite pCard) {
    // The sprite only leaves the list and stays attached as a child; a card not held in this hand
    // fails the assertion.
    if (!mCards.remove(pCard)) {
      Assert.fail();
    }
    
    this.setCardPositions();
  }

  /**
   * Set and animate the positions of this player's cards
   * Expects mCards to have the correct contents
   */
  private void setCardPositions() {
    int numCards = mCards.size();
    
    // Set the position of each card
    float handWidth = mTableWidth * HAND_WIDTH_FACTOR;
    
    // Example, length 650 and card width 70: 13 cards give (617.5/70 - 1)/12 ≈ 0.652, a step of
    // about 45px from x = 16; 5 cards give 1.955, clamped to 0.8, so the hand shrinks to 294 and
    // starts at 178; 1 card divides by zero, giving float Infinity, which is also clamped.
    float cardOverlapFactor = (handWidth / mCardWidth - 1) / (numCards - 1);
    if (cardOverlapFactor > MAX_CARD_OVERLAP_FACTOR) {
      cardOverlapFactor = MAX_CARD_OVERLAP_FACTOR;
      handWidth = mCardWidth * (1 + cardOverlapFactor * (numCards - 1));
    }
    
    int startX = (int)((mTableWidth - handWidth) / 2);
    int startY = 0;
    
    for (int i = 0; i < numCards; ++i) {
      BaseSprite card = mCards.get(i);

      // Current positions
      float origX = card.getX();
      float origY = card.getY();

      int j = i;
      // In reversed order the first card in the list is placed last along the line.
      if (mIsCardOrderReversed) {
        j = numCards - 1 - i;
      }
      int x = startX + (int)(mCardWidth * j * cardOverlapFactor);
      int y = startY;
      
      if (mIsAnimated) {
        card.registerEntityModifier(new MoveModifier(REARRANGE_ANIMATION_DURATION, origX, x, origY, y));
      } else {
        card.setPosition(x, y);
      }
      
      // Later cards get higher z so each is drawn over the one before; sortChildren below makes
      // the new order take effect.
      card.setZIndex(mNumCardsPlayed + i);
    }
    
    this.sortChildren();
  }

  
}
