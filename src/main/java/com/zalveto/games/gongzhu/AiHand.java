package com.zalveto.games.gongzhu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import junit.framework.Assert;

import org.anddev.andengine.opengl.texture.c.b_2;

public class AiHand extends CardHand {

	private b_2 faceTexture;
	private b_2 backTexture;
	private ArrayList<CardSprite> cardPool;
	private int capacity;
	private HashMap<Integer, CardSprite> dealtCards;
	private Random random;

	private HashMap<Integer, b_2> faceRegions;

	/**
	 * Instantiates a new AiHand object.
	 * 
	 * @param pOrientation
	 *            the orientation of the hand
	 * @param pLayerAnchor
	 *            the anchor position of the cards on the layer
	 * @param pSpanSize
	 *            the width available to position the cards
	 * @param pFaceTexture
	 *            a textured region of a card face
	 * @param pBackTexture
	 *            a texture region passed to each card sprite as its overlay
	 * @param pFaceRegions
	 *            a dictionary of face textures lookup by card id
	 */
	public AiHand(int pOrientation, int pLayerAnchor, int pSpanSize,
			b_2 pFaceTexture, b_2 pBackTexture,
			HashMap<Integer, b_2> pFaceRegions) {
		// b() of the face texture is the step between cards and c() its size.
		super(pOrientation, pLayerAnchor, pSpanSize, pFaceTexture.b(),
				pFaceTexture.c());

		capacity = 0;
		cardPool = new ArrayList<CardSprite>(13);
		dealtCards = new HashMap<Integer, CardSprite>();
		random = new Random();

		faceTexture = pFaceTexture;
		backTexture = pBackTexture;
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
		dealtCards.clear();
		attachCards();
	}

	@Override
	public org.anddev.andengine.entity.e.a_2 getCard(int pCardID) {
		CardSprite card = dealtCards.get(pCardID);
		CardSprite deal = null;

		// A sprite revealed by dealCards is returned; otherwise a random pooled sprite gets the
		// face.
		if (card != null) {
			dealtCards.remove(pCardID);
		} else {
			b_2 face = faceRegions.get(pCardID);
			// An id with no face region fails the assertion.
			if (face == null) {
				Assert.fail();
			}

			deal = new CardSprite(0, 0, face, backTexture);

			// grab some card from the hand
			int range = cardPool.size() - dealtCards.size();
			// The index stays below the pool size minus the revealed count, since dealCards takes
			// from the end. With an empty pool, get(0) throws.
			if (range > 0) {
				int key = random.nextInt(range);
				card = cardPool.get(key);
			} else {
				card = cardPool.get(0);
			}

			card.c(deal);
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
	public void dealCards(ArrayList<Integer> pCardIDs) {
		// A null list leaves the hand unchanged.
		if (pCardIDs == null) {
			return;
		}

		int i = 0;
		for (int code : pCardIDs) {
			b_2 cardFace = faceRegions.get(code);
			CardSprite card = new CardSprite(0, 0, cardFace,
					backTexture);
			// The i-th id takes the i-th sprite from the end; more ids than sprites throws.
			CardSprite deal = cardPool.get(cardPool.size() - i - 1); // take
																		// from
																		// end
			i++;
			transferCard(deal, card);
			// A later getCard for this code returns this sprite.
			dealtCards.put(code, deal);
		}
	}

	@Override
	protected ArrayList<CardSprite> createCardSprites() {
		// Clearing also empties the hand's cards, which is this same list.
		cardPool.clear();

		for (int i = 0; i < capacity; i++) {
			CardSprite sprite = new CardSprite(0, 0, faceTexture,
					backTexture);
			cardPool.add(sprite);
		}

		return cardPool;
	}
}
