package com.zalveto.games.gongzhu;

import org.anddev.andengine.entity.scene.Scene;

public class MainScene extends Scene {
    public MainScene(MainSceneResource pResource) {
        // Creates the scene with a single layer.
        super(1);
        
        setBackground(pResource.Background);
    }
}
