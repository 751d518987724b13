/*
 * Builds the user-facing difficulty names from the app's localized string resources.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

public final class DifficultyLabels {

	public static String[] getLabels(Context context) {
		// Index 0 holds the easy label and index 1 the hard label.
		String[] labels = {context.getString(R.string.easy),
				context.getString(R.string.hard)};
		return labels;
	}
}
