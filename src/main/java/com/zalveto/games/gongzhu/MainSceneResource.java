package com.zalveto.games.gongzhu;

import org.anddev.andengine.entity.scene.background.SpriteBackground;

/**
 * Background must be set before a MainScene is built, because the scene applies it.
 */
public class MainSceneResource {
    public SpriteBackground Background;
}
