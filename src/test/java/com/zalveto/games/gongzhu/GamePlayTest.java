/*
 * Drives the game through Robolectric touches on the activity and checks the GameRound model
 * against what is drawn. Each test starts the app with start(), which records the TouchDriver so
 * the @After method can stop its engine thread, and reads private state by reflection through
 * get(). The engine works on its own looper, so tests call idle or settle to drain that looper and
 * then the main one before asserting. Deals are fixed by seeding GameRound's shared Random right
 * before New Game. saveNearRoundEnd writes a game_state file that a later Resume Game loads.
 */
package com.zalveto.games.gongzhu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.HandlerThread;
import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.a_2;
import org.anddev.andengine.entity.c.b_2;
import org.anddev.andengine.entity.d.c;
import org.anddev.andengine.entity.e.b;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import ai.GameRound;
import ai.GameState;

/** The game played through touches on the activity: the deal, exposing, playing, scores, save and resume. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("GongZhu", Context.MODE_PRIVATE);
    /**
     * Every driver made by start, so endEngineThreads can stop each engine thread even when a test
     * starts the app more than once.
     */
    private final List<TouchDriver> started = new ArrayList<>();
    /**
     * The driver most recently set by a test; the helpers below read the server of its activity.
     */
    private TouchDriver d;

    /** Starts the app; its engine thread ends with the test, so no other game draws on the shared Random. */
    TouchDriver start() {
        started.add(new TouchDriver());
        return started.get(started.size() - 1);
    }

    /**
     * Quits each started driver's engine thread and waits up to 5 s for it to end before the next
     * test runs.
     */
    @After
    public void endEngineThreads() throws InterruptedException {
        for (TouchDriver driver : started) {
            HandlerThread engine = get(driver.activity.server, "engineThread");
            engine.quit();
            engine.join(5000);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        // The loop has no end condition and climbs superclasses until the field is found; if no
        // class declares the name, getSuperclass returns null and the next getDeclaredField call
        // throws NullPointerException.
        for (Class<?> type = o.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                // Unchecked cast: a wrong T only fails where the caller uses the value, as a
                // ClassCastException.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Collects e.d(i) for i = 0, 1, 2 and so on, and treats the first IndexOutOfBoundsException as
     * the end, so an entity with none gives an empty list.
     */
    static List<a_2> children(a_2 e) {
        List<a_2> out = new ArrayList<>();
        try {
            for (int i = 0; ; i++) {
                out.add((a_2) e.d(i));
            }
        } catch (IndexOutOfBoundsException end) {
            return out;
        }
    }

    GameRound round() {
        return get(d.activity.server, "gameRound");
    }

    ActionButton button(String name) {
        return get(d.activity.server, name);
    }

    /**
     * Reads the button's private enabled field directly rather than through any accessor.
     */
    static boolean enabled(ActionButton button) {
        return get(button, "enabled");
    }

    /**
     * The player's card sprites keyed by card number, read from the humanHand object's cards map;
     * tests compare its keys with round().getHand(0).
     */
    Map<Integer, SelectableCardSprite> hand() {
        return get(get(d.activity.server, "humanHand"), "cards");
    }

    /** The cards left in a computer player's hand; a shown face is a child of its card. */
    List<a_2> aiCards(int seat) {
        return children(get(d.activity.server, "aiHand" + seat));
    }

    /** The scoreboard or the instructions over the game screen. */
    b_2 overlay() {
        return d.screen().i();
    }

    /** Starts the app at fast speed and touches New Game; the seed chooses the deal. */
    void newGame(boolean instructions, boolean sound, long seed) {
        // commit writes the settings synchronously so the activity started next reads them; speed
        // 2 is the fast speed the timing test relies on.
        prefs.edit().putInt("GameSpeed", 2).putBoolean("GameInstruction", instructions).putBoolean("GameSound", sound).commit();
        d = start();
        // Seeded after start and just before the tap, so the deal that New Game draws is the same
        // on every run.
        GameRound.getRandom().setSeed(seed);
        d.tap("New Game");
    }

    /** Idles the main looper and the game engine thread's looper until cond holds. */
    void settle(BooleanSupplier cond) {
        // At most 2000 rounds of 50 ms, so a condition that never holds fails after about 100 s of
        // idled looper time instead of hanging.
        for (int i = 0; i < 2000 && !cond.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("the game did not settle", cond.getAsBoolean());
    }

    /** Lets the engine thread finish its work, then idles the main looper. */
    void idle(long millis) {
        HandlerThread engine = get(d.activity.server, "engineThread");
        // The engine looper is drained first so anything it posts to the main looper is run by
        // TouchDriver.idle in the same step.
        shadowOf(engine.getLooper()).idle();
        TouchDriver.idle(millis);
    }

    /** Until the player is asked to expose or to play, or something shows over the game. */
    void untilPrompt() {
        settle(() -> button("exposeButton").m() || button("playButton").m() || overlay() != null);
        TouchDriver.idle(100);
    }

    void tapCard(int card) {
        d.touch(hand().get(card), 4); // the edge that the next card leaves free
    }

    /** Selects the first legal card and plays it. */
    SelectableCardSprite playLegal() {
        // card stays -1 until the first card in getHand(0) order that getLegalPlays(0) contains;
        // later matches are ignored by the card < 0 test, so hand order decides which legal card
        // is played.
        int card = -1;
        for (int c : round().getHand(0)) {
            if (card < 0 && round().getLegalPlays(0).contains(c)) {
                card = c;
            }
        }
        // The sprite is taken before the touch because playing removes it from hand(); callers
        // compare the returned reference with the table.
        SelectableCardSprite sprite = hand().get(card);
        tapCard(card);
        assertTrue(sprite.isRaised());
        assertTrue(enabled(button("playButton")));
        d.touch(button("playButton"));
        return sprite;
    }

    /** Plays the round out, exposing nothing, until the scoreboard is drawn. */
    void playRound() {
        // untilPrompt runs before every check, so each pass meets an expose prompt, a play prompt
        // or the overlay; the loop ends once the overlay appears.
        for (untilPrompt(); overlay() == null; untilPrompt()) {
            if (button("exposeButton").m()) {
                // Touching expose with no card raised makes the player expose nothing.
                d.touch(button("exposeButton"));
            } else {
                playLegal();
            }
        }
        settle(() -> overlay().d(2).m());
    }

    void back() {
        // A full down and up pair, as a real key press sends; the 100 ms idle lets the activity
        // react before the test checks the screen.
        d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TouchDriver.idle(100);
    }

    /**
     * A first round driven through GameRound's own calls to the player's last card, saved as the
     * server saves it, with earlier rounds and with totals that its forced last trick brings to
     * totalsAfter. Returns that round's scores.
     */
    int[] saveNearRoundEnd(int[] totalsAfter, int earlierRounds) throws Exception {
        // Seeding the shared Random makes the deal of this round repeat on every run.
        GameRound.getRandom().setSeed(33);
        GameRound g = new GameRound();
        g.setPlayers(0, 1, 5, 1);
        g.restartGame();
        // The player exposes a copy of every card getScoreCards(0) returns; seats 1 to 3 then
        // choose their own exposures.
        g.expose(new ArrayList<>(g.getScoreCards(0)));
        for (int seat = 1; seat < 4; seat++) {
            g.chooseExposure();
        }
        // Play stops when it is the player's turn with one card left, so the saved state is one
        // move from the end of the round.
        while (g.getCurrentPlayer() != 0 || g.getHand(0).size() > 1) {
            if (g.getCurrentPlayer() == 0) {
                g.playCard(g.getLegalPlays(0).iterator().next());
            } else {
                g.chooseAndPlayCard();
            }
        }
        // The serialized bytes are read back as four hand objects followed by a GameState, and are
        // written out below in that same order.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(g.serialize()));
        Object[] hands = {in.readObject(), in.readObject(), in.readObject(), in.readObject()};
        GameState state = (GameState) in.readObject();
        // The round is finished on this GameRound only to learn its scores; the state read above
        // was deserialized into separate objects and stays as it was before the last card.
        g.playCard(g.getHand(0).get(0));
        while (!g.isRoundOver()) {
            g.chooseAndPlayCard();
        }
        int[] scores = g.getRoundScores().get(0);
        for (int seat = 0; seat < 4; seat++) {
            // Stored totals are set so that adding this round's scores gives totalsAfter:
            // totalsAfter[0] = -220 with a round score of -50 stores -170.
            state.scores[seat] = totalsAfter[seat] - scores[seat];
        }
        for (int i = 0; i < earlierRounds; i++) {
            // Each earlier round adds the row {-10*i, 0, 10, -20}: i = 0 gives 0, 0, 10, -20 and i
            // = 4 gives -40, 0, 10, -20.
            state.trickHistory.add(new int[] {-10 * i, 0, 10, -20});
        }
        // Overwrites the app's private game_state file, which Resume Game loads.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("game_state", Context.MODE_PRIVATE))) {
            for (Object hand : hands) {
                out.writeObject(hand);
            }
            out.writeObject(state);
        }
        return scores;
    }

    @Test
    public void newGameDealsTheHandFaceUpAndThreeHandsOfBacks() {
        newGame(false, false, 15); // the player holds all four exposable cards, so no one exposes yet
        untilPrompt();
        assertEquals(3, d.screenId());
        // The sprites on screen are exactly the model's hand, compared as sets so order does not
        // matter.
        assertEquals(new HashSet<>(round().getHand(0)), hand().keySet());
        for (SelectableCardSprite card : hand().values()) {
            assertTrue(card.a_(0, 0)[1] > GongZhuGameActivity.screenHeight / 2);
        }
        for (int seat = 1; seat < 4; seat++) {
            assertEquals(13, aiCards(seat).size());
            for (a_2 back : aiCards(seat)) {
                // A computer card with no children shows only its back.
                assertTrue(children(back).isEmpty());
            }
        }
    }

    @Test
    public void exposingTheSelectedCardsAndShowingTheComputersExposures() {
        newGame(false, false, 33); // the player holds J♦ and A♥
        untilPrompt();
        ActionButton expose = button("exposeButton");
        assertTrue(expose.m());
        int aceOfHearts = 39;
        tapCard(aceOfHearts);
        assertTrue(hand().get(aceOfHearts).isRaised());
        assertTrue(enabled(expose));
        int plain = round().getHand(0).get(0); // 2♣, no card under its edge
        tapCard(plain);
        // A card that cannot be exposed is not raised by the tap.
        assertFalse(hand().get(plain).isRaised());
        int overlays = children(hand().get(aceOfHearts)).size();
        d.touch(expose);
        assertFalse(expose.m());
        assertEquals(overlays + 1, children(hand().get(aceOfHearts)).size()); // the exposed frame
        // Waits for the model's round-start phase to end before checking what was exposed.
        settle(() -> !round().isRoundStart());
        TouchDriver.idle(1000); // the computers' exposed cards turn face up
        assertTrue(round().getExposedCards().contains(aceOfHearts));
        assertFalse(round().getExposedCards().contains(23));
        int faces = 0;
        for (int seat = 1; seat < 4; seat++) {
            List<Integer> exposed = round().getExposedCardsInHand(seat);
            int shown = 0;
            for (a_2 card : aiCards(seat)) {
                shown += children(card).size();
            }
            // Each computer seat shows one face child per card it exposed; a null list counts as
            // none.
            assertEquals(exposed == null ? 0 : exposed.size(), shown);
            faces += shown;
        }
        // Of all exposed cards, exactly one is not shown on a computer hand: the player's ace.
        assertEquals(1, round().getExposedCards().size() - faces);
    }

    @Test
    public void playingTheRoundTrickByTrickToItsEnd() {
        newGame(false, false, 32); // the player holds 2♣ and leads
        b spotlight = get(d.activity.server, "spotlight");
        float[] seatX = get(d.activity.server, "seatX");
        TableLayout table = get(d.activity.server, "tableLayer");
        a_2[] onTable = get(table, "cards");
        boolean timed = false;
        for (untilPrompt(); overlay() == null; untilPrompt()) {
            assertTrue(spotlight.m());
            assertEquals(seatX[0], spotlight.p(), 0);
            // Fewer than three cards on the trick before the player's card means the trick is
            // still open afterwards, so the right player moves next.
            boolean rightPlaysNext = round().getCurrentTrick().size() < 3;
            int cardsRight = aiCards(1).size();
            SelectableCardSprite played = playLegal();
            assertFalse(hand().containsValue(played));
            assertSame(played, onTable[0]);
            // Timing is checked once: at 150 ms the right player has not played and by 450 ms it
            // has, bracketing the 350 ms delay.
            if (rightPlaysNext && !timed) { // at the fast speed the next player takes 350 ms
                assertEquals(seatX[1], spotlight.p(), 0);
                idle(150);
                assertEquals(cardsRight, aiCards(1).size());
                idle(300);
                assertEquals(cardsRight - 1, aiCards(1).size());
                timed = true;
            }
        }
        // Fails if no trick ever gave the right player a turn straight after the player, which
        // would mean the timing check never ran.
        assertTrue(timed);
        assertTrue(round().isRoundOver());
        assertEquals(1, round().getRoundScores().size());
        assertTrue(hand().isEmpty());
        for (int seat = 1; seat < 4; seat++) {
            assertTrue(aiCards(seat).isEmpty());
        }
        float[] collectX = get(table, "collectX");
        float[] collectY = get(table, "collectY");
        // After the round the current player is the last trick's winner, so every card left on the
        // table is checked against that seat's collect point.
        int winner = round().getCurrentPlayer(); // the last trick's winner
        for (a_2 card : onTable) {
            assertEquals(collectX[winner], card.p(), 0);
            assertEquals(collectY[winner], card.q(), 0);
        }
    }

    @Test
    public void anIllegalCardLeavesPlayDisabled() {
        newGame(false, false, 32); // the player must lead 2♣
        untilPrompt();
        Map<Integer, SelectableCardSprite> hand = hand();
        // The sixth card in hand order, which is not a legal lead.
        int illegal = round().getHand(0).get(5);
        float[] at = hand.get(illegal).a_(4, hand.get(illegal).m_() / 2);
        // Every other card either answers false to b at the touch point or is not a valid play, so
        // an overlapping sprite cannot make this tap legal.
        for (Map.Entry<Integer, SelectableCardSprite> under : hand.entrySet()) {
            assertTrue(under.getKey() == illegal || !under.getValue().b(at[0], at[1]) || !round().isValidPlay(under.getKey()));
        }
        tapCard(illegal);
        assertFalse(hand.get(illegal).isRaised());
        assertFalse(enabled(button("playButton")));
        // Tapping the required start card then enables Play.
        tapCard(GameRound.START_CARD);
        assertTrue(enabled(button("playButton")));
    }

    @Test
    public void soundsPlayThroughTheEngineOnlyWithSoundOn() {
        // Each pass calls newGame, which rewrites the sound preference before starting a fresh
        // app.
        for (boolean on : new boolean[] {true, false}) {
            newGame(false, on, 32);
            untilPrompt();
            playLegal();
            // Waits until the first trick is over and the player is prompted again, so the sounds
            // of placing and taking have had time to play.
            settle(() -> !round().isFirstTrick() && button("playButton").m());
            SoundPool pool = get(d.activity.engine.getSoundManager(), "soundPool");
            ShadowSoundPool sounds = shadowOf(pool);
            for (String sound : new String[] {"drawcard", "buttonclick", "placecard", "taketrick"}) {
                // Each sound is checked by its .ogg path in the app cache directory.
                assertEquals(on, sounds.wasPathPlayed(new File(app.getCacheDir(), sound + ".ogg").getPath()));
            }
        }
    }

    @Test
    public void instructionsShowBeforeTheFirstMoveUntilOk() {
        newGame(true, false, 32);
        untilPrompt();
        // While the instructions show, neither action is offered.
        assertFalse(button("playButton").m() || button("exposeButton").m());
        assertEquals(app.getString(R.string.instruction), TouchDriver.texts(overlay()).get(0));
        // Touches the first ActionButton among the overlay's shown elements, the one that
        // dismisses the instructions.
        d.touch((c) TouchDriver.shown(overlay(), new ArrayList<>()).stream().filter(e -> e instanceof ActionButton).findFirst().get());
        assertNull(overlay());
        // Dismissing stores GameInstruction as false, so the instructions do not show again.
        assertFalse(prefs.getBoolean("GameInstruction", true));
        untilPrompt();
        assertTrue(button("playButton").m());
        assertNull(overlay());
    }

    static int at(List<String> texts, String text) {
        // Fails with the whole list in the message when the text is absent; indexOf returns the
        // first match.
        assertTrue(texts + " lacks " + text, texts.contains(text));
        return texts.indexOf(text);
    }

    static List<String> strings(int[] values) {
        List<String> out = new ArrayList<>();
        for (int value : values) {
            out.add(Integer.toString(value));
        }
        return out;
    }

    @Test
    public void scoreboardAfterTheRoundWithHistoryPagesAndNextRoundStartsTheNext() throws Exception {
        int[] totals = {-220, -350, 120, -90};
        // Five earlier rounds plus the resumed one make six.
        int[] last = saveNearRoundEnd(totals, 5);
        d = start();
        d.tap("Resume Game");
        playRound();
        ScoreBoardScene board = (ScoreBoardScene) overlay();
        List<String> page = TouchDriver.texts(board);
        assertEquals("Score History", page.get(0));
        // The four totals directly follow the Total label.
        assertEquals(strings(totals), page.subList(at(page, "Total") + 1, at(page, "Total") + 5));
        assertEquals("6", page.get(at(page, "Total") + 5)); // newest first
        assertEquals(strings(last), page.subList(page.size() - 4, page.size()));
        ActionButton next = get(board, "nextButton");
        ActionButton prev = get(board, "prevButton");
        // Prev is disabled on the first page and Next on the last.
        assertFalse(enabled(prev));
        d.touch(next);
        page = TouchDriver.texts(board);
        // Round 1 is the row saveNearRoundEnd added for i = 0, so its scores read 0, 0, 10, -20.
        assertEquals(asList("1", "0", "0", "10", "-20"), page.subList(at(page, "1"), at(page, "1") + 5));
        assertFalse(page.contains("6"));
        assertFalse(enabled(next));
        d.touch(prev);
        assertTrue(TouchDriver.texts(board).contains("6"));

        // The toggle switches to the summary of the last round, headed with its number.
        d.touch(get(board, "scoreToggle"));
        List<String> summary = TouchDriver.texts(board);
        assertEquals("Scores after Round 6", summary.get(0));
        assertEquals(strings(last), summary.subList(5, 9));
        int taken = 0;
        int marked = 0;
        for (a_2 card : children((a_2) board.d(1))) {
            if (card instanceof b) {
                taken++;
                marked += children(card).size();
            }
        }
        assertEquals(16, taken); // every scoring card is taken by someone
        // Each exposed card carries one child on the summary.
        assertEquals(round().getExposedCards().size(), marked);
        d.touch(get(board, "nextRoundButton"));
        assertNull(overlay());
        untilPrompt();
        assertEquals(13, hand().size());
        // Five earlier rounds plus the finished one; the totals are those the finished round
        // produced.
        assertEquals(6, round().getRoundScores().size());
        assertEquals(strings(totals), strings(round().getTotalScores()));
    }

    @Test
    public void gameEndNamesWinnerAndLoserCountsTheGameAndNewGameStartsANewOne() throws Exception {
        saveNearRoundEnd(new int[] {1000, 0, 0, -1000}, 0); // You win, Left loses
        // Counters are read before the game ends so the test checks increments, not absolute
        // values.
        int played = prefs.getInt("EasyGamesPlayed", 0);
        int won = prefs.getInt("EasyGamesWon", 0);
        d = start();
        d.tap("Resume Game");
        playRound();
        List<a_2> shown = TouchDriver.shown(overlay(), new ArrayList<>());
        assertEquals("Game Over - You Won!", TouchDriver.texts(overlay()).get(0));
        a_2 you = shown.stream().filter(e -> "You".equals(e.toString())).findFirst().get();
        a_2 left = shown.stream().filter(e -> "Left".equals(e.toString())).findFirst().get();
        b star = get(overlay(), "winnerMarker");
        b pig = get(overlay(), "loserMarker");
        assertTrue(shown.contains(star) && shown.contains(pig));
        assertEquals(you.p() + ((c) you).d(), star.p(), 0.01);
        assertEquals(left.p() + ((c) left).d(), pig.p(), 0.01);
        assertEquals(played + 1, prefs.getInt("EasyGamesPlayed", 0));
        assertEquals(won + 1, prefs.getInt("EasyGamesWon", 0));
        d.touch(get(overlay(), "newGameButton"));
        assertNull(overlay());
        untilPrompt();
        assertEquals(13, hand().size());
        assertTrue(round().getRoundScores().isEmpty());
        // New Game clears the round history and sets all four totals to zero.
        assertEquals(strings(new int[4]), strings(round().getTotalScores()));
    }

    @Test
    public void aPausedGameResumesInANewActivityAndBackOffersResume() throws Exception {
        // Two earlier rounds; after the finished round three are recorded.
        int[] last = saveNearRoundEnd(new int[] {-220, -350, 120, -90}, 2);
        d = start();
        d.tap("Resume Game");
        untilPrompt();
        List<List<Integer>> hands = new ArrayList<>();
        for (int seat = 0; seat < 4; seat++) {
            hands.add(new ArrayList<>(round().getHand(seat)));
        }
        List<Integer> trick = new ArrayList<>(round().getCurrentTrick());
        int[] totals = round().getTotalScores().clone();
        // Loaded totals are totalsAfter minus the last round's scores, so adding last[0] gives
        // back -220.
        assertEquals(-220, totals[0] + last[0]);
        // Pausing saves the game; the second start must load the same hands, trick and totals.
        d.controller.pause();
        d = start();
        d.tap("Resume Game");
        untilPrompt();
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(hands.get(seat), round().getHand(seat));
        }
        assertEquals(trick, round().getCurrentTrick());
        assertEquals(strings(totals), strings(round().getTotalScores()));
        assertEquals(new HashSet<>(hands.get(0)), hand().keySet());
        a_2[] onTable = get(get(d.activity.server, "tableLayer"), "cards");
        for (int seat = 1; seat < 4; seat++) {
            // With k cards on the trick, seats 4 - k to 3 have played: k = 2 means seats 2 and 3
            // hold a table card and seat 1 does not.
            assertEquals(seat > 3 - trick.size(), onTable[seat] != null); // the seats that played before the player
        }

        // Back goes from the game to the menu, and Resume Game returns to it.
        back();
        assertEquals(2, d.screenId());
        d.tap("Resume Game");
        assertEquals(3, d.screenId());
        // A pause and resume inside the game must leave the round able to be played to its end.
        d.controller.pause().resume();
        playRound();
        assertEquals(3, round().getRoundScores().size());
    }

    /** Plays the player's lead; the right player's move then waits on the held engine thread. */
    ShadowLooper playWithTheNextMoveHeld() {
        newGame(false, false, 32); // the player leads 2♣
        untilPrompt();
        // The engine looper is paused so the computer's reply is queued but not run.
        ShadowLooper engine = shadowOf(((HandlerThread) get(d.activity.server, "engineThread")).getLooper());
        engine.pause();
        playLegal();
        return engine;
    }

    @Test
    public void aMoveHeldOverAPauseIsMadeOnTheEngineThread() {
        ShadowLooper engine = playWithTheNextMoveHeld();
        d.controller.pause();
        engine.idle(); // the move reaches the paused game
        d.controller.resume();
        TouchDriver.idle(1000);
        assertEquals(1, round().getCurrentTrick().size()); // the main thread does not think for the computer
        engine.unPause();
        settle(() -> aiCards(1).size() == 12); // then the right player's card is played
    }

    @Test
    public void aMoveHeldWhenTheGameWasLeftIsDroppedByANewGame() {
        ShadowLooper engine = playWithTheNextMoveHeld();
        // Back leaves the game while the computer's move is still queued.
        back();
        engine.idle(); // the move reaches the game that was left
        engine.unPause();
        // Reseeding gives the same deal as playWithTheNextMoveHeld.
        GameRound.getRandom().setSeed(32);
        d.tap("New Game");
        untilPrompt();
        d.controller.pause().resume();
        idle(1000);
        // After the stale move has had time to run, the new game still has a full hand and an
        // empty trick, so the move was not applied to it.
        assertEquals(13, round().getHand(0).size());
        assertTrue(round().getCurrentTrick().isEmpty());
        playLegal();
        // The right player still answers in the new game.
        settle(() -> aiCards(1).size() == 12);
    }

    @Test
    public void aMissingOrDamagedSaveStartsAFreshGame() throws Exception {
        for (boolean damaged : new boolean[] {false, true}) {
            if (damaged) {
                // A file that is not an object stream stands for a damaged save.
                try (java.io.OutputStream out = app.openFileOutput("game_state", Context.MODE_PRIVATE)) {
                    out.write("damaged".getBytes());
                }
            }
            d = start();
            assertEquals(damaged, d.texts().contains("Resume Game")); // the server checks only that the file is there
            d.tap("New Game");
            // New Game starts fresh whether or not a save file exists.
            untilPrompt();
            assertEquals(13, hand().size());
            assertTrue(round().isFirstTrick() && round().getRoundScores().isEmpty());
            assertEquals(strings(new int[4]), strings(round().getTotalScores()));
        }
    }
}
