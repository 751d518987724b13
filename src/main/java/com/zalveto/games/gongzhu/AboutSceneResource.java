/*
 * Plain holder for the About scene's header and body fonts, click sound and tiled OK-button
 * region; there is no constructor, so every field stays null until its builder sets it.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Resources for the About Scene
 */
public class AboutSceneResource {
  public Font HeaderFont;
  public Font BodyFont;
  public Sound Click;
  public TiledTextureRegion OkButtonTiledTextureRegion;
}
