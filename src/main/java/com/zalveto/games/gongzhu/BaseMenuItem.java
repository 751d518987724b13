package com.zalveto.games.gongzhu;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.scene.menu.item.TextMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.anddev.andengine.opengl.font.Font;

public class BaseMenuItem extends ColorMenuItemDecorator {
  
  /**
   * pID becomes the wrapped TextMenuItem's ID. Text is black when selected and white otherwise.
   */
  public BaseMenuItem(final int pID, final Font pFont, final String pText) {
    super(new TextMenuItem(pID, pFont, pText), 0f, 0f, 0f, 1f, 1f, 1f);
    // Standard alpha blending, so glyph edges blend with what is behind them.
    this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
  }
}
