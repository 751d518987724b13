package com.zalveto.games.gongzhu;

import java.util.ArrayList;

import junit.framework.Assert;

import org.anddev.andengine.entity.b_2;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * CardHand is an abstract class used to visually display the cards in a
 * player's hand.
 */
public abstract class CardHand extends org.anddev.andengine.entity.a_2 {

	private ArrayList<CardSprite> cards;
	private int rotation;
	private int spanLength;
	private int cardStep;
	private int cardSize;
	private int margin;
	private int baseLayer;
	private int orientation;
	private boolean interactive;
	private boolean reversed;

	/**
	 * Instantiates a new card hand.
	 * 
	 * @param pOrientation
	 *            the orientation of the hand, from 0 to 3
	 * @param pWidth
	 *            used to position the cards in the layer based on the
	 *            orientation
	 * @param pHeight
	 *            used to position the cards in the layer based on the
	 *            orientation
	 * @param pStep
	 *            the card extent used to space the cards along the hand
	 * @param pCardSize
	 *            the card extent used to offset the hand from the layer edge
	 */
	public CardHand(int pOrientation, int pWidth, int pHeight,
			int pStep, int pCardSize) {
		super(0, 0);
		int x = 0, y = 0;
		orientation = pOrientation;
		rotation = 0;
		spanLength = 0;
		cardStep = pStep;
		cardSize = pCardSize;
		margin = 1;
		baseLayer = 0;
		interactive = true;

		// Each orientation sets the span and origin. Orientation 0 with pHeight 480 and cardSize
		// 130 puts y at 351. Orientations 1 and 3 shrink the span by 1.2 card sizes, 480 to 324.
		// Orientation 2 with width 800 gets span 605 and x 702.
		switch (orientation) {
		case 0:
			spanLength = pWidth;
			rotation = 0;
			reversed = false;
			x = 0;
			y = pHeight - (cardSize - margin);
			break;
		case 1:
			spanLength = pHeight - (int) (cardSize * 1.2f);
			rotation = 90;
			reversed = false;
			x = (cardSize - margin) / 2;
			break;
		case 2:
			spanLength = (int) (pWidth - cardSize * 1.5);
			rotation = 180;
			reversed = false;
			x = (pWidth + spanLength) / 2;
			y = cardSize - margin;
			break;
		case 3:
			spanLength = pHeight - (int) (cardSize * 1.2f);
			rotation = -90;
			reversed = false;
			x = pWidth - (cardSize - margin) / 2;
			y = spanLength;
			break;
		default:
			// Orientations outside 0 to 3 fail the assertion and throw.
			Assert.fail();
			break;
		}

		this.a(x, y);
		this.b(rotation);
	}

	/**
	 * Clear the current hand.
	 */
	public void clearHand() {
		// cards is null until attachCards has run.
		this.s();
		if (cards != null) {
			cards.clear();
		}
	}

	/**
	 * Determines whether cards are moved and flipped with animations.
	 * 
	 * @param pInteractive
	 *            if true, cards are moved and flipped with animations
	 */
	public void setInteractive(boolean pInteractive) {
		interactive = pInteractive;
	}

	/**
	 * The new sprites are positioned before they are attached.
	 */
	protected void attachCards() {
		cards = createCardSprites();
		layoutCards();

		for (org.anddev.andengine.entity.e.a_2 sprite : cards) {
			this.c(sprite);
		}
	}

	protected void transferCard(final CardSprite source,
			final CardSprite destination) {
		// Without animation the destination is handed over at once.
		if (!interactive) {
			source.c(destination);
			return;
		}

		// Flip mode starts first, so the Y-axis turn keeps the saved tilt. The second half runs
		// from -90 to 0, and its callback ends flip mode.
		source.setFlipped(true);

		// flip the card
		org.anddev.andengine.entity.a.d.a_2 firstHalfListener = new org.anddev.andengine.entity.a.d.a_2() {
			@Override
			public void a(final IModifier<b_2> pModifier,
					final b_2 pItem) {
				source.c(destination);
				source.b(-90);

				org.anddev.andengine.entity.a.f secondAnimation = new org.anddev.andengine.entity.a.f(
						0.25f, -90, 0, new org.anddev.andengine.entity.a.d.a_2() {
							@Override
							public void a(
									final IModifier<b_2> pModifier,
									final b_2 pNewItem) {
								source.setFlipped(false);
							}

							@Override
							public void b(
									final IModifier<b_2> pModifier,
									final b_2 pNewItem) {
							}
						});

				source.a(secondAnimation);
			}

			@Override
			public void b(final IModifier<b_2> pModifier,
					final b_2 pItem) {
			}
		};

		// first half of the flip
		org.anddev.andengine.entity.a.f firstAnimation = new org.anddev.andengine.entity.a.f(
				0.25f, 0, 90);

		source.a(new org.anddev.andengine.entity.a.g(firstHalfListener,
				firstAnimation));
	}

	protected void removeCard(CardSprite pCard) {
		// A card not in the hand fails the assertion. Otherwise the remaining cards are laid out
		// again.
		if (cards.remove(pCard) == false) {
			Assert.fail();
		}

		layoutCards();
	}

	private void layoutCards() {
		int n = cards.size();
		// Spacing is in cardStep units and capped at 0.8. Span 500, step 90 and 13 cards give
		// 0.356 with offset 12. Three cards hit the cap: extra 234, offset 133. One card divides
		// by zero to infinity, which caps it and centers the card.
		float avail = spanLength * 0.95f / cardStep - 1;
		float spacing = avail / (n - 1);
		float capSpacing = 0.8f;
		float extra = spanLength * 0.95f;

		if (spacing > capSpacing) {
			extra = cardStep * (capSpacing * (n - 1) + 1);
			spacing = capSpacing;
		}
		int offset = (int) ((spanLength - extra) / 2);

		for (int i = 0; i < n; i++) {
			org.anddev.andengine.entity.e.a_2 sprite = cards.get(i);
			// reversed fills positions from the far end; every card ends at y 0.
			float originX = sprite.p(), originY = sprite.q(), destinationY = 0, destinationX = offset
					+ (int) ((reversed ? n - 1 - i : i) * cardStep * spacing);

			if (interactive) {
				sprite.a(new org.anddev.andengine.entity.a.e(0.2f, originX,
						destinationX, originY, 0));
			} else {
				sprite.a(destinationX, destinationY);
			}

			sprite.c(baseLayer + i);
		}

		t();
	}

	public abstract org.anddev.andengine.entity.e.a_2 playCard(int pCardID);

	/**
	 * Reveals the given cards on sprites of the hand.
	 * 
	 * @param pCardIDs
	 *            the list of cards to reveal
	 */
	public abstract void exposeCards(ArrayList<Integer> pCardIDs);

	protected abstract ArrayList<CardSprite> createCardSprites();
}
