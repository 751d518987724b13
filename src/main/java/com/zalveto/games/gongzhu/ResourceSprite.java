/*
 * A scene that takes its background from a SpriteHolder's Background field when constructed.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.entity.scene.Scene;

public class ResourceSprite extends Scene {
    public ResourceSprite(SpriteHolder pResource) {
        super(1);
        
        setBackground(pResource.Background);
    }
}
