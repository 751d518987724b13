/*
 * Builds a new array of speed labels each call, indexed by gameSpeed value: 0 slow, 1 medium, 2
 * fast.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

public final class SpeedOptions {
	public static String[] getSpeedLabels(Context context) {
		String[] labels = new String[3];
		labels[0] = context.getString(R.string.slow);
		labels[1] = context.getString(R.string.medium);
		labels[2] = context.getString(R.string.fast);
		return labels;
	}
}
