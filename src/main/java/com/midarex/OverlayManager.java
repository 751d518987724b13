/*
 * Coordinates overlay views by view type: it builds them, keeps them in per-type lists, refreshes
 * their content and decides which one is shown. Content flows from prepare, which has AdLoader
 * fetch impressions for a type and then refreshes the existing views or creates a fullscreen one,
 * to show, which displays the first enabled view. Static maps keyed by type hold the views, the
 * active view, refresh timers and preload timers. Each map is guarded by locks from
 * KeyedLocks.getLock, and each list serves as its own monitor. Most work runs on new threads, and
 * waitForPrepare lets show and refresh wait for a running prepare by briefly taking the lock that
 * prepare holds.
 */
package com.midarex;

import static com.midarex.KeyedLocks.getLock;
import static com.midarex.Logger.logDebug;
import static com.midarex.Logger.logDebugWithTag;
import static com.midarex.Logger.logException;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

final class OverlayManager {

	/**
	 * Fallback config for createView when a caller passes null; setDefaultOptions can replace it.
	 */
	private static AdConfig defaultOptions = new AdConfig();
	// view types: 1 popup, 2 fullscreen, 3/4/5 embedded normal/large/landscape
	private static Map<Integer, ArrayList<DTView>> overlays = new HashMap<Integer, ArrayList<DTView>>() {{
	    // Only types 1 to 5 get a list, and the other methods synchronize on overlays.get(type),
	    // so they must be called with one of these types.
	    put(2, new ArrayList<DTView>());
	    put(1, new ArrayList<DTView>());
	    put(3, new ArrayList<DTView>());
	    put(4, new ArrayList<DTView>());
	    put(5, new ArrayList<DTView>());
	}};

	/**
	 * Holds the pending refresh timer per type; prepareDelayed sets it, and the timer itself or
	 * cancelRefreshTimer clears it.
	 */
	private static Map<Integer, Timer> refreshTimers = new HashMap<Integer, Timer>();
	/**
	 * Pending PreloadTimer per type; schedulePreload cancels the old one before storing a new one.
	 */
	private static Map<Integer, PreloadTimer> preloadTasks = new HashMap<Integer, PreloadTimer>();
	/**
	 * View currently marked active for each type, maintained through setActiveView.
	 */
	private static Map<Integer, DTView> activeViews = new HashMap<Integer, DTView>();	
	/**
	 * Each of these objects is passed to getLock together with a type to get the lock for that
	 * concern and type.
	 */
	private static Object viewLock = new Object();
	private static Object timerLock = new Object();
	private static Object preloadLock = new Object();
	private static Object showLock = new Object();
	private static Object refreshLock = new Object();
	private static Object prepareWaitLock = new Object();

	protected static AdConfig getDefaultOptions(){
		return defaultOptions;
	}
	
	//return is DTView  
	private static DTView createView(int type, Activity activity, Impression impression,
            Map<Integer, Bitmap> images, RenderConfig config,
            AdConfig options, boolean refreshing) {

		if (options == null) options = defaultOptions;

	    DTView view = null;

	    // Type 2 builds a FullscreenView with images, type 1 a PopupView, and types 3 to 5 an
	    // EmbeddedView that keeps its type; any other value returns null.
	    switch (type) {
	        case 2:
	            view = new FullscreenView(activity, impression, images, config, options);
	            break;

	        case 1:
	            view = new PopupView(activity, impression, config, options, refreshing);
	            break;

	        case 3:
	        case 4:
	        case 5:
	            view = new EmbeddedView(activity, impression, config, options, refreshing, type);
	            break;
	    }

	    return view;
	}
	
	protected static DTView load(final Activity activity, final int type, final AdConfig options) {
	    // The show lock for the type keeps a load and a show of the same type from interleaving.
	    // Pending refresh and preload timers are dropped because a fresh cycle starts below.
	    synchronized(getLock(showLock, type)) {
	        cancelRefreshTimer(type);
	        cancelPreload(type);

	        final DTView view = createView(type, activity, null, null, new RenderConfig(), options, false);

	        view.show(activity, false, null, options, false);

	        addOverlay(view);

	        // Content is fetched only for a null config or one with the icon flag on. The refresh
	        // blocks, so load returns only after the refresh thread ends.
	        if (options == null || options.isIconEnabled()) {
	            prepare(activity, type, 0);
	            scheduleRefresh(activity, type, true, false);
	        }

	        return view;
	    }
	}

	protected static void setActiveView(int type, DTView view) {
	    synchronized(getLock(viewLock, type)) {
	        if (view != null)
	            activeViews.put(type, view);
	        else
	            activeViews.remove(type);
	    }
	}

	protected static void setOverlayVisible(final int type, final boolean value) {
	    // Runs on its own thread so the caller never waits for the refresh lock or the list
	    // monitor.
	    Thread t = new Thread() {
	        public void run() {
	        	logDebug("[MakeOverlayVisible] synchronization with other processes");
	            synchronized(getLock(refreshLock, type)) {
	                synchronized(overlays.get(type)) {
	                    if (!overlays.get(type).isEmpty()) {
	                    	 for (DTView view : overlays.get(type)) {
	                             if (view.isOverlayEnabled())
	                                 view.setWindowVisible(value);
	                         }

	                    }
	                }
	            }
	        }
	    };

	    t.start();
	}

	protected static void refreshOnConfigChange(final Activity activity, final int type) {
	    boolean isLoadContent = false;
	    // Forces the icon flag on for every view of the type. A reload happens only if at least
	    // one flag was off before: views with flags true and false trigger one, views with both
	    // true do not.
	    synchronized(overlays.get(type)) {
	        for (DTView view : overlays.get(type)) {
	            if (!view.getAdSlot().isIconEnabled()) isLoadContent = true;  //only if the iconEnable changes from false to true that we have to reload
	            view.getAdSlot().setIconEnabled(true);
	            logDebugWithTag(OverlayManager.class.toString(),"isLoadContent uniqueId "+view.getAdSlot().getUuid()+" ? "+view.getAdSlot().isIconEnabled());
	        }
	    }

	    if (isLoadContent){      
	    	logDebugWithTag(OverlayManager.class.toString(),"One config changed so we refresh");
	        prepare(activity, type, 0);
	        // Unlike in load, this refresh does not block the caller.
	        scheduleRefresh(activity, type, false, false);
	    }
	}

	protected static void prepare(final Activity activity, final int type, final long elapsed) {
	    logDebug("[Prepare] prepare process started for " + type);
	    // Blocks only until the worker thread holds the prepare lock for this type

	    logDebugWithTag(OverlayManager.class.toString(),"->Prepare create thread");

	    // The latch is released as soon as the worker holds the prepare lock. When prepare
	    // returns, any later waitForPrepare therefore blocks until this prepare ends.
	    final CountDownLatch latch = new CountDownLatch(1);
	    Thread t = new Thread() {
	        public void run() {
	            logDebug("[Prepare] synchronization with other processes");
	            synchronized(getLock(prepareWaitLock, type)) {
	                latch.countDown();

	                // Popup and embedded types with no icon-enabled view have nothing to fetch, so
	                // the worker exits without scheduling another preload.
	                if (!hasPreloadedContent(type)) {
	                    logDebug("[Prepare] no component for which to load content");
	                    return;
	                }

	                this.setPriority(Thread.NORM_PRIORITY + 2);

	                logDebug("[Prepare] preload content");

	                // The fetch and the view refresh run while the lock is held, so waiters see
	                // fully refreshed views.
	                AdLoader.load(activity, type);
	                logDebug("[Prepare] fetch UI settings");

	                RenderConfig config = new RenderConfig();

	                logDebug("[Prepare] get preloaded content for type " + type);
	                ImpressionStore impressions = AdLoader.getImpressions(type);
	                
	    			if(impressions!=null && !impressions.isEmpty()){
	    				logDebugWithTag(OverlayManager.class.toString(),"-->Prepare with impression_id list "+impressions.getImpressionIds());
	    			}
	    			else{
	    				logDebug("[Prepare] failed to get content to show for type " + type );
	    				logDebugWithTag(OverlayManager.class.toString(),"-->Prepare failed to get an impression to show for type " + type );
	    			}
	    			
	                // Non-fullscreen types refresh their views even without impressions;
	                // fullscreen needs at least one impression.
	                if ((impressions != null && !impressions.isEmpty()) ||
	                    isNotFullscreen(type)) {

	                    // Match the fetched impressions with the existing overlays and reload them.
	                    // The result tells whether none of them is an enabled overlay.

	                    boolean removeAll = refreshOverlays(activity, type, impressions);

	                    // No enabled overlay - make a new one
	                    if (isFullscreen(type) && removeAll) {
	                        createOverlayFor(activity, type, impressions, config, null);
	                    }
	                }

	                // Each prepare that gets past the content check schedules the next preload
	                // after the remaining refresh delay.
	                schedulePreload(activity, type, getRefreshDelay(type, elapsed));

	                logDebugWithTag(OverlayManager.class.toString(),"-->Prepare for "+type+" finish thread");

	                logDebug("[Prepare] Prepare process finished");
	            }
	        }
	    };
	    t.start();

	    try {
	        // Only the wait for the worker to take the lock is covered here; the caller does not
	        // wait for the worker's fetch.
	        latch.await();
	    } catch (Exception e) {
	        logException(OverlayManager.class.toString(), "Error while waiting prepare", e);
	    }
	}

	protected static void show(final Activity activity, final int type, final ShowListener listener,
            final AdConfig options, final boolean refreshing) {

		// The listener is told that waiting has started before the worker, which may block on
		// locks, is launched.
		DTView.notifyStartWaiting(activity, listener);

		Thread t = new Thread() {
		@Override
		public void run() {
			logDebug("[Show] synchronization with other processes");
			// The show lock keeps show and load for one type sequential. Pending timers are
			// cancelled because a new cycle starts after showing.
			synchronized(getLock(showLock, type)) {
				this.setPriority(Thread.NORM_PRIORITY + 2);
				boolean shown = true;
				cancelRefreshTimer(type);
				cancelPreload(type);
				if (!canShowOverlay(activity, type, options)) {
					DTView.notifyShowNotPossible(activity, 1,
							listener, false);
					logDebugWithTag(OverlayManager.class.toString(),"-->show finish thread without displaying : already displayed and not yet dismissed");
					if (options != null && !options.isIconEnabled()) ViewRegistry.removeView(type, options.getUuid());
					return;
				}

				logDebugWithTag(OverlayManager.class.toString(),"[Show] try to show " + type);

				synchronized(overlays.get(type)) {
					if (!overlays.get(type).isEmpty()) {
						for (DTView view : overlays.get(type)) {
							if (view.isOverlayEnabled()) {
								// Only the first enabled view is shown. A view that is not an
								// overlay is removed from the list after showing, and the break
								// right after that removal stops iteration over the changed list.
								shown = view.show(activity, refreshing, listener, options, true);
								if (!view.isOverlay()) overlays.get(type).remove(view);
								break;
							}
						}
					} else {
						// With an empty list, the listener gets AdLoader's load status for the
						// type as the reason.
						DTView.notifyShowNotPossible(activity,
								AdLoader.getLoadStatus(type),
								listener, refreshing);
						logDebugWithTag(OverlayManager.class.toString(),"--> show finish thread without displaying : nothing to display for view type " + type);
					}
				}

				// A shown popup or embedded view triggers an immediate prepare and a blocking
				// refresh. Any other case, including fullscreen, goes through prepareDelayed:
				// fullscreen prepares at once, other types after a five-second timer.
				if (options == null || options.isIconEnabled()) {
					if (isIconOrBanner(type) && shown) {
						prepare(activity, type, 0);
						scheduleRefresh(activity, type, true, false);
					} else {
						prepareDelayed(activity, type);
					}
				}

				// Removes the ViewRegistry entry that DTViewContainer.initialize adds for configs
				// with the icon flag off.
				if (options != null && !options.isIconEnabled()) ViewRegistry.removeView(type, options.getUuid());
				
				return;
			}
		}
		};
		t.start();
	}
	//runs on a worker thread; when isBlocking is set the caller waits for it to finish
	protected static void scheduleRefresh(final Activity activity, final int type, final boolean isBlocking,final boolean dismiss) {
		
		 final CountDownLatch latch = new CountDownLatch(1);
		

		 Thread t = new Thread() {
			 public void run() {
			 logDebugWithTag(OverlayManager.class.toString(),"refresh() : We try to refresh " + type);

			 // Views are copied in reverse list order under the monitor, so the dismiss and
			 // refresh calls below run without holding it.
			 List<DTView> listDTView = new ArrayList<DTView>();

			 synchronized(overlays.get(type)) {

				 for (int index = overlays.get(type).size() - 1; index >= 0; index--){
					 listDTView.add(overlays.get(type).get(index));
					 logDebugWithTag(OverlayManager.class.toString(),"refresh() typeDTView "+type+" index "+ index +" overlay ? " +overlays.get(type).get(index).isOverlayEnabled()+" "+((overlays.get(type).get(index).getAdSlot() != null) ? overlays.get(type).get(index).getAdSlot().getUuid():""));
				 }
			 }

			 if(dismiss){
				 for (DTView view : listDTView) {
					 view.dismissSilently();
				 }
			 }

			 // A cancelled timer means its delayed prepare never ran, so prepare runs now instead.
			 // A timer that already fired has removed itself, and this returns false.
			 if(cancelRefreshTimer(type)){
				 logDebugWithTag(OverlayManager.class.toString(),"We stoped a timer so we have to call prepare because it has not been calling "+type);
				 prepare(activity, type, 0);
			 }

			 // Waits for any running prepare, including the one just started, before redrawing.
			 waitForPrepare(type);

			 for (DTView view : listDTView) {
				 // refreshOverlays already redraws views without the overlay flag during prepare,
				 // so only flagged views are redrawn here.
				 if(view.hasOverlayFlag())
					 view.refreshDisplay(activity);
			 }
			 prepareDelayed(activity, type);

			 // Counted down only after prepareDelayed, so a blocking caller also waits until the
			 // next prepare is scheduled or started.
			 latch.countDown();
			 }
		 };
		 
		 t.start();
		 
		 if(isBlocking){
			 logDebugWithTag(OverlayManager.class.toString(),"Wait for refresh process to finish");
			 try {
				 latch.await();
			 } catch (InterruptedException e) {
				 logException(OverlayManager.class.toString(), "Wait for refresh process to finish", e);
			 }
		 }
	}
	

	protected static void setDefaultOptions(AdConfig options) {
	    defaultOptions = options;
	}

	protected static void addOverlay(DTView view) {
	    int viewType = view.getViewType();
	    synchronized(overlays.get(viewType)) {
	        overlays.get(viewType).add(view);
	    }
	}

	protected static void removeOverlay(DTView view) {
	    int viewType = view.getViewType();
	    synchronized(overlays.get(viewType)) {
	        if (overlays.get(viewType).contains(view)) {
	            overlays.get(viewType).remove(view);
	        }
	    }
	}

	protected static boolean hasOverlays(final int type) {
	    boolean noOverlays = true;

	    synchronized(overlays.get(type)) {
	        // A null list counts as having no overlays.
	        noOverlays = (overlays.get(type) == null) || overlays.get(type).isEmpty();
	    }

	    return !noOverlays;
	}

	protected static boolean canDisplay(Context context) {
	    // is in foreground
	    boolean inForeground
	    // is screen on (i.e. not locked)
	    , screenOn
	    ;

	    // Screen state is checked first, so a device with the screen off returns false without
	    // querying foreground state.
	    screenOn = DeviceUtils.isScreenActive(context);

	    if (!screenOn) {
	        logDebugWithTag(OverlayManager.class.toString(), "Application is not visible (screen off or behind screen lock)");
	        return false;
	    }

	    inForeground = DeviceUtils.isAppInForeground(context);

	    if (!inForeground) {
	        logDebugWithTag(OverlayManager.class.toString(), "Application is not in foreground");
	    }

	    return inForeground;
	}

	/**
	 * Derives the remaining wait before the next preload from the type's refresh setting.
	 */
	private static long getRefreshDelay(int type, long elapsed) {
	    long delay;

	    switch (type) {
	        case 1:
	            delay = Settings.getLong("icon_timing_refresh");
	            break;
	        case 2:
	            delay = Settings.getLong("fullscreen_timing_refresh");
	            break;
	        case 3:
	        case 4:
	        case 5:
	            delay = Settings.getLong("banner_timing_refresh");
	            break;
	        default:
	            delay = 60 * 60 * 1000;
	            break;
	    }

	    // Subtracts elapsed only when it is smaller. For example, a setting of 60000 with elapsed
	    // 5000 gives 55000, while elapsed 70000 gives the full 60000. Types outside 1 to 5 fall
	    // back to one hour.
	    return delay > elapsed ? (delay - elapsed) : delay;
	}

	protected static void dismissAll(int type) {
		switch (type) {
		// Fullscreen dismisses only its active view and leaves the list unchanged.
		case 2: {
			DTView activeView;
			synchronized(getLock(viewLock, type)) {
				activeView = activeViews.get(type);
				if (activeView != null) {
					activeViews.get(type).dismissForCause(6);
				}
			}
			break;
		}

		default: {
			// Other types dismiss and remove each enabled view from a reversed copy of the list,
			// so removeOverlay can change the real list during the loop.
			List<DTView> listDTView = new ArrayList<DTView>();

			synchronized(overlays.get(type)) {
				for (int ind = overlays.get(type).size() - 1; ind >= 0; ind--){
					listDTView.add(overlays.get(type).get(ind));
				}
			}

			for (DTView view : listDTView) {
				if (view.isOverlayEnabled()) {
					view.dismissForCause(6);
					removeOverlay(view);
				}
			}
		}
		}
	}

	protected static void schedulePreload(Activity activity,
			int type,
			long delay) {

		// Cancelling and replacing under the preload lock leaves at most one scheduled
		// PreloadTimer per type.
		synchronized(getLock(preloadLock, type)) {
			cancelPreload(type);
			preloadTasks.put(type, new PreloadTimer(activity, type, delay));
		}
	}

	private static void createOverlayFor(Activity activity,
			int type,
			ImpressionStore impressions,
			RenderConfig config,
			AdConfig options) {

		Impression impression = null;
		if (impressions != null) {
			// getOverlayId gives the key fullscreen for type 2 and the activity's hash code for
			// types 1 and 3 to 5. A null activity gives a null key.
			impression = impressions.getImpression(getOverlayId(activity, type));
		}

		// Non-fullscreen views are created even without an impression, and createView is told the
		// view is refreshing.
		if (impression != null || isNotFullscreen(type)) {
			logDebug("[Prepare] check for bitmap for type " + type);
			Map<Integer, Bitmap> images = AdLoader.getImages(type);
			logDebug("[Prepare] instantiate desired view and manage icon for type " + type);
			DTView view = createView(type, activity, impression, images, config, options, true);
			if (view != null) {
				logDebugWithTag(OverlayManager.class.toString(), "We add the overlay for type " + type + " with " + (impression != null ? "impression_id " + impression.getImpressionId() : "no impression"));
				synchronized(overlays.get(type)) {
					overlays.get(type).add(view);
				}
			}
		}
	}

	private static boolean refreshOverlays(Activity activity,
			int type,
			ImpressionStore impressions) {

		// Copied so the refresh calls run without holding the list monitor.
		List<DTView> tmpViews = new ArrayList<DTView>();
		synchronized(overlays.get(type)) {
			if (!overlays.get(type).isEmpty()) {
				for (DTView view : overlays.get(type)) {
					tmpViews.add(view);
				}
			}
		}
		// Stays true unless some refreshed view reports an enabled overlay. With no views at all
		// it is true, which makes prepare create a fullscreen view.
		boolean removeAll = true;
		
		if (!tmpViews.isEmpty()) {
			for (DTView view : tmpViews) {
				Impression impression = null;
				if (impressions != null) {
					// Impressions are matched to a view by its html template.
					impression = impressions.getImpression(view.getHtmlTemplate());
				}

				if (impression != null || isNotFullscreen(type)) {
					logDebug("[Prepare] refresh for type " + type + " with " + (impression != null ? "impression_id " + impression.getImpressionId() : "no impression" ) );
					view.refreshWith(activity, impression);

					if(!view.hasOverlayFlag()){
						view.refreshDisplay(activity);
					}

					if (view.isOverlayEnabled()) {
						removeAll = false;
					}
				}
			}
		}
		return removeAll;
	}


	private static String getOverlayId(Activity activity, int type) {
		String id = null;

		switch (type) {
		case 2:
			id = "fullscreen";
			break;

		case 5:
		case 4:
		case 3:
		case 1:
			if (activity != null) {
				id = String.valueOf(activity.hashCode());
			}
			break;
		}

		return id;
	}

	protected static void cancelPreload(int type) {
	    synchronized(getLock(preloadLock, type)) {
	        if (preloadTasks.get(type) != null) {
	            preloadTasks.get(type).cancel();
	        }
	    }
	}

	private static boolean canShowOverlay(Activity activity, int type,
	        AdConfig options) {
		logDebugWithTag(OverlayManager.class.toString(),"[Show] check if can show "+type);
	    // Waits for any running prepare so the enabled check below sees its results.
	    waitForPrepare(type);

	    boolean active = true;
	    boolean needToLoad = true;

	    synchronized(getLock(viewLock, type)) {
	        active = activeViews.get(type) != null;
	    }

	    synchronized(overlays.get(type)) {
	        if (!overlays.get(type).isEmpty()) {
	            for (DTView view : overlays.get(type)) {
	                if (view.isOverlayEnabled()) {
	                    needToLoad = false;
	                    break;
	                }
	            }
	        }
	    }

	    // With no enabled view, fullscreen runs a prepare and waits for it, while popup and
	    // embedded types build a view without an impression directly.
	    if (needToLoad) {
	    	logDebugWithTag(OverlayManager.class.toString(),"[Show] view "+type+" was not available so we load a new one ");
	        switch (type) {
	            case 2:
	                prepare(activity, type, 0);
	                waitForPrepare(type);
	                break;
	            case 1:
	            case 3:
	            case 4:
	            case 5:
	                createOverlayFor(activity, type, null, new RenderConfig(), options);
	                break;
	            default:
	                prepare(activity, type, 0);
	                waitForPrepare(type);
	        }
	    }

	    // Only for fullscreen, where usesActiveView is false, is an existing active view dismissed
	    // before another is shown; other types keep theirs.
	    if (active && !usesActiveView(type)) {
	        synchronized(getLock(viewLock, type)) {
	            if (activeViews.get(type) != null) {
	                activeViews.get(type).dismissForCause(6);
	            }
	        }
	    }

	    return true;
	}

	private static void prepareDelayed(final Activity activity, final int type) {
		// Fullscreen skips the timer and prepares at once; other types wait getTimerDelay, which
		// is five seconds.
		if(usesRefreshTimer(type)){
			synchronized(getLock(timerLock, type)) {
				if (refreshTimers.get(type) != null) { //Verify if a timer exist
					refreshTimers.get(type).cancel();
				}
			}
			final long delay = getTimerDelay(type);		
			final Timer timer = new Timer(); 
			timer.schedule(new TimerTask() {  
				public void run() {
					logDebugWithTag(PreloadTimer.class.toString(),"Timer time over "+type+" -> delayed call to prepare");
					// Removing the fired timer makes cancelRefreshTimer return false, so scheduleRefresh
					// does not run prepare a second time.
					synchronized(getLock(timerLock, type)) {
						// The identity check stops a fired timer from removing a newer timer
						// stored after it.
						if (refreshTimers.get(type) == timer) {
							refreshTimers.remove(type);
						}
					}
					// Ends the Timer's own thread, which would otherwise stay alive after its only
					// task.
					timer.cancel();
					// The timer delay is passed as elapsed, so the five seconds already waited
					// count toward the next preload.
					prepare(activity, type, delay);
				}
			}, delay); 

			synchronized(getLock(timerLock, type)) {
				// put returns any timer stored between the cancel above and here. That timer is
				// cancelled too, so only the newest timer fires.
				Timer previous = refreshTimers.put(type, timer);
				if (previous != null) {
					previous.cancel();
				}
			}
		}else{
			prepare(activity, type, 0);
		}
	}

	private static long getTimerDelay(int type) {
		return 5 * 1000;
	}

	private static boolean usesRefreshTimer(int type) {
	    switch (type) {
	        case 2:
	            return false;
	    }
	    return true;
	}

	private static boolean usesActiveView(int type) {
	    switch (type) {
	        case 2:
	            return false;
	    }
	    return true;
	}

	private static boolean isIconOrBanner(int type) {
	    switch (type) {
	        case 1:
	        case 3:
	        case 4:
	        case 5:
	            return true;
	    }
	    return false;
	}

	private static boolean hasPreloadedContent(int type) {
	    // Fullscreen always counts as having content; other types need at least one view whose ad
	    // slot has the icon flag on.
	    if (type == 2) return true;

	    synchronized(overlays.get(type)) {
	        for(int ind = overlays.get(type).size() - 1; ind >= 0; ind --) {
	            DTView view = overlays.get(type).get(ind);
	            if (view.getAdSlot().isIconEnabled()) return true;
	        }
	        return false;
	    }
	}
	
	//if it is notFullscreen : Popup or Banner
	protected static boolean isNotFullscreen(int type) {
	    switch (type) {
	        case 2:
	            return false;
	    }

	    return true;
	}
	
	//if it is Fullscreen
	protected static boolean isFullscreen(int type) {
	    switch (type) {
	        case 2:
	            return true;
	    }
	    return false;
	}

	// Groups the ad numbers (and sizes for popups) of the enabled views by template
	protected static Map<String, Map<String, String>> getRequestParams(int type) {
		Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();

		// Views are visited last to first. For popups whose views in list order have templates T,
		// T, U and ad nums 1, 2, 3, the result is T with ad_nums 2,1 and U with ad_nums 3, plus
		// matching ad_sizes. Embedded types get no ad_sizes.
		switch (type) {
		case 1:
		case 3:
		case 4:
		case 5:
			synchronized(overlays.get(type)) {
				List<DTView> views = overlays.get(type);
				for (int ind = views.size() - 1; ind >= 0; ind--) {
					if (views.get(ind).getAdSlot().isIconEnabled()) {
						Map<String, String> group = params.get(views.get(ind).getHtmlTemplate());
						if (group == null) {
							group = new HashMap<String, String>();
							group.put("ad_nums", "");
							if (type == 1) {
								group.put("ad_sizes", "");
							}
						} else {
							group.put("ad_nums", group.get("ad_nums").concat(","));
							if (group.containsKey("ad_sizes")) {
								group.put("ad_sizes", group.get("ad_sizes").concat(","));
							}
						}
						group.put("ad_nums", group.get("ad_nums").concat(String.valueOf(views.get(ind).getAdNum())));
						if (group.containsKey("ad_sizes")) {
							group.put("ad_sizes", group.get("ad_sizes").concat(String.valueOf(views.get(ind).getAdSize())));
						}
						String groupKey = views.get(ind).getHtmlTemplate();
						logDebugWithTag(OverlayManager.class.toString(), "groupKey " + groupKey + " " + group.get("ad_nums") + group.get("ad_sizes"));
						params.put(groupKey, group);
					}
				}
			}
			break;

		case 2: {
			Map<String, String> group = new HashMap<String, String>();
			// Fullscreen always sends a single group under the key fullscreen.
			group.put("ad_nums", String.valueOf(5));
			params.put("fullscreen", group);
			break;
		}

		default:
			break;
		}

		return params;
	}

	/**
	 * Returns true only if a pending timer was cancelled, which tells scheduleRefresh that the
	 * delayed prepare never ran.
	 */
	protected static boolean cancelRefreshTimer(int type) {
	    synchronized(getLock(timerLock, type)) {
	        if (refreshTimers.get(type) != null) {
	           refreshTimers.get(type).cancel();
	           refreshTimers.remove(type);
	           return true;
	        }
	    }

	    return false;
	}
	
	private static void waitForPrepare(final int type) {
		//OverlayManager.class.toString() is the Tag of the class
		logDebugWithTag(OverlayManager.class.toString(),"Trick to wait for prepare process to finish for type " + type);
	    // This is a trick to wait for prepare to finish when it has already started. 
	    // Use a lock and wait for it to be released.
	    synchronized(getLock(prepareWaitLock, type)) {
	        // When no prepare holds the lock, this returns immediately.
	        logDebugWithTag(OverlayManager.class.toString(),"Finish to wait for prepare process to finish for type " + type);
	    }
	}
}
