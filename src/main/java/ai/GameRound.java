package ai;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * GongZhu game engine.
 * <p> Deals the cards to four players, records exposed cards, plays the
 * tricks of a round and keeps the round and total scores.</p>
 */
public class GameRound {
    /**
     * Rank 0 sorts above rank 12 (see mRankOrder), so rank 0 is the highest card of each suit.
     */
    public static final int START_CARD = Cards.makeCard(0, 1);
    public static final int BONUS_100_CARD = Cards.makeCard(1, 10);
    public static final int PENALTY_100_CARD = Cards.makeCard(2, 11);
    public static final int PENALTY_50_CARD = Cards.makeCard(3, 0);
    public static final int BONUS_50_CARD = Cards.makeCard(0, 9);
    public static final int KING_CARD = Cards.makeCard(2, 12);
    public static final int ACE_CARD = Cards.makeCard(2, 0);

    private static Random mRandom = new Random();
    /**
     * The four special cards that scoreWonCards handles apart from the plain-card sum.
     */
    public static final HashSet<Integer> mScoreCards = new HashSet<Integer>(4);

    static {
        mScoreCards.add(PENALTY_50_CARD);
        mScoreCards.add(PENALTY_100_CARD);
        mScoreCards.add(BONUS_100_CARD);
        mScoreCards.add(BONUS_50_CARD);
    }

    /**
     * Only cards listed here are collected by the trick winner, and only these may reach
     * scoreWonCards.
     */
    private static HashMap<Integer,Integer> mCardScores;
    private static HashMap<Integer,Integer> mRankOrder;
    private static int[] mRankSequence;

    private AbstractPlayer[] mPlayers = new AbstractPlayer[4];
    private GameState mGS = new GameState();
    private boolean mRoundStarted;

    static {
        // The plain cards are the thirteen of suit 3 and sum to -200: -50, -40, -30, -20, six
        // times -10, and three zeros.
        mCardScores = new HashMap<Integer,Integer>(16);
        mCardScores.put(PENALTY_100_CARD, -100);
        mCardScores.put(PENALTY_50_CARD, -50);
        mCardScores.put(Cards.makeCard(3, 12), -40);
        mCardScores.put(Cards.makeCard(3, 11), -30);
        mCardScores.put(Cards.makeCard(3, 10), -20);
        mCardScores.put(Cards.makeCard(3, 9), -10);
        mCardScores.put(Cards.makeCard(3, 8), -10);
        mCardScores.put(Cards.makeCard(3, 7), -10);
        mCardScores.put(Cards.makeCard(3, 6), -10);
        mCardScores.put(Cards.makeCard(3, 5), -10);
        mCardScores.put(Cards.makeCard(3, 4), -10);
        mCardScores.put(Cards.makeCard(3, 3), 0);
        mCardScores.put(Cards.makeCard(3, 2), 0);
        mCardScores.put(Cards.makeCard(3, 1), 0);
        mCardScores.put(BONUS_50_CARD, 50);
        mCardScores.put(BONUS_100_CARD, 100);
    }

    static {
        // Maps a rank to its strength: ranks 1..12 become 0..11 and rank 0 becomes 12. A rank
        // outside 0..12 is absent, and unboxing the null lookup throws.
        mRankOrder = new HashMap<Integer,Integer>();
        mRankOrder.put(1, 0);
        mRankOrder.put(2, 1);
        mRankOrder.put(3, 2);
        mRankOrder.put(4, 3);
        mRankOrder.put(5, 4);
        mRankOrder.put(6, 5);
        mRankOrder.put(7, 6);
        mRankOrder.put(8, 7);
        mRankOrder.put(9, 8);
        mRankOrder.put(10, 9);
        mRankOrder.put(11, 10);
        mRankOrder.put(12, 11);
        mRankOrder.put(0, 12);
        // Inverse of mRankOrder, used by getAdjacentRank to step between neighbouring strengths.
        mRankSequence = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0};
    }

    /**
     * Comparator class for sorting cards by Suit then by Rank.
     * The ordering of the cards uses the GameRound.mRankOrder definition.
     */
    private static Comparator<Integer> suitThenRankComparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return compareBySuitThenRank(lhs, rhs);
        }

        public int compareBySuitThenRank(Integer lhs, Integer rhs) {
            int suitDiff = Cards.suitOf(lhs) - Cards.suitOf(rhs);
            if (suitDiff != 0) {
                // Rank orders differ by at most 12, so multiplying by 13 keeps the suit difference
                // deciding the sign.
                return suitDiff * 13 + getRankOrder(lhs) - getRankOrder(rhs);
            }

            return getRankOrder(lhs) - getRankOrder(rhs);
        }
    };

    /**
     * Comparator class for sorting cards by Rank then by Suit.
     * The ordering of the cards uses the GameRound.mRankOrder definition.
     */
    private static Comparator<Integer> rankThenSuitComparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return compareByRankThenSuit(lhs, rhs);
        }

        public int compareByRankThenSuit(Integer lhs, Integer rhs) {
            int rankDiff = getRankOrder(lhs) - getRankOrder(rhs);
            if (rankDiff != 0) {
                // This stays ordered by rank first only while suits are within 0..3, so that the
                // suit difference never outweighs rankDiff * 4.
                return rankDiff * 4 + Cards.suitOf(lhs) - Cards.suitOf(rhs);
            }

            return Cards.suitOf(lhs) - Cards.suitOf(rhs);
        }
    };

    public GameRound() {
        mRoundStarted = false;
        mGS.hands = new ArrayList<ArrayList<Integer>>(4);
        for (int i = 0; i < 4; ++i) {
            mGS.hands.add(new ArrayList<Integer>(16));
        }
    }

    /**
     * Set the players for this round.
     *
     * The player types must be one of the following:
     *
     * NULL_PLAYER      0
     * HEURISTIC_PLAYER 1
     * GREEDY_STRATEGY  3
     * HAND_ANALYZER    4
     * HEURISTIC_STRATEGY 5
     * TILE_CHOOSER     6
     * any other value  RANDOM_STRATEGY
     */
    public void setPlayers(int playerTypes1, int playerTypes2, int playerTypes3, int playerTypes4) {
        // serialize returns null until startRound runs with the new players.
        mRoundStarted = false;

        int[] playerTypes = new int[]{playerTypes1, playerTypes2, playerTypes3, playerTypes4};

        int i = 0;

        for (int playerType : playerTypes) {
            switch (playerType) {
                case 0:
                    mPlayers[i] = new NullPlayer();
                    break;
                case 1:
                    mPlayers[i] = new HeuristicPlayer();
                    break;
                case 3:
                    mPlayers[i] = new GreedyStrategy();
                    break;
                case 4:
                    mPlayers[i] = new HandAnalyzer();
                    break;
                case 5:
                    mPlayers[i] = new HeuristicStrategy();
                    break;
                case 6:
                    mPlayers[i] = new TileChooser();
                    break;
                // Type 2 and any unlisted value also fall here.
                default:
                    mPlayers[i] = new RandomStrategy();
                    break;
            }
            // Each player is told its own seat index.
            mPlayers[i].setSeat(i);

            ++i;
        }
    }

    public ArrayList<Integer> getExposedCardsInHand(int index) {
        ArrayList<Integer> exposed = null;
        // Collects the cards recorded by recordExposure for this seat that are not yet in
        // unseenCards. Returns null rather than an empty list when there are none.
        for (Map.Entry<Integer, Integer> e : mGS.cardSeats.entrySet()) {
            if ((e.getValue() == index) && !mGS.unseenCards.contains(e.getKey())){
                if (exposed == null) {
                    exposed = new ArrayList<Integer>();
                }
                exposed.add(e.getKey());
            }
        }
        return exposed;
    }

    public  ArrayList<Integer> getCurrentTrick() {
        return mGS.trickCards;
    }

    /**
     * Get the index of the player whose turn it is
     * @return player index
     */
    public int getCurrentPlayer() {
        return mGS.dealer;
    }

    /**
     * Obtain the hand cards held by the given player
     * @param playerIndex
     * @return hand cards
     */
    public  ArrayList<Integer> getHand(int playerIndex) {
        return mPlayers[playerIndex].getHand();
    }

    /**
     * Get the set of score cards dealt to the specific player
     *
     * @param playerIndex index of the player
     * @return score cards
     */
    public HashSet<Integer> getScoreCards(int playerIndex) {
        return mPlayers[playerIndex].getScoreCards();
    }

    /**
     * Get legal cards to play
     *
     * @param playerIndex
     * @return playable cards
     */
    public  HashSet<Integer> getLegalPlays(int playerIndex) {
        return mPlayers[playerIndex].playableCards(mGS);
    }


    public void restartGame() {
        // startRound clears this flag again after it has reset the totals.
        mGS.active = true;
        startRound();
    }

    /**
     * Set up a new round
     */
    public void startRound() {
        mRoundStarted = true;
        int newDeck[] = Cards.newDeck();
        shuffle(newDeck);
        int[][] hands = splitHands(newDeck, 4);
        int i = 0;
        Crashlytics.log(3, "GongZhuEngine", "Start new round");
        for (AbstractPlayer p : mPlayers) {
            p.deal(hands[i]);
            Crashlytics.log(3, "GongZhuEngine", "Player " + (i + 1) + ": " + cardArrayToString(hands[i]));
            ++i;
        }

        for (i = 0; i < 4; ++i) {
            mGS.hands.get(i).clear();
        }
        mGS.trickNumber = 1;
        // true marks the exposure phase, during which isRoundStart reports true, until
        // recordExposure has passed all four seats.
        mGS.finished = true;
        // Exposure always starts at seat 0 and runs in seat order.
        mGS.dealer = 0;
        mGS.playerCount = 0;
        mGS.trickCards.clear();
        mGS.unseenCards.clear();
        mGS.cardSeats.clear();
        mGS.voidSuits.clear();
        mGS.players.clear();

        // Only after a finished game (or restartGame) are the totals, winner, loser and the next
        // leader cleared. Otherwise totals and leadCard carry over into the new round.
        if (mGS.active) {
            mGS.winner = -1;
            mGS.leader = -1;
            mGS.leadCard = -1;

            mGS.active = false;

            for (i = 0; i < 4; ++i) {
                mGS.scores[i] = 0;
            }
            mGS.trickHistory.clear();
        }
    }

    /**
     * Let the current player choose the cards to expose and record them
     *
     * @return exposed cards
     */
    public  ArrayList<Integer> chooseExposure() {
        // This asks the current seat for its exposure and then moves the turn on.
        ArrayList<Integer> cards = mPlayers[mGS.dealer].chooseExposedCards(mGS);
        recordExposure(cards);
        return  cards;
    }

    public  boolean isScoreCard(int card) {
        return  mScoreCards.contains(card);
    }

    public  void expose(ArrayList<Integer> cards) {
        recordExposure(cards);
    }

    private  void recordExposure(ArrayList<Integer> cards) {
        Crashlytics.log(3, "GongZhuEngine", "Player " + (mGS.dealer + 1) + " expose: " + cardsToString(cards));
        // A null list means that nothing is exposed, and the turn still advances.
        if (cards != null) {
            for (int card : cards) {
                mGS.cardSeats.put(card, mGS.dealer);
            }
        }

        mGS.dealer = (mGS.dealer + 1) % 4;
        // Wrapping back to seat 0 means all four seats have exposed, so play begins.
        if (mGS.dealer == 0) {
            // On the first round the holder of START_CARD leads. If nobody holds it, playerCount
            // keeps the 0 set by startRound.
            if (mGS.leadCard == -1) {
                for (int i = 0; i < mPlayers.length; ++i) {
                    if (mPlayers[i].holds(START_CARD)) {
                        mGS.playerCount = i;
                        break;
                    }
                }
            } else  {
                // Otherwise the seat that collected PENALTY_100_CARD last round leads.
                mGS.playerCount = mGS.leadCard;
            }

            mGS.dealer = mGS.playerCount;
            mGS.finished = false;
            Crashlytics.log(3, "GongZhuEngine", "Player " + (mGS.dealer+1) + " starts round");
        }
    }

    public  boolean isRoundStart () {
        return mGS.finished;
    }

    public  int chooseAndPlayCard() {
        int nextCard;

        nextCard = mPlayers[mGS.dealer].chooseCard(mGS.trickCards, mGS);
        applyCard(nextCard);
        return nextCard;
    }


    public  void playCard(int card) {
        applyCard(card);
    }

    public  boolean isValidPlay(int card) {
        return mPlayers[mGS.dealer].isSafeToPlay(card, mGS);
    }

    /**
     * Get the results.
     * Each element in the list has 4 score values corresponding to 4 players.
     * @return a list of round scores
     */
    public ArrayList<int[]> getRoundScores() {
        return mGS.trickHistory;
    }

    /**
     * Get the scoring cards won by each player, sorted by suit
     * @return list of 4 elements with each representing list of cards won.
     */
    public ArrayList<ArrayList<Integer>> getWonCards() {
        // Sorts the stored lists in place and returns them, not copies.
        for (ArrayList<Integer> w : mGS.hands) {
            sortBySuit(w);
        }

        return mGS.hands;
    }

    /**
     * Get the total scores of the game
     * @return scores of each player
     */
    public int[] getTotalScores() {
        return mGS.scores;
    }

    /**
     * Get the exposed cards
     * @return exposed cards
     */
    public Set<Integer> getExposedCards() {
        return mGS.cardSeats.keySet();
    }

    /**
     * Round ends after the 13th trick.
     * @return true if round is over
     */
    public boolean isRoundOver() {
        // trickNumber starts at 1 and is increased after each completed trick, so it is 14 once
        // the round is over.
        return mGS.trickNumber > 13;
    }

    public boolean isRestartPending() {
        return mGS.active;
    }

    public boolean isTrickEmpty() {
        return mGS.trickCards.isEmpty();
    }

    public boolean isFirstTrick() {
        return mGS.trickNumber == 1;
    }

    public int getHighestScorer() {
        // -1 until a game has ended. Ties go to the lower seat index.
        return mGS.winner;
    }

    public int getLowestScorer() {
        return mGS.leader;
    }

    public static void sortBySuit(ArrayList<Integer> cards) {
        Collections.sort(cards, suitThenRankComparator);
    }

    /**
     * Sorts the cards by its rank and then by its suit
     * @param cards the list of integer encoded cards
     */
    public static void sortByRank(ArrayList<Integer> cards) {
        Collections.sort(cards, rankThenSuitComparator);
    }

    public static void sortByRankDescending(ArrayList<Integer> cards) {
        sortByRank(cards);
        Collections.reverse(cards);
    }

    /**
     * Obtains the index of the card.
     * @param card
     * @return index in rank order
     */
    public static int getRankOrder(int card) {
        return mRankOrder.get(Cards.rankOf(card));
    }

    /**
     * Calculates the adjacent rank in the ordering 1-2-...-12-0.
     * @param rank 1-12, 0 is the highest rank
     * @param higher true to get next card, false for previous card
     * @return The rank of previous or next card, -1 if there's no sensible return value
     */
    public static int getAdjacentRank(int rank, boolean higher) {
        // A rank outside 0..12 throws. Example: rank 12 with higher gives 0, rank 0 with higher
        // gives -1, and rank 1 without higher gives -1.
        int found = mRankOrder.get(rank);

        if (higher) {
            ++found;
        } else {
            --found;
        }

        if (found >= 0 && found < mRankSequence.length) {
            return mRankSequence[found];
        }

        return -1;
    }

    /**
     * Converts each card into name string and formats the list.
     * @param cards list of cards
     * @return [] means empty or null
     */
    public static String cardsToString(ArrayList<Integer> cards) {
        if (cards == null) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();

        sb.append("[");

        int length = cards.size();
        for (int i = 0; i < length; ++i) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(Cards.cardName(cards.get(i)));
        }
        sb.append("]");

        return sb.toString();
    }


    /**
     * Converts each card into name string and formats the list.
     * @param cards list of cards
     * @return [] means empty
     */
    public static String cardArrayToString(int[] cards) {
        StringBuilder sb = new StringBuilder();

        sb.append("[");

        int length = cards.length;
        for (int i = 0; i < length; ++i) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(Cards.cardName(cards[i]));
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Finds the position of the highest card following the suit of the first card.
     * @param cards cards of a trick in play order
     * @return index of the winning card, -1 if there are no cards
     */
    public static int findWinnerIndex(ArrayList<Integer> cards) {
        if (cards == null || cards.size() == 0) {
            return -1;
        }

        final int suit = Cards.suitOf(cards.get(0));
        final int length = cards.size();
        int leadCard = cards.get(0);

        int winner = 0;
        // Cards off the lead suit never win. The result is an offset from the first player, not a
        // seat.
        int winningRank = mRankOrder.get(Cards.rankOf(leadCard));

        for (int i = 1; i < length; ++i) {
            int card = cards.get(i);
            int rank = mRankOrder.get(Cards.rankOf(card));
            if (Cards.suitOf(card) == suit && rank > winningRank) {
                winningRank = rank;
                winner = i;
            }
        }

        return winner;
    }

    /**
     * Returns the highest card in the list within the suit of the first card
     *
     * @param cardsList
     * @return the highest card, -1 if the list is empty
     */
    public static int findHighestCard(ArrayList<Integer> cardsList) {
        int highestCard;
        // The first card is compared with itself, which has no effect. A card outside the lead
        // suit is never returned.
        if (cardsList.size() > 0) {
            highestCard = cardsList.get(0);
            int suit = Cards.suitOf(cardsList.get(0));
            for (final int c : cardsList) {
                if (suit == Cards.suitOf(c) && getRankOrder(c) > getRankOrder(highestCard)) {
                    highestCard = c;
                }
            }
        } else {
            highestCard = -1;
        }

        return highestCard;
    }

    /**
     * Scores the collected cards. Exposed cards count double, BONUS_50_CARD
     * multiplies the total and collecting all 13 ordinary cards reverses the sign.
     */
    public static int scoreWonCards(ArrayList<Integer> wonCards, Set<Integer> exposedCards) {
        int score = 0;
        int sign = 1;

        boolean bonus50Found = false;
        int bonus50 = 1;

        int plainCardCount = 0;
        int bonus100 = 0;
        int penalty100 = 0;

        for (int card : wonCards) {
            if (card == BONUS_50_CARD) {
                // Exposed, BONUS_50_CARD doubles its own effect.
                if (exposedCards.contains(BONUS_50_CARD)) {
                    bonus50Found = true;
                    bonus50 = 2;
                } else {
                    bonus50Found = true;
                }
            } else if (card == PENALTY_100_CARD) {
                penalty100 = mCardScores.get(PENALTY_100_CARD);
                if(exposedCards.contains(PENALTY_100_CARD)) {
                    penalty100 *= 2;
                }
            } else if (card == BONUS_100_CARD) {
                bonus100 = mCardScores.get(BONUS_100_CARD);
                if (exposedCards.contains(BONUS_100_CARD)) {
                    bonus100 *= 2;
                }
            } else {
                ++plainCardCount;
                // Any card missing from mCardScores makes this unboxing throw.
                score += mCardScores.get(card);
            }
        }

        // The plain-card sum doubles whenever PENALTY_50_CARD is among the exposed cards,
        // whichever seat collected it.
        if (exposedCards.contains(PENALTY_50_CARD)) {
            score *= 2;
        }

        // BONUS_50_CARD collected on its own is worth 50, or 100 if it was exposed.
        if (bonus50Found && wonCards.size() == 1) {
            score = mCardScores.get(BONUS_50_CARD) * bonus50;

        } else  {
            // With BONUS_50_CARD the multiplier is 2, or 4 if it was exposed. Example:
            // PENALTY_100_CARD, BONUS_50_CARD and a -40 card give 2 * (0 - 100 - 40) = -280.
            int multiplier = bonus50Found ? bonus50 * 2 : 1;
            // Collecting all thirteen plain cards also flips PENALTY_100_CARD. Example: without
            // exposures, those cards plus PENALTY_100_CARD give -200 * -1 + -100 * -1 = +300.
            if (plainCardCount == 13) {
                sign = -1;
            }
            score = multiplier * (bonus100 + penalty100 * sign + sign * score);
        }

        return score;
    }

    /**
     * Points lost on the collected cards so far (minus their score): above 0, taking
     * BONUS_50_CARD would double a loss.
     */
    public static int pointsLost(ArrayList<Integer> cards, Set<Integer> exposedCards) {
        return -scoreWonCards(cards, exposedCards);
    }

    private void recordRoundScores() {

        System.out.println("Exposed: " + mGS.cardSeats.keySet());

        int[] roundScores = new int[4];
        mGS.trickHistory.add(roundScores);

        for (int i = 0; i < 4; ++i) {
            System.out.print(i + ":");
            for (int c : mGS.hands.get(i)) {
                System.out.print(" " + Cards.cardName(c));
            }
            System.out.println();

            // The exposed set is shared by all seats, so an exposure counts for whoever collected
            // the card.
            roundScores[i] = scoreWonCards(mGS.hands.get(i), mGS.cardSeats.keySet());

            mGS.scores[i] += roundScores[i];

            // Any total at or below -1000 ends the game. The next startRound then resets the
            // totals.
            if (mGS.scores[i] <= -1000) {
                mGS.active = true;
            }
        }

        if (mGS.active) {
            // Highest and lowest totals are picked only once per game. Strict comparisons keep the
            // lower seat on a tie.
            if (mGS.winner == -1) {
                int maxScore = mGS.scores[0];
                int minScore = mGS.scores[0];
                mGS.winner = 0;
                mGS.leader = 0;

                for (int i = 1; i < 4; ++i) {
                    if (mGS.scores[i] > maxScore) {
                        maxScore = mGS.scores[i];
                        mGS.winner = i;
                    }
                    if (mGS.scores[i] < minScore) {
                        minScore = mGS.scores[i];
                        mGS.leader = i;
                    }
                }
            }
        }

    }

    private void applyCard(int card) {
        // Plays after the 13th trick are ignored until the next startRound.
        if (mGS.trickNumber > 13) {
            return;
        }

        System.out.println(mGS.dealer + ": " + Cards.cardName(card) + " " +
                cardsToString(mPlayers[mGS.dealer].getHand()));
        Crashlytics.log(3, "GongZhuEngine", "Player " + (mGS.dealer + 1) + ": " + Cards.cardName(card));

        mPlayers[mGS.dealer].playCard(card);
        mGS.trickCards.add(card);

        // Until four cards are down, the turn simply passes clockwise.
        if (mGS.trickCards.size() < 4) {
            mGS.dealer = (mGS.dealer + 1) % 4;
            return;
        }

        System.out.println("-------");
        Crashlytics.log(3, "GongZhuEngine", "---- End of turn " +  mGS.trickNumber);

        // Get the suit of the first card
        int suit = Cards.suitOf(mGS.trickCards.get(0));

        // Records the lead suit of every completed trick.
        mGS.voidSuits.add(suit);

        // Played cards go here, which removes them from the results of getExposedCardsInHand.
        mGS.unseenCards.addAll(mGS.trickCards);

        // winner index is offset from the player who led the trick
        int winner = (mGS.playerCount + findWinnerIndex(mGS.trickCards)) % 4;

        for (int c : mGS.trickCards) {
            if (mCardScores.containsKey(c)) {
                mGS.hands.get(winner).add(c);

                // Collector starts next round
                if (c == PENALTY_100_CARD) {
                    mGS.leadCard = winner;
                }
            }
        }

        GameState.Play p = new GameState.Play();

        p.seat = mGS.playerCount;
        // This field stores the winning seat, not a card.
        p.card = winner;

        for (int i = 0; i < 4; ++i) {
            // The i-th played card belongs to seat (leader + i) % 4, so cards[] is indexed by
            // seat.
            int s = (p.seat + i) % 4;
            p.cards[s] = mGS.trickCards.get(i);
        }

        mGS.players.add(p);

        // The trick winner leads the next trick
        mGS.dealer = winner;
        mGS.playerCount = winner;

        // Players observe before trickCards is cleared, so they see the complete trick.
        for (int i = 0; i < mPlayers.length; ++i) {
            mPlayers[i].observeTrick(mGS);
        }

        mGS.trickCards.clear();
        ++mGS.trickNumber;

        if (mGS.trickNumber > 13) {
            recordRoundScores();

            for (int i = 0; i < 4; ++i) {
                mPlayers[i].resetPlayed();
            }
            Crashlytics.log(3, "GongZhuEngine", "Round end");
        }
    }

    private static void shuffle(int[] deck) {

        // Fisher-Yates shuffle over the shared Random. The final k = 0 step swaps a card with
        // itself.
        for (int k = deck.length - 1; k >= 0; --k) {
            int index = GameRound.getRandom().nextInt(k+1);
            int temp = deck[k];
            deck[k] = deck[index];
            deck[index] = temp;
        }
    }

    private static int[][] splitHands(int[] deck, int partitions) {
        // The deck length must be a multiple of partitions, or the loop reads past the deck. 52
        // cards give 13 per hand, and card 4c + k goes to hand k.
        int hands[][] =  new int[partitions][deck.length/partitions];

        // Deal consecutive cards of the shuffled deck to the hands in turn.
        for (int offset = 0, column = 0; offset < deck.length; offset += partitions, ++column) {
            for (int k = 0; k < partitions; k++) {
                hands[k][column] = deck[offset+k];
            }
        }

        return hands;
    }


    public static Random getRandom() {
        return mRandom;
    }

    public byte[] serialize() {
        // Returns null until startRound or deserialize has run.
        if (!mRoundStarted) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            ObjectOutputStream output = new ObjectOutputStream(out);
            // deserialize reads back in this order: four hands, then the GameState.
            for (int i = 0; i < 4; ++i) {
                output.writeObject(mPlayers[i].getHand());
            }
            output.writeObject(mGS);
            return out.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deserialize(byte[] source) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(source);
        try {
            ObjectInput input = new ObjectInputStream(in);

            // Players must already be set by setPlayers, since each seat is re-dealt its saved
            // hand.
            for (int p = 0; p < 4; ++p) {
                ArrayList hand = (ArrayList) input.readObject();
                int[] array = new int[hand.size()];

                for (int k = 0; k < array.length; ++k) {
                    array[k] = (Integer) hand.get(k);
                }

                mPlayers[p].deal(array);
            }

            mGS = (GameState) input.readObject();

            mRoundStarted = true;
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

}
