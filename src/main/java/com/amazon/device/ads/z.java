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
class z {
    /**
     * True when the running platform's API level is at least sdkInt. The wrappers below use it to
     * call a newer method only where that method exists.
     */
    public static boolean a(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static BitmapDrawable a(Resources resources, String tempFilePath) {
        // From API 5 the Resources-aware constructor is used, so the bitmap's density comes from
        // the resources. Older levels only have the path-only constructor.
        if (a(Build.VERSION_CODES.ECLAIR)) {
            return a_2.a(resources, tempFilePath);
        }

        return new BitmapDrawable(tempFilePath);
    }

    public static boolean a(SQLiteException e) {
        return d.a(e);
    }

    public static final void a(View view) {
        d.a(view);
    }

    public static String a(Context context) {
        return b.a(context);
    }

    public static void a(WebView webView) {
        d.a(webView);
    }

    public static void b(WebView webView) {
        d.b(webView);
    }

    public static void a(SharedPreferences.Editor editor) {
        c.a(editor);
    }

    public static void a(ImageButton imageButton, int alpha) {
        // The image alpha is set on both branches. JELLY_BEAN renamed ImageView.setAlpha(int) to
        // setImageAlpha.
        if (a(Build.VERSION_CODES.JELLY_BEAN)) {
            e.a(imageButton, alpha);
        } else {
            imageButton.setAlpha(alpha);
        }
    }

    public static void a(View view, Drawable background) {
        if (z.a(Build.VERSION_CODES.JELLY_BEAN)) {
            e.a(view, background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns the rotation of the display from its "natural" orientation.
     * Before API 8 the deprecated orientation value is returned instead.
     */
    public static int a(Display display) {
        if (z.a(Build.VERSION_CODES.FROYO)) {
            return b.a(display);
        } else {
            return display.getOrientation();
        }
    }

    /**
     * From HONEYCOMB, execute() runs tasks one at a time. Passing THREAD_POOL_EXECUTOR lets tasks
     * run in parallel, as execute() does on older levels.
     */
    public static <P> void a(AsyncTask<P, ?, ?> task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            d.a(task, params);
        }
        else {
            task.execute(params);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class a_2 {
        protected static BitmapDrawable a(Resources resources, String tempFilePath) {
            return new BitmapDrawable(resources, tempFilePath);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class b {
        protected static String a(Context context) {
            return context.getPackageCodePath();
        }

        /**
         * Returns current display's rotation in Android API version 8 or greater.
         */
        protected static int a(Display display) {
            return display.getRotation();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static class c {
        protected static void a(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class d {
        public static boolean a(SQLiteException e) {
            return e instanceof SQLiteDatabaseLockedException;
        }

        public static final void a(View view) {
            // Forces software rendering for this view only.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @SuppressWarnings("unchecked")
        protected static final <P> void a(AsyncTask<P, ?, ?> task, P... params) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }

        protected static void a(WebView webView) {
            webView.onPause();
        }

        protected static void b(WebView webView) {
            webView.onResume();
        }

        protected static void a(Activity activity) {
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
    private static class e {
        protected static void a(ImageButton imageButton, int alpha) {
            imageButton.setImageAlpha(alpha);
        }

        public static void a(View view, Drawable background) {
            view.setBackground(background);
        }
    }

    public static void a(Activity activity) {
        d.a(activity);
    }
}
