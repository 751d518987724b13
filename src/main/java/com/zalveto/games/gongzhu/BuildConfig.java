package com.zalveto.games.gongzhu;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
