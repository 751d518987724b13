package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores user settings of the game options that player changeable.
 *
 */
public class GameSettings {

	/** Game speed setting */
	public int gameSpeed = 1;
	/** Game difficulty setting */
	public int gameDifficulty = 0;
	/** Sound enable setting */
	public boolean soundEnabled = true;
	/** Animation enable setting */
	public boolean animationEnabled = true;
	/** Instruction display setting */
	public boolean instructionEnabled = true;

	/**
	 * Returns copy() without calling super.clone(), so the class need not implement Cloneable.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	public GameSettings copy() {
		GameSettings copy = new GameSettings();
		copy.gameSpeed = gameSpeed;
		copy.gameDifficulty = gameDifficulty;
		copy.soundEnabled = soundEnabled;
		copy.animationEnabled = animationEnabled;
		copy.instructionEnabled = instructionEnabled;
		return copy;
	}

	/**
	 * Load stored settings data. Use default if no settings stored.
	 * @param context Application context
	 */
	public void load(Context context) {
		// Defaults match the field initializers, so missing keys behave like a fresh install.
		SharedPreferences settings = context.getSharedPreferences("GongZhu", Context.MODE_PRIVATE);
		gameSpeed = settings.getInt("GameSpeed", 1);
		gameDifficulty = settings.getInt("GameDifficulty", 0);
		soundEnabled = settings.getBoolean("GameSound", true);
		animationEnabled = settings.getBoolean("GameAnimation", true);
		instructionEnabled = settings.getBoolean("GameInstruction", true);
	}

	/**
	 * Save current settings data.
	 * @param context Application context
	 */
	public void save(Context context) {
		SharedPreferences settings = context.getSharedPreferences("GongZhu", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = settings.edit();
		prefsEdit.putInt("GameSpeed", gameSpeed);
		prefsEdit.putInt("GameDifficulty", gameDifficulty);
		prefsEdit.putBoolean("GameSound", soundEnabled);
		prefsEdit.putBoolean("GameAnimation", animationEnabled);
		prefsEdit.putBoolean("GameInstruction", instructionEnabled);
		// commit() writes synchronously on the calling thread.
		prefsEdit.commit();
	}
}
