package com.zalveto.games.gongzhu;

import org.anddev.andengine.entity.scene.background.SpriteBackground;

/**
 * Background must be set before a ResourceSprite is built, because the scene applies it.
 */
public class SpriteHolder {
    public SpriteBackground Background;
}
