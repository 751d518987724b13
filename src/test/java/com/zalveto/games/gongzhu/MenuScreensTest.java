/*
 * Checks the menu screens through TouchDriver: the start menu and its Resume entry, the paged
 * rules, settings, statistics and credits. A game in progress is made by starting one, pausing,
 * stopping and destroying the activity, then starting a new driver, which then offers Resume Game.
 * Settings and statistics are seeded into and read back from the shared "GongZhu" preferences.
 * Confirmations are answered through the latest AlertDialog Robolectric recorded, and each answer
 * idles the main looper so the screen has changed before the test checks it.
 */
package com.zalveto.games.gongzhu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// Text sizes come from android.graphics.Paint, which measures for real in the native graphics mode.
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * The preference file the app writes; tests seed statistics and read settings through it.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GongZhu", Context.MODE_PRIVATE);

    /** Starts a new game from the menu, leaves the app (which saves it) and starts the app again. */
    private static TouchDriver restartWithGameInProgress() {
        TouchDriver first = new TouchDriver();
        first.tap("New Game");
        assertEquals(3, first.screenId());
        // Waits for the server to report a game in progress, so leaving the app has a game to
        // save.
        first.until(() -> first.activity.server.isGameInProgress());
        // The full teardown saves the game, so the new driver sees a game to resume.
        first.controller.pause().stop().destroy();
        return new TouchDriver();
    }

    private static void answer(int button) {
        // Fails if no dialog has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        TouchDriver.idle(100);
    }

    @Test
    public void startShowsTheMenuAndResumesAGameInProgress() {
        TouchDriver menu = new TouchDriver();
        assertTrue(menu.activity.engine.getScene() instanceof ResourceSprite);
        assertEquals(2, menu.screenId());
        assertEquals(asList("New Game", "Statistics", "Help", "Settings", "About"), menu.texts());

        TouchDriver again = restartWithGameInProgress();
        assertEquals(asList("New Game", "Resume Game", "Statistics", "Help", "Settings", "About"), again.texts());
        again.tap("Resume Game");
        assertEquals(3, again.screenId());
    }

    @Test
    public void rulesPageWithNextAndPrevDisabledAtTheEnds() {
        TouchDriver d = new TouchDriver();
        d.tap("Help");
        assertEquals(6, d.screenId());
        List<ActionButton> buttons = d.all(ActionButton.class); // prev, ok, next
        String first = d.texts().get(1);
        // Prev on the first page leaves the page unchanged.
        d.touch(buttons.get(0));
        assertEquals(first, d.texts().get(1));
        d.touch(buttons.get(2));
        String second = d.texts().get(1);
        assertFalse(first.equals(second));
        String last;
        // Presses Next until the page text stops changing, which marks the last page; the loop
        // ends only when a Next changes nothing.
        do {
            last = d.texts().get(1);
            d.touch(buttons.get(2));
        } while (!last.equals(d.texts().get(1)));
        assertTrue(last.endsWith("total wins."));
        d.touch(buttons.get(0));
        assertFalse(last.equals(d.texts().get(1)));
        d.touch(buttons.get(1));
        assertEquals(2, d.screenId());
    }

    @Test
    @Config(qualifiers = "w1600dp-h1600dp")
    public void rulesOnOnePageKeepNextDisabled() {
        TouchDriver d = new TouchDriver();
        d.tap("Help");
        String page = d.texts().get(1);
        assertTrue(page.endsWith("total wins."));
        d.touch(d.all(ActionButton.class).get(2));
        assertEquals(page, d.texts().get(1));
        assertEquals(6, d.screenId());
    }

    @Test
    @Config(qualifiers = "+zh")
    public void rulesInChineseWrapWithoutAddedSpaces() {
        TouchDriver d = new TouchDriver();
        d.tap("Help");
        String firstLine = d.activity.getString(R.string.help_rules).split("\n")[0];
        // Newlines are stripped before comparing, so the check holds only if wrapping added
        // nothing but line breaks to the Chinese text.
        assertTrue(d.texts().get(1).replace("\n", "").startsWith(firstLine));
    }

    @Test
    public void settingsCycleAskOnDifficultySaveAndShowAgain() {
        TouchDriver d = restartWithGameInProgress();
        d.tap("Settings");
        assertEquals(5, d.screenId());
        // Each tap moves a choice to its next value: Easy to Medium to Hard, Fast to Slow, On to
        // Off.
        d.tap("[ Easy ]");
        d.tap("[ Medium ]");
        d.tap("[ Fast ]");
        d.tap("[ On ]");
        assertEquals(asList("Settings", "Difficulty", "[ Hard ]", "Speed", "[ Slow ]", "Sound", "[ Off ]"), d.texts());
        d.touch(d.all(ActionButton.class).get(0));
        // Changing difficulty with a game running asks for confirmation; Yes applies it.
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, prefs.getInt("GameDifficulty", 0));
        assertEquals(0, prefs.getInt("GameSpeed", 1));
        assertFalse(prefs.getBoolean("GameSound", true));
        // the server took the new difficulty: the running game ends, so the menu has no Resume
        assertEquals(asList("New Game", "Statistics", "Help", "Settings", "About"), d.texts());
        d.tap("Settings");
        assertEquals(asList("[ Hard ]", "[ Slow ]", "[ Off ]"), asList(d.texts().get(2), d.texts().get(4), d.texts().get(6)));
    }

    private TouchDriver statistics() {
        // With 4 Easy games played and 3 won the row reads 3 won, 1 lost and 75%; Hard with 2
        // played and none won reads 0, 2 and 0%.
        prefs.edit().putInt("EasyGamesPlayed", 4).putInt("EasyGamesWon", 3).putInt("HardGamesPlayed", 2).commit();
        TouchDriver d = new TouchDriver();
        d.tap("Statistics");
        assertEquals(8, d.screenId());
        assertEquals(asList("Easy", "3", "1", "75%", "Hard", "0", "2", "0%"), d.texts().subList(5, 13));
        d.touch(d.all(ActionButton.class).get(0)); // reset
        return d;
    }

    @Test
    public void statisticsResetClearsOnYesAndOkReturns() {
        TouchDriver d = statistics();
        answer(AlertDialog.BUTTON_POSITIVE);
        // With no games recorded every figure shows a dash.
        assertEquals(asList("Easy", "-", "-", "-", "Hard", "-", "-", "-"), d.texts().subList(5, 13));
        assertEquals(0, prefs.getInt("EasyGamesPlayed", -1));
        d.touch(d.all(ActionButton.class).get(1));
        assertEquals(2, d.screenId());
    }

    @Test
    public void dialogNoLeavesTheStatisticsAsTheyWere() {
        TouchDriver d = statistics();
        // No keeps the counters and stays on the statistics screen.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(asList("Easy", "3", "1", "75%", "Hard", "0", "2", "0%"), d.texts().subList(5, 13));
        assertEquals(4, prefs.getInt("EasyGamesPlayed", -1));
        assertEquals(8, d.screenId());
    }

    @Test
    public void creditsShowTheVersionOpenThePolicyAndReturn() {
        TouchDriver d = new TouchDriver();
        d.tap("About");
        assertEquals(4, d.screenId());
        assertEquals("GongZhu Version 1.0", d.texts().get(0));
        d.tap("Privacy Policy");
        // The policy link is an ACTION_VIEW intent, captured by Robolectric rather than opened.
        Intent intent = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://game-policy.example/privacy-policy.html", intent.getDataString());
        d.touch(d.all(ActionButton.class).get(0));
        assertEquals(2, d.screenId());
    }
}
