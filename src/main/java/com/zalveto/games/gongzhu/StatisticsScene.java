/*
 * Shows a win, loss and percentage table for easy and hard games, with a back button and a reset
 * button. The constructor builds the title, header row, row labels and six empty value texts.
 * refresh loads GameStatistics from storage and fills each value, so the table stays blank until
 * refresh has run. Reset asks for confirmation, then zeros and saves the counts and refreshes,
 * which turns every value cell into "-". Back shows screen 2.
 */
package com.zalveto.games.gongzhu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.anddev.andengine.entity.c.b_2;

public class StatisticsScene extends BaseScene {
	
	// ----------------------------------------
	// VARIABLES
	// ----------------------------------------

	// Save Data
	private GameStatistics stats = null;
	
	// Conversion Basis
	final int screenWidth = GongZhuGameActivity.screenWidth;
	final int screenHeight = GongZhuGameActivity.screenHeight;
	final float halfHeight = (GongZhuGameActivity.screenHeight * 0.5f);
	
	// Layout
	final float zeroX = 0;
	final float winColumnX = (int)(screenWidth * 0.25); // 1/4 of the way across
	final float loseColumnX = (int)(screenWidth * 0.5); // 1/2 of the way across
	final float percentColumnX = (int)(screenWidth * 0.75); // 3/4 of the way across
	final float labelWidth = winColumnX - zeroX;
	final float winWidth = loseColumnX - winColumnX;
	final float loseWidth = percentColumnX - loseColumnX;
	final float percentWidth = screenWidth - percentColumnX;
	/**
	 * Example for an 800 x 480 screen: columns start at 200, 400 and 600, each 200 wide, and the
	 * label column runs from 0 to 200. halfHeight 240 gives rowHeight 80, row1Y 96, row2Y 176 and
	 * row3Y 256. The (int) casts truncate column positions to whole pixels before they are stored
	 * as floats.
	 */
	final float rowHeight = halfHeight/3f;
	final float row1Y = (screenHeight * 0.2f);
	final float row2Y = row1Y + rowHeight;
	final float row3Y = row1Y + rowHeight * 2f;
	
	// Scene Text
	private org.anddev.andengine.entity.f.a_2 easyWinsText = null;
	private org.anddev.andengine.entity.f.a_2 easyLossesText = null;
	private org.anddev.andengine.entity.f.a_2 easyPercentText = null;
	private org.anddev.andengine.entity.f.a_2 hardWinsText = null;
	private org.anddev.andengine.entity.f.a_2 hardLossesText = null;
	private org.anddev.andengine.entity.f.a_2 hardPercentText = null;
	
	// Resources
	private StatisticsResources resources;
	
	// ----------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------

	public StatisticsScene(Context activityContext, ScreenManager screenManager, StatisticsResources statisticsResources) {
		super(activityContext, screenManager);
		
		resources = statisticsResources;
		// Created without loading. stats.load runs inside refresh, so each refresh picks up counts
		// saved since the previous one.
		stats = new GameStatistics(activityContext);

		final float fScreenWidth = GongZhuGameActivity.screenWidth;
		final float fScreenHeight = GongZhuGameActivity.screenHeight;		
		
		org.anddev.andengine.entity.f.b titleText = new org.anddev.andengine.entity.f.b(0, 0, resources.font, activityContext.getString(R.string.statistics));
		titleText.a(fScreenWidth/2f - titleText.d()/2f, fScreenHeight*0.05f);
		r().c(titleText);
		
		// Fonts
		org.anddev.andengine.opengl.b.a_2 rowLabelFont = resources.rowLabelFont;
		org.anddev.andengine.opengl.b.a_2 valueFont = resources.valueFont;
		org.anddev.andengine.opengl.b.a_2 columnLabelFont = resources.headerFont;

		// Header Row
		EntityLayout.addAlignedTextToLayer(context.getString(R.string.difficulty), columnLabelFont, zeroX, row1Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		EntityLayout.addAlignedTextToLayer(context.getString(R.string.win), columnLabelFont, winColumnX, row1Y, rowHeight, winWidth, org.anddev.andengine.util.c.CENTER, this);
		EntityLayout.addAlignedTextToLayer(context.getString(R.string.lose), columnLabelFont, loseColumnX, row1Y, rowHeight, loseWidth, org.anddev.andengine.util.c.CENTER, this);
		EntityLayout.addAlignedTextToLayer(context.getString(R.string.percentage), columnLabelFont, percentColumnX, row1Y, rowHeight, percentWidth, org.anddev.andengine.util.c.CENTER, this);
		
		// Easy Row
		EntityLayout.addAlignedTextToLayer(context.getString(R.string.difficulty_easy), rowLabelFont, zeroX, row2Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		// Value texts start empty. refresh sets each one and then aligns it horizontally within
		// its column's start x and width.
		easyWinsText = EntityLayout.addTiledText("", 99, valueFont, winColumnX, row2Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		easyLossesText = EntityLayout.addTiledText("", 99, valueFont, loseColumnX, row2Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		easyPercentText = EntityLayout.addTiledText("", 99, valueFont, loseColumnX, row2Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		
		// Hard Row
		EntityLayout.addAlignedTextToLayer(context.getString(R.string.difficulty_hard), rowLabelFont, zeroX, row3Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		hardWinsText = EntityLayout.addTiledText("", 99, valueFont, winColumnX, row3Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		hardLossesText = EntityLayout.addTiledText("", 99, valueFont, loseColumnX, row3Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		hardPercentText = EntityLayout.addTiledText("", 99, valueFont, percentColumnX, row3Y, rowHeight, labelWidth, org.anddev.andengine.util.c.CENTER, this);
		
		// Back Button
		org.anddev.andengine.entity.e.c backButton = createBackButton(0, 0);
		backButton.a((fScreenWidth * 0.75f) - (backButton.d() / 2), fScreenHeight - (backButton.m_() * 1.2f));
		r().c(backButton);
		
		// Reset Button
		org.anddev.andengine.entity.e.c resetButton = createResetButton(0, 0);
		resetButton.a((fScreenWidth * 0.25f) - (resetButton.d() / 2), fScreenHeight - (resetButton.m_() * 1.2f));
		r().c(resetButton);
	}
	
	// ----------------------------------------
	// METHODS
	// ----------------------------------------
	
	public void refresh() {
		// Reads SharedPreferences on every call; the getters return "-" for a difficulty with no
		// games played.
		stats.load();
		
		// Easy Game
		easyWinsText.a(stats.getEasyStats().getWins());
		// Each text is aligned right after it is set, using that column's own x and width.
		EntityLayout.alignHorizontally(easyWinsText, winColumnX, winWidth, org.anddev.andengine.util.c.CENTER);
		easyLossesText.a(stats.getEasyStats().getLosses());
		EntityLayout.alignHorizontally(easyLossesText, loseColumnX, loseWidth, org.anddev.andengine.util.c.CENTER);
		easyPercentText.a(stats.getEasyStats().getWinPercentage());
		EntityLayout.alignHorizontally(easyPercentText, percentColumnX, percentWidth, org.anddev.andengine.util.c.CENTER);
		
		// Hard Game
		hardWinsText.a(stats.getHardStats().getWins());
		EntityLayout.alignHorizontally(hardWinsText, winColumnX, winWidth, org.anddev.andengine.util.c.CENTER);
		hardLossesText.a(stats.getHardStats().getLosses());
		EntityLayout.alignHorizontally(hardLossesText, loseColumnX, loseWidth, org.anddev.andengine.util.c.CENTER);
		hardPercentText.a(stats.getHardStats().getWinPercentage());
		EntityLayout.alignHorizontally(hardPercentText, percentColumnX, percentWidth, org.anddev.andengine.util.c.CENTER);
	}
	
	public void goBack() {
		screenManager.showScreen(2);
	}
	
	// ----------------------------------------
	// ENTITY FACTORY METHODS
	// ----------------------------------------
	
	private org.anddev.andengine.entity.e.c createBackButton(float x, float y) {
		// Releasing the button calls goBack; pressing it does nothing.
		ActionButton backButton = new ActionButton(y, y, resources.backButtonRegion, resources.clickSound) {
			@Override
			public void onPress() { }
			@Override
			public void onRelease() {
				goBack();
			}
		};
		
		a((b_2.c) backButton);
		return backButton;
	}
	
	public void confirmReset() {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(context.getString(R.string.statistics));
		dialog.setMessage(context.getString(R.string.reset_confirmantion));
		dialog.setButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// reset saves the zeroed counts, and refresh then reloads them, so every value
				// cell shows "-".
				stats.reset();
				refresh();
			}
		});
		// Choosing no leaves the stored counts unchanged.
		dialog.setButton2(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// just dismiss the dialog
			}
		});
		dialog.show();
	}
	
	private org.anddev.andengine.entity.e.c createResetButton(float x, float y) {
		// Releasing the button opens the reset confirmation; pressing it does nothing.
		ActionButton resetButton = new ActionButton(y, y, resources.resetButtonRegion, resources.clickSound) {
			@Override
			public void onPress() { }
			@Override
			public void onRelease() {
				confirmReset();
			}
		};
		
		a((b_2.c) resetButton);
		return resetButton;
	}
}
