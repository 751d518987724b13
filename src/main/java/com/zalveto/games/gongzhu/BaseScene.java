/*
 * Scene base that keeps the context and screen manager for subclasses. Both constructors store
 * them through initialize, and the two-argument form uses one layer.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

import org.anddev.andengine.entity.c.b_2;

/**
 * BaseScene is the parent class of the game's scenes.
 */
public class BaseScene extends b_2 {

    Context context;
    ScreenManager screenManager;

    public BaseScene(final int pLayerCount, final Context context,
                     final ScreenManager screenManager) {
        // The layer count goes straight to the library scene; subclasses such as InfoScreen pass
        // 2.
        super(pLayerCount);
        initialize(context, screenManager);
    }

    public BaseScene(final Context context, final ScreenManager screenManager) {
        super(1);
        initialize(context, screenManager);
    }

    private void initialize(final Context context, final ScreenManager screenManager) {
        this.context = context;
        this.screenManager = screenManager;
        this.a(false);
        this.k();
        this.b(true);
    }
}
