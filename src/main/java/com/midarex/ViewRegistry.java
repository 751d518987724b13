package com.midarex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores which views are registered per ad type and which activities show them
 */
final class ViewRegistry {
    
	static final class ActivityViews {
		private List<String> viewIdList;
		private Activity activity;

		protected List<String> getViewIds() {
			return viewIdList;
		}
		protected Activity getActivity() {
			return activity;
		}
		@Override
		public String toString() {
			String result = "";
			// Output is "Act <hashCode>;" followed by each view id and ";".
			if (activity != null) {
				result += "Act "+activity.hashCode()+";";
			}
			for (String id : viewIdList) {
                result += id + ";";
            }
			return result;
		}
	}

    /** ui uuids associate to an add type */
    private static Map<Integer, List<String>> viewIds = new HashMap<Integer, List<String>>();
	/**
	 * Used through KeyedLocks per ad type, so each type's views and activity entries are guarded
	 * separately.
	 */
	private static Object lock = new Object();
	/** activity entries associated to ad type */
	private static Map<Integer, List<ActivityViews>> activityEntries = new HashMap<Integer, List<ActivityViews>>();

	/**
	 * Mark this view as 'permanent'.
	 *
	 * @param viewType view type
	 * @param pUuid view uuid
	 */
    protected static void addView(int viewType, String pUuid) {
    	Logger.logDebugWithTag(ViewRegistry.class.toString(), "Add view uniqueId "+pUuid);
    	synchronized (KeyedLocks.getLock(lock, viewType)) {
    		// The list keeps duplicates, and each removeView call drops only one occurrence.
    		if ( viewIds.get(viewType) == null ) {
    			viewIds.put(viewType, new ArrayList<String>());
    		}
    		//add entry in view ids
    		viewIds.get(viewType).add(pUuid);
    	}
    }

	/**
	 * ask the sdk to load the content of this ad type for this activity
	 *
	 * @param pAct activity
	 * @param pAdType ad type
	 */
	private static void loadContent(Activity pAct, int pAdType) {
		AdSdk.loadContent(pAct, pAdType);
	}

	/**
	 * Remove 'permanent' status for this view. An activity left without views gets its content loaded again.
	 *
	 * @param pAdType ad type to remove
	 * @param pUuid this view uuid
	 */
	protected static void removeView(int pAdType, String pUuid) {
		Logger.logDebugWithTag(ViewRegistry.class.toString(), "Remove view uniqueId "+pUuid);
    	synchronized (KeyedLocks.getLock(lock, pAdType)) {
    		// remove view from registered views
    		if ( viewIds.get(pAdType) != null ) {
    			viewIds.get(pAdType).remove(pUuid);
    		}
    		Activity activity = null;
    		// remove view to registered activities
    		if (activityEntries.get(pAdType) != null && !activityEntries.get(pAdType).isEmpty()) {
				for ( int i = 0; i < activityEntries.get(pAdType).size() ; i++) {
					ActivityViews entry = activityEntries.get(pAdType).get(i);
					if (entry.getViewIds().contains(pUuid)) {
						entry.getViewIds().remove(pUuid);
						// if activity has no more views, remove it from registered activities
						if (entry.getViewIds().isEmpty()) {
							activityEntries.get(pAdType).remove(entry);
							activity = entry.getActivity();
							// Stepping back keeps the index on the entry that moved into the
							// removed slot.
							--i;
						}
					}
				}
    		}
    		
    		// Runs while the per-type lock is held. When several entries were emptied, only the
    		// last one found is passed on.
    		if ( activity != null ) {
    			loadContent(activity, pAdType);
    		}
		}
	}    
}
