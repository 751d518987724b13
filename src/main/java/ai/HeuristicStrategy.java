package ai;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Card-choosing strategy that keeps, for each suit, how many observed tricks were led in it and
 * uses those counts to decide when to lead or follow in a suit.
 */
public class HeuristicStrategy extends AbstractPlayer {
    /**
     * Indexed by suit 0..3: how many tricks this player has observed being led in that suit. Only
     * observeTrick increments it, so entries are never negative; resetPlayed zeroes it.
     */
    private int[] counts = {0, 0, 0, 0};

    /**
     * Decide which card to lead when no card is already played.
     *
     * @param gameState The current state of the game.
     * @param playable  The cards that may be played.
     *
     * @return The card to lead.
     */
    private int pickLead(GameState gameState, ArrayList<Integer> playable) {
        // Every card in hand is a playable suit-3 card.
        if (hand.size() == cardsOfSuit(playable, 3).size()) return hand.get(0);

        // Holding the special card always takes priority over every suit-based lead below.
        if (mustPlayStartCard(gameState)) return GameRound.START_CARD;

        // Lead the lowest-penalty suit-2 card only while PENALTY_100_CARD has not been played
        // elsewhere, neither PENALTY_100_CARD nor ACE_CARD is playable, and KING_CARD is
        // not in hand.
        if (containsSuit(playable, 2) &&
            !wasPlayedElsewhere(GameRound.PENALTY_100_CARD) &&
            !playable.contains(GameRound.PENALTY_100_CARD) &&
            !playable.contains(GameRound.ACE_CARD) && !hand.contains(GameRound.KING_CARD)) {
            ArrayList<Integer> cards = cardsOfSuit(playable, 2);
            GameRound.sortByRankDescending(cards);
            return cards.get(0);
        }

        // Suits 0 and 1 are led only during their first two observed tricks, and suit 0 is tried
        // before suit 1.
        if (containsSuit(playable, 0) && counts[0] < 2) {
            ArrayList<Integer> cards = cardsOfSuit(playable, 0);
            GameRound.sortByRankDescending(cards);
            return cards.get(0);
        }

        if (containsSuit(playable, 1) && counts[1] < 2) {
            ArrayList<Integer> cards = cardsOfSuit(playable, 1);
            GameRound.sortByRankDescending(cards);
            return cards.get(0);
        }

        // Lead suit 3 while its first card by rank stays below a bound that grows with each suit-3 trick.
        if (containsSuit(playable, 3)) {
            ArrayList<Integer> cards = cardsOfSuit(playable, 3);
            GameRound.sortByRank(cards);
            // The bound grows by 3 per suit-3 trick: 5 with none observed, 8 after one, 11 after
            // two.
            int threshold = (counts[3] + 1) * 3 + 2;
            if (GameRound.getRankOrder(cards.get(0)) < threshold) return cards.get(0);
        }

        // Pick among the suits led fewer than four times, in random order.
        ArrayList<Integer> suits = new ArrayList<>();
        // Candidates are filtered again, so a suit qualifies only if it still has a card after
        // filterPlayable.
        ArrayList<Integer> cards = filterPlayable(playable, gameState);
        for (int s = 0; s < 4; s++) {
            if (containsSuit(cards, s) && counts[s] < 4) suits.add(s);
        }
        Collections.shuffle(suits);
        int discard = -1;
        for (int s: suits) {
            ArrayList<Integer> suitCards = cardsOfSuit(cards, s);
            GameRound.sortByRank(suitCards);
            // Counts are never negative, so this bound is at least 5 and the test always passes.
            // The card that ends up chosen therefore comes from the last suit in the shuffled
            // list.
            int threshold = (counts[s] + 1) * 3 + 2;
            if (threshold > 0) discard = suitCards.get(0);
        }
        if (discard != -1) return discard;

        // Reached only when every suit with a candidate card has already been led four or more
        // times.
        return pickRandom(cards);
    }

    /**
     * Decide which card to play when we can follow the lead suit.
     *
     * @param gameState The current state of the game.
     * @param playable  The cards that may be played.
     *
     * @return The card to play.
     */
    private int chooseFollow(GameState gameState, ArrayList<Integer> playable) {
        // Only the suit-0/suit-1 branch reads this value.
        int pointsLost = GameRound.pointsLost(gameState.hands.get(seat), gameState.cardSeats.keySet());

        int leadSuit = leadSuit(gameState);
        if (leadSuit == 2) {
            ArrayList<Integer> cards = cardsOfSuit(playable, 2);
            if (cards.contains(GameRound.PENALTY_100_CARD)) {
                // PENALTY_100_CARD is dropped only onto a trick that already holds ACE_CARD or
                // KING_CARD.
                if (gameState.trickCards.contains(GameRound.ACE_CARD) ||
                    gameState.trickCards.contains(GameRound.KING_CARD)) {
                    return GameRound.PENALTY_100_CARD;
                }
                GameRound.sortByRankDescending(cards);
                // If PENALTY_100_CARD sorts first by penalty, play the card at the far end of the
                // list instead. Otherwise choose among the playable cards
                // ordered below 12.
                if (cards.get(0) == GameRound.PENALTY_100_CARD) return cards.get(cards.size() - 1);
                cards = new ArrayList<>();
                for (int card: playable) if (GameRound.getRankOrder(card) < 12) cards.add(card);
                GameRound.sortByRankDescending(cards);
                return cards.get(0);
            } else if (cards.contains(GameRound.ACE_CARD) || cards.contains(GameRound.KING_CARD)) {
                // As the last player, with PENALTY_100_CARD absent from the trick, play the
                // lowest-penalty suit-2 card.
                if (gameState.trickCards.size() == 3 &&
                    !gameState.trickCards.contains(GameRound.PENALTY_100_CARD)) {
                    GameRound.sortByRankDescending(cards);
                    return cards.get(0);
                }
                if (GameRound.getRankOrder(cards.get(0)) >= 12) return cards.get(0);
                cards = new ArrayList<>();
                for (int card: playable) if (GameRound.getRankOrder(card) < 12) cards.add(card);
                GameRound.sortByRankDescending(cards);
                return cards.get(0);
            } else {
                GameRound.sortByRankDescending(cards);
                return cards.get(0);
            }
        } else if (leadSuit == 3) {
            ArrayList<Integer> cards = cardsOfSuit(playable, 3);
            GameRound.sortByRank(cards);
            int highest = highestCard(gameState.trickCards);
            // Our first card beats the trick. Last to play, use the other end of the rank order.
            // Third to play, do so only when the margin exceeds 3: with the highest at order 7, a
            // card of order 11 qualifies and one of order 10 does not.
            if (GameRound.getRankOrder(cards.get(0)) > GameRound.getRankOrder(highest)) {
                if (gameState.trickCards.size() == 3) return cards.get(cards.size() - 1);
                if (gameState.trickCards.size() == 2) {
                    if (GameRound.getRankOrder(cards.get(0)) > GameRound.getRankOrder(highest) + 3)
                        return cards.get(cards.size() - 1);
                }
                return cards.get(0);
            } else {
                ArrayList<Integer> low = new ArrayList<>();
                // Draws the playable cards ordered below the trick's
                // highest.
                for (int card: cards) if (GameRound.getRankOrder(card) < GameRound.getRankOrder(highest)) low.add(card);
                if (low.size() > 0) {
                    GameRound.sortByRankDescending(low);
                    return low.get(0);
                }
            }
            GameRound.sortByRank(cards);
            return cards.get(0);
        } else {
            ArrayList<Integer> cards;
            if (leadSuit == 0) {
                cards = cardsOfSuit(playable, 0);
            } else {
                cards = cardsOfSuit(playable, 1);
            }
            // This sorts all playable cards, not only those of the lead suit.
            if (gameState.trickCards.contains(GameRound.BONUS_50_CARD) && pointsLost > 0) {
                GameRound.sortByRank(playable);
                return playable.get(0);
            }
            // As the last player, with BONUS_100_CARD in the trick and PENALTY_100_CARD absent, pick
            // by penalty from all playable cards.
            if (gameState.trickCards.size() == 3 &&
                !gameState.trickCards.contains(GameRound.PENALTY_100_CARD) &&
                gameState.trickCards.contains(GameRound.BONUS_100_CARD)) {
                GameRound.sortByRankDescending(playable);
                return playable.get(0);
            }
            // Fewer than two tricks led in this suit so far.
            if (counts[leadSuit] < 2 && !gameState.trickCards.contains(GameRound.PENALTY_100_CARD)) {
                GameRound.sortByRankDescending(cards);
                return cards.get(0);
            }
            // Exactly three earlier tricks in this suit is handled like the first two. A count of
            // two, or more than three, falls through to the rank-based choice.
            if (counts[leadSuit] == 3 && !gameState.trickCards.contains(GameRound.PENALTY_100_CARD)) {
                GameRound.sortByRankDescending(cards);
                return cards.get(0);
            }
            // Prefer a card below the trick's highest card.
            int highest = highestCard(gameState.trickCards);
            ArrayList<Integer> low = new ArrayList<>();
            for (int card: cards) if (GameRound.getRankOrder(card) < GameRound.getRankOrder(highest)) low.add(card);
            if (low.size() > 0) {
                GameRound.sortByRank(low);
                return low.get(0);
            }
            GameRound.sortByRank(cards);
            return cards.get(0);
        }
    }

    /**
     * Decide which discard to make when we need to play to a trick but cannot follow suit.
     *
     * @param gameState The current state of the game.
     * @param playable  The cards that may be played.
     *
     * @return The most desirable discard.
     */
    private int chooseByPriority(GameState gameState, ArrayList<Integer> playable) {
        // PENALTY_100_CARD, then ACE_CARD and KING_CARD, are discarded before any penalty ordering
        // applies.
        if (playable.contains(GameRound.PENALTY_100_CARD)) return GameRound.PENALTY_100_CARD;
        if (playable.contains(GameRound.ACE_CARD)) return GameRound.ACE_CARD;
        if (playable.contains(GameRound.KING_CARD)) return GameRound.KING_CARD;
        GameRound.sortByRankDescending(playable);
        int discard = playable.get(0);
        // Play a suit-3 card instead when the chosen card ranks low.
        if (GameRound.getRankOrder(discard) < 8 && containsSuit(playable, 3)) {
            ArrayList<Integer> hearts = cardsOfSuit(playable, 3);
            GameRound.sortByRankDescending(hearts);
            return hearts.get(0);
        }
        return discard;
    }

    /**
     * Return the score cards this strategy exposes from its hand.
     *
     * @param gameState The current game state.
     *
     * @return The selected cards.
     */
    @Override
    public ArrayList<Integer> chooseExposedCards(GameState gameState) {
        // Each score card qualifies on its own rule. If three qualify, one is dropped at random; if
        // four, two are dropped. At most two are ever returned.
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
            // Suit 0 also needs PENALTY_100_CARD and BONUS_100_CARD not both present among the
            // cardSeats keys.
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
        // Must run before any helper that reads the tracked state of the current trick.
        recordPlayed(gameState);
        ArrayList<Integer> playable = filterPlayable(hand, gameState);
        // While BONUS_100_CARD is neither played elsewhere nor in this trick, prefer the
        // dropHighDiamonds subset. Keep the full list if that subset would be empty.
        if (!wasPlayedElsewhere(GameRound.BONUS_100_CARD) &&
            !gameState.trickCards.contains(GameRound.BONUS_100_CARD)) {
            ArrayList<Integer> cards = dropHighDiamonds(playable);
            if (cards.size() > 0) playable = cards;
        }

        // 1. If we are the first to act we have preferred discards.
        if (trickCards.size() == 0) return pickLead(gameState, playable);
        // 2. If we can follow the lead suit, we should obey.
        else if (containsSuit(playable, leadSuit(gameState))) {
            return chooseFollow(gameState, playable);
        // 3. Otherwise we have a preference order.
        } else return chooseByPriority(gameState, playable);
    }

    /**
     * Observe the game state.
     *
     * @param gameState The current game state.
     */
    @Override
    public void observeTrick(GameState gameState) {
        super.observeTrick(gameState);
        int s = leadSuit(gameState);
        // leadSuit must return 0..3, otherwise this index throws ArrayIndexOutOfBoundsException.
        counts[s]++;
    }

    /**
     * Reset things we have seen.
     */
    @Override
    public void resetPlayed() {
        // Zeroed before the superclass reset, so the counts start fresh with each round.
        counts = new int[] {0, 0, 0, 0};
        super.resetPlayed();
    }
}
