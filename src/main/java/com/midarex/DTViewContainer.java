/*
 * Hosts one overlay view of a given type inside a relative layout, loads it on a background thread
 * and adds it to the layout once the container is on screen. The constructor records the config's
 * icon flag and starts loading. The loading thread gets the view from OverlayManager.load under
 * overlayLock and posts it into the layout if the container is already attached. Attaching starts
 * a new load only when no overlay exists and none is in progress, then shows any loaded overlay.
 * Detaching dismisses and unregisters the overlay on a worker thread unless the container has been
 * attached again by then.
 */
package com.midarex;

import static com.midarex.Logger.logDebugWithTag;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

abstract class DTViewContainer extends RelativeLayout {
    private static final Map<String, Integer> sizeCodes = new HashMap<String, Integer>() {{
        put("normal", 3);
        put("large", 4);
        put("landscape", 5);
    }};

    private AdConfig options = null;
    private DTView overlay;

    /**
     * Serializes the loading, attach and detach threads over the overlay field, so a detach cannot
     * dismiss a view while a load is still assigning it.
     */
    private Object overlayLock = new Object();

    /**
     * Icon flag as given at construction; onAttachedToWindow writes it back into options before
     * reloading, so a reload uses the original flag.
     */
    private boolean loadContent = false;

    private Object stateLock = new Object();

    /**
     * True from the start of initialize until the loading thread finishes or finds no AdSdk
     * instance; onAttachedToWindow reads it under stateLock to avoid starting a second load.
     */
    private boolean initializing = false;
    /**
     * Volatile because the attach and detach callbacks write it and the worker threads read it.
     */
    private volatile boolean attached = false;

    private int type;

    public DTViewContainer(Activity activity, AdConfig options, int type) {
         super(activity);

        this.options = options;
        loadContent = this.options.isIconEnabled();
        this.type = type;

        initialize();
    }

    private void initialize() {
    	
        synchronized(stateLock) {
            initializing = true;
        }

        logDebugWithTag(DTViewContainer.class.toString(), "init called");

        // A config with the icon flag off is registered with ViewRegistry under its type and uuid;
        // the loading thread removes that entry once the view exists.
        if (options != null && !options.isIconEnabled()) ViewRegistry.addView(type, options.getUuid());

        Thread t = new Thread() {

            @Override
            public void run() {
            	// Nothing is loaded without an SDK instance, but initializing must still be reset,
            	// or a later attach would never retry.
            	if (AdSdk.getInstance() == null) {
            	    synchronized (stateLock) {
            	        initializing = false;
            	    }
            	    return;
            	}
                synchronized(overlayLock) {
			                // The constructor only accepts an Activity, so getContext() can be
			                // cast back to one for load.
			                overlay = OverlayManager.load((Activity) getContext(), type, options);

			                if (overlay.getAdSlot() != null && !overlay.getAdSlot().isIconEnabled())
			                    ViewRegistry.removeView(type, overlay.getAdSlot().getUuid());

			                // If the container is not attached yet, showing is left to
			                // onAttachedToWindow, whose thread waits on overlayLock and then sees
			                // the assigned overlay.
			                if (attached) showView(overlay);

			                synchronized (stateLock) {
			                    initializing = false;
			                }
                }
            }
        };

        t.start();
    }

    private void showView(DTView view) {
        overlay = view;

        if (overlay != null) {
            // Child views must be changed on the UI thread, so the work is posted; overlay is read
            // again inside because a detach may null it before the runnable runs.
            post(new Runnable() {
                public void run() {
                    removeAllViews();

                    // The parent check keeps addView from receiving a view that already belongs to
                    // a layout.
                    if (overlay != null && overlay.getParent() == null) {
                        LayoutParams params = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);

                        addView(overlay, params);
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
    	
        super.onAttachedToWindow();
        attached = true;

        boolean initializingState;
        synchronized(stateLock) {
            initializingState = initializing;
        }

        // If we have not initialized yet and we're not initializing, do it
        if (overlay == null && !initializingState) {
            // Clears any child left from an earlier overlay before a fresh load.
            removeAllViews();

            options.setIconEnabled(loadContent);
            initialize();
        }

        // Start a thread and wait for the overlay if we have one loaded
        Thread t = new Thread(new Runnable() {
            public void run() {
            	
                synchronized(overlayLock) {
                    logDebugWithTag(DTViewContainer.class.toString(), "DTViewContainer attached to window");
                    if (getContext() instanceof Activity && overlay != null)
                        showView(overlay);
                }
            }
        });

        t.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;

        Thread t = new Thread(new Runnable() {
            public void run() {
            	
                synchronized(overlayLock) {
                    logDebugWithTag(DTViewContainer.class.toString(), "DTViewContainer detached from window");

                    // attached is checked again under the lock, so a quick detach followed by an
                    // attach keeps the overlay instead of dismissing it.
                    if (overlay != null && !attached) {
                        overlay.dismissForCause(6);
                        OverlayManager.removeOverlay(overlay);

                        overlay = null;
                    }
                }
            }
        });

        t.start();
    }
}
