package ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GreedyStrategy extends AbstractPlayer {

    /**
     * Ascending order: PENALTY_100_CARD above everything, then ACE_CARD, then KING_CARD,
     * then any suit-3 card. All remaining ties are broken by getRankOrder.
     */
    private static Comparator<Integer> penaltyOrder = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            return compareCards((Integer)a, (Integer)b);
        }
        public int compareCards(Integer a, Integer b) {
            if (a == GameRound.PENALTY_100_CARD) return 1;
            if (b == GameRound.PENALTY_100_CARD) return -1;
            if (a == GameRound.ACE_CARD) return 1;
            if (b == GameRound.ACE_CARD) return -1;
            if (a == GameRound.KING_CARD) return 1;
            if (b == GameRound.KING_CARD) return -1;
            // Suit 3 sorts above the other suits.
            if (Cards.suitOf(a) == 3) {
                if (Cards.suitOf(b) != 3) return 1;
            } else if (Cards.suitOf(b) == 3) {
                return -1;
            }
            return GameRound.getRankOrder(a) - GameRound.getRankOrder(b);
        }
    };

    /**
     * Suit 2 sorts above the other suits. Within each side, cards at or above getRankOrder(11) sort
     * above lower ones, and each group runs from high order to low: orders 9 and 5 sort as 9, 5.
     */
    private static Comparator<Integer> safetyOrder = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            return compareCards((Integer)a, (Integer)b);
        }
        public int compareCards(Integer a, Integer b) {
            // Suit 2 sorts above the other suits.
            if (Cards.suitOf(a) == 2) {
                if (Cards.suitOf(b) != 2) return 1;
            } else if (Cards.suitOf(b) == 2) {
                return -1;
            }
            if (GameRound.getRankOrder(a) >= GameRound.getRankOrder(11)) {
                if (GameRound.getRankOrder(b) < GameRound.getRankOrder(11)) return 1;
            } else if (GameRound.getRankOrder(b) >= GameRound.getRankOrder(11)) {
                return -1;
            }
            return GameRound.getRankOrder(b) - GameRound.getRankOrder(a);
        }
    };

    /**
     * Return the score cards this strategy exposes from its hand.
     *
     * @param gameState The current game state.
     *
     * @return The selected cards.
     */
    @Override
    public ArrayList<Integer> chooseExposedCards(GameState gameState) {
        // Same selection rules as HeuristicStrategy: at most two cards are returned.
        ArrayList<Integer> exposed = new ArrayList<>();
        if (hand.contains(GameRound.BONUS_100_CARD) && cardsOfSuit(hand, 1).size() >= 4)
            exposed.add(GameRound.BONUS_100_CARD);
        if (hand.contains(GameRound.PENALTY_100_CARD)) {
            ArrayList<Integer> cards = cardsOfSuit(hand, 2);
            if (cards.size() >= 5 &&
                (cards.contains(Cards.makeCard(2,1)) || cards.contains(Cards.makeCard(2,2)))) {
                exposed.add(GameRound.PENALTY_100_CARD);
            }
        }
        if (hand.contains(GameRound.PENALTY_50_CARD)) {
            ArrayList<Integer> cards = cardsOfSuit(hand, 3);
            if (cards.size() >= 5 &&
                (cards.contains(Cards.makeCard(3,1)) || cards.contains(Cards.makeCard(3,2)))) {
                exposed.add(GameRound.PENALTY_50_CARD);
            }
        }
        if (hand.contains(GameRound.BONUS_50_CARD)) {
            ArrayList<Integer> cards = cardsOfSuit(hand, 0);
            if (cards.size() >= 5 &&
                (!gameState.cardSeats.keySet().contains(GameRound.PENALTY_100_CARD) ||
                 !gameState.cardSeats.keySet().contains(GameRound.BONUS_100_CARD)) &&
                (cards.contains(Cards.makeCard(0,1)) || cards.contains(Cards.makeCard(0,2)))) {
                exposed.add(GameRound.BONUS_50_CARD);
            }
        }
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

    /**
     * Return the selected card from playing this trick.
     *
     * @param trickCards Cards in the current trick.
     * @param gameState  The current state of the game.
     *
     * @return The chosen card.
     */
    @Override
    public int chooseCard(ArrayList<Integer> trickCards, GameState gameState) {
        ArrayList<Integer> playable = filterPlayable(getHand(), gameState);
        // Only read when following suit 0 or 1 with BONUS_50_CARD in the trick.
        int pointsLost = GameRound.pointsLost(gameState.hands.get(seat),
                                    gameState.cardSeats.keySet());

        // We lead the trick.
        if (trickCards.size() == 0) {
            if (mustPlayStartCard(gameState)) return GameRound.START_CARD;
            // Lead BONUS_100_CARD only when rankFromTop gives 0, more than five suit-1 cards
            // remain, and PENALTY_100_CARD has been played elsewhere.
            if (playable.contains(GameRound.BONUS_100_CARD) && rankFromTop(GameRound.BONUS_100_CARD) == 0 &&
                remainingInSuit(1) > 5 && wasPlayedElsewhere(GameRound.PENALTY_100_CARD))
                return GameRound.BONUS_100_CARD;
            GameRound.sortByRank(playable);
            // Never lead PENALTY_100_CARD while another playable card exists.
            if (playable.size() > 1 && playable.get(0) == GameRound.PENALTY_100_CARD)
                return playable.get(1);
            return playable.get(0);
        }
        // Otherwise we must discard.
        int suit = Cards.suitOf(trickCards.get(0));
        if (!containsPenalty(trickCards)) {
            // No penalty cards in the trick.
            if (containsSuit(hand, suit)) {
                GameRound.sortByRankDescending(playable);
                if (suit == 2) {
                    // ACE_CARD or KING_CARD in the trick makes this the moment to drop
                    // PENALTY_100_CARD.
                    if (trickCards.contains(GameRound.ACE_CARD) &&
                        playable.contains(GameRound.PENALTY_100_CARD))
                        return GameRound.PENALTY_100_CARD;
                    if (trickCards.contains(GameRound.KING_CARD) &&
                        playable.contains(GameRound.PENALTY_100_CARD))
                        return GameRound.PENALTY_100_CARD;
                    // As the last player, take the lowest-penalty card, skipping PENALTY_100_CARD
                    // when it sorts first.
                    if (trickCards.size() == 3) {
                        if (playable.size() > 1 && playable.get(0) == GameRound.PENALTY_100_CARD)
                            return playable.get(1);
                        return playable.get(0);
                    }
                    Collections.sort(playable, safetyOrder);
                    ArrayList<Integer> discards = dropHighDiamonds(playable);
                    if (discards.size() > 0) return discards.get(0);
                    return playable.get(0);
                } else {
                    if (trickCards.contains(GameRound.BONUS_50_CARD) && pointsLost > 0) {
                        GameRound.sortByRank(playable);
                        return playable.get(0);
                    }
                    if (playable.contains(GameRound.BONUS_100_CARD) && rankFromTop(GameRound.BONUS_100_CARD) == 0 &&
                        remainingInSuit(1) > 5 && wasPlayedElsewhere(GameRound.PENALTY_100_CARD)) {
                        return GameRound.BONUS_100_CARD;
                    }
                    if (trickCards.contains(GameRound.BONUS_100_CARD) &&
                        !gameState.trickCards.contains(GameRound.PENALTY_100_CARD)) {
                        return playable.get(0);
                    }

                    ArrayList<Integer> discards = dropHighDiamonds(playable);
                    if (discards.size() > 0) return discards.get(0);
                    return playable.get(0);
                }
            }
            // Reversed penaltyOrder puts PENALTY_100_CARD first, then the other ranked suit-2
            // cards, suit 3, and the rest from high order to low.
            Collections.sort(playable, penaltyOrder);
            Collections.reverse(playable);
            ArrayList<Integer> discards = dropHighDiamonds(playable);
            if (discards.size() > 0) return discards.get(0);
            return playable.get(0);
        }
        // The trick holds penalty cards.
        if (containsSuit(hand, suit)) {
            int high = highestCard(trickCards);

            // Play the first card that does not beat the trick's highest card.
            GameRound.sortByRank(playable);
            Collections.reverse(playable);
            for (int card: playable) {
                // Plays the first card, from high to low, that is off the winning card's suit or
                // ranks below it.
                if (Cards.suitOf(card) != Cards.suitOf(high) || GameRound.getRankOrder(card) < GameRound.getRankOrder(high)) return card;
            }

            if (trickCards.size() == 3) {
                if (playable.size() > 1 && playable.get(0) == GameRound.PENALTY_100_CARD)
                    return playable.get(1);
                ArrayList<Integer> discards = dropHighDiamonds(playable);
                if (discards.size() > 0) return discards.get(0);
                return playable.get(0);
            }
            GameRound.sortByRank(playable);
            ArrayList<Integer> discards = dropHighDiamonds(playable);
            if (discards.size() > 0) return discards.get(0);
            return playable.get(0);
        }
        // Unable to follow in a trick that already holds penalty cards, discard BONUS_50_CARD
        // first.
        if (playable.contains(GameRound.BONUS_50_CARD)) return GameRound.BONUS_50_CARD;
        Collections.sort(playable, penaltyOrder);
        Collections.reverse(playable);
        ArrayList<Integer> discards = dropHighDiamonds(playable);
        if (discards.size() > 0) return discards.get(0);
        return playable.get(0);
    }

    /**
     * Observe the game state.
     *
     * @param gameState The current game state.
     */
    @Override
    public void observeTrick(GameState gameState) {
        // Only delegates; this strategy keeps no per-trick counts of its own.
        super.observeTrick(gameState);
    }

    /**
     * Reset things we have seen.
     */
    @Override
    public void resetPlayed() {
        super.resetPlayed();
    }
}
