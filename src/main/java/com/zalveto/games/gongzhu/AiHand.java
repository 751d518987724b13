package com.zalveto.games.gongzhu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import junit.framework.Assert;

import org.anddev.andengine.opengl.texture.c.b_2;

public class AiHand extends CardHand {

	private b_2 cardBackTexture;
	private b_2 shadowTexture;
	private ArrayList<CardSprite> cardPool;
	private int capacity;
	private HashMap<Integer, CardSprite> exposedCards;
	private Random random;

	private HashMap<Integer, b_2> faceRegions;

	/**
	 * Instantiates a new AiHand object.
	 * 
	 * @param pOrientation
	 *            the orientation of the hand
	 * @param pWidth
	 *            the width of the layer
	 * @param pHeight
	 *            the height of the layer
	 * @param pCardBackTexture
	 *            a textured region of a card back
	 * @param pShadowTexture
	 *            a texture region passed to each card sprite as its overlay
	 * @param pFaceRegions
	 *            a dictionary of face textures lookup by card id
	 */
	public AiHand(int pOrientation, int pWidth, int pHeight,
			b_2 pCardBackTexture, b_2 pShadowTexture,
			HashMap<Integer, b_2> pFaceRegions) {
		// b() of the card back texture is the step between cards and c() its size.
		super(pOrientation, pWidth, pHeight, pCardBackTexture.b(),
				pCardBackTexture.c());

		capacity = 0;
		cardPool = new ArrayList<CardSprite>(13);
		exposedCards = new HashMap<Integer, CardSprite>();
		random = new Random();

		cardBackTexture = pCardBackTexture;
		shadowTexture = pShadowTexture;
		faceRegions = pFaceRegions;
	}

	/**
	 * Clear the current hand and initialize a new one.
	 * 
	 * @param pCapacity
	 *            number of cards to deal
	 */
	public void reset(int pCapacity) {
		// The hand is rebuilt with pCapacity face-down sprites and no revealed cards.
		capacity = pCapacity;
		exposedCards.clear();
		attachCards();
	}

	@Override
	public org.anddev.andengine.entity.e.a_2 playCard(int pCardID) {
		CardSprite card = exposedCards.get(pCardID);
		CardSprite faceSprite = null;

		// A sprite revealed by exposeCards is returned; otherwise a random pooled sprite gets the
		// face.
		if (card != null) {
			exposedCards.remove(pCardID);
		} else {
			b_2 face = faceRegions.get(pCardID);
			// An id with no face region fails the assertion.
			if (face == null) {
				Assert.fail();
			}

			faceSprite = new CardSprite(0, 0, face, shadowTexture);

			// grab some card from the hand
			int range = cardPool.size() - exposedCards.size();
			// The index stays below the pool size minus the revealed count, since exposeCards takes
			// from the end. With an empty pool, get(0) throws.
			if (range > 0) {
				int index = random.nextInt(range);
				card = cardPool.get(index);
			} else {
				card = cardPool.get(0);
			}

			card.c(faceSprite);
		}

		// cardPool is the same list as the hand's cards, so this shrinks the pool too.
		removeCard(card);
		return card;
	}

	/**
	 * Update the list of cards considered a part of the hand.
	 * 
	 * @param pCardIDs
	 */
	@Override
	public void exposeCards(ArrayList<Integer> pCardIDs) {
		// A null list leaves the hand unchanged.
		if (pCardIDs == null) {
			return;
		}

		int i = 0;
		for (int code : pCardIDs) {
			b_2 cardFace = faceRegions.get(code);
			CardSprite faceSprite = new CardSprite(0, 0, cardFace,
					shadowTexture);
			// The i-th id takes the i-th sprite from the end; more ids than sprites throws.
			CardSprite card = cardPool.get(cardPool.size() - i - 1); // take
																		// from
																		// end
			i++;
			transferCard(card, faceSprite);
			// A later playCard for this code returns this sprite.
			exposedCards.put(code, card);
		}
	}

	@Override
	protected ArrayList<CardSprite> createCardSprites() {
		// Clearing also empties the hand's cards, which is this same list.
		cardPool.clear();

		for (int i = 0; i < capacity; i++) {
			CardSprite sprite = new CardSprite(0, 0, cardBackTexture,
					shadowTexture);
			cardPool.add(sprite);
		}

		return cardPool;
	}
}
