/*
 * Integer codes for difficulty and their localized labels; each label's array index equals its
 * code (EASY 0, HARD 1).
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

//-------------------------------------------------
// GameSettingDifficulty
//-------------------------------------------------
public final class GameSettingDifficulty 
{
	public static final int EASY = 0;
	public static final int HARD = EASY + 1;
	
	public static String[] getDifficultyValues(Context pContext)
	{
		return new String[]{pContext.getString(R.string.easy), pContext.getString(R.string.hard)};
	}
}
