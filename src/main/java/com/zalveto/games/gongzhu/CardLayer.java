package com.zalveto.games.gongzhu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import junit.framework.Assert;

import org.anddev.andengine.opengl.texture.c.b_2;

/**
 * Card sprites are keyed by card id in cards. cardIds keeps the order in which the cards are laid
 * out.
 */
public class CardLayer extends CardHand {
	private boolean selectable = false;
	private boolean singleSelect = false;
	private SelectableCardSprite selectedCard = null;

	private b_2 cardBackTexture; 
	private b_2 shadowTexture; 
	private b_2 exposedTexture; 
	private HashMap<Integer, b_2> textures;
	private int[] cardIds;
	private HashMap<Integer, SelectableCardSprite> cards = new HashMap<Integer, SelectableCardSprite>(13);
	
	public CardLayer(
			int orientation,
			int width,
			int height,
			b_2 cardBackTexture,
			b_2 shadowTexture,
			b_2 exposedTexture,
			HashMap<Integer, b_2> textures) {
		super(
				orientation,
				width,
				height,
				cardBackTexture.b(),
				cardBackTexture.c());
		this.cardBackTexture = cardBackTexture;
		this.shadowTexture = shadowTexture;
		this.exposedTexture = exposedTexture;
		this.textures = textures;
	}

	public void setCards(org.anddev.andengine.entity.c.b_2 layer, int[] cardIds) {
		this.cardIds = cardIds;
		addCards(layer);
		attachCards();
	}
	
	@Override
	public void clearHand() {
		cardIds = null;
		cards.clear();
		selectedCard = null;
		super.clearHand();
	}
	
	public int[] getSelectedIds() {
		ArrayList<Integer> selectedIds = new ArrayList<Integer>();
		
		// This walks a HashMap, so the ids come back in no particular order, not in hand order.
		for(Map.Entry<Integer, SelectableCardSprite> entry: cards.entrySet()) {
			int cardId = entry.getKey();
			SelectableCardSprite sprite = entry.getValue();
			if(sprite.isRaised()) {
				selectedIds.add(cardId);
			}
		}
		
		int length = selectedIds.size(); 
		int[] selectionArray = new int[length];
		for (int i = 0; i < length; i++) { 
			selectionArray[i] = selectedIds.get(i);
		}
        
        return selectionArray;
	}

	@Override
	public org.anddev.andengine.entity.e.a_2 playCard(int cardId) {
		// A removed card can't still be selected
		if (selectedCard == cards.get(cardId)) {
			selectedCard = null;
		}

		SelectableCardSprite sprite = cards.remove(cardId);
		if(sprite != null) {
			// Hand the sprite to the base class for removal
			sprite.freezeInput();
			removeCard(sprite);
		} else {
			// Removing an id that is not in the hand counts as a programming error. Assert.fail
			// throws AssertionFailedError, so null is never returned.
			Assert.fail();
		}
		
		return sprite;
	}
	
	@Override
	public void exposeCards(ArrayList<Integer> cardIds) {
		// A null list means no cards change.
		if(cardIds == null) {
			return;
		}
		
		for(int cardId: cardIds) {
			// Every id must already be in the hand. Its sprite gets the exposed overlay as a
			// child.
			SelectableCardSprite card = cards.get(cardId);
			card.c(new org.anddev.andengine.entity.e.b(
					0,
					0,
                    exposedTexture));
			card.lower();
		}
	}

	public void onCardSelected(SelectableCardSprite card) {
		
		if(card.isRaised()) {
			// In single-select mode, picking a different card calls lower() on the previous one, as
			// updateSelection does for selected cards it clears.
			if(singleSelect && selectedCard != null && selectedCard != card) {
				selectedCard.lower();
			}
			selectedCard = card;
		} else {
			// Deselecting any card clears selectedCard.
			selectedCard = null;				
		}
		
		onSelectionChanged();
	}
	
	private void addCards(org.anddev.andengine.entity.c.b_2 layer) {
		// Sprites join the layer in cardIds order. Every id must have a texture.
		for(int id: cardIds) {
			b_2 textureRegion = textures.get(id);
			if(textureRegion != null) {
				SelectableCardSprite sprite = new SelectableCardSprite(
						0, 0,
						textureRegion,
						shadowTexture) {
					@Override
					public void onSwipeUp() {
						CardLayer.this.onCardToggled();
					}
					
					@Override
					public void onSwipeDown() {
						CardLayer.this.onCardToggled();
					}
					
					@Override
					public void onTap() {
						CardLayer.this.onCardSelected(this);
					}
				};
				cards.put(id, sprite);
				layer.a((org.anddev.andengine.entity.c.b_2.c) sprite);
			} else {
				Assert.fail();
			}
		}
	}
	
	@Override
	protected ArrayList<CardSprite> createCardSprites() {
		ArrayList<CardSprite> sprites = new ArrayList<CardSprite>();
		
		// The result follows cardIds order, the order used for layout. Every id must still have a
		// sprite.
		for(int cardId: cardIds) {
			SelectableCardSprite sprite = cards.get(cardId);
			if(sprite != null) {
				sprites.add(sprite);
			} else {
				Assert.fail();
			}
		}

		return sprites;
	}

	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	/**
	 * Refreshes every card sprite.
	 */
	public void refresh() {
    	for(SelectableCardSprite sprite: cards.values()) {
			sprite.lighten();
			sprite.unlockInput();
		}
	}

	/**
	 * Updates the selection state of every card from the given set of
	 * selected card ids.
	 */
	public void updateSelection(HashSet<Integer> selectedCards) {
		for(Map.Entry<Integer, SelectableCardSprite> entry: cards.entrySet()) {
			int cardId = entry.getKey();
			SelectableCardSprite sprite = entry.getValue();
			if(selectedCards.contains(cardId)) {
				sprite.lighten();
				sprite.unlockInput();
			} else {
                // lower() is called only on selected sprites, so an unselected card is left as it is.
                if (sprite.isRaised()) {
                    sprite.lower();
                }
                sprite.darken();
                sprite.lockInput();
			}
		}
	}
	
	/**
	 * Called after the card selection changes.
	 */
	public void onSelectionChanged() {
		// Stub to be overridden.
	}
	
	/**
	 * Called when a card toggles.
	 */
	public void onCardToggled() {
		// Stub to be overridden.		
	}
}
