/*
 * Holds the speed, difficulty, sound, animation and instruction options, and saves and loads them
 * in the private "GongZhu" shared preferences, one key per field.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.SharedPreferences;

//-------------------------------------------------
// GameSetting
//-------------------------------------------------
public class GameSetting 
{
	public int GameSpeed = GameSettingSpeed.MEDIUM;
	public int GameDifficulty = GameSettingDifficulty.EASY;
	public boolean GameSound = true;
	public boolean GameAnimation = true;
	public boolean GameInstruction = true;
	
	/**
	 * This builds a new object and copies each field instead of calling Object.clone; all fields
	 * are primitives, so the copy is fully independent.
	 */
	@Override
	public GameSetting clone()
	{
		GameSetting clone = new GameSetting();
		clone.GameSpeed = GameSpeed;
		clone.GameDifficulty = GameDifficulty;
		clone.GameSound = GameSound;
		clone.GameAnimation = GameAnimation;
		clone.GameInstruction = GameInstruction;
		return clone;
	}
	
	public void load(Context pContext)
	{
		// retrieve settings from disk
		SharedPreferences prefs = pContext.getSharedPreferences("GongZhu", Context.MODE_PRIVATE);		
		// A missing key falls back to the same default as the field's initialiser, so a first
		// launch matches a new GameSetting.
		GameSpeed = prefs.getInt("GameSpeed", GameSettingSpeed.MEDIUM);
		GameDifficulty = prefs.getInt("GameDifficulty", GameSettingDifficulty.EASY);
		GameSound = prefs.getBoolean("GameSound", true);
		GameAnimation = prefs.getBoolean("GameAnimation", true);
		GameInstruction = prefs.getBoolean("GameInstruction", true);
	}
	
	public void save(Context pContext)
	{		
		// save settings to disk
		SharedPreferences prefs = pContext.getSharedPreferences("GongZhu", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("GameSpeed", GameSpeed);
		editor.putInt("GameDifficulty", GameDifficulty);
		editor.putBoolean("GameSound", GameSound);
		editor.putBoolean("GameAnimation", GameAnimation);
		editor.putBoolean("GameInstruction", GameInstruction);
		// commit writes the values synchronously before returning.
		editor.commit();
	}
}
