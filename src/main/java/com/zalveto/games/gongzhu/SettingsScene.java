/*
 * Builds the settings screen: difficulty and speed rows that cycle through label lists, a sound
 * row that toggles, and an apply button. Every edit goes to a private copy of the host's
 * GameSettings, so nothing changes globally until apply. Apply runs confirmAndApply, which asks
 * for confirmation only when difficulty changed. saveSettings then copies the edited fields back
 * into the host's object, persists it and updates the global sound flag before screen 2 is shown.
 * refresh takes a fresh copy and redraws the three values, discarding any edits that were not
 * applied.
 */
package com.zalveto.games.gongzhu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.anddev.andengine.entity.c.b_2;

public class SettingsScene extends BaseScene {
	
	// ----------------------------------------
	// VARIABLES
	// ----------------------------------------

	// Conversion Basis
	final int screenHeight = GongZhuGameActivity.screenHeight;
	final int screenWidth = GongZhuGameActivity.screenWidth;
	
	// Layout
	final int panelHeight = (int)(screenHeight * 0.75);
	final int rowCount = 8;
	/**
	 * Example for a 480-high screen: panelHeight 360, rowHeight 360 / 8 = 45, topMargin (480 -
	 * 360) / 4 = 30, so row1Y = 30 * 2 + 45 = 105, row2Y 150 and row3Y 195. Integer division drops
	 * remainders. These values come from the activity's static sizes when the scene is created, so
	 * those sizes must already be set.
	 */
	final int rowHeight = panelHeight / rowCount;
	final int labelX = (int)(screenWidth * 0.3);
	final int valueX = (int)(screenWidth * 0.7);
	final int topMargin = (screenHeight - panelHeight)/4;
	final int row1Y = topMargin * 2 + rowHeight;
	final int row2Y = row1Y + rowHeight;
	final int row3Y = row2Y + rowHeight;
	final int row4Y = row3Y + rowHeight;
	final int row5Y = row4Y + rowHeight;
	final int row6Y = row5Y + rowHeight;
	
	// Option Texts
	private org.anddev.andengine.entity.f.a_2 soundButton = null; // initialized in constructor
	private org.anddev.andengine.entity.f.a_2 difficultyButton = null; // initialized in constructor
	private org.anddev.andengine.entity.f.a_2 speedButton = null; // initialized in constructor
	private org.anddev.andengine.entity.f.a_2 extraButton = null;
	private SettingsResources settingsData;

	// Save Data
	private GameSettings settings;
	
	// Context for strings and dialogs
	private Context context;
	
	// ----------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------

	public SettingsScene(Context activityContext, ScreenManager host, SettingsResources data) {
		super(activityContext, host);
		settingsData = data;
		// Edits work on a copy, so leaving without applying leaves the host's settings untouched.
		// saveSettings is the only place the copy is written back.
		settings = host.getSettings().copy();
		context = activityContext;
		
		org.anddev.andengine.entity.f.b titleText = new org.anddev.andengine.entity.f.b(0, 0, settingsData.font, context.getString(R.string.settings));		
		titleText.a(screenWidth / 2 - titleText.d()/2f, topMargin);
		r().c(titleText);
		
		EntityLayout.addTextToLayer(this, context.getString(R.string.difficulty), settingsData.labelFont, rowHeight, labelX, row1Y);
		// Option ids choose behaviour in the create methods: 2 is difficulty and 3 is speed for
		// cycle options, 1 is sound and 4 is animation for toggles. Only 2, 3 and 1 are built
		// here.
		difficultyButton = createCycleOption(2, settingsData.optionFont, valueX, row1Y);
		
		EntityLayout.addTextToLayer(this, context.getString(R.string.speed), settingsData.labelFont, rowHeight, labelX, row2Y);
		speedButton = createCycleOption(3, settingsData.optionFont, valueX, row2Y);
				
		EntityLayout.addTextToLayer(this, context.getString(R.string.sound), settingsData.labelFont, rowHeight, labelX, row3Y);
		soundButton = createToggleOption(1, settingsData.optionFont, valueX, row3Y, context.getString(R.string.on), context.getString(R.string.off));
				
		// Apply Button
		org.anddev.andengine.entity.e.c applyButton = createApplyButton(0, 0);
		applyButton.a(screenWidth * 0.5f - (applyButton.d() / 2), screenHeight - (applyButton.m_() * 1.2f));
		r().c(applyButton);
	}
	
	// ----------------------------------------
	// METHODS
	// ----------------------------------------
	
	public void refresh() {
		// Re-copying discards any changes that were not applied. Each value is then re-labelled
		// and re-centred in its row cell.
		settings = screenManager.getSettings().copy();
		
		setCycleText(difficultyButton, settings.gameDifficulty, DifficultyLabels.getLabels(context));
		EntityLayout.centerOnCell(valueX, row1Y, rowHeight, difficultyButton);
		
		setCycleText(speedButton, settings.gameSpeed, SpeedOptions.getSpeedLabels(context));
		EntityLayout.centerOnCell(valueX, row2Y, rowHeight, speedButton);
		
		setToggleText(soundButton, settings.soundEnabled, context.getString(R.string.on), context.getString(R.string.off));
		EntityLayout.centerOnCell(valueX, row3Y, rowHeight, soundButton);
	}
	
	/**
	 * Example: "Fast" becomes "[ Fast ]".
	 */
	private String formatOption(String option) {
		return "[ " + option + " ]";
	}
	
	private void setToggleText(org.anddev.andengine.entity.f.a_2 entity, boolean setting, String enabledLabel, String disabledLabel) {
		if (setting)
			entity.a(formatOption(enabledLabel));
		else
			entity.a(formatOption(disabledLabel));
	}
	
	private void setCycleText(org.anddev.andengine.entity.f.a_2 entity, int value, String[] labels) {
		// value must be a valid index into labels; a stored setting outside the array's range
		// throws ArrayIndexOutOfBoundsException.
		entity.a(formatOption(labels[value]));
	}
	
	// ----------------------------------------
	// ENTITY FACTORY METHODS
	// ----------------------------------------
	
	private org.anddev.andengine.entity.f.a_2 createCycleOption(final int optionId, org.anddev.andengine.opengl.b.a_2 font, final float x, final float y) {
		
		// The label starts empty and is set from the current value after the switch below.
		org.anddev.andengine.entity.f.a_2 cycleText = new org.anddev.andengine.entity.f.a_2(0, 0, font, "", 25) {
			@Override
			public boolean a(org.anddev.andengine.d.a.a_2 pSceneTouchEvent,	float pTouchAreaLocalX, float pTouchAreaLocalY) {
				pSceneTouchEvent.f();
				// Only events that pass the g() check change the setting; the handler returns true
				// for every event.
				if (pSceneTouchEvent.g()) {
					
					// Play sound 
					if (ResourceManager.isSoundEnabled && settingsData.clickSound != null)
						settingsData.clickSound.f();
					
					// Apply setting, obtain new value, and update text 
					String[] labels;
					switch (optionId) {
						case 2: // difficulty
							labels = DifficultyLabels.getLabels(context);
							settings.gameDifficulty++;
							// The wrap bound comes from the label array length, so adding a label
							// lengthens the cycle.
							if (settings.gameDifficulty >= labels.length)
								settings.gameDifficulty = 0;
							setCycleText(this, settings.gameDifficulty, labels);
							break;

						case 3: // speed
							labels = SpeedOptions.getSpeedLabels(context);
							settings.gameSpeed++;
							// With three speed labels, speed 2 increments to 3, which is >= 3, so
							// it wraps to 0 (slow).
							if (settings.gameSpeed >= labels.length)
								settings.gameSpeed = 0;
							setCycleText(this, settings.gameSpeed, labels);
							break;
					}
					// Re-centres in the row cell because the new label may differ in width.
					EntityLayout.centerOnCell(x, y, rowHeight, this);
				}
				return true;
			}
		};

		String[] labels;
		int value = 0;
		// optionId must be 2 or 3; any other id leaves labels null, and setCycleText would then
		// throw.
		switch(optionId) {
			case 2: // difficulty
				value = settings.gameDifficulty;
				labels = DifficultyLabels.getLabels(context);
				break;
			case 3: // speed
				value = settings.gameSpeed;
				labels = SpeedOptions.getSpeedLabels(context);
				break;
			default:
				labels = null;
		}
		
		setCycleText(cycleText, value, labels);
		EntityLayout.centerOnCell(x, y, rowHeight, cycleText);
		a((b_2.c) cycleText);
		r().c(cycleText);
		
		return cycleText;
	}
	
	// Toggle Options
	
	private org.anddev.andengine.entity.f.a_2 createToggleOption(final int optionId, org.anddev.andengine.opengl.b.a_2 font, final float x, final float y, final String onLabel, final String offLabel) {
		
		// Starts with the off label; setToggleText below replaces it with the current value.
		org.anddev.andengine.entity.f.a_2 toggleText = new org.anddev.andengine.entity.f.a_2(0, 0, font, formatOption(offLabel), 25) {
			@Override
			public boolean a(org.anddev.andengine.d.a.a_2 pSceneTouchEvent,	float pTouchAreaLocalX, float pTouchAreaLocalY) {
				pSceneTouchEvent.f();
				if (pSceneTouchEvent.g()) {
					
					// Play sound 
					if (ResourceManager.isSoundEnabled && settingsData.clickSound != null)
						settingsData.clickSound.f();
					
					boolean newValue = false;
					// For an id other than 1 or 4, nothing changes and newValue stays false, so
					// the off label is shown.
					switch (optionId) {
						case 1: // sound
							settings.soundEnabled = !settings.soundEnabled;
							newValue = settings.soundEnabled;
							break;
						case 4: // animation
							settings.animationEnabled = !settings.animationEnabled;
							newValue = settings.animationEnabled;
							break;
					}
				
					setToggleText(this, newValue, onLabel, offLabel);
					EntityLayout.centerOnCell(x, y, rowHeight, this);
				}
				return true;
			}
		};

		boolean value = false;
		switch(optionId) {
			case 1: // sound
				value = settings.soundEnabled;
				break;
			case 4: // animation
				value = settings.animationEnabled;
				break;
		}
		
		setToggleText(toggleText, value, onLabel, offLabel);
		EntityLayout.centerOnCell(x, y, rowHeight, toggleText);
		a((b_2.c) toggleText);
		r().c(toggleText);
		
		return toggleText;
	}
	
	/**
	 * Copies only the four option fields into the host's shared GameSettings and persists that
	 * object. It then sets ResourceManager.isSoundEnabled, which the click-sound checks in these
	 * scenes read, so clicks follow the new choice at once.
	 */
	public void saveSettings() {
		GameSettings saveToSettings = screenManager.getSettings();
		saveToSettings.animationEnabled = settings.animationEnabled;
		saveToSettings.gameDifficulty = settings.gameDifficulty;
		saveToSettings.soundEnabled = settings.soundEnabled;
		saveToSettings.gameSpeed = settings.gameSpeed;
		screenManager.getSettings().save(context);
		ResourceManager.isSoundEnabled = saveToSettings.soundEnabled;
	}
	
	private void confirmAndApply() {
		GameSettings originalSettings = screenManager.getSettings();
		// Compares the host's stored difficulty with the edited copy. A change opens the
		// confirmation dialog; otherwise the settings are applied and screen 2 is shown directly.
		if (originalSettings.gameDifficulty != settings.gameDifficulty) {
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle(context.getString(R.string.settings));
			dialog.setMessage(context.getString(R.string.reset_game_confirmation));
			dialog.setButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveSettings();
					// Saves before showScreen(2), the same order as the path without confirmation.
					screenManager.showScreen(2);
				}
			});
			// Choosing no keeps the edits in the working copy, leaves the scene open and saves
			// nothing.
			dialog.setButton2(context.getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// just dismiss the dialog
				}
			});
			dialog.show();
		}
		else {
			saveSettings();
			screenManager.showScreen(2);
		}
	}
	
	private org.anddev.andengine.entity.e.c createApplyButton(float x, float y) {
		org.anddev.andengine.opengl.texture.c.d applyTexture = settingsData.applyButtonRegion;
		 
		// Releasing the button starts confirmAndApply; pressing it does nothing.
		ActionButton applyButton = new ActionButton(y, y, applyTexture, settingsData.clickSound) {
			@Override
			public void onPress() { }
			@Override
			public void onRelease() {
				confirmAndApply();
			}
		};
		
		a((b_2.c) applyButton);
		return applyButton;
	}
}
