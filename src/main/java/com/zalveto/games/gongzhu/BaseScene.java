package com.zalveto.games.gongzhu;

import android.content.Context;

import org.anddev.andengine.entity.c.b_2;

/**
 * BaseScene is the parent class of the game's scenes.
 */
public class BaseScene extends b_2 {

    Context context;
    ScreenManager listener;

    public BaseScene(final int pLayerCount, final Context context,
                     final ScreenManager myActivity) {
        super(pLayerCount);
        initialize(context, myActivity);
    }

    public BaseScene(final Context context, final ScreenManager myActivity) {
        // One layer when no count is given.
        super(1);
        initialize(context, myActivity);
    }

    /**
     * Both constructors share this setup, whatever the layer count.
     */
    private void initialize(final Context context, final ScreenManager myActivity) {
        this.context = context;
        this.listener = myActivity;
        this.a(false);
        this.k();
        this.b(true);
    }
}
