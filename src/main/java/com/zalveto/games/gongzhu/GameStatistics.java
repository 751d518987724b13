/*
 * Keeps win and played counts for easy and hard games and moves them to and from the app's private
 * SharedPreferences file "GongZhu". Callers change the live StatsRecord objects returned by the
 * getters, then call save to persist them. load overwrites both records from storage, and reset
 * zeros both in memory and saves at once. Changes made through the getters are not persisted until
 * save runs.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.NumberFormat;

public class GameStatistics {
	
	// ----------------------------------------
	// INNER CLASSES
	// ----------------------------------------
	
	public class StatsRecord {
		private int played;
		private int won;
		
		public void incrementPlayed() {
			played++;
		}
		
		public void incrementWon() {
			won++;
		}
		
		public void setPlayed(int value) {
			played = value;
		}
		
		public String getLosses() {
			if (played > 0)
				return Integer.toString(played - won);
			else
				return  "-";
		}
		
		/**
		 * Example: played 4, won 3 gives 3 / 4 = 0.75, formatted by the default-locale percent
		 * format, such as "75%". The double cast keeps 3 / 4 from truncating to 0.
		 */
		public String getWinPercentage() {
			if (played > 0)
				return NumberFormat.getPercentInstance().format((double)won / played);
			else
				return "-";
		}
		
		public void setWon(int value) {
			won = value;
		}
		
		public String getWins() {
			if (played > 0)
				return Integer.toString(won);
			else
				return "-";
		}
	}
	
	// ----------------------------------------
	// VARIABLES
	// ----------------------------------------
	
	private Context context = null;
	
	private StatsRecord easyStats = new StatsRecord();
	private StatsRecord hardStats = new StatsRecord();
	
	// ----------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------
	
	public GameStatistics(Context activityContext) {
		context = activityContext;
	}
	
	// ----------------------------------------
	// METHODS
	// ----------------------------------------
	
	public void save() {
		// Mode 0 is Context.MODE_PRIVATE. load must use the same file name and keys, or saved
		// counts read back as the 0 defaults.
		SharedPreferences saveData = context.getSharedPreferences("GongZhu", 0);
		SharedPreferences.Editor saveEditor = saveData.edit();
		
		saveEditor.putInt("EasyGamesPlayed", getEasyStats().played);
		saveEditor.putInt("EasyGamesWon", getEasyStats().won);
		saveEditor.putInt("HardGamesPlayed", getHardStats().played);
		saveEditor.putInt("HardGamesWon", getHardStats().won);
		
		// commit writes synchronously before returning.
		saveEditor.commit();
	}
	
	public void load() {
		SharedPreferences saveData = context.getSharedPreferences("GongZhu", 0);
		// Missing keys default to 0, so on a first run every column shows "-".
		getEasyStats().setPlayed(saveData.getInt("EasyGamesPlayed", 0));
		getEasyStats().setWon(saveData.getInt("EasyGamesWon", 0));
		getHardStats().setPlayed(saveData.getInt("HardGamesPlayed", 0));
		getHardStats().setWon(saveData.getInt("HardGamesWon", 0));
	}
	
	public void reset() {
		getEasyStats().won = 0;
		getEasyStats().played = 0;
		getHardStats().won = 0;
		getHardStats().played = 0;
		// Saving here makes the reset persist; without it, the next load would restore the old
		// counts.
		save();
	}
	
	// ----------------------------------------
	// GETTER/SETTER METHODS
	// ----------------------------------------
	
	public StatsRecord getEasyStats() {
		return easyStats;
	}
	
	public StatsRecord getHardStats() {
		return hardStats;
	}
}
