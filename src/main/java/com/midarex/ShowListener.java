package com.midarex;

import android.app.Activity;

/**
 * Callbacks notifying the final app of the life cycle of a shown ad.
 */
public interface ShowListener {

    public void onStartWaiting(Activity activity);

    public void onShow(Activity activity);

    /**
     * reason tells why the ad was dismissed.
     */
    public void onDismiss(Activity activity, int reason);

    /**
     * Called if the ad cannot be displayed.
     *
     * @param activity
     * @param reason
     */
    public boolean onShowNotPossible(Activity activity, int reason);

}
