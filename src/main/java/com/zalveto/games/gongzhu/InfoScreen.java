/*
 * Two-layer scene holding an InfoScreenConfig; selectedMode and GAME_LAYER are static and shared
 * by every instance.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

public class InfoScreen extends BaseScene {
	private InfoScreenConfig settings;
	public static int selectedMode = 1;
	public static int GAME_LAYER = 0;
	
	public InfoScreen(Context context, ScreenManager screenManager, InfoScreenConfig settings) {
		super(2, context, screenManager);
		this.settings = settings;
	}
}
