/*
 * Integer codes for game speed and their localized labels; each label's array index equals its
 * code (SLOW 0, MEDIUM 1, FAST 2).
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

//-------------------------------------------------
// GameSettingSpeed
//-------------------------------------------------
public final class GameSettingSpeed 
{
	public static final int SLOW = 0;
	public static final int MEDIUM = SLOW + 1;
	public static final int FAST = MEDIUM + 1;
	
	public static String[] getSpeedValues(Context pContext)
	{
		return new String[]{pContext.getString(R.string.slow), pContext.getString(R.string.medium), pContext.getString(R.string.fast)};
	}
}
