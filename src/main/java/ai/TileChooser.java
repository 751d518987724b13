package ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class TileChooser extends AbstractPlayer {
	/** does this hand try to take all the hearts, leading each suit in sequence */
	private boolean sequenceMode = false;
	/** turn counter; sequence play only applies while it is below 13 */
	private int turnCount = 0;
	/** next expected rank of each suit */
	private HashMap<Integer,Integer> suitCursor;
	/** 
	 * keeps track of the suits an opponent has said that they
	 * do not have in their hand, by seat of the opponent
	 */
	private HashMap<Integer,HashSet<Integer>> voidSuitsBySeat
		= new HashMap<Integer,HashSet<Integer>>(4);
	/** 
	 * keeps track of the number of suit 3 cards counted for each seat
	 * so far 
	 */
	private HashMap<Integer,Integer> heartsWonBySeat
		= new HashMap<Integer,Integer>(4);
	
	public TileChooser() {
		// seat is still -1 here, since setSeat runs after construction, so every seat gets
		// an entry.
		for (int i = 0; i < 4; ++i) {
			if (i == seat) {
				continue;
			}
			voidSuitsBySeat.put(i, new HashSet<Integer>());
			heartsWonBySeat.put(i, 0);
		}
		suitCursor = new HashMap<Integer,Integer>(4);
	}
	
	@Override
	public void deal(int[] dealtCards) {
		super.deal(dealtCards);
		
		// clear and reset variables
		for (HashSet<Integer> suitSet : voidSuitsBySeat.values()) {
			suitSet.clear();
		}
		for (int i = 0; i < 4; ++i) {
			heartsWonBySeat.put(i, 0);
		}
		// deal must run before observeTrick or pickSequence, because they read these entries.
		suitCursor.put(0, 0);
		suitCursor.put(1, 0);
		suitCursor.put(2, 0);
		suitCursor.put(3, 0);
		
		sequenceMode = false;
		turnCount = 0;
		
		// hasHeartRunShape reads cardsBySuit, so this has to follow super.deal.
		sequenceMode = hasHeartRunShape();
	}
	
	/**
	 * Suit 3 holds at least six cards, including ranks 0 and 12 plus
	 * at least two of ranks 9 to 11.
	 * 
	 * @return true if hand is shaped for a heart run, false otherwise
	 */
	private boolean hasHeartRunShape() {
		ArrayList<Integer> hearts = cardsBySuit.get(3);
		if (hearts.size() >= 6) {
			boolean haveAce = false;
			boolean haveKing = false;
			int tenToQueenCount = 0;
			for (Integer card : hearts) {
				int rank = Cards.rankOf(card);
				if (rank == 0) {
					haveAce = true;
				}
				else if (rank == 12) {
					haveKing = true;
				}
				else if (rank == 11 
						|| rank == 10 
						|| rank == 9) {
					++tenToQueenCount;
				}
			}
			// Needs two or more of ranks 9 to 11. For example ranks 0, 12, 9, 11, 3 and 5 qualify,
			// but 0, 12, 9, 3, 5 and 7 do not.
			return haveAce && haveKing && tenToQueenCount > 1;
		}
		return false;
	}
	
	@Override
	public ArrayList<Integer> chooseExposedCards(GameState gameState) {
		ArrayList<Integer> exposed = new ArrayList<Integer>();
		for (int card : getScoreCards()) {
			if (card == GameRound.BONUS_100_CARD) {
				exposed.add(card);
			}
			else if (card == GameRound.PENALTY_100_CARD
					|| card == GameRound.PENALTY_50_CARD
					|| card == GameRound.BONUS_50_CARD) {
				// Without the heart-run shape, only BONUS_100_CARD is kept, and the list may come
				// back empty.
				if (hasHeartRunShape()) {
					exposed.add(card);
				}
			}
		}
		return exposed;
	}
	
	@Override
	public int chooseCard(ArrayList<Integer> trickCards, GameState gameState) {
		// Callers must pass a non-empty set; with one choice there is nothing to weigh.
		HashSet<Integer> playableCards = playableCards(gameState);
		if (playableCards.size() == 1) {
			return playableCards.iterator().next();
		}
		
		// Order matters: the special best-card rules win first, then sequence or ordinary play,
		// then the two fallbacks below.
		int bestCard = pickSpecial(playableCards, trickCards, gameState);
		
		if (bestCard == -1) {
			if (sequenceMode) {
				bestCard = pickSequence(playableCards, trickCards, gameState);
			}
			else {
				bestCard = pickOrdinary(playableCards, trickCards, gameState);
			}
		}
			
		// If there's still no card, grab any card other than the
		// two best cards.
		if (bestCard == -1) {
			for (int card : playableCards) {
				if (card != GameRound.PENALTY_100_CARD 
						&& card != GameRound.BONUS_100_CARD) {
					bestCard = card;
					break;
				}
			}
		}
		
		// Only reached with -1 when every playable card is BONUS_100_CARD or PENALTY_100_CARD.
		return bestCard == -1 ? playableCards.iterator().next() : bestCard;
	}
	
	
	/**
	 * Ordinary strategy: Lead lowest, follow with the highest card below
	 * the current top card, otherwise discard high. 
	 * 
	 * @param playableCards
	 * @param trickCards
	 * @param gameState
	 * @return best card to play
	 */
	private int pickOrdinary(HashSet<Integer> playableCards, 
			ArrayList<Integer> trickCards, GameState gameState) {
		int bestCard = -1;
		int aCard = playableCards.iterator().next();
		// One card stands for the whole set, which assumes the playable cards are all in the led
		// suit or all not.
		boolean isFollowing = trickCards.size() > 0 
				&& Cards.suitOf(aCard) == Cards.suitOf(trickCards.get(0));
		boolean isLeading = trickCards.size() == 0;
		
		// Leading, so play low
		if (isLeading) {
			ArrayList<Integer> sortedCards = new ArrayList<Integer>(playableCards.size());
			for (int card : playableCards) {
				sortedCards.add(card);
			}
			
			GameRound.sortByRank(sortedCards);
			
			for (int card : sortedCards) {
				if (card != GameRound.BONUS_100_CARD
						&& card != GameRound.PENALTY_100_CARD) {
					// Returns -1 if only the two best cards are held.
					bestCard = card;
					break;
				}
			}
		}
		else if (isFollowing) {
			int bestCardIndex = GameRound.findWinnerIndex(trickCards);
			int topCard = bestCardIndex != -1 
					? trickCards.get(bestCardIndex) : -1;
					
			// Can dump PENALTY_100_CARD on this
			if (playableCards.contains(GameRound.PENALTY_100_CARD)
					&& GameRound.getRankOrder(GameRound.PENALTY_100_CARD)
					< GameRound.getRankOrder(topCard)) {
				bestCard = GameRound.PENALTY_100_CARD;
			}
			else {
				ArrayList<Integer> sortedCards = new ArrayList<Integer>(playableCards.size());
				for (int card : playableCards) {
					sortedCards.add(card);
				}
				
				GameRound.sortByRankDescending(sortedCards);
				
				// grab card that is highest below top, else the last one
				for (int card : sortedCards) {
					bestCard = card;
					if (card != GameRound.BONUS_100_CARD
							&& GameRound.getRankOrder(card)
							< GameRound.getRankOrder(topCard)) {
						break;
					}
				}
			}
		}
		else {
			if (playableCards.contains(GameRound.PENALTY_100_CARD)) {
				bestCard = GameRound.PENALTY_100_CARD;
			}
			else {
				ArrayList<Integer> sortedCards = new ArrayList<Integer>(playableCards.size());
				for (int card : playableCards) {
					sortedCards.add(card);
				}
				
				GameRound.sortByRankDescending(sortedCards);
				
				// grab card that is highest and not of suit 1
				for (int card : sortedCards) {
					// Returns -1 when every playable card is suit 1.
					if (Cards.suitOf(card) != 1) {
						bestCard = card;
						break;
					}
				}
			}
		}
		return bestCard;
	}

	/**
	 * Plays the best card when it beats the current top card, or,
	 * if the best card is already in the trick, a card above the
	 * trick's highest card.
	 *  
	 * @param playableCards
	 * @param trickCards
	 * @param gameState
	 * @return card to play from list of special cards
	 */
	private int pickSpecial(HashSet<Integer> playableCards, 
			ArrayList<Integer> trickCards, GameState gameState) {
		int bestCard = -1;
		int aCard = playableCards.iterator().next();
		boolean isOffSuit = trickCards.size() > 0 
				&& Cards.suitOf(aCard) != Cards.suitOf(trickCards.get(0));
			
		if (isOffSuit) {
			return bestCard;
		}
		else if (playableCards.contains(GameRound.BONUS_100_CARD)) {
			// where the trick is won right now
			int bestCardIndex = GameRound.findWinnerIndex(trickCards);
			int topCard = bestCardIndex != -1 
					? trickCards.get(bestCardIndex) : -1;
					
			// Never true when leading, so BONUS_100_CARD is not led from here.
			if (trickCards.size() > 0 && (GameRound.getRankOrder(topCard) 
					< GameRound.getRankOrder(GameRound.BONUS_100_CARD))) {
				// With three cards already down this is the last play of the trick, so
				// BONUS_100_CARD goes in with no further check.
				if (trickCards.size() != 3) {
					// Only play it when each of these cards is held
					// or still in unseenCards
					HashSet<Integer> higherDiamonds = new HashSet<Integer>();
					higherDiamonds.add(Cards.makeCard(1, 0));
					higherDiamonds.add(Cards.makeCard(1, 12));
					higherDiamonds.add(Cards.makeCard(1, 11));
					boolean allSeen = true;
					for (int card : higherDiamonds) {
						if (!playableCards.contains(card)
							&& !gameState.unseenCards.contains(card)) {
							allSeen = false;
							break;
						}
					}
					if (allSeen) {
						bestCard = GameRound.BONUS_100_CARD;
					}
				}
				else {
					bestCard = GameRound.BONUS_100_CARD;
				}
			}
		}
		else if (trickCards.contains(GameRound.BONUS_100_CARD)) {
			bestCard = pickInSuit(playableCards, trickCards, gameState, true);
		}
		
		return bestCard;
	}

	/**
	 * If leading, play the card matching the suit cursor, else the
	 * highest suit 3 card. If following a trick holding a suit 3 card,
	 * play above the trick's highest card.
	 * 
	 * @param playableCards
	 * @param trickCards
	 * @param gameState
	 * @return card to play from non-SPECIAL sequence cards
	 */
	private int pickSequence(HashSet<Integer> playableCards, 
			ArrayList<Integer> trickCards, GameState gameState) {
		int bestCard = -1;
		boolean isFollowing = false;
		boolean isLeading = trickCards.size() == 0;
		
		if (isLeading) {
			if (turnCount < 13) {
				// next card of a suit's sequence, if possible
				for (Integer card : playableCards) {
					if (suitCursor.get(Cards.suitOf(card))
							== Cards.rankOf(card)) {
						bestCard = card;
						break;
					} 
					else if (Cards.suitOf(card) == 3) {
						if (bestCard == -1 || GameRound.getRankOrder(card)
								> GameRound.getRankOrder(bestCard)) {
							bestCard = card;
						}
					}
				}
			}	
		}
		else {
			for (int card : trickCards) {
				if (Cards.suitOf(card) == 3) {
					isFollowing = true;
					break;
				}
			}
			
			if (turnCount < 13 && isFollowing) {
				bestCard = pickInSuit(playableCards, trickCards, gameState, 
						trickCards.size() != 3);
			}
		}
		
		return bestCard;
	}

	/**
	 * Finds the lowest card above the trick's highest card, or the highest
	 * one if takeHighest is true.
	 * @param playableCards
	 * @param trickCards
	 * @param gameState
	 * @param takeHighest
	 * @return card to play, or -1 if none
	 */
	private int pickInSuit(HashSet<Integer> playableCards, 
			ArrayList<Integer> trickCards, GameState gameState, 
			boolean takeHighest) {
		int bestCard = -1;
		int aCard = playableCards.iterator().next();
		if (Cards.suitOf(aCard) != Cards.suitOf(trickCards.get(0))) {
			return bestCard;
		}
		
		// copy over playable cards
		int targetCard = GameRound.findHighestCard(trickCards);
		ArrayList<Integer> sortedCards = new ArrayList<Integer>(playableCards.size());
		for (int card : playableCards) {
			sortedCards.add(card);
		}
		
		GameRound.sortByRank(sortedCards);
		
		// The target moves to the current pick once one exists. Ascending order then gives the
		// first card above the trick's highest card, or with takeHighest the highest, since each
		// later pick must beat the one before.
		for (int card : sortedCards) {
			int targetCardToUse = bestCard == -1 ? targetCard : bestCard;
			
			if (GameRound.getRankOrder(card) 
					<= GameRound.getRankOrder(targetCardToUse)) {
				// card not above the current target
			}
			else if (takeHighest) {
				bestCard = card;
			}
			else {
				bestCard = card;
				break;
			}
		}
		
		return bestCard;
	}
	
	@Override
	public void observeTrick(GameState gameState) {
		super.observeTrick(gameState);
		if (gameState.players.isEmpty()) {
			return;
		}
		GameState.Play play = gameState.players.get(gameState.players.size() - 1);
		int leadSuit = Cards.suitOf(play.cards[play.seat]);
		
		int heartsInTrick = 0;
		for (int i = 0; i < 4; ++i) {
			int card = play.cards[i];
			int suit = Cards.suitOf(card);
			int rank = Cards.rankOf(card);
			if (suit == 3) {
				++heartsInTrick;
			}
			
			if (i == play.seat) {
				continue;
			}
			
			// Opponent played off suit; record the suit as void
			if (suit != leadSuit) {
				voidSuitsBySeat.get(i).add(leadSuit);
			}
			
            // advance the cursor past the played rank and any ranks already played
            if (rank == suitCursor.get(suit)) {
                do {
                    rank = GameRound.getAdjacentRank(rank, false);
                }
                while (rank != -1 && gameState.unseenCards.contains(
                		Cards.makeCard(suit, rank)));
                suitCursor.put(suit, rank);
            }
		}
		
		if (heartsInTrick > 0) {
			// Suit 3 cards are added to the entry keyed by play.card. Sequence play stays off for
			// the rest of the hand once one lands where play.card is not this seat.
			heartsWonBySeat.put(play.card, heartsWonBySeat.get(play.card) + heartsInTrick);
			if (play.card != seat) {
				sequenceMode = false;
			}
			
		}
	}
}
