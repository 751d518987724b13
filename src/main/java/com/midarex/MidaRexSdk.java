/*
 * Holds the single SDK session and routes every builder call to OverlayManager on background
 * threads. StarterBuilder.start creates the API client and calls processStart. processStart's
 * worker thread checks the Activity, the INTERNET permission and Settings before it creates the
 * singleton, its notification queue and the first full-screen preparation. Show, load, dismiss and
 * visibility requests each run on a new thread under stateLock. While getInstance returns null,
 * show reports that showing is not possible and the other requests do nothing. The two static
 * locks together make getInstance wait for a start in progress, so start must come before any
 * other builder call.
 */
package com.midarex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Configuration point of the MidaRex SDK.
 * <p>
 * Before using it to show ads, please initialize correctly the MidaRex SDK.
 * Refer to the StarterBuilder static inner class for more information.
 * <p/>
 * To display a full-screen ad, please refer to the {@link FullScreenBuilder} and {@link FullScreenWaitBuilder} static inner classes and their show() method.
 * To display an icon, please refer to the {@link IconBuilder} static inner class and its show() method.
 * To create an Overlay, please refer to the {@link OverlayBuilder} abstract static inner class and its subclasses.
 */

public final class MidaRexSdk {

    /**
     * Activity the session was started with; a repeated start replaces it, and it is used when
     * show gets a null Activity and to open the preferences file.
     */
    private Activity activity;

    /**
     * Held by the start worker for the whole initialization; getInstance also takes it, so callers
     * block until that worker finishes.
     */
    private static Object startLock = new Object();
    /**
     * Serializes starts and every background request; processStart keeps it held until the start
     * worker has taken startLock.
     */
    private static Object stateLock = new Object();

    /**
     * Set only by the start worker after all its checks pass; stays null if any check fails.
     */
    private static MidaRexSdk instance = null;

    private NotificationQueue notificationQueue;

    /**
     * Created by the first StarterBuilder.start; later starts keep that first client and its
     * application code.
     */
    private static MidaRexApiClient apiClient;

    //------------------------------------------------
    //
    // MidaRex API
    //
    //------------------------------------------------

    /**
     * Shows the content of the given type. When nowCheck is set and nothing is loaded yet,
     * the listener is notified that the show is not possible.
     */
    protected static void show(final Activity activity, final int overlayType, final ShowListener listener, final AdConfig requestConfig, final boolean waitForLoading, boolean nowCheck) {
        // On this early exit the listener is still notified on a separate thread with reason 3, so
        // it is not called on the caller's thread.
        if (nowCheck && !OverlayManager.hasOverlays(overlayType)) {
            Logger.logDebug("[Show] not yet loaded so nothing will be shown");
            (new Thread() {
                public void run() {
                    DTView.notifyShowNotPossible(activity, 3, listener, waitForLoading);
                }
            }).start();
            return;
        }

        // The request's uuid is registered before the asynchronous work, and it is removed again
        // below if no session exists.
        if (requestConfig != null && !requestConfig.isIconEnabled()) {
            ViewRegistry.addView(overlayType, requestConfig.getUuid());
        }

        (new Thread(new Runnable() {
            public void run() {

                synchronized (stateLock) {

                    Logger.logDebug("[Show] initialize process");
                    // Blocks on startLock until any start in progress ends, then yields null if
                    // that start failed.
                    MidaRexSdk sdk = MidaRexSdk.getInstance();
                    if (sdk != null) {
                        Logger.logDebugWithTag(MidaRexSdk.class.toString(), "Trying to show " + ((overlayType == 2) ? "FullScreen" : "Icon"));

                        // Falls back to the session's Activity when the caller gave none.
                        Activity currentActivity = activity;
                        if (currentActivity == null) {
                            currentActivity = sdk.activity;
                        }
                        OverlayManager.show(currentActivity, overlayType, listener, requestConfig, waitForLoading);
                    } else {
                        // Reason 0 is reported when no session exists, distinct from the reason 3
                        // used when nothing is loaded.
                        DTView.notifyShowNotPossible(activity, 0, listener, waitForLoading);
                        if (requestConfig != null && !requestConfig.isIconEnabled()) {
                            ViewRegistry.removeView(overlayType, requestConfig.getUuid());
                        }
                    }
                }
            }
        })).start();
    }

    /**
     * Asks OverlayManager to refresh the content of overlayType for the given Activity; does
     * nothing when no session exists.
     */
    protected static void loadContent(final Activity activity, final int overlayType) {
        (new Thread(new Runnable() {
            public void run() {
                synchronized (stateLock) {
                    Logger.logDebug("[LoadContent] initialize process");
                    MidaRexSdk sdk = getInstance();
                    if (sdk != null) {
                        Logger.logDebugWithTag(MidaRexSdk.class.toString(), "Trying to load the content for " + overlayType);
                        OverlayManager.refreshOnConfigChange(activity, overlayType);
                    }
                }
            }
        })).start();
    }

    //------------------------------------------------
    //
    // SDK life cycle
    //
    //------------------------------------------------

    protected static void dispatchNotification(final Notification notification) {
        (new Thread() {
            public void run() {
                // Runs the enqueue below normal thread priority (5); it reads instance directly,
                // so neither lock is taken.
                setPriority(4);
                instance.notificationQueue.addNotification(notification);
            }
        }).start();
    }

    /**
     * Returns the client created by StarterBuilder.start, or null before any start.
     */
    protected static MidaRexApiClient getConfig() {
        return apiClient;
    }

    /**
     * Dismisses all overlays of the given type through OverlayManager, only when a session exists.
     */
    private static void dismissOverlay(final int overlayType) {
        (new Thread(new Runnable() {
            public void run() {
                synchronized (stateLock) {
                    Logger.logDebug("[DismissOverlay] initialize process");
                    MidaRexSdk sdk = MidaRexSdk.getInstance();
                    if (sdk != null) {
                        Logger.logDebugWithTag(MidaRexSdk.class.toString(), "Trying to dismiss dtView for " + overlayType);
                        OverlayManager.dismissAll(overlayType);
                    }
                }
            }
        })).start();
    }

    /**
     * Passes the visibility flag for every overlay of the type to OverlayManager, only when a
     * session exists.
     */
    private static void makeOverlayVisible(final int overlayType, final boolean isVisible) {
        (new Thread(new Runnable() {
            public void run() {
                synchronized (stateLock) {
                    Logger.logDebug("[MakeOverlayVisibile] initialize process");
                    MidaRexSdk sdk = MidaRexSdk.getInstance();
                    if (sdk != null) {
                        Logger.logDebugWithTag(MidaRexSdk.class.toString(), "Trying to make dtView visible for " + overlayType + " " + isVisible);
                        OverlayManager.setOverlayVisible(overlayType, isVisible);
                    }
                }
            }
        })).start();
    }

    /**
     * Get the MidaRexSdk running
     */
    private static void processStart(final Activity activity, final String appCode, final boolean checkVersion) {

        // Captured before any lock is taken, so the final timing log covers lock waits and the
        // settings fetch too.
        final long startTime = System.currentTimeMillis();

        synchronized (stateLock) {

            // A repeat start with a live session only swaps the Activity; settings, notifications
            // and preparation are not redone.
            if (instance != null && instance.getActivity() != null) {
                Logger.logDebug("There is already a session of MidaRex SDK : only the Activity is updated");
                instance.activity = activity;
                return;
            }

            Logger.setLogger(new Settings.SdkInfo());
            Logger.logVerbose("Starting MidaRex sdk");

            // The worker counts this down once it holds startLock, and processStart waits for that
            // while still holding stateLock, so no getInstance call can run between start and the
            // worker taking startLock.
            final CountDownLatch latch = new CountDownLatch(1);

            (new Thread() {

                public void run() {
                    synchronized (startLock) {

                        // Releases processStart right after startLock is taken; the steps below
                        // may run after processStart has returned.
                        latch.countDown();

                        Logger.logDebug("[Start] check activity parameter");

                        if (activity == null) {
                            Logger.logError("activity parameter can not be null when calling MidaRex start() method");
                            return;
                        }

                        Logger.logDebug("[Start] get package manager");

                        final PackageManager packageManager = activity.getPackageManager();

                        Logger.logDebug("[Start] check internet permission");

                        // Only a PERMISSION_DENIED result stops the start; any other result lets
                        // it continue.
                        if (packageManager.checkPermission("android.permission.INTERNET", activity.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                            Logger.logError("android.permission.INTERNET should be granted in AndroidManifest.xml to use MidaRex SDK");
                            return;
                        }

                        long settingsStartTime = System.currentTimeMillis();

                        Logger.logDebug("[Start] retrieve settings");

                        // Returning here leaves instance null, so later requests get null from
                        // getInstance.
                        if (!Settings.isAvailable()) {
                            Logger.logVerbose("Initilization not possible, verify your application code and your connection to the network");
                            return;
                        }

                        Logger.logTiming(MidaRexSdk.class.toString(), "fetch settings", settingsStartTime);

                        Logger.logDebug("[Start] instantiation");

                        // The steps below read instance, so they must come after this assignment.
                        instance = new MidaRexSdk(activity);

                        if (checkVersion) {
                            Logger.logDebug("[Start] check if a new version of SDK is available");
                            instance.checkForNewVersion();
                        }

                        instance.initNotifications();

                        Logger.logDebug("[Start] start prepare process");

                        // Starts preparing full-screen content (type 2) with a delay of 0.
                        OverlayManager.prepare(activity, 2, 0L);

                        Logger.logTiming(MidaRexSdk.class.toString(), "MidaRex start process", startTime);
                    }
                }
            }).start();

            try {
                // Waits at most 2 seconds; after a timeout or an interruption, start returns
                // anyway and only the log records it.
                latch.await(2L, TimeUnit.SECONDS);
            } catch (Exception e) {
                Logger.logErrorWithTag(MidaRexSdk.class.toString(), "Failed to wait latch in MidaRex processStart()");
            }
        }
    }

    private static void setupWebView(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript is enabled first so page scripts can reach the JsBridge under the name
            // MidaRexJS.
            webView.addJavascriptInterface(new JsBridge(), "MidaRexJS");
        }
    }

    protected static MidaRexSdk getInstance() {
        // Takes stateLock, then startLock, so a caller waits for a running start worker to release
        // startLock and then sees the instance it set, or null if it failed.
        synchronized (stateLock) {
            synchronized (startLock) {
                if (instance == null) {
                    Logger.logError("start() method must be called before to call other methods (or an error occurred when calling start() method)");
                    return null;
                } else {
                    return instance;
                }
            }
        }
    }

    private MidaRexSdk(Activity activity) {
        this.activity = activity;
    }

    private void initNotifications() {
        long startTime = System.currentTimeMillis();
        // The queue is given only the TapConversion and Impression notification types.
        List<Class> notificationTypes = new ArrayList<Class>();
        notificationTypes.add(TapConversion.class);
        notificationTypes.add(Impression.class);
        Logger.logDebug("[Notif] create background process");
        // The queue gets the API client, the SDK preferences with the "notifs_list" key, and the
        // check_loop_interval setting.
        instance.notificationQueue = new NotificationQueue(notificationTypes, getConfig(), getPreferences(), "notifs_list", Settings.getLongSetting("check_loop_interval"));
        Logger.logDebug("[Notif] check background process launch");
        // Checks the background process again after a delay
        ScheduledExecutorService scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
        // ensureSenderRunning is called once, 5 seconds after this point.
        scheduleTaskExecutor.schedule(new Runnable() {
            public void run() {
                instance.notificationQueue.ensureSenderRunning();
            }
        }, 5L, TimeUnit.SECONDS);
        // Shutdown does not cancel the already scheduled task; by default the executor still runs
        // delayed tasks, then its thread ends.
        scheduleTaskExecutor.shutdown();
        Logger.logTiming(MidaRexSdk.class.toString(), "initializeNotificationManager()", startTime);
    }

    private boolean checkForNewVersion() {
        SharedPreferences preferences = getPreferences();
        long lastCheckTime = preferences.getLong("checked_version_time", 0);
        long versionCheckInterval = Settings.getLongSetting("version_check_interval");//in ms
        long currentTime = System.currentTimeMillis();
        // Example: with an interval of 86,400,000 ms and a last check at T, the check runs only
        // once currentTime is above T + 86,400,000; a stored value of 0 lets the first call
        // through.
        if ((currentTime - versionCheckInterval) <= lastCheckTime) {
            return false;
        }

        // The time is stored before the version comparison, so the next check always waits a full
        // interval.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("checked_version_time", currentTime);
        editor.commit();

        // Versions are compared as strings, so for example a latest version of "1.1.0" compares
        // greater than "1.0.6" and shows the toast.
        if ((Settings.getInstance() != null) && (Settings.getInstance().getLatestVersion() != null) &&
                (Settings.getInstance().getLatestVersion().compareTo("1.0.6") > 0)) {
            Logger.logDebug("A new version of MidaRex SDK is available");
            // The Toast is created on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(instance.activity, "A new version of MidaRex SDK is available", Toast.LENGTH_LONG).show();
                }
            });

        }
        return false;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected SharedPreferences getPreferences() {
        // All SDK state lives in the private "MIDAREX_SDK" preferences file.
        return this.activity.getSharedPreferences("MIDAREX_SDK", Context.MODE_PRIVATE);
    }

    //------------------------------------------------
    //
    // Public builders
    //
    //------------------------------------------------

    /**
     * Base builder of the overlays.
     */
    public static abstract class OverlayBuilder {


        private Activity overlayActivity = null;

        /**
         * Starts from a new AdConfig constructed with OverlayManager's default options;
         * setRequestConfig replaces it entirely.
         */
        private AdConfig requestConfig = new AdConfig(OverlayManager.getDefaultOptions());

        /**
         * Defaults to 3; each subclass constructor sets its own type.
         */
        protected int overlayType = 3;

        protected OverlayBuilder(Activity activity) {
            this.overlayActivity = activity;
        }

        /**
         * The size value is stored as the banner position of the request config.
         */
        public OverlayBuilder setSize(int size) {
            requestConfig.setBannerPosition(size);
            return this;
        }

        protected OverlayBuilder setRequestConfig(AdConfig requestConfig) {
            this.requestConfig = requestConfig;
            return this;
        }

        /**
         * The flag is stored as the banner fit-screen-width option of the request config.
         */
        public OverlayBuilder setCancelable(boolean cancelable) {
            requestConfig.setBannerFitScreenWidth(cancelable);
            return this;
        }

        /**
         * Shows with no listener, without waiting for loading and without the loaded-content
         * precheck.
         */
        public void show() {
            MidaRexSdk.show(overlayActivity, overlayType, null, requestConfig, false, false);
        }

        /**
         * Packs the Activity, request config and type into an OverlayRequest instead of showing
         * it.
         */
        public OverlayRequest build() {
            return new OverlayRequest(overlayActivity, requestConfig, overlayType);
        }

    }

    /**
     * Builder the full-screen content of MidaRex Ads.
     */
    public final static class FullScreenBuilder {

        private Activity activity = null;
        private ShowListener listener = null;
        /**
         * When true, show first checks that a full-screen overlay is loaded and otherwise reports
         * reason 3.
         */
        private boolean waitForLatch = false;

        public FullScreenBuilder(Activity activity) {
            this.activity = activity;
        }

        public static void dismiss() {
            MidaRexSdk.dismissOverlay(2);
        }

        public FullScreenBuilder setWaitForLatch(boolean waitForLatch) {
            this.waitForLatch = waitForLatch;
            return this;
        }

        public void show() {
            MidaRexSdk.show(activity, 2, listener, null, false, waitForLatch);
        }

    }

    /**
     * Builder of the full-screen content of MidaRex Ads.
     */
    public final static class FullScreenWaitBuilder {

        private Activity activity = null;
        private ShowListener listener = null;
        private boolean waitForLatch = false;

        public FullScreenWaitBuilder(Activity activity) {
            this.activity = activity;
        }

        public FullScreenWaitBuilder setWaitForLatch(boolean waitForLatch) {
            this.waitForLatch = waitForLatch;
            return this;
        }

        /**
         * Same call as FullScreenBuilder.show, except that waitForLoading is true.
         */
        public void show() {
            MidaRexSdk.show(activity, 2, listener, null, true, waitForLatch);
        }

    }

    /**
     * Builder of the icon Ads.
     */
    public final static class IconBuilder {

        private Activity activity = null;

        private AdConfig requestConfig = new AdConfig(OverlayManager.getDefaultOptions());

        public IconBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Static, so it acts on the session's icon overlays (type 1) rather than on this builder.
         */
        public static void setVisible(boolean isVisible) {
            MidaRexSdk.makeOverlayVisible(1, isVisible);
        }

        public static void dismiss() {
            MidaRexSdk.dismissOverlay(1);
        }

        protected IconBuilder setRequestConfig(AdConfig requestConfig) {
            this.requestConfig = requestConfig;
            return this;
        }

        /**
         * Passes type 1 and this builder's request config, with no listener and no precheck.
         */
        public void show() {
            MidaRexSdk.show(activity, 1, null, requestConfig, false, false);
        }

    }

    /**
     * First called to use the MidaRex SDK.
     */
    public final static class StarterBuilder {

        private Activity activity = null;
        private String applicationCode = null;

        /**
         * Passed to OverlayManager.setDefaultOptions on start, so overlay builders created
         * afterwards begin from these options.
         */
        private AdConfig requestConfig = new AdConfig();
        private WebView webView = null;
        private boolean debugMode = false;

        public StarterBuilder(Activity activity, String applicationCode) {
            this.activity = activity;
            this.applicationCode = applicationCode;
        }

        /**
         * The same flag enables Settings and turns on the new-version check during start.
         */
        public StarterBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public void start() {
            // These checks return before any state changes; the start worker checks the Activity
            // again.
            if (activity == null) {
                Logger.logError("The Activity instance passed when initializing Starter cannot be null");
                return;
            }

            if (applicationCode == null) {
                Logger.logError("The application code passed when initializing Starter cannot be null");
                return;
            }

            Settings.setEnabled(debugMode);

            if (apiClient == null) {
                apiClient = new MidaRexApiClient(activity, applicationCode);
            }
            // Set before processStart so the defaults are in place before any preparation runs.
            OverlayManager.setDefaultOptions(requestConfig);

            setupWebView(webView);
            processStart(activity, applicationCode, debugMode);

        }

    }

    //------------------------------------------------
    //
    // Public unified builders
    //
    //------------------------------------------------

    public final static class FourOverlayBuilder extends OverlayBuilder {

        public FourOverlayBuilder(Activity activity) {
            super(activity);
            // Set after super so the OverlayBuilder default of 3 is replaced.
            overlayType = 4;
        }

        public static void dismiss() {
            MidaRexSdk.dismissOverlay(4);
        }

        public static void setVisible(boolean isVisible) {
            MidaRexSdk.makeOverlayVisible(4, isVisible);
        }

    }

    public final static class FiveOverlayBuilder extends OverlayBuilder {

        public FiveOverlayBuilder(Activity activity) {
            super(activity);
            // Type 5 is used here and by the static dismiss and setVisible of this class.
            overlayType = 5;
        }

        public static void dismiss() {
            MidaRexSdk.dismissOverlay(5);
        }

        public static void setVisible(boolean isVisible) {
            MidaRexSdk.makeOverlayVisible(5, isVisible);
        }

    }

    public final static class ThreeOverlayBuilder extends OverlayBuilder {

        public ThreeOverlayBuilder(Activity activity) {
            super(activity);
            // Sets type 3 explicitly, the same value as the OverlayBuilder default.
            overlayType = 3;
        }

        public static void dismiss() {
            MidaRexSdk.dismissOverlay(3);
        }

        public static void setVisible(boolean isVisible) {
            MidaRexSdk.makeOverlayVisible(3, isVisible);
        }

    }

}
