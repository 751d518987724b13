package ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HandAnalyzer extends AbstractPlayer {

	public ArrayList<Restriction> restrictions = new ArrayList<Restriction>();

	/**
	 * Sorts lists by ascending size; selectLead reverses the result to get the longest suits
	 * first.
	 */
	private Comparator<ArrayList<Integer>> sizeComparator = new Comparator<ArrayList<Integer>>() {

        @Override
        public int compare(ArrayList<Integer> a, ArrayList<Integer> b) {
            return a.size() - b.size();
        }
    };
	/**
	 * Both lists must be non-empty. Single-card lists sort after longer ones, and longer ones are
	 * compared by rankFromTop of their second card.
	 */
	private Comparator<ArrayList<Integer>> priorityComparator = new Comparator<ArrayList<Integer>>() {

        @Override
        public int compare(ArrayList<Integer> a, ArrayList<Integer> b) {

            int comparison = 0;

            if (Cards.suitOf(a.get(0)) == 2 && markTilesSeen()) {
                comparison = -1;
            } else if (Cards.suitOf(b.get(0)) == 2 && markTilesSeen()) {
                comparison = 1;
            } else if (a.size() == 1) {
                comparison = 1;
            } else if (b.size() == 1) {
                comparison = -1;
            } else {
                comparison = rankFromTop(a.get(1)) - rankFromTop(b.get(1));
            }

            return comparison;
        }
    };
	// State handed to scoreComparator; cleared by its first comparison.
	private GameState context = null;
	private Comparator<Integer> scoreComparator = new Comparator<Integer>() {

        @Override
        public int compare(Integer a, Integer b) {

            ArrayList<Integer> cards = filterPlayable(hand, context);
            context = null;

            ArrayList<Integer> bCovered = new ArrayList<Integer>();
            ArrayList<Integer> aCovered = new ArrayList<Integer>();

            ArrayList<Integer> bSuit = sameSuitCards(b, cards);
            ArrayList<Integer> aSuit = sameSuitCards(a, cards);

            for (Integer c : bSuit) {
                if (rankFromTop(c) > 0) {
                    bCovered.add(c);
                }
            }

            for (Integer c : aSuit) {
                if (rankFromTop(c) > 0) {
                    aCovered.add(c);
                }
            }

            return bCovered.size() - aCovered.size();
        }
    };
	/**
	 * Sorts by ascending rankFromTop.
	 */
	private Comparator<Integer> rankFromTopComparator = new Comparator<Integer>() {

        @Override
        public int compare(Integer a, Integer b) {

            return rankFromTop(a) - rankFromTop(b);
        }
    };
	private Comparator<Integer> rankComparator = new Comparator<Integer>() {

        @Override
        public int compare(Integer a, Integer b) {

            return rankInSuit(a) - rankInSuit(b);
        }
    };

	private boolean isLowestLeft(int card) {
		return rankInSuit(card) == 0 && rankFromTop(card) > 0;
	}

	/**
	 * Each known void in the suit lowers the rank limit by one. With one restriction, rankInSuit
	 * must be below 2, and with three or more no card qualifies.
	 */
	private boolean isPromising(int card) {

		return (3 - countRestrictions(Cards.suitOf(card))) > rankInSuit(card)
				&& rankFromTop(card) > 0;
	}

	/**
	 * Suit 3 always counts. Suit 2 counts only while PENALTY_100_CARD has not been played
	 * elsewhere.
	 */
	private boolean isPreferredSuit(int suit) {
		if (suit == 3) {
			return true;
		} else if (suit == 2
				&& !wasPlayedElsewhere(GameRound.PENALTY_100_CARD)) {
			return true;
		}
		return false;
	}

	/**
	 * Counts the number of players who are known to have none such cards left.
	 */
	private int countRestrictions(int suit) {
		// observeTrick adds at most one entry per position and suit, so the result lies between 0
		// and 4.
		int counter = 0;
		for (Restriction r : restrictions) {
			if (r.suit == suit) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Looks up the orders of the spades in hand, but always reports false.
	 */
	private boolean markTilesSeen() {
		for (int c : hand) {
			if (Cards.suitOf(c) == 2) {
				GameRound.getRankOrder(c);
				GameRound.getRankOrder(10);
			}
		}

		wasPlayedElsewhere(GameRound.PENALTY_100_CARD);

		return false;
	}

	/**
	 * This is false when highestCard reports -1. A card of equal order counts as covering.
	 */
	private boolean canCoverWith(int card, GameState state) {
		int highest = highestCard(state.trickCards);
		return highest != -1 && Cards.suitOf(card) == Cards.suitOf(highest)
				&& GameRound.getRankOrder(highest) <= GameRound.getRankOrder(card);
	}

	/**
	 * These are cards that would play alike: same suit, same rankFromTop, and both able or both
	 * unable to cover the trick's highest card.
	 */
	private boolean isSameGroup(int a, int b, GameState state) {
		return Cards.suitOf(a) == Cards.suitOf(b)
				&& rankFromTop(a) == rankFromTop(b)
				&& canCoverWith(a, state) == canCoverWith(b, state);
	}

	/**
	 * isSameGroup holds for a card and itself, so the result is never empty when card is in cards;
	 * the pick is random among interchangeable cards.
	 */
	private int pickEquivalent(int card, ArrayList<Integer> cards,
			GameState state) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int c : cards) {
			if (isSameGroup(c, card, state)) {
				result.add(c);
			}
		}
		return pickRandom(result);
	}

	/**
	 * Chooses a lead. Each step returns as soon as it finds a candidate, so the order of steps
	 * sets the preference.
	 */
	private int selectLead(GameState state, ArrayList<Integer> playable) {

		ArrayList<ArrayList<Integer>> suits = new ArrayList<ArrayList<Integer>>(
				4);
		ArrayList<Integer> cards;

		if (playable.contains(GameRound.PENALTY_100_CARD)
				&& rankInSuit(GameRound.PENALTY_100_CARD) == 0
				&& rankFromTop(GameRound.PENALTY_100_CARD) > 0) {

			return GameRound.PENALTY_100_CARD;
		}

		// All four suit lists are added even when empty, so suits always holds four entries.
		for (int i = 0; i < 4; i++) {
			suits.add(new ArrayList<Integer>());
			for (int card : playable) {
				if (Cards.suitOf(card) == i) {
					suits.get(i).add(card);
				}
			}
		}

		// Longest suits first; the later loops depend on this order.
		Collections.sort(suits, sizeComparator);
		Collections.reverse(suits);

		for (ArrayList<Integer> list : suits) {
			ArrayList<Integer> lowCards = new ArrayList<Integer>();
			for (int card : list) {
				if (rankFromTop(card) == 0) {
					lowCards.add(card);
				}
			}

			// Only one random low card per suit is tested. It is led only in a suit that is not
			// preferred, has no known void and has more than 5 cards remaining.
			if (lowCards.size() > 0) {
				int card = pickRandom(lowCards);
				int suit = Cards.suitOf(card);
				if (!isPreferredSuit(suit) && countRestrictions(suit) == 0
						&& remainingInSuit(suit) > 5) {
					return card;
				}
			}
		}

		// markTilesSeen always returns false, so its negation never blocks this branch.
		if (hasSuit(playable, 2)
				&& countRestrictions(2) == 0
				&& !wasPlayedElsewhere(GameRound.PENALTY_100_CARD)
				&& !markTilesSeen()) {

			cards = cardsOfSuit(playable, 2);
			GameRound.sortByRank(cards);
			return pickEquivalent(cards.get(0), cards, state);
		}

		cards = cardsOfSuit(playable, 3);

		ArrayList<Integer> lowestLeft = new ArrayList<Integer>();
		for (int card : cards) {
			if (isLowestLeft(card)) {
				lowestLeft.add(card);
			}
		}
		if (lowestLeft.size() > 0) {
			return pickRandom(lowestLeft);
		}

		// Unlike the earlier suit-2 lead, this ignores known voids and uses discard order instead
		// of lead order.
		if (hasSuit(playable, 2)
				&& !wasPlayedElsewhere(GameRound.PENALTY_100_CARD)
				&& !markTilesSeen()) {

			cards = cardsOfSuit(playable, 2);
			GameRound.sortByRankDescending(cards);
			return pickEquivalent(cards.get(0), cards, state);
		}

		for (ArrayList<Integer> list : suits) {
			if (list.size() > 0
					&& (Cards.suitOf(list.get(0)) != 2 || !markTilesSeen())) {

				ArrayList<Integer> lowCards = new ArrayList<Integer>();
				for (int card : list) {
					if (isLowestLeft(card)) {
						lowCards.add(card);
					}
				}

				if (lowCards.size() > 0) {
					return pickRandom(lowCards);
				}
			}
		}

		// A suit is judged by its first card only, in the order that card had in playable.
		ArrayList<ArrayList<Integer>> promising = new ArrayList<ArrayList<Integer>>();
		for (ArrayList<Integer> list : suits) {
			if (list.size() > 0 && isPromising(list.get(0))
					&& (Cards.suitOf(list.get(0)) != 2 || !markTilesSeen())) {

				promising.add(list);
			}
		}

		Collections.sort(promising, priorityComparator);
		if (promising.size() > 0) {
			return pickEquivalent(promising.get(0).get(0), promising.get(0), state);
		}

		// Keeps the suit whose first discard-ordered card has the highest rankFromTop. A tie
		// keeps the earlier, longer suit because the test is strictly greater. sortByRankDescending
		// reorders the lists in place.
		cards = new ArrayList<Integer>();
		int bestRankFromTop = 0;
		for (ArrayList<Integer> list : suits) {
			if (list.size() > 0
					&& (Cards.suitOf(list.get(0)) != 2 || !markTilesSeen())) {

				GameRound.sortByRankDescending(list);
				if (cards.size() == 0) {
					bestRankFromTop = rankFromTop(list.get(0));
					cards = list;
				} else {
					if (rankFromTop(list.get(0)) > bestRankFromTop) {
						bestRankFromTop = rankFromTop(list.get(0));
						cards = list;
					}
				}
			}
		}

		if (cards.size() > 0) {
			// bestRankFromTop == 0 means no candidate's first card had a positive rankFromTop. A
			// suit-2 non-penalty card with one is then preferred.
			if (bestRankFromTop == 0) {
				for (ArrayList<Integer> list : suits) {
					if (list.size() > 0
							&& Cards.suitOf(list.get(0)) == 2) {

						ArrayList<Integer> nonPenalty = filterNonPenaltyCards(list);
						GameRound.sortByRankDescending(nonPenalty);
						if (nonPenalty.size() > 0
								&& rankFromTop(nonPenalty.get(0)) > 0) {

							return pickEquivalent(nonPenalty.get(0), nonPenalty, state);
						}
					}
				}
			}
			return pickEquivalent(cards.get(0), cards, state);
		}

		Collections.sort(suits, priorityComparator);
		return pickEquivalent(suits.get(0).get(0), suits.get(0), state);
	}

	/**
	 * Prefers a card ordered below current. Otherwise PENALTY_100_CARD is held back unless it is
	 * the only card.
	 */
	private int selectFromRange(ArrayList<Integer> cards, int current,
			GameState state) {

		ArrayList<Integer> lowCards = new ArrayList<Integer>();
		for (int card : cards) {
			if (GameRound.getRankOrder(card) < GameRound.getRankOrder(current)) {
				lowCards.add(card);
			}
		}

		if (lowCards.size() > 0) {
			GameRound.sortByRank(lowCards);
			return pickEquivalent(lowCards.get(0), lowCards, state);
		}

		if (cards.size() > 1) {
			// The cast makes remove match by value; an int argument would remove by index. This
			// also shrinks the caller's playable list.
			cards.remove((Integer) GameRound.PENALTY_100_CARD);
		}
		// Three cards in the trick means this player plays last, so lead order is used instead of
		// discard order.
		if (state.trickCards.size() == 3) {
			GameRound.sortByRank(cards);
		} else {
			GameRound.sortByRankDescending(cards);
		}
		return pickEquivalent(cards.get(0), cards, state);
	}

	private int selectByPosition(ArrayList<Integer> cards, int current,
			GameState state) {

		if (cards.contains(GameRound.PENALTY_100_CARD)
				&& GameRound.getRankOrder(11) < GameRound.getRankOrder(current)) {

			return GameRound.PENALTY_100_CARD;
		}

		// If nothing but PENALTY_100_CARD is left after its removal, this falls through to the
		// steps below.
		if (state.trickCards.contains(GameRound.BONUS_100_CARD)
				&& containsPenalty(state.trickCards)) {

			GameRound.sortByRank(cards);
			cards.remove((Integer) GameRound.PENALTY_100_CARD);
			if (cards.size() > 0) {
				return cards.get(0);
			}
		}

		ArrayList<Integer> list = filterNonPenaltyCards(cards);
		if (list.size() > 0) {

			// While PENALTY_100_CARD is still out, following suit 2 prefers cards ordered below
			// card 11.
			if (Cards.suitOf(current) == 2
					&& !wasPlayedElsewhere(GameRound.PENALTY_100_CARD)) {

				GameRound.sortByRank(list);

				ArrayList<Integer> belowQueen = new ArrayList<Integer>();
				for (int card : list) {
					if (GameRound.getRankOrder(card) < GameRound.getRankOrder(11)) {
						belowQueen.add(card);
					}
				}

				if (belowQueen.size() > 0) {
					return pickEquivalent(belowQueen.get(0), belowQueen, state);
				}
			}
			return pickEquivalent(list.get(0), list, state);
		}

		GameRound.sortByRankDescending(cards);
		return pickEquivalent(cards.get(0), cards, state);
	}

	/**
	 * Used when the player cannot follow. Fixed special cards come first, then singleton groups,
	 * then broader fallbacks, and finally a random card.
	 */
	private int selectByPriority(ArrayList<Integer> cards, int current,
			GameState state) {

		if (cards.contains(GameRound.PENALTY_100_CARD)) {
			return GameRound.PENALTY_100_CARD;
		}
		// ACE_CARD and KING_CARD are shed only while PENALTY_100_CARD has not been played
		// elsewhere.
		if (cards.contains(GameRound.ACE_CARD)
				&& isPreferredSuit(2)) {

			return GameRound.ACE_CARD;
		}
		if (cards.contains(GameRound.KING_CARD)
				&& isPreferredSuit(2)) {

			return GameRound.KING_CARD;
		}
		if (!containsPenalty(state.trickCards) && cards.contains(GameRound.BONUS_50_CARD)) {
			return GameRound.BONUS_50_CARD;
		}

		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int card : cards) {
			if (sameSuitCards(card, cards).size() == 1
					&& rankInSuit(card) > 0 && rankFromTop(card) == 0) {

				list.add(card);
			}
		}
		if (list.size() > 0) {
			return pickRandom(list);
		}

		list = new ArrayList<Integer>();
		for (int card : cards) {
			if (sameSuitCards(card, cards).size() == 1 && rankInSuit(card) > 0) {
				list.add(card);
			}
		}
		if (list.size() > 0) {
			return pickRandom(list);
		}

		list = new ArrayList<Integer>();
		for (int card : cards) {
			if (rankFromTop(card) == 0 && rankInSuit(card) > 0) {
				list.add(card);
			}
		}

		context = state;
		Collections.sort(list, scoreComparator);
		if (list.size() > 0) {
			return pickEquivalent(list.get(0), list, state);
		}

		list = filterPenaltyCards(cards);
		if (list.size() > 0) {
			GameRound.sortByRank(list);
			return pickEquivalent(list.get(0), list, state);
		}

		ArrayList<Integer> notLowest = new ArrayList<Integer>();
		for (int card : cards) {
			if (rankInSuit(card) > 0) {
				notLowest.add(card);
			}
		}

		if (notLowest.size() > 0) {
			// The lowest rankFromTop comes first.
			Collections.sort(notLowest, rankFromTopComparator);
			return pickEquivalent(notLowest.get(0), notLowest, state);
		}

		return pickRandom(cards);
	}

	/**
	 * Plays last in the trick. This differs from selectBeforeLast only in not consulting
	 * isTrickOpen.
	 */
	private int selectAsLast(GameState state, ArrayList<Integer> playable) {

		int pointsLost = GameRound.pointsLost(state.hands.get(seat), state.cardSeats.keySet());
		int highestCard = highestCard(state.trickCards);

		if (hasSuit(playable, Cards.suitOf(highestCard))) {
			if (filterPenaltyCards(state.trickCards).size() > 0) {
				return selectFromRange(playable, highestCard, state);
			}

			if (pointsLost > 0 && state.trickCards.contains(GameRound.BONUS_50_CARD)) {
				return selectFromRange(playable, highestCard, state);
			}

			return selectByPosition(playable, highestCard, state);
		} else {
			return selectByPriority(playable, highestCard, state);
		}
	}

	private boolean hasSuit(ArrayList<Integer> cards, int suit) {
		for (int card : cards) {
			if (Cards.suitOf(card) == suit) {
				return true;
			}
		}
		return false;
	}

	private boolean isTrickOpen(int highest, GameState state) {
		// A full 13-card hand never counts as open.
		if (hand.size() == 13) {
			return false;
		}

		if (filterPenaltyCards(state.trickCards).size() > 0) {
			return true;
		}

		if (remainingInSuit(Cards.suitOf(highest)) + state.trickNumber < 6) {
			return true;
		}

		if (GameRound.pointsLost(state.hands.get(seat), state.cardSeats.keySet()) > 0
				&& state.trickCards.contains(GameRound.BONUS_50_CARD)) {
			return true;
		}

		// A player still to play who cannot follow the led suit.
		for (int i = 0; i < 4; i++) {
			int card = state.trickCards.size() > i ? state.trickCards.get(i) : -1;

			if (card != -1) {
				continue;
			}

			if (!hasRestriction(Cards.suitOf(state.trickCards.get(0)), i)) {
				continue;
			}

			// A player void in suit 3 is skipped if PENALTY_100_CARD is already played or that
			// player is also void in suit 2.
			if (hasRestriction(3, i)
					&& (playedCards.contains(GameRound.PENALTY_100_CARD) || hasRestriction(2, i))) {

				continue;
			}

			return true;
		}

		return false;
	}

	private boolean hasRestriction(int suit, int player) {
		for (Restriction r : restrictions) {
			if (r.position == player && r.suit == suit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used with one or two cards in the trick, so trickCards.get(0) in isTrickOpen always
	 * exists.
	 */
	private int selectBeforeLast(GameState state, ArrayList<Integer> playable) {

		int pointsLost = GameRound.pointsLost(state.hands.get(seat), state.cardSeats.keySet());
		int highestCard = highestCard(state.trickCards);

		if (hasSuit(playable, Cards.suitOf(highestCard))) {
			if (filterPenaltyCards(state.trickCards).size() > 0
					|| isTrickOpen(highestCard, state)) {

				return selectFromRange(playable, highestCard, state);
			}

			if (pointsLost > 0 && state.trickCards.contains(GameRound.BONUS_50_CARD)) {
				return selectFromRange(playable, highestCard, state);
			}

			return selectByPosition(playable, highestCard, state);
		} else {
			return selectByPriority(playable, highestCard, state);
		}
	}

	/**
	 * Keeps cards outside suit 3, minus PENALTY_100_CARD.
	 */
	private ArrayList<Integer> filterNonPenaltyCards(ArrayList<Integer> cards) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int card : cards) {
			if (Cards.suitOf(card) != 3
					&& card != GameRound.PENALTY_100_CARD) {
				list.add(card);
			}
		}
		return list;
	}

	private ArrayList<Integer> filterPenaltyCards(ArrayList<Integer> cards) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int card : cards) {
			if (Cards.suitOf(card) == 3
					|| card == GameRound.PENALTY_100_CARD) {
				list.add(card);
			}
		}
		return list;
	}

	/**
	 * Collects the special cards in hand that are backed by enough cards of
	 * their suit, keeping at most two of them.
	 */
	@Override
	public ArrayList<Integer> chooseExposedCards(GameState state) {

		ArrayList<Integer> exposed = new ArrayList<Integer>();

		// BONUS_100_CARD needs only four cards of suit 1. The others need five of their suit plus
		// its rank-1 or rank-2 card.
		if (hand.contains(GameRound.BONUS_100_CARD)
				&& cardsOfSuit(hand, 1).size() >= 4) {

			exposed.add(GameRound.BONUS_100_CARD);
		}

		if (hand.contains(GameRound.PENALTY_100_CARD)) {
			ArrayList<Integer> list = cardsOfSuit(hand, 2);
			if (list.size() >= 5
					&& (list.contains(Cards.makeCard(2, 1)) || list
							.contains(Cards.makeCard(2, 2)))) {

				exposed.add(GameRound.PENALTY_100_CARD);
			}
		}

		if (hand.contains(GameRound.PENALTY_50_CARD)) {
			ArrayList<Integer> list = cardsOfSuit(hand, 3);
			if (list.size() >= 5
					&& (list.contains(Cards.makeCard(3, 1)) || list
							.contains(Cards.makeCard(3, 2)))) {

				exposed.add(GameRound.PENALTY_50_CARD);
			}
		}

		if (hand.contains(GameRound.BONUS_50_CARD)) {
			ArrayList<Integer> list = cardsOfSuit(hand, 0);
			if (list.size() >= 5
					&& (list.contains(Cards.makeCard(0, 1)) || list
							.contains(Cards.makeCard(0, 2)))) {

				exposed.add(GameRound.BONUS_50_CARD);
			}
		}

		// With three qualifying cards one random card is dropped, and with four two are, so the
		// result never holds more than two.
		if (exposed.size() == 3) {
			Collections.shuffle(exposed);
			exposed.remove(0);
		}
		if (exposed.size() == 4) {
			Collections.shuffle(exposed);
			exposed.remove(0);
			exposed.remove(0);
		}

		return exposed;
	}

	@Override
	public int chooseCard(ArrayList<Integer> trickCards, GameState state) {
		recordPlayed(state);

		ArrayList<Integer> playable = filterPlayable(hand, state);
		// dropHighDiamonds applies only while BONUS_100_CARD is unseen, and only if it leaves at
		// least one card.
		if (!wasPlayedElsewhere(GameRound.BONUS_100_CARD)
				&& !state.trickCards.contains(GameRound.BONUS_100_CARD)) {

			ArrayList<Integer> list = dropHighDiamonds(playable);
			if (list.size() > 0) {
				playable = list;
			}
		}

		// Empty trick means leading; three cards means playing last.
		if (state.trickCards.size() == 0) {
			return selectLead(state, playable);
		} else if (state.trickCards.size() == 3) {
			return selectAsLast(state, playable);
		} else {
			return selectBeforeLast(state, playable);
		}
	}

	/**
	 * Records every player who did not follow the led suit.
	 */
	@Override
	public void observeTrick(GameState state) {
		// This needs a full four-card trick. Position i is the card's index within the trick, and
		// hasRestriction keeps at most one entry per position and suit.
		int suit = Cards.suitOf(state.trickCards.get(0));

		for (int i = 0; i < 4; i++) {
			int card = state.trickCards.get(i);
			if (!hasRestriction(suit, i) && Cards.suitOf(card) != suit) {

				Restriction r = new Restriction();
				r.position = i;
				r.suit = suit;
				restrictions.add(r);
			}
		}

		super.observeTrick(state);
	}

	@Override
	public void resetPlayed() {
		super.resetPlayed();
		// Voids are cleared together with the base class's played-card record.
		restrictions.clear();
	}

	/**
	 * One known void: the trick position that failed to follow and the suit it lacked.
	 */
	private class Restriction {

		public int suit;
		public int position;
	}
}
