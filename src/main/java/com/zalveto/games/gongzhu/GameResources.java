/*
 * Holds public fields that ScoreBoardScene reads directly: title, label and number fonts for its
 * text, a region and buttonSound for each ActionButton, regions for the panel background and the
 * winner and loser markers, and card regions. No field is set here, so each must be filled in
 * before a ScoreBoardScene is built.
 */
package com.zalveto.games.gongzhu;

import java.util.HashMap;

import org.anddev.andengine.opengl.texture.c.b_2;

public class GameResources {
    public org.anddev.andengine.opengl.b.a_2 defaultFont;
    public org.anddev.andengine.opengl.b.a_2 titleFont;
    public org.anddev.andengine.opengl.b.a_2 labelFont;
    public org.anddev.andengine.opengl.b.a_2 alternateFont;
    public org.anddev.andengine.opengl.b.a_2 numberFont;

    public org.anddev.andengine.opengl.texture.c.d scoreButtonRegion;
    public org.anddev.andengine.opengl.texture.c.d prevButtonRegion;
    public org.anddev.andengine.opengl.texture.c.d nextButtonRegion;
    public org.anddev.andengine.opengl.texture.c.d historyButtonRegion;
    public org.anddev.andengine.opengl.texture.c.d newGameButtonRegion;
    public org.anddev.andengine.opengl.texture.c.d nextRoundButtonRegion;

    public b_2 backgroundRegion;
    public b_2 loserMarkerRegion;
    public b_2 winnerMarkerRegion;
    public org.anddev.andengine.a.b.a_2 buttonSound;

    /**
     * Keyed by the integer card ids that drawScoreSummary takes from each player's card list.
     */
    public HashMap<Integer, b_2> cardRegions;
    /**
     * Passed as the region of the 46x62 sprite that drawScoreSummary adds to each card whose id is
     * in the exposed set.
     */
    public b_2 cardHighlightRegion;
}
