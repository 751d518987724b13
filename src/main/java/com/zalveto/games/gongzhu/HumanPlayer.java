/*
 * Manages the on-screen hand of the touch-controlled player. assignHand builds one touchable
 * CardSprite per dealt card id, stores it in mCardMap, and then runs init(). Each sprite reports
 * swipes and selection changes back to this object, which can limit selection to one card at a
 * time. Playing a card removes its sprite from the map, so the enable, disable, expose and reorder
 * methods act only on cards still in hand.
 */
package com.zalveto.games.gongzhu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import junit.framework.Assert;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class HumanPlayer extends BasePlayer {
    /**
     * Card ids in dealt order; createCards rebuilds the sprite list in this order.
     */
    private int[] mInitialHand;
    private boolean mIsCardsShown = false;
    
    private boolean mIsSelectionLimited = false;
    /**
     * Most recently selected sprite. Under limited selection it is deselected when another card is
     * picked. It is reset to null when a card is deselected, played or cleared.
     */
    private CardSprite mLastCardSelected = null;
    
    /**
     * One sprite per card id still in hand; entries are removed as cards are played.
     */
    private HashMap<Integer, CardSprite> mCardMap = new HashMap<Integer, CardSprite>(13);

    private TextureRegion mBackTextureRegion;
    private TextureRegion mShadowTextureRegion;
    private TextureRegion mExposedTextureRegion;
    private HashMap<Integer, TextureRegion> mCardTextureRegionMap;

    public HumanPlayer(int pPosition, int pScreenWidth, int pScreenHeight, TextureRegion pBackTextureRegion, TextureRegion pShadowTextureRegion, TextureRegion pExposedTextureRegion, HashMap<Integer, TextureRegion> pCardTextureRegionMap) {
        // The card width and height handed to the base class come from the back image, so card
        // layout uses that image's size.
        super(pPosition, pScreenWidth, pScreenHeight, pBackTextureRegion.getWidth(), pBackTextureRegion.getHeight());
        
        mBackTextureRegion = pBackTextureRegion;
        mShadowTextureRegion = pShadowTextureRegion;
        mExposedTextureRegion = pExposedTextureRegion;
        mCardTextureRegionMap = pCardTextureRegionMap;
    }

    /**
     * Sprites must exist before init() runs. createCards reads them from mCardMap and fails on any
     * dealt id that has no sprite.
     */
    public void assignHand(Scene pScene, int[] pHand) {
        mInitialHand = pHand;
        
        createCardSprites(pScene);
        
        init();
    }
    
    @Override
    public void clear() {
        mInitialHand = null;
        mCardMap.clear();
        
        mLastCardSelected = null;
        
        super.clear();
    }
    
    /**
     * Returns the selected ids in HashMap iteration order, not hand order, and an empty array when
     * nothing is selected.
     */
    public int[] getSelectedCards() {
        ArrayList<Integer> selectedCards = new ArrayList<Integer>();
        
        for (Map.Entry<Integer, CardSprite> entry : mCardMap.entrySet()) {
            int key = entry.getKey().intValue();
            CardSprite cs = entry.getValue();
            
            if (cs.isSelected()) {
                selectedCards.add(Integer.valueOf(key));
            }
        }
        
        int numCards = selectedCards.size();
        int[] cards = new int[numCards];
        for (int i = 0; i < numCards; i++) {
            cards[i] = selectedCards.get(i).intValue();
        }
        return cards;
    }
    
    /**
     * Removing the sprite from mCardMap takes the card out of every later lookup (selection,
     * enabling, reordering). An id not in hand makes Assert.fail throw.
     */
    @Override
    public BaseSprite playCard(int pCard) {
        mLastCardSelected = null;
        
        CardSprite cs = mCardMap.remove(Integer.valueOf(pCard));
        if (cs != null) {
            cs.play();
            
            playCard(cs);
        } else {
            Assert.fail();
        }

        return cs;
    }

    /**
     * A null list is ignored. Each listed card gets the exposed-mark sprite attached at its
     * top-left corner and loses its selection.
     */
    @Override
    public void exposeCards(ArrayList<Integer> pCards) {
        if (pCards != null) {
            for (int card : pCards) {
                CardSprite cs = mCardMap.get(Integer.valueOf(card));
                
                Sprite exposeMask = new Sprite(0, 0, mExposedTextureRegion);
                cs.attachChild(exposeMask);
                cs.deselect();
            }
        }
    }
    
    /**
     * Same as playCard(int), but also unregisters the sprite's touch area so the played card stops
     * reacting to touches.
     */
    public BaseCardSprite playCard(Scene pScene, int pCard) {
        mLastCardSelected = null;
        
        CardSprite cs = mCardMap.remove(Integer.valueOf(pCard));
        if (cs != null) {
            cs.play();
            
            pScene.unregisterTouchArea(cs);
            playCard(cs);
        } else {
            Assert.fail();
        }

        return cs;
    }
    
    /**
     * Zero entries are skipped. Each listed sprite is deselected, then unregistered and
     * re-registered, which puts its touch area after the others in registration order.
     * reassignCards receives the sprites in the given order. The selection hook runs once at the
     * end because selections may have been cleared.
     */
    public void reorderHand(Scene pScene, int[] cards) {
        ArrayList<BaseCardSprite> reordered = new ArrayList<BaseCardSprite>();
        
        for (int card : cards) {
            if (card != 0) {
                CardSprite cs = mCardMap.get(Integer.valueOf(card));
                if (cs != null) {
                    // deselect first
                    if (cs.isSelected()) {
                        cs.deselect();
                    }

                    reordered.add(cs);
                    
                    pScene.unregisterTouchArea(cs);
                    pScene.registerTouchArea(cs);
                }
                else {
                    Assert.fail();
                }
            }
        }
        
        reassignCards(reordered);
        
        onCardSelectionChanged();
    }

    /**
     * Hooks that do nothing in this class. They are called after a selection change and on a left
     * or right swipe of any card.
     */
    public void onCardSelectionChanged() {
    }
    
    public void onHandSortingRequested() {
    }
    
    /**
     * With limited selection, picking a card deselects the previously picked one, so at most one
     * card stays selected through this path. Deselecting any card clears the record. Example: A is
     * selected, then B is selected, so A is deselected and B becomes the last card.
     */
    public void onCardSelectionChanged(CardSprite cs) {
        if (cs.isSelected()) {
            if (mIsSelectionLimited && mLastCardSelected != null && mLastCardSelected != cs) {
                mLastCardSelected.deselect();
            }
            
            mLastCardSelected = cs;
        }
        else {
            mLastCardSelected = null;
        }
        
        onCardSelectionChanged();
    }

    /**
     * Builds a sprite for each dealt id from the face texture map; an id without a texture fails
     * the assertion. Both swipe directions request sorting, and selection changes are routed to
     * onCardSelectionChanged(CardSprite).
     */
    private void createCardSprites(Scene pScene) {
        for (int c : mInitialHand) {
            TextureRegion tr = mCardTextureRegionMap.get(Integer.valueOf(c));
            
            if (tr != null) {
                CardSprite card = new CardSprite(0, 0, tr, mShadowTextureRegion) {

                    @Override
                    public void onSwipeLeft() {
                        HumanPlayer.this.onHandSortingRequested();
                    }
    
                    @Override
                    public void onSwipeRight() {
                        HumanPlayer.this.onHandSortingRequested();
                    }

                    @Override
                    public void onCardSelectionChanged() {
                        HumanPlayer.this.onCardSelectionChanged(this);
                    }
                };
            
                mCardMap.put(Integer.valueOf(c), card);
                
                pScene.registerTouchArea(card);
            }
            else {
                Assert.fail();
            }
        }
    }
    
    /**
     * Returns the hand's sprites in dealt order; an id without a sprite fails the assertion.
     */
    @Override
    protected ArrayList<BaseCardSprite> createCards() {
        ArrayList<BaseCardSprite> cards = new ArrayList<BaseCardSprite>();
        for (int c : mInitialHand) {
            CardSprite card = mCardMap.get(Integer.valueOf(c));
            
            if (card != null) {
                cards.add(card);
            }
            else {
                Assert.fail();
            }
        }
        return cards;
    }
    
    /**
     * When true, onCardSelectionChanged(CardSprite) keeps only the latest selected card.
     */
    public void setLimitSelection(boolean pIsSelectionLimited) {
        mIsSelectionLimited = pIsSelectionLimited;
    }
    
    public void enableAllCards() {
        for (CardSprite cs : mCardMap.values()) {
            cs.lighten();
                
            cs.enable();
        }
    }

    /**
     * Darkens and disables every card in hand; existing selections are left as they are.
     */
    public void disableAllCards() {
        for (CardSprite cs : mCardMap.values()) {
            cs.darken();
            
            cs.disable();
        }
    }

    /**
     * Cards in the set are lightened and enabled. All others are deselected before being darkened
     * and disabled, so a disabled card does not stay selected.
     */
    public void enableCards(HashSet<Integer> pEnabledCards) {
        for (Map.Entry<Integer, CardSprite> entry : mCardMap.entrySet()) {
            int card = entry.getKey().intValue();
            CardSprite cs = entry.getValue();
            if (pEnabledCards.contains(Integer.valueOf(card))) {
                cs.lighten();
                
                cs.enable();
            }
            else {
                if (cs.isSelected()) {
                    cs.deselect();
                }
                
                cs.darken();
                
                cs.disable();
            }
        }
    }
}
