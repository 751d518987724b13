/*
 * Holds the logo texture and menu font that MainMenuScene reads.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class MenuAssets {
    public TextureRegion GameLogoTextureRegion;
    public Font MenuItemFont;
}
