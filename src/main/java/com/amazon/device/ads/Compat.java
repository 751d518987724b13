package com.amazon.device.ads;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * Provides backwards compatibility for newer Android APIs.
 */
class Compat {
    /**
     * True when the running platform's API level is at least sdkInt. The wrappers below use it to
     * call a newer method only where that method exists.
     */
    public static boolean isApiLevelAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static BitmapDrawable createBitmapDrawable(Resources resources, String tempFilePath) {
        // From API 5 the Resources-aware constructor is used, so the bitmap's density comes from
        // the resources. Older levels only have the path-only constructor.
        if (isApiLevelAtLeast(Build.VERSION_CODES.ECLAIR)) {
            return EclairTargets.createBitmapDrawable(resources, tempFilePath);
        }

        return new BitmapDrawable(tempFilePath);
    }

    public static boolean isDatabaseLocked(SQLiteException e) {
        return HoneycombTargets.isDatabaseLocked(e);
    }

    public static final void disableHardwareAcceleration(View view) {
        HoneycombTargets.disableHardwareAcceleration(view);
    }

    public static String getPackageCodePath(Context context) {
        return FroyoTargets.getPackageCodePath(context);
    }

    public static void pauseWebView(WebView webView) {
        HoneycombTargets.pauseWebView(webView);
    }

    public static void resumeWebView(WebView webView) {
        HoneycombTargets.resumeWebView(webView);
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        GingerbreadTargets.applyEditor(editor);
    }

    public static void setImageButtonAlpha(ImageButton imageButton, int alpha) {
        // The image alpha is set on both branches. JELLY_BEAN renamed ImageView.setAlpha(int) to
        // setImageAlpha.
        if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            JellyBeanTargets.setImageButtonAlpha(imageButton, alpha);
        } else {
            imageButton.setAlpha(alpha);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable background) {
        if (Compat.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            JellyBeanTargets.setBackgroundDrawable(view, background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns the rotation of the display from its "natural" orientation.
     * Before API 8 the deprecated orientation value is returned instead.
     */
    public static int getDisplayRotation(Display display) {
        if (Compat.isApiLevelAtLeast(Build.VERSION_CODES.FROYO)) {
            return FroyoTargets.getDisplayRotation(display);
        } else {
            return display.getOrientation();
        }
    }

    /**
     * From HONEYCOMB, execute() runs tasks one at a time. Passing THREAD_POOL_EXECUTOR lets tasks
     * run in parallel, as execute() does on older levels.
     */
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            HoneycombTargets.executeAsyncTask(task, params);
        }
        else {
            task.execute(params);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class EclairTargets {
        protected static BitmapDrawable createBitmapDrawable(Resources resources, String tempFilePath) {
            return new BitmapDrawable(resources, tempFilePath);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class FroyoTargets {
        protected static String getPackageCodePath(Context context) {
            return context.getPackageCodePath();
        }

        /**
         * Returns current display's rotation in Android API version 8 or greater.
         */
        protected static int getDisplayRotation(Display display) {
            return display.getRotation();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static class GingerbreadTargets {
        protected static void applyEditor(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class HoneycombTargets {
        public static boolean isDatabaseLocked(SQLiteException e) {
            return e instanceof SQLiteDatabaseLockedException;
        }

        public static final void disableHardwareAcceleration(View view) {
            // Forces software rendering for this view only.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @SuppressWarnings("unchecked")
        protected static final <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }

        protected static void pauseWebView(WebView webView) {
            webView.onPause();
        }

        protected static void resumeWebView(WebView webView) {
            webView.onResume();
        }

        protected static void enterFullScreen(Activity activity) {
            // getActionBar() returns null when the activity's theme has no action bar, so the hide
            // is guarded.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // Only FULLSCREEN is set. Any other system UI flags set earlier are cleared.
            int newFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(newFlags);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class JellyBeanTargets {
        protected static void setImageButtonAlpha(ImageButton imageButton, int alpha) {
            imageButton.setImageAlpha(alpha);
        }

        public static void setBackgroundDrawable(View view, Drawable background) {
            view.setBackground(background);
        }
    }

    public static void enterFullScreen(Activity activity) {
        HoneycombTargets.enterFullScreen(activity);
    }
}
