/*
 * Passes an Activity, a request config and an overlay type straight to DTViewContainer;
 * OverlayBuilder.build() creates it.
 */
package com.midarex;

import android.app.Activity;

/**
 * Overlay request created by {@link MidaRexSdk.OverlayBuilder#build()}.
 */
public class OverlayRequest extends DTViewContainer {

    protected OverlayRequest(Activity activity, AdConfig requestConfig, int overlayType) {
        super(activity, requestConfig, overlayType);
    }

}
