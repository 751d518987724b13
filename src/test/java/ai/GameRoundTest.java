/*
 * Checks GameRound's play rules, its computer players, scoring, the end of a game and save and
 * restore. Some tests drive whole rounds through the play and expose helpers and check the results
 * against score, an independent reckoning of the rules. Others use state and load to build a round
 * from a saved GameState and chosen hands, so that exact positions can be set up mid-round.
 * Throughout, card / 13 is the suit, with 3 for hearts, and card % 13 is the rank, with 0 for the
 * ace.
 */
package ai;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameRound logs through Crashlytics to android.util.Log, so these tests run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class GameRoundTest {
    /**
     * Short names for the special cards, so that hands and expected sets stay readable.
     */
    static final int QS = GameRound.PENALTY_100_CARD, JD = GameRound.BONUS_100_CARD,
            TC = GameRound.BONUS_50_CARD, AH = GameRound.PENALTY_50_CARD, C2 = GameRound.START_CARD;

    /**
     * c(3, 8) is the 9♥: rank r is the card r + 1, and rank 0 is the ace.
     */
    static int c(int suit, int rank) {
        return Cards.makeCard(suit, rank);
    }

    static ArrayList<Integer> list(int... cards) {
        ArrayList<Integer> l = new ArrayList<>();
        for (int card : cards) l.add(card);
        return l;
    }

    static Set<Integer> set(int... cards) {
        return new HashSet<>(list(cards));
    }

    /** Plays the current seat's turn: the computer's choice, or the lowest legal card for seat 0. */
    static int play(GameRound g) {
        int seat = g.getCurrentPlayer();
        Set<Integer> legal = g.getLegalPlays(seat);
        int card;
        if (seat == 0) {
            card = Collections.min(legal);
            g.playCard(card);
        } else {
            card = g.chooseAndPlayCard();
        }
        // Checks the card against the legal set taken before the play, so it also catches a
        // computer choosing an illegal card.
        assertTrue(Cards.cardName(card) + " by seat " + seat, legal.contains(card));
        return card;
    }

    /** The expose phase as the game runs it: seat 0 exposes all it may, the computers choose. */
    static void expose(GameRound g) {
        // Expose turns go on until the round leaves its start phase, whatever order the seats
        // take.
        while (g.isRoundStart()) {
            if (g.getCurrentPlayer() == 0) g.expose(new ArrayList<>(g.getScoreCards(0)));
            else g.chooseExposure();
        }
    }

    /** The rules' score of one seat's won cards. */
    static int score(Set<Integer> won, Set<Integer> exposed) {
        int hearts = 0, count = 0;
        for (int card : won) {
            if (card / 13 != 3) continue;
            int r = card % 13;
            count++;
            // Heart values by rank: ace -50; K, Q and J -40, -30 and -20 from (r - 8) * 10; 5
            // through 10 -10 each; 2, 3 and 4 nothing.
            hearts -= r == 0 ? 50 : r >= 10 ? (r - 8) * 10 : r >= 4 ? 10 : 0;
        }
        hearts *= exposed.contains(AH) ? 2 : 1;
        int pig = won.contains(QS) ? (exposed.contains(QS) ? -200 : -100) : 0;
        // Taking all 13 hearts flips both the hearts and the Q♠ to plus, so all hearts alone make
        // +200 and with the Q♠ +300.
        if (count == 13) {
            hearts = -hearts;
            pig = -pig;
        }
        int sum = hearts + pig + (won.contains(JD) ? (exposed.contains(JD) ? 200 : 100) : 0);
        int ten = exposed.contains(TC) ? 2 : 1;
        if (!won.contains(TC)) return sum;
        // The 10♣ alone scores 50. With other cards it doubles their sum, so Q♠, 10♣ and K♥ make
        // (-100 - 40) * 2 = -280, and an exposed 10♣ doubles that again.
        return won.size() == 1 ? 50 * ten : sum * 2 * ten;
    }

    @Test
    public void computerPlayersPlayWholeRoundsScoredByTheRules() {
        // Each row gives setPlayers one type per seat. Seat 0 is type 0 in both rows and is played
        // by play itself.
        for (int[] types : new int[][] {{0, 1, 5, 1}, {0, 3, 6, 3}}) {
            GameRound g = new GameRound();
            g.setPlayers(types[0], types[1], types[2], types[3]);
            g.restartGame();
            int[] totals = new int[4];
            int pigTaker = -1;
            // Three rounds, so that later rounds start after a scored one and may follow a
            // restart.
            for (int round = 0; round < 3; round++) {
                expose(g);
                // The first round after a restart opens with whoever holds the 2♣. After that the
                // seat that took the Q♠ last round leads.
                if (pigTaker == -1) assertTrue(g.getHand(g.getCurrentPlayer()).contains(C2));
                else assertEquals(pigTaker, g.getCurrentPlayer());
                List<Set<Integer>> won = new ArrayList<>();
                for (int s = 0; s < 4; s++) won.add(new HashSet<Integer>());
                Set<Integer> played = new HashSet<>();
                for (int trick = 0; trick < 13; trick++) {
                    int leader = g.getCurrentPlayer(), winner = leader, best = -1;
                    List<Integer> cards = new ArrayList<>();
                    for (int i = 0; i < 4; i++) {
                        int card = play(g);
                        assertTrue(played.add(card));
                        cards.add(card);
                        // Only the led suit can win. (card + 12) % 13 ranks the ace highest and
                        // the 2 lowest, so the A♥ (12) beats the 9♥ (7).
                        if (i == 0 || (card / 13 == best / 13 && (card + 12) % 13 > (best + 12) % 13)) {
                            best = card;
                            winner = (leader + i) % 4;
                        }
                    }
                    assertEquals(winner, g.getCurrentPlayer());
                    for (int card : cards) {
                        // Only hearts and the three special cards are recorded, so the check below
                        // requires getWonCards to hold exactly those scoring cards.
                        if (card / 13 == 3 || card == QS || card == JD || card == TC) won.get(winner).add(card);
                        if (card == QS) pigTaker = winner;
                    }
                }
                assertTrue(g.isRoundOver());
                // The last entry of getRoundScores is the round just finished.
                int[] scores = g.getRoundScores().get(g.getRoundScores().size() - 1);
                for (int s = 0; s < 4; s++) {
                    assertEquals(won.get(s), new HashSet<>(g.getWonCards().get(s)));
                    assertEquals(score(won.get(s), g.getExposedCards()), scores[s]);
                    totals[s] += scores[s];
                }
                assertArrayEquals(totals, g.getTotalScores());
                // A restart zeroes the game totals, so the running sums and the Q♠ leader rule
                // start again too.
                if (g.isRestartPending()) {
                    g.restartGame();
                    totals = new int[4];
                    pigTaker = -1;
                } else {
                    g.startRound();
                }
            }
        }
    }

    static GameState state(int trickNumber, int leader) {
        GameState s = new GameState();
        s.hands = new ArrayList<>();
        for (int i = 0; i < 4; i++) s.hands.add(new ArrayList<Integer>());
        s.trickNumber = trickNumber;
        // The one leader value goes into dealer, playerCount and leadCard alike. The tests then
        // expect that seat to lead the next trick.
        s.dealer = s.playerCount = s.leadCard = leader;
        s.active = false;
        return s;
    }

    /** A round of four NullPlayers loaded from a saved state and hands, as deserialize reads a save. */
    static GameRound load(GameState s, int[]... hands) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(out);
        // Each hand is written as its own list, in seat order, before the state.
        for (int[] hand : hands) o.writeObject(list(hand));
        o.writeObject(s);
        o.close();
        GameRound g = new GameRound();
        g.setPlayers(0, 0, 0, 0);
        g.deserialize(out.toByteArray());
        return g;
    }

    @Test
    public void followSuitAndOpenWithTheTwoOfClubs() throws Exception {
        GameRound g = new GameRound();
        g.setPlayers(0, 0, 0, 0);
        g.restartGame();
        while (g.isRoundStart()) g.expose(null);
        // On the opening trick the 2♣ is the only legal lead.
        assertEquals(set(C2), g.getLegalPlays(g.getCurrentPlayer()));
        g.playCard(C2);
        for (int i = 1; i < 4; i++) {
            int seat = g.getCurrentPlayer();
            Set<Integer> clubs = new HashSet<>();
            for (int card : g.getHand(seat)) if (card / 13 == 0) clubs.add(card);
            // A follower holding clubs must play one. Without clubs, every card in the hand is
            // legal.
            assertEquals(clubs.isEmpty() ? new HashSet<>(g.getHand(seat)) : clubs, g.getLegalPlays(seat));
            g.playCard(Collections.max(g.getLegalPlays(seat)));
        }

        // In a later round the Q♠ taker (seat 2) leads freely, even holding the 2♣.
        g = load(state(1, 2), new int[] {c(0, 3), c(2, 1), c(3, 5)}, new int[] {c(2, 4), c(2, 9), c(1, 1)},
                new int[] {C2, c(3, 4), c(2, 12)}, new int[] {c(0, 2), c(3, 9), c(1, 8)});
        // In trick 1 of a later round seat 2 leads, and any of its three cards is legal.
        assertEquals(set(C2, c(3, 4), c(2, 12)), g.getLegalPlays(2));
        g.playCard(c(2, 12));
        // Seat 3 has no card of the led suit 2, so its whole hand is legal.
        assertEquals(set(c(0, 2), c(3, 9), c(1, 8)), g.getLegalPlays(3));
        g.playCard(c(3, 9));
        assertEquals(set(c(2, 1)), g.getLegalPlays(0));
        // Seat 0 holds the only other suit 2 card, so it must follow and its club is refused.
        assertFalse(g.isValidPlay(c(0, 3)));
    }

    @Test
    public void anExposedCardWaitsForItsSuitToBeLedUnlessItIsTheLast() throws Exception {
        GameState s = state(9, 0);
        // cardSeats marks these cards as exposed by the given seats, and each one is also in that
        // seat's hand.
        s.cardSeats.put(AH, 0);
        s.cardSeats.put(JD, 1);
        s.cardSeats.put(QS, 3);
        GameRound g = load(s, new int[] {c(1, 2), c(1, 3), c(2, 1), AH, c(3, 1)},
                new int[] {JD, c(1, 4), c(1, 9), c(2, 8), c(3, 4)},
                new int[] {c(1, 5), c(1, 6), c(2, 2), c(3, 2), c(3, 5)},
                new int[] {c(1, 7), c(1, 8), QS, c(3, 3), c(3, 6)});
        // The exposed A♥ is the only card left out of seat 0's leads. Its other heart, c(3, 1), is
        // allowed.
        assertEquals(set(c(1, 2), c(1, 3), c(2, 1), c(3, 1)), g.getLegalPlays(0));
        g.playCard(c(1, 2));
        // Diamonds are led for the first time here, so seat 1's exposed J♦ is held back while it
        // has other diamonds.
        assertEquals(set(c(1, 4), c(1, 9)), g.getLegalPlays(1));
        assertFalse(g.isValidPlay(JD));
        g.playCard(c(1, 4));
        g.playCard(c(1, 6));
        g.playCard(c(1, 8));
        // c(1, 8) is the highest diamond of the trick, so seat 3 wins it and leads next.
        assertEquals(3, g.getCurrentPlayer());
        assertEquals(set(c(1, 7), QS, c(3, 3), c(3, 6)), g.getLegalPlays(3));
        g.playCard(c(1, 7));
        g.playCard(c(1, 3));
        // Diamonds have been led once already, so the exposed J♦ may now follow.
        assertEquals(set(JD, c(1, 9)), g.getLegalPlays(1));
    }

    /** The card that player p, dealt hand at seat 1, chooses on the trick so far. */
    static int choice(AbstractPlayer p, GameState s, int[] hand, int... trick) {
        // The player sits at seat 1 and the trick cards go into the state's trick, so chooseCard
        // sees the trick as played so far.
        p.setSeat(1);
        p.deal(hand);
        s.trickCards.addAll(list(trick));
        return p.chooseCard(s.trickCards, s);
    }

    @Test
    public void followingComputerPlayersDuckUnderPenaltiesOrWinWhenTheSuitIsNearlyOut() {
        // Last on a heart trick, the 3♥ ducks under the 9♥ rather than the J♥ taking the hearts.
        assertEquals(c(3, 2), choice(new HandAnalyzer(), state(10, 2), new int[] {c(3, 2), c(3, 10), c(0, 4), c(2, 5)},
                c(3, 4), c(3, 8), c(3, 6)));
        // With only the 5♣ and K♣ unseen, no club ducks the 2♣ and the trick is won with the A♣.
        assertEquals(c(0, 0), choice(new HandAnalyzer(), state(2, 0), new int[] {c(0, 0), c(0, 2), c(0, 3), c(0, 5),
                c(0, 6), c(0, 7), c(0, 8), c(0, 9), c(0, 10), c(0, 11), c(1, 4), c(2, 5)}, C2));
        // Unable to beat the 9♥, a heart goes under it, not the off-suit 8♣.
        assertEquals(c(3, 2), choice(new HeuristicStrategy(), state(10, 0), new int[] {c(3, 2), c(3, 12), c(0, 7), c(1, 4)},
                c(3, 8)));
    }

    static int scoreOf(List<Integer> cards, int... exposed) {
        // The exposed cards go in as a set, so the same card may be both won and exposed.
        return GameRound.scoreWonCards(new ArrayList<>(cards), set(exposed));
    }

    @Test
    public void scoring() {
        // A♥ -50, K♥ -40, Q♥ -30, J♥ -20, 10♥ -10 and 2♥ 0 add up to -150.
        assertEquals(-150, scoreOf(list(AH, c(3, 12), c(3, 11), c(3, 10), c(3, 9), c(3, 1))));
        assertEquals(-100, scoreOf(list(QS)));
        assertEquals(100, scoreOf(list(JD)));
        assertEquals(50, scoreOf(list(TC)));
        assertEquals(-280, scoreOf(list(QS, TC, c(3, 12))));
        // Exposure doubles the card's effect, whoever takes it; the exposed A♥ doubles all hearts.
        assertEquals(100, scoreOf(list(TC), TC));
        assertEquals(-560, scoreOf(list(QS, TC, c(3, 12)), TC));
        assertEquals(-200, scoreOf(list(QS), QS));
        assertEquals(200, scoreOf(list(JD), JD));
        assertEquals(-40, scoreOf(list(c(3, 4), c(3, 5)), AH));
        ArrayList<Integer> all = new ArrayList<>();
        for (int r = 0; r < 13; r++) all.add(c(3, r));
        assertEquals(200, scoreOf(all));
        all.add(QS);
        assertEquals(300, scoreOf(all));
        all.add(JD);
        all.add(TC);
        // All hearts +200, the Q♠ flipped to +100 and the J♦ +100 make 400, which the 10♣ doubles
        // to 800.
        assertEquals(800, scoreOf(all));
    }

    @Test
    public void theGameEndsWhenATotalReachesMinusOneThousand() throws Exception {
        GameState s = state(13, 0);
        s.scores = new int[] {-860, 50, 200, -300};
        // s.hands holds the cards each seat has won, so seat 0 has already taken the Q♠ before the
        // last trick.
        s.hands.get(0).add(QS);
        GameRound g = load(s, new int[] {c(3, 12)}, new int[] {c(0, 1)}, new int[] {c(0, 2)}, new int[] {c(0, 3)});
        // Trick 13 is the last. Seat 0 leads the only heart and wins, and -860 - 100 - 40 reaches
        // -1000.
        for (int i = 0; i < 4; i++) g.playCard(g.getHand(g.getCurrentPlayer()).get(0));
        assertTrue(g.isRoundOver());
        assertArrayEquals(new int[] {-1000, 50, 200, -300}, g.getTotalScores());
        assertTrue(g.isRestartPending());
        // Seat 2 has the highest total (200) and seat 0 the lowest (-1000). After a restart no
        // seat is highest, and the result is -1.
        assertEquals(2, g.getHighestScorer());
        assertEquals(0, g.getLowestScorer());
        g.restartGame();
        assertFalse(g.isRestartPending());
        assertArrayEquals(new int[4], g.getTotalScores());
        assertEquals(-1, g.getHighestScorer());
    }

    @Test
    public void serializeRestoresARoundInProgress() throws Exception {
        GameRound g = new GameRound();
        g.setPlayers(0, 3, 6, 3);
        g.restartGame();
        expose(g);
        // 22 plays is five full tricks and two cards of the sixth, so a trick is half played when
        // the round is saved.
        for (int i = 0; i < 22; i++) play(g);
        GameRound copy = new GameRound();
        copy.setPlayers(0, 3, 6, 3);
        copy.deserialize(g.serialize());
        assertEquals(g.getCurrentTrick(), copy.getCurrentTrick());
        assertEquals(g.getExposedCards(), copy.getExposedCards());
        while (!g.isRoundOver()) {
            int seat = g.getCurrentPlayer();
            assertEquals(seat, copy.getCurrentPlayer());
            assertEquals(g.getHand(seat), copy.getHand(seat));
            assertEquals(g.getLegalPlays(seat), copy.getLegalPlays(seat));
            // Each card played in the original round is played again in the copy, so the two must
            // stay in step until the end.
            copy.playCard(play(g));
        }
        assertTrue(copy.isRoundOver());
        assertEquals(g.getWonCards(), copy.getWonCards());
        assertArrayEquals(g.getTotalScores(), copy.getTotalScores());
    }
}
