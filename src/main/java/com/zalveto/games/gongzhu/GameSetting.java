package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.SharedPreferences;

//-------------------------------------------------
// GameSetting
//-------------------------------------------------
public class GameSetting 
{
	/**
	 * Initial values equal the load() defaults, so a new instance matches a fresh install's
	 * settings.
	 */
	public int GameSpeed = GameSettingSpeed.MEDIUM;
	public int GameDifficulty = GameSettingDifficulty.EASY;
	public boolean GameSound = true;
	public boolean GameAnimation = true;
	public boolean GameInstruction = true;
	
	/**
	 * Copies all five fields. A new field must be added here and in load() and save().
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
		SharedPreferences mPrefs = pContext.getSharedPreferences("GongZhu", 0);		
		// Keys and file name must match save() exactly. A missing key yields the default.
		GameSpeed = mPrefs.getInt("GameSpeed", GameSettingSpeed.MEDIUM);
		GameDifficulty = mPrefs.getInt("GameDifficulty", GameSettingDifficulty.EASY);
		GameSound = mPrefs.getBoolean("GameSound", true);
		GameAnimation = mPrefs.getBoolean("GameAnimation", true);
		GameInstruction = mPrefs.getBoolean("GameInstruction", true);
	}
	
	public void save(Context pContext)
	{		
		// save settings to disk
		SharedPreferences mPrefs = pContext.getSharedPreferences("GongZhu", 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putInt("GameSpeed", GameSpeed);
		mEditor.putInt("GameDifficulty", GameDifficulty);
		mEditor.putBoolean("GameSound", GameSound);
		mEditor.putBoolean("GameAnimation", GameAnimation);
		mEditor.putBoolean("GameInstruction", GameInstruction);
		// commit() writes synchronously, and its success result is ignored.
		mEditor.commit();
	}
}
