/*
 * Shows an HTML ad in WebViews, either as an overlay window added through the WindowManager or as
 * a fullscreen view whose dismissal can finish the host activity. The caller thread prepares
 * content with prepare() or show(): it holds renderLock, posts layout building and HTML loading to
 * the UI thread, and waits until the page-finished or error callbacks or show's own UI runnable
 * call notifyAll, or until the configured timeout ends. Refreshes are two-step: refreshWith()
 * loads the next ad into a hidden ContentLayout, and refreshDisplay() swaps it in. Calls from the
 * page's JavaScript (dismiss, showBrowser, tapAppProcess) end in either a scheduled refresh for
 * overlays or dismissForCause() with a cause code. When the view becomes visible, the impression
 * is reported through addToNotifications.
 */
package com.midarex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

abstract class DTView extends FrameLayout {

    /**
     * Preferred over the HTML passed to loadHtml whenever it is non-null.
     */
    private String htmlContent = null;
    /**
     * Bitmaps for the dismiss images, keyed by the mask numbers 0 to 4 that ContentLayout passes
     * to createImage; a missing key means that image is not created.
     */
    private Map<Integer, Bitmap> bitmaps = null;
    /**
     * Monitor that callers wait on while the UI thread renders; it is woken by onPageFinished,
     * onReceivedError, abortShow, prerender's invalid-content branch and show's UI runnable.
     */
    private Object renderLock = new Object();
    /**
     * Impression loaded by refreshWith into a hidden layout; refreshDisplay moves it into
     * impression and clears it.
     */
    private Impression pendingImpression = null;
    private Impression.AdHtml pendingContent = null;
    /**
     * Also serves as the fullscreen flag for setChildrenVisibility and selects event id 2 instead
     * of 1.
     */
    private boolean finishOnDismiss = false;
    /**
     * Set by prepare(); when true, show() skips rendering again unless the ad slot configuration
     * changed.
     */
    private boolean prerendered = false;
    /**
     * Set to true at the end of a successful show(); read through isDisplayed().
     */
    private Boolean displayed=false;
    //LOCK
    private Object viewLock = new Object();
    /**
     * Index 0 is the layout currently shown; refreshWith appends a hidden layout at the end, and
     * replaceLayout removes all but the last.
     */
    protected List<ContentLayout> layouts = new ArrayList<ContentLayout>();
    protected ShowListener listener = null;

    /**
     * Slot configuration compared in show() through isSameAs to detect a configuration change.
     */
    protected AdConfig adSlot = null;

    protected Activity activity;

    /**
     * Size of each ContentLayout's WebView, which is centred in its parent.
     */
    protected int contentHeight = LayoutParams.WRAP_CONTENT;
    protected int contentWidth = LayoutParams.WRAP_CONTENT;

    /**
     * Applied to each ContentLayout created after it is set; handleDismiss clears it.
     */
    protected OnClickListener clickListener = null;


    /**
     * Window size, gravity and background used by createLayoutParams and buildLayout; with
     * backgroundAlpha 0 the black background is fully transparent.
     */
    protected int overlayWidth = LayoutParams.WRAP_CONTENT;
    protected int overlayHeight = LayoutParams.WRAP_CONTENT;
    protected int gravity = Gravity.CENTER;
    protected int backgroundColor = Color.BLACK;
    protected int backgroundAlpha = 0;

    //View type
    protected int viewType = 2;
    //Advert info
    private Impression.AdHtml content = null;
    /**
     * Supplies the render timeout and the density that dismiss images are scaled against.
     */
    protected RenderConfig config = null;
    /**
     * True for overlay views: these stay non-focusable, ignore the back key, and schedule a
     * refresh instead of dismissing.
     */
    protected boolean overlay = false;
    /**
     * When false, the view is never added to or removed from the WindowManager, and show() never
     * treats a repeat call as a duplicate.
     */
    protected boolean overlayEnabled = true;
    /**
     * Set by loadHtml and read in onPageFinished to log the load time.
     */
    private  long loadStartTime = 0;
    private  Impression impression;
    /**
     * Set by setWindowVisible; when false, isWindowVisible reports invisible and onNewPicture does
     * not make the view visible.
     */
    private boolean visibilityEnabled = true;

    //helpers

    private static String readStream(InputStream stream) throws UnsupportedEncodingException {
        // Each line gets a trailing newline, the last one included; an IOException part-way
        // returns the text read so far, and the stream is closed in every case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                result.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result.toString();
    }

    /**
     * Clears this type's active view and wakes any thread waiting in waitForRender, so a failed
     * show or load does not wait out the full timeout; onReceivedError passes notify false so the
     * listener is not told.
     */
    private void abortShow(int cause, boolean notify) {
        Logger.logDebug(DTView.class.toString(), "Can't show DTView for reason number " + cause);
        OverlayManager.setActiveView(viewType, null);
        synchronized (renderLock) {
            renderLock.notifyAll();
        }
        if (notify) {
            notifyShowNotPossible(activity, cause, listener, finishOnDismiss);
        }
    }

    /**
     * Does nothing when activity is null, not even calling the listener. With a listener, the
     * activity is finished only if finishing was requested and onShowNotPossible returned false;
     * without one, it is finished whenever finishing was requested.
     */
    protected static void notifyShowNotPossible(final Activity activity, final int cause, final ShowListener listener, final boolean finish) {
        Logger.logDebug(DTView.class.toString(), "onShowNotPossible() is called");
        if (activity == null) {
            return;
        }
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean handled = listener.onShowNotPossible(activity, cause);
                    if (finish && !handled && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        } else {
            if (finish && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * A non-null listener requires a non-null activity, because the callback is posted through it.
     */
    protected static void notifyStartWaiting(final Activity activity, final ShowListener listener) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStartWaiting(activity);
                }
            });
        }
    }

    /**
     * A null base URL with inline data means the page has no origin to resolve relative links
     * against.
     */
    private void loadHtml(WebView webview, String html) {
        loadStartTime = System.currentTimeMillis();
        Logger.logDebug(DTView.class.toString(), "Load html content for view uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") + " " + viewType);
        if (htmlContent != null) {
            webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        } else {
            webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
    /**
     * Called when the DTView needs to be completely dismissed
     * @param cause
     */
    private void handleDismiss(int cause) {

        // Clearing clickListener means layouts built after a dismiss get no click handler. Only
        // cause 2 finishes the activity; the dismiss images with cause 2 are the bottom image and
        // the top corner image.
        clickListener = null;
        notifyDismiss(cause);
        OverlayManager.setActiveView(viewType, null);
        if (cause == 2 && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Reporting depends on tryShow(): only when it returns true are onImpressionChanged and
     * AdSdk.addNotification called, so repeated visibility events go through the same check.
     */
    private void addToNotifications(Impression impression) {
        if (impression != null) {
            if (impression.tryShow()) {
                onImpressionChanged(impression);
                Logger.logDebug(DTView.class.toString(), "This impression " + impression.getImpressionId() + " is added to the notification list");
                AdSdk.addNotification(impression);
            } else {
                Logger.logDebug(DTView.class.toString(), "This impression " + impression.getImpressionId() + " has already been added to the notification list");
            }
        }
    }

    /**
     * Requires at least one entry in layouts. All five images are hidden first, then chosen by the
     * flag and the current orientation: fullscreen landscape shows the two corner images,
     * fullscreen portrait shows the left and bottom images, and non-fullscreen shows only the top
     * image.
     */
    private void setChildrenVisibility(boolean fullscreen) {
        ContentLayout currentLayout = null;

        synchronized (layouts) {
            currentLayout = layouts.get(0);
        }

        if (currentLayout != null) {
            if (currentLayout.leftImage != null) {
                currentLayout.leftImage.setVisibility(View.GONE);
            }
            if (currentLayout.bottomImage != null) {
                currentLayout.bottomImage.setVisibility(View.GONE);
            }
            if (currentLayout.bottomCornerImage != null) {
                currentLayout.bottomCornerImage.setVisibility(View.GONE);
            }
            if (currentLayout.topCornerImage != null) {
                currentLayout.topCornerImage.setVisibility(View.GONE);
            }
            if (currentLayout.topImage != null) {
                currentLayout.topImage.setVisibility(View.GONE);
            }
            // Read on each call, so onConfigurationChanged can re-run this method after a rotation
            // and get the other image set.
            boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (fullscreen) {

                if (landscape) {
                    if (currentLayout.bottomCornerImage != null) {
                        currentLayout.bottomCornerImage.setVisibility(View.VISIBLE);
                    }
                    if (currentLayout.topCornerImage != null) {
                        currentLayout.topCornerImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (currentLayout.leftImage != null) {
                        currentLayout.leftImage.setVisibility(View.VISIBLE);
                    }
                    if (currentLayout.bottomImage != null) {
                        currentLayout.bottomImage.setVisibility(View.VISIBLE);
                    }

                }
            }
            if (!fullscreen && currentLayout.topImage != null) {
                currentLayout.topImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Skipped when the activity is null or finishing, so a dismiss that finishes the activity
     * first does not reach the listener.
     */
    private void notifyDismiss(final int cause) {
        Logger.logDebug(DTView.class.toString(), "onDismiss() is called");
        if (activity != null && !activity.isFinishing()) {
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.onDismiss(activity, cause);
                    }
                });
            }
        }
    }

    /**
     * Runs on the caller thread and blocks until rendering is signalled or the timeout ends.
     */
    private void prerender(Activity activity) {
        if(activity != null) {
            warmUpWebView();
            // The lock is held while the UI work is posted and released only inside
            // waitForRender's wait(), so a notifyAll from the UI thread cannot happen before the
            // wait starts and be lost.
            synchronized (renderLock) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        long buildStartTime=System.currentTimeMillis();

                        buildLayout();

                        Logger.logTiming(DTView.class.toString(),"DTView.build()",buildStartTime);

                        // With valid content, the wait ends through the WebView callbacks;
                        // otherwise the runnable wakes the waiter directly, because no page load
                        // will.
                        if (content != null && isValidContent(content)) {
                            long loadCallStartTime=System.currentTimeMillis();
                            synchronized (layouts.get(0)) {
                                loadHtml(layouts.get(0).webView, content.getHtml());
                            }
                            Logger.logTiming(DTView.class.toString(),"DTView.load()",loadCallStartTime);
                        } else {
                            synchronized (renderLock) {
                                renderLock.notifyAll();
                            }
                        }
                    }
                });
                // The caller must already hold renderLock here, because wait() needs the monitor.
                waitForRender();
            }
        }
    }

    /**
     * Blocks the caller until the UI thread has hidden the current layout and removed the view
     * from the WindowManager.
     */
    private void removeFromUi(Activity activity) {
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (viewLock) {
                    synchronized (layouts) {
                        layouts.get(0).setVisibility(View.INVISIBLE);
                    }
                    removeFromWindowManager();
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger.logException(DTView.class.toString(), "Failed to wait for DTView to be removed from UI", e);
        }
    }

    /**
     * Leaves exactly one fresh ContentLayout in layouts and as the only child. The view starts
     * INVISIBLE; onNewPicture makes it visible once the WebView has drawn something with a nonzero
     * height.
     */
    private void buildLayout() {
        synchronized (viewLock) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setVisibility(View.INVISIBLE);


            // The alpha is applied to the drawable, so for example colour black with
            // backgroundAlpha 0 gives a transparent background.
            ColorDrawable backgroundColorDrawable = new ColorDrawable(backgroundColor);
            backgroundColorDrawable.setAlpha(backgroundAlpha);
            setBackgroundDrawable(backgroundColorDrawable);

            ContentLayout layout = new ContentLayout(getContext());
            synchronized (layouts) {
                // Any earlier layouts are dropped, so calling this again, as show() does after a
                // configuration change, does not stack WebViews.
                if (!layouts.isEmpty()) {
                    removeAllViews();
                    layouts.clear();
                }
                layouts.add(layout);
            }
            addView(layout);
        }
    }

    /**
     * Counts as visible unless the window is GONE; INVISIBLE still counts, and
     * setWindowVisible(false) overrides both cases.
     */
    private boolean isWindowVisible() {
        Logger.logDebug(DTView.class.toString(), hashCode() + " getWindowVisibility() " + getWindowVisibility());
        return getWindowVisibility() != View.GONE && visibilityEnabled;
    }

    /**
     * Example: layouts [shown, pending] becomes [pending], with pending made visible before the
     * old one is removed, so the slot is not left empty in between.
     */
    private void replaceLayout() {
        synchronized (viewLock) {
            Logger.logDebug(DTView.class.toString(), "Layout is replaced");
            synchronized (layouts) {
                if (!layouts.isEmpty()) {
                    layouts.get(layouts.size() - 1).setVisibility(View.VISIBLE);
                }
                while (layouts.size() > 1) {
                    removeView(layouts.get(0));
                    layouts.remove(0);
                }
            }
        }
    }

    private void warmUpWebView() {
        try {
            getViewType();
            getViewType();
            getViewType();
            getViewType();
        }catch (Exception e){
            Logger.logException(DTView.class.toString(),"Failed to load dummy url", e);
        }
    }

    // Waits on renderLock (held by the caller) until rendering is signalled or the configured timeout elapses
    private void waitForRender() {
        // A timeout of zero or less means waiting with no time limit until notifyAll is called.
        int timeout = config.getRenderTimeout();
        try {
            if (timeout > 0) {
                renderLock.wait(timeout);
            } else {
                renderLock.wait();
            }
        } catch (InterruptedException e) {
            Logger.logException(getClass().toString(), "Interrupt while waiting for rendering dismiss", e);
        }
    }

    /**
     * getAdWidth and getAdHeight are called during construction, so subclass overrides run before
     * the subclass's own constructor body. A null imp leaves content null.
     */
    protected DTView(Context context,Impression imp,Map<Integer, Bitmap> bitmaps,RenderConfig config, AdConfig adSlot,int viewType) {
        super(context);
        this.viewType = viewType;

        this.bitmaps = bitmaps;

        overlayEnabled = true;

        this.config = config;

        this.adSlot = adSlot;

        this.impression = imp;

        content = (imp!=null)?imp.acquireAd(getAdWidth(),getAdHeight()):null;

        Logger.logDebug(DTView.class.toString(), "DTView instantiated with " + ((imp!=null)?"impression_id " + impression.getImpressionId() : "no impression"));

    }

    /**
     * Subclasses supply the HTML template; it is not read here.
     */
    protected abstract String getHtmlTemplate();

    /**
     * Size passed to Impression.acquireAd when picking the ad variant for this view.
     */
    protected abstract int getAdWidth();
    protected abstract int getAdHeight();

    /**
     * Runs on a non-UI caller too: the WindowManager removal is posted and awaited. If it is
     * already on the UI thread, Activity.runOnUiThread runs the task right away, so the latch does
     * not deadlock the dismiss-image click handlers.
     */
    protected void dismissForCause(int cause) {
        synchronized (this) {
            Logger.logDebug(getClass().toString(), "dismiss for cause " + cause);
            if (activity != null && !activity.isFinishing()) {
                final CountDownLatch latch = new CountDownLatch(1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeFromWindowManager();
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Logger.logException(DTView.class.toString(), "Failed to wait for dismiss process", e);
                }
            }
            // Runs even when the activity is null or finishing, so the active view is still
            // cleared.
            handleDismiss(cause);
        }
    }

    /**
     * Marks the view as prerendered before rendering, so a later show() reuses this render unless
     * the configuration changes.
     */
    protected void prepare(Activity activity) {
        prerendered = true;
        prerender(activity);
    }

    /**
     * Prepares new content for the given impression; refreshDisplay() makes it visible.
     * @param act - activity used when no activity has been set yet
     * @param newImpression
     */
    protected void refreshWith(final Activity act, final Impression newImpression) {
        // Holding this object's monitor serialises refreshWith with show, refreshDisplay,
        // dismissForCause and tapAppProcess.
        synchronized (this) {
            if (newImpression != null) {
                Logger.logDebug(DTView.class.toString(), "DTView " + getViewType() + " uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") + " is refreshed with impression_id " + newImpression.getImpressionId());
                final Impression.AdHtml adhtml = newImpression.acquireAd(getAdWidth(),getAdHeight());
                // A view that was never rendered simply swaps its current impression and content,
                // and the next show() renders them.
                if (!isDisplayed() && !prerendered ) {
                    impression = newImpression;
                    content = adhtml;
                }else{
                    // Falls back to the argument only when show() has never stored an activity;
                    // with neither, no layout is built but the event id is still added.
                    Activity localActivity = activity != null ? activity : act;
                    if (localActivity != null) {
                        warmUpWebView();
                        final CountDownLatch latch = new CountDownLatch(1);
                        localActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.logDebug(DTView.class.toString(), "DTView " + getViewType() + " uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") + " content is refreshed on UIThread");

                                // Added invisible at child index 0, so it is drawn behind the
                                // shown layout while it loads; in layouts it goes at the end,
                                // where replaceLayout expects it.
                                ContentLayout layout = new ContentLayout(getContext());
                                layout.setVisibility(INVISIBLE);
                                synchronized (layouts) {
                                    layouts.add(layout);
                                }
                                pendingImpression = newImpression;
                                pendingContent = adhtml;

                                addView(layout, 0);
                                if (pendingContent != null) {
                                    Logger.logDebug(DTView.class.toString(), "Refresh html content for view uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") + " " + viewType);
                                    loadHtml(layout.webView, pendingContent.getHtml());
                                }else{
                                    Logger.logDebug(DTView.class.toString(), "Refresh html content for view uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") + " " + viewType +" not possible !");
                                }
                                latch.countDown();
                            }
                        });

                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Logger.logException(DTView.class.toString(), "Error while waiting for refresh", e);
                        }
                    }
                    // Event id 2 marks a fullscreen refresh (finishOnDismiss set) and 1 a
                    // non-fullscreen one.
                    if (newImpression != null) {
                        newImpression.addEventId((finishOnDismiss) ? 2 : 1);
                    }
                }
            }else {
                Logger.logDebug(DTView.class.toString(), "DTView is refreshed with no impression of type : " + getViewType());
                // Clearing the pending pair makes the next refreshDisplay hide the current content
                // instead of swapping.
                pendingImpression = null;
                pendingContent = null;
            }
        }
    }

    /**
     * Hook called from show() under viewLock just before prerendering, with the activity and the
     * new slot.
     */
    protected void onContentBound(Context context, AdConfig adSlot){
        //Virtual
    }

    /**
     * Hook called each time addToNotifications reports an impression.
     */
    protected void onImpressionChanged(Impression impression){
        //Virtual
    }

    /**
     * Only overlay views with overlay enabled respond; the flag is stored right away, and the
     * visibility change is posted to the view's UI thread.
     */
    protected void setWindowVisible(boolean visible) {
        if (overlayEnabled && overlay) {
            visibilityEnabled = visible;
            post(new Runnable() {
                @Override
                public void run() {
                     synchronized (viewLock){
                        if(visibilityEnabled){
                            setVisibility(VISIBLE);
                        }else{
                            setVisibility(INVISIBLE);
                        }
                    }

                }
            });
            // Read directly after posting, so the impression is reported before the posted
            // visibility change has run.
            if (visibilityEnabled) {
                addToNotifications(impression);
            }
        }
    }

    /**
     * Method is called to show the DTView
     * Returns false if the call is ignored because the same content is already shown
     * Returns true otherwise
     */
    protected boolean show(Activity activity, final boolean finishOnDismiss, ShowListener listener, AdConfig adSlot,boolean overlayEnable) {
        // Order: detect changes, drop a duplicate call, remove the old window if needed, store the
        // new activity and listener, render if needed, check content and activity, then add to the
        // window on the UI thread and wait for it.
        synchronized (this) {

            Logger.logDebug( DTView.class.toString(), "DTView.show() is called");

            // A change is only detected when an earlier slot exists; the first show with no stored
            // slot counts as unchanged.
            boolean configChange = ((this.adSlot != null)&&(!this.adSlot.isSameAs(getViewType(), adSlot)));

            // True when no activity was stored yet or a different one is passed, so a first call
            // always counts as an activity change.
            boolean activityChanged = (this.activity!=null && this.activity.equals(activity))?false:true;
            overlayEnabled = overlayEnable;

            // Returns false only when the same slot and activity are shown again while displayed
            // with content and overlay enabled.
            if(!configChange&& !activityChanged && overlayEnabled && isDisplayed()&& content !=null){
                //We just ignore this call
                return false;
            }

            // Example: showing in a new activity while displayed with overlay enabled removes the
            // window from the old activity first, and the UI runnable later adds it again.
            boolean kill = false;
            if((activityChanged || configChange) && isDisplayed() && overlayEnabled){
                kill = true;
            }else{
                kill = false;
            }

            if(kill){
                removeFromUi(activity);
            }

            this.activity = activity;
            this.listener = listener;
            this.finishOnDismiss = finishOnDismiss;
            // Event ids are added here only for view type 2, the default type.
            if(getViewType() == 2 && impression != null){
                impression.addEventId((!finishOnDismiss)?1:2);
            }

            // If nothing was prerendered or the configuration changed, the UI is rendered again
            if (!prerendered || configChange) {
                // onContentBound runs under viewLock so it cannot overlap buildLayout or
                // replaceLayout.
                synchronized (viewLock) {
                    onContentBound(this.activity, adSlot);
                }
                prerender(this.activity);
                Logger.logDebug(DTView.class.toString(),  "DTView.show() we reinit it because not prerendered or config is different");
            }else{
                // When reusing a prerendered layout, only the stored slot is updated.
                this.adSlot = adSlot;
            }

            // Empty or whitespace-only HTML aborts with cause 0, but only for types that
            // OverlayManager does not report as not fullscreen.
            if (!OverlayManager.isNotFullscreen(viewType) && (content == null || content.getHtml().trim().length() == 0)) {
                Logger.logError(DTView.class.toString(),  "No content received");
                abortShow(0, true);
                return true;
            }

            // A null or finishing activity aborts with cause 1 and notifies the listener.
            if (!canShow()) {
                Logger.logError(DTView.class.toString(), "Error because can't display");
                abortShow(1, true);
                return true;
            } else {
                Logger.logDebug(DTView.class.toString(), "DTView.show() we can display it");
                synchronized (renderLock) {
                     // Copied to a final local so the posted runnable can read it.
                     final boolean wereKilled = kill;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setChildrenVisibility(finishOnDismiss);

                            // Adds the window when the old one was removed above or on first
                            // display; otherwise the existing window is kept.
                            if(wereKilled || !isDisplayed()){
                                addToWindowManager();
                            }
                            notifyShown();
                            addToNotifications(impression);
                           Logger.logDebug(DTView.class.toString(), "DTView.show() wait for rendering");
                            synchronized (renderLock) {
                                renderLock.notifyAll();
                            }

                           Logger.logDebug(DTView.class.toString(), "DTView.show() rendered");
                        }
                    });
                    // Woken by the runnable's notifyAll after the view is added, or by a page-load
                    // callback, or by the timeout.
                    waitForRender();
                    // Registers this view as the active one for its type only after the wait
                    // returns.
                    OverlayManager.setActiveView(viewType, this);

                }
            }

            synchronized (displayed){
                displayed = true;
            }

            return true;
        }
    }

    /**
     * Margin hooks for the dismiss images, given the image mask and its scaled size; all default
     * to 0.
     */
    protected int getMarginLeft(int mask, int bitmapWidth) {
        return 0;
    }

    /**
     * Hook used by prerender; when it returns false no HTML is loaded and the waiter is woken at
     * once.
     */
    protected boolean isValidContent(Impression.AdHtml content){
        return true;
    }

    protected int getMarginRight(int mask, int bitmapWidth) {
        return 0;
    }

    /**
     * Method to call when the content should be updated.
     */
    protected void refreshDisplay(final Activity act) {
        // Without pending content, a rendered view clears its impression and hides its layout;
        // with pending content, the pending pair becomes current and the layouts are swapped on
        // the UI thread.
        synchronized (this) {
            if (pendingContent == null) {
                Logger.logDebug(DTView.class.toString(), "DTView is not refreshed because no content set with refreshContent() uniqueId" +  ((adSlot != null) ? adSlot.getUuid() : ""));
                if(isDisplayed() || prerendered) {
                    impression = null;
                    content = null;
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (layouts) {
                                if (!layouts.isEmpty()) {
                                    layouts.get(0).setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            }else {
                // We set a new visible content based on refreshWith
                impression = pendingImpression;
                // The pending fields are cleared at once, so a second refreshDisplay without a new
                // refreshWith goes to the hiding branch.
                pendingImpression = null;
                content = pendingContent;
                pendingContent = null;
                Logger.logDebug(DTView.class.toString(), "DTView uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") + " is refreshed with " + impression.getImpressionId() + " " + viewType);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // replaceLayout runs before the visibility check, so the impression
                        // reported is the one for the layout just shown.
                        replaceLayout();
                        if (isWindowVisible()) {
                            addToNotifications(impression);
                            Logger.logDebug(DTView.class.toString(), "getWindowVisibility() check " + DTView.this.hashCode() + " id " + ((impression != null) ? impression.getImpressionId() : "no imp") + " overlay " + overlayEnabled + " is visible ? " + (getWindowVisibility() != View.GONE));
                        }
                    }
                });
            }
        }
    }

    protected int getMarginTop(int mask, int bitmapWidth) {
        return 0;
    }

    protected int getMarginBottom(int mask, int bitmapWidth) {
        return 0;
    }

    /**
     * Drops any preload for this type and asks OverlayManager to schedule a refresh for the stored
     * activity.
     */
    protected void processNextRefresh() {
        Logger.logDebug( getClass().toString(), "Process next refresh for view type " + viewType);
        OverlayManager.cancelPreload(viewType);
        OverlayManager.scheduleRefresh(activity, viewType, false, true);
    }

    /**
     * Exposed to the page's script; overlay views move on to the next refresh, and other views are
     * dismissed with cause 6.
     */
    @JavascriptInterface
    public void dismiss() {
        OverlayManager.cancelRefreshTimer(viewType);
        OverlayManager.cancelPreload(viewType);
        Logger.logDebug( getClass().toString(), "Dismiss from JS ");
        if (isOverlay()) {
            processNextRefresh();
        } else {
            dismissForCause(6);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This listener is called before even the WebView gets the event
        if (!overlay && event.getRepeatCount() == 0) {
            // Only the first key-down of a back press is handled; repeats and key-ups go to the
            // default dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    Logger.logDebug(DTView.class.toString(), "Back button click event");
                    dismissForCause(0);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides the current layout on the UI thread and waits, without removing the window, notifying
     * the listener or clearing the active view.
     */
    protected void dismissSilently() {
        synchronized (this) {
            if (activity != null && !activity.isFinishing()) {
                final CountDownLatch latch = new CountDownLatch(1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (viewLock) {
                            synchronized (layouts) {
                                layouts.get(0).setVisibility(View.INVISIBLE);
                            }
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Logger.logException(DTView.class.toString(), "Failed to wait for dismiss process", e);
                }
            }
        }
    }
    // Returns true once show() has displayed the view
    private boolean isDisplayed(){
        synchronized (displayed){
            return displayed.booleanValue();
        }
    }
    /**
     * Only the activity is checked; content is checked separately in show().
     */
    private boolean canShow() {
        if (activity == null || activity.isFinishing()) {
            Logger.logDebug( "[Show] can't show because of displaying activity");
            return false;
        }
        return true;
    }

    /**
     * The view is added with createLayoutParams; a RuntimeException from the WindowManager is
     * logged, and show() still goes on to notify the listener and register the view.
     */
    private void addToWindowManager() {
        // We should not be displayed if the option has been specified
        if (isOverlayEnabled()) {
            Logger.logDebug( getClass().toString(), "Overlay DTView is added to the WindowManager");
            try {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(DTView.this, createLayoutParams());
            } catch (RuntimeException e) {
                Logger.logException(DTView.class.toString(), "Failed to show the overlay", e);
            }
        }
    }

    /**
     * Does nothing when overlay is disabled, matching addToWindowManager, and logs rather than
     * throws when the view is not attached.
     */
    private void removeFromWindowManager() {
        if (isOverlayEnabled() && activity != null) {

            Logger.logDebug( getClass().toString(), "Overlay DTView is removed from the WindowManager");
            try {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(DTView.this);
            } catch (RuntimeException e) {
                Logger.logException(DTView.class.toString(), "Failed to remove the overlay", e);
            }
        }
    }

    /**
     * Width and height come from overlayWidth and overlayHeight, which default to WRAP_CONTENT.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = overlayHeight;
        params.width = overlayWidth;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = gravity;
        params.verticalMargin = 0;
        params.horizontalMargin = 0;
        // Overlay views use an attached-dialog window; other views use the numeric window type
        // given here.
        params.type = overlay ? WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG : 3029;
        // Touches outside the window go to the windows behind it instead of being consumed.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (overlay) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Clears layout-in-screen, so the window is placed inside the parent's content area.
        params.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // The window manager reports any touches outside of the view
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return params;
    }

    /**
     * Posted to the UI thread and skipped when the activity is null or finishing.
     */
    private void notifyShown() {
        Logger.logDebug(DTView.class.toString(), "onShow() is called");
        if (activity != null && !activity.isFinishing()) {
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.onShow(activity);
                    }
                });
            }
        }
    }

    /**
     * Set by show() from its overlayEnable argument; this decides whether WindowManager calls
     * happen, while overlay decides how the view behaves.
     */
    protected boolean isOverlayEnabled() {
        return overlayEnabled ;
    }

    protected boolean isOverlay() {
        return overlay;
    }

    /**
     * Returns the same field as isOverlay.
     */
    protected boolean hasOverlayFlag() {
        return overlay;
    }

    protected int getViewType() {
        return viewType;
    }

    protected AdConfig getAdSlot() {
        return adSlot;
    }

    /**
     * Returns the stored activity only while overlay is enabled; otherwise it returns the context
     * when that is an Activity, and null in all other cases.
     */
    protected Activity getActivity() {
        if (isOverlayEnabled() && activity!=null) {
            return activity;
        }
        if (getContext() != null && getContext() instanceof Activity) {
            return (Activity) getContext();
        }
        return null;
    }

   /**
    * With overlay enabled, the window layout params are applied again on attach instead of running
    * the default handling; otherwise only the default handling runs.
    */
   @Override
    public void onAttachedToWindow() {
        if (isOverlayEnabled()) {
            try {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, createLayoutParams());
            }catch (RuntimeException e) {
                Logger.logException(getClass().toString(),"Error when attaching to windows",e);
            }
        } else {
            super.onAttachedToWindow();
        }
    }

    /**
     * Runs the image choice again with the new orientation, still using finishOnDismiss as the
     * fullscreen flag.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        setChildrenVisibility(finishOnDismiss);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        Logger.logDebug(DTView.class.toString(), "VisibilityChanged detected " + visibility);
        // Any visibility change that leaves the window visible reports the impression, with
        // repeats limited by tryShow().
        if (isWindowVisible()) {
            addToNotifications(impression);
        }
    }

    /**
     * Exposed to the page's script: opens the URL in a new task, then refreshes an overlay or
     * dismisses other views with cause 4, even when no app can handle the URL.
     */
    @JavascriptInterface
    public void showBrowser(String url) {
        OverlayManager.cancelPreload(viewType);
        Logger.logDebug(getClass().toString(), "Show browser for url = " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(DTView.class.toString(), "No Activity found to handle this url scheme", e);
        }
        if (isOverlay()) {
            processNextRefresh();
        } else {
            dismissForCause(4);
        }
    }

    /**
     * Exposed to the page's script. The tap is recorded once, a TapEvent is queued with the
     * current session, the optional URL is opened, and then the view is refreshed or dismissed
     * with cause 5.
     */
    @JavascriptInterface
    public void tapAppProcess(String campaignId, String impressionId, String tapInfo, String url, int campaignType, String extraInfo) {
        synchronized (this) {
            // The check and the set happen under one lock on the impression, so two taps racing
            // through this method still record one tap.
            synchronized (impression) {
                // A tap is only processed once per impression
                if (impression.isTapped()) {
                    return;
                }
                impression.setTapped(true);
            }
            OverlayManager.cancelPreload(viewType);
            Logger.logDebug(DTView.class.toString(), "Tap on this app : campaignId:" + campaignId + " campaignType " + campaignType + " impressionId " + impressionId);
            addToNotifications(impression);
            AdSdk.addTapEvent(new TapEvent(campaignId, tapInfo, impressionId, campaignType, extraInfo, SessionInfo.current()));
            // A null or empty URL records the tap without opening anything.
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logException(AdSdk.class.toString(), "No Activity found to handle this url scheme", e);
                }
            }
            if (isOverlay()) {
                // The refresh runs on a new thread after a 500 ms sleep, so the JavaScript bridge
                // call returns at once; an interrupted sleep is logged and the refresh still
                // happens.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            Logger.logError(DTView.class.toString(), "Failed to wait for delayed refresh of the DTView");
                        }
                        processNextRefresh();
                    }
                }.start();
            } else {
                dismissForCause(5);
            }
        }
    }

    /**
     * Holds one WebView and up to five dismiss images placed around it; one instance per ad load,
     * kept in layouts.
     */
    class ContentLayout extends RelativeLayout {
        protected WebView webView=null;
        protected ImageView topImage=null;
        protected ImageView bottomImage=null;
        protected ImageView leftImage=null;
        protected ImageView topCornerImage=null;
        protected ImageView bottomCornerImage=null;


        /**
         * Built on the UI thread by buildLayout and refreshWith; each image is created hidden and
         * only if its bitmap exists, so any image field may be null.
         */
        protected ContentLayout(Context context) {
            super(context);

            if (clickListener != null) {
                setOnClickListener(clickListener);
            }

            // Id 1 is what the images' relative rules point to.
            webView = createWebView();
            webView.setId(1);
            LayoutParams params = new LayoutParams(contentWidth, contentHeight);
            params.addRule(CENTER_IN_PARENT);
            addView(webView, params);

            List<Integer> rules;
            List<Integer> complementRules;

            rules = new ArrayList<Integer>();
            complementRules = new ArrayList<Integer>();
            rules.add(RelativeLayout.ABOVE);
            rules.add(RelativeLayout.RIGHT_OF);
            // Top image: mask 0, above and right of the WebView; clicking it dismisses with cause
            // 1.
            topImage = createImage(0, rules, null,webView.getId(),1);

            rules = new ArrayList<Integer>();
            rules.add(RelativeLayout.BELOW);
            rules.add(RelativeLayout.LEFT_OF);
            // Bottom image: mask 2, below and left of the WebView; cause 2 also finishes the
            // activity in handleDismiss.
            bottomImage = createImage(2, rules, null,webView.getId(),2);

            rules = new ArrayList<Integer>();
            rules.add(RelativeLayout.BELOW);
            rules.add(RelativeLayout.RIGHT_OF);
            // Left image: mask 1, below and right of the WebView; cause 1.
            leftImage = createImage(1, rules, null, webView.getId(),1);

            rules = new ArrayList<Integer>();
            rules.add(RelativeLayout.LEFT_OF);
            complementRules = new ArrayList<Integer>();
            // The same CENTER_IN_PARENT list is passed to both corner images.
            complementRules.add(RelativeLayout.CENTER_IN_PARENT);
            // Top corner image: mask 4, left of the WebView and centred in the parent; cause 2.
            topCornerImage = createImage(4, rules, complementRules, webView.getId(),2);

            rules = new ArrayList<Integer>();
            rules.add(RelativeLayout.RIGHT_OF);
            // Bottom corner image: mask 3, right of the WebView and centred in the parent; cause
            // 1.
            bottomCornerImage = createImage(3, rules, complementRules, webView.getId(),1);


        }

        /**
         * Method for creating a WebView
         */
        private WebView createWebView() {
            WebView webview = new WebView(getContext());
            webview.setHorizontalScrollBarEnabled(false);
            webview.setVerticalScrollBarEnabled(false);
            webview.setBackgroundColor(Color.TRANSPARENT);//Make background transparent
            // setLayerType is called by reflection from API 11 on, forcing software rendering; any
            // failure is ignored and the default layer is kept.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    View.class
                            .getMethod("setLayerType", int.class, Paint.class)
                            .invoke(webview, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception e) {
                    //Ignore this exception
                }
            }
            webview.getSettings().setJavaScriptEnabled(true);
            // The page's script reaches dismiss, showBrowser and tapAppProcess through this name.
            webview.addJavascriptInterface(DTView.this, "MidaRexJS");
            // The user agent is replaced with the value from the SDK configuration.
            webview.getSettings().setUserAgentString(AdSdk.getConfig().getPreferences());
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webview.getSettings().setDefaultTextEncodingName("utf-8");
            webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Logger.logTiming(DTView.class.toString(), "to load in the webview in uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") +" "+ viewType, loadStartTime);
                    // Wakes the caller in waitForRender once the page has loaded.
                    synchronized (renderLock) {
                        renderLock.notifyAll();
                    }
                }
                @Override
                public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
                    Logger.logError(DTView.class.toString(), "Error because can't display in uniqueId " + ((adSlot != null) ? adSlot.getUuid() : "") + errorCode + " " + description + " " + failingUrl);
                    // Aborts with cause 1 without calling the listener; the notifyAll below wakes
                    // the waiter again, which has no further effect.
                    abortShow(1, false);
                    synchronized (renderLock) {
                        renderLock.notifyAll();
                    }
                }
            });
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    Logger.logDebug(DTView.class.toString(), "JS console : [" + message + "] at line " + lineNumber);
                }
            });

            // This is what makes the view visible after buildLayout set it INVISIBLE.
            webview.setPictureListener(new WebView.PictureListener() {
                @Override
                public void onNewPicture(WebView webView, Picture picture) {
                    Logger.logDebug(DTView.class.toString(), "onNewPicture is called " + webView.getHeight() + " " + webView.getContentHeight());
                    // Only acts while the view is not visible and setWindowVisible has not turned
                    // visibility off.
                    if (DTView.this.getVisibility() != View.VISIBLE && visibilityEnabled) {
                        // An empty first picture with zero height and zero content height leaves
                        // the view hidden.
                        if (webView.getHeight() > 0 || webView.getContentHeight() > 0) {
                            synchronized (viewLock){
                                DTView.this.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            return webview;
        }

        /**
         * Returns null when bitmaps is null or has no entry for the mask. The cause is captured in
         * the click handler and passed to dismissForCause.
         */
        private ImageView createImage(final int maskForId, List<Integer> rules, List<Integer> complementRules, int parent,final int cause) {
            Bitmap bmp = bitmaps!=null?bitmaps.get(Integer.valueOf(maskForId)):null;
            if (bmp != null) {
                ImageView view = new ImageView(getContext());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissForCause(cause);
                    }
                });
                view.setVisibility(GONE);
                view.setImageBitmap(bmp);
                // Scale is device densityDpi divided by the configured density; for example, 480
                // over 160 gives 3, so a 40×20 bitmap is laid out at 120×60. A configured density
                // of 0 or less keeps the bitmap's own pixel size.
                float density = 1;
                int configDensity = config.getDensity();
                if (configDensity > 0) {
                    density = (float) getContext().getResources().getDisplayMetrics().densityDpi / configDensity;
                }

                // The cast truncates, so fractional scaled sizes round down.
                int bmpWidth = (int) (bmp.getWidth() * density);
                int bmpHeight = (int) (bmp.getHeight() * density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bmpWidth, bmpHeight);
                // Each rule is anchored to the WebView id passed as parent.
                if (rules != null) {
                    for (Integer rule : rules) {
                        params.addRule(rule, parent);
                    }
                }
                if (complementRules != null) {
                    for (Integer rule : complementRules) {
                        params.addRule(rule);
                    }
                }
                // Left and right margins get the scaled width and top and bottom margins get the
                // scaled height.
                params.setMargins(getMarginLeft(maskForId, bmpWidth), getMarginTop(maskForId, bmpHeight), getMarginRight(maskForId, bmpWidth), getMarginBottom(maskForId, bmpHeight));
                addView(view, params);
                return view;
            }
            return null;
        }
    }
}
