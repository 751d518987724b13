/*
 * Places up to four played cards, one per seat 0 to 3, around the centre of a table area. The
 * constructor precomputes a resting spot for each seat's card and a collection point just past one
 * table edge. placeCard puts a seat's card at its spot, starting from a given point when animated,
 * and records it. collectCards sends every recorded card toward one seat's collection point.
 */
package com.zalveto.games.gongzhu;

public class TableLayout extends org.anddev.andengine.entity.a_2 {

	// ----------------------------------------
	// VARIABLES
	// ----------------------------------------
	
	private float[] xPositions = new float[4];
	private float[] yPositions = new float[4];	
	private float[] collectX = new float[4];
	private float[] collectY = new float[4];
	private org.anddev.andengine.entity.e.a_2[] cards = new CardSprite[4];

	// ----------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------

	public TableLayout(int tableWidth, int tableHeight, int cardWidth, int cardHeight) {
		// Integer division rounds odd sizes down; a 101-wide
		// table centres at 50.
		float centerX = tableWidth / 2;
		float centerY = tableHeight / 2;
		float zeroX = centerX - cardWidth / 2;
		float zeroY = centerY - cardHeight / 2;

		// Example: an 800 x 480 table with an 80 x 120 card gives centre (400, 240) and zero (360,
		// 180). Seat 0 then rests at (355, 220) and collects toward (400, 480) at the bottom edge.
		// Seats 1, 2 and 3 rest at (400, 185), (365, 140) and (320, 175) and collect at the right,
		// top and left edges.
		xPositions[0] = zeroX - 5;
		yPositions[0] = zeroY + 40;
		collectX[0] = centerX;
		collectY[0] = tableHeight;
	
		xPositions[1] = zeroX + 40;
		yPositions[1] = zeroY + 5;
		collectX[1] = tableWidth;
		collectY[1] = centerY - cardHeight;
		
		xPositions[2] = zeroX + 5;
		yPositions[2] = zeroY - 40;
		collectX[2] = centerX;
		collectY[2] = -cardHeight;
		
		xPositions[3] = zeroX - 40;
		yPositions[3] = zeroY - 5;		
		collectX[3] = -cardWidth;
		collectY[3] = centerY - cardHeight;
	}
	
	// ----------------------------------------
	// METHODS
	// ----------------------------------------

	public void placeCard(int playerNumber, org.anddev.andengine.entity.e.a_2 entity, float startX, float startY, boolean animated) {
		
		// Adjust for card's sprite location
		switch (playerNumber) {
			// playerNumber must be 0 to 3 to index the arrays below; the switch adjusts the start
			// point per seat, and default serves seat 3.
			case 0:
				break;
			case 1:
				startY = startY - entity.m_();
				break;
			case 2:
				startX = startX - entity.d();
				startY = -entity.m_();
				break;
			default:
				startX = -entity.d();
				break;
		}
		
		// Animate card
		entity.c(true);
		if (animated) {
			entity.a(startX, startY);
			entity.a(new org.anddev.andengine.entity.a.e(.25f, startX, xPositions[playerNumber], startY, yPositions[playerNumber]));
		}
		else
			entity.a(xPositions[playerNumber], yPositions[playerNumber]);
		
		// Attach card to layout
		c(entity);
		
		// Keep track of card
		if (cards[playerNumber] != null)
			d(cards[playerNumber]);
		cards[playerNumber] = entity;						
	}
	
	public void collectCards(int playerNumber) {
		// Cards stay in cards after collecting until reset replaces the array.
		for (org.anddev.andengine.entity.e.a_2 card : this.cards) {
			if (card != null) {
				card.a(new org.anddev.andengine.entity.a.e(.25f, card.p(), collectX[playerNumber], card.q(), collectY[playerNumber]));
			}
		}
	}
	
	public void reset() {
		s();
		cards = new CardSprite[4];
	}
}
