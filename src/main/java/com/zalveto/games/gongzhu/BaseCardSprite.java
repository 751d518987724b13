/*
 * Card sprite that can be dimmed by a shadow child sprite, created the first time it is needed,
 * and can turn about the Y axis for a flip effect. While Y-axis mode is on, the Z angle held at
 * the switch is kept aside and drawn first, and mRotation carries only the Y turn. Switching the
 * mode off copies the kept Z angle back.
 */
package com.zalveto.games.gongzhu;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BaseCardSprite extends Sprite {

  private TextureRegion mShadowTextureRegion = null;
  private Sprite mShadow = null;
  
  boolean mIsRotationAxisY = false;
  float mRotationZ = 0;
  boolean mIsDarkened = false;
  
  public BaseCardSprite(float pX, float pY, TextureRegion pTextureRegion, TextureRegion pShadowTextureRegion) {
    super(pX, pY, pTextureRegion);
    
    mShadowTextureRegion = pShadowTextureRegion;
  }

  public void darken() {
    
    if (!mIsDarkened) {
      if (mShadow == null) {
        // Without a shadow region darken does nothing and mIsDarkened stays false, so a later call
        // tries again.
        if (mShadowTextureRegion == null) {
          return;
        }
        mShadow = new Sprite(0, 0, mShadowTextureRegion);
        attachChild(mShadow);
      }
      
      mIsDarkened = true;
      mShadow.setVisible(true);
    }    
  }
  
  public void lighten() {

    // Before any successful darken there is no shadow, so lighten leaves the flag untouched.
    if (mIsDarkened && mShadow != null) {
      mIsDarkened = false;
      mShadow.setVisible(false);
    }
  }
  
  public void setRotationAxisY(boolean pIsRotationAxisY) {
    this.mIsRotationAxisY = pIsRotationAxisY;
    if (pIsRotationAxisY) {
      // The Z angle is parked in mRotationZ and mRotation is zeroed, so rotation modifiers then
      // animate the Y turn starting from 0; turning the mode off drops whatever Y angle mRotation
      // holds.
      this.mRotationZ = this.mRotation;
      this.mRotation = 0;
    } else {
      this.mRotation = this.mRotationZ;
    }
  }
  
  @Override
  protected void applyRotation(GL10 pGL) {
    final float rotation = this.mRotation;
    // The Y-axis check keeps the parked Z angle drawn even while the Y angle is exactly 0.
    if(rotation != 0 || mIsRotationAxisY) {
      final float rotationCenterX = this.mRotationCenterX;
      final float rotationCenterY = this.mRotationCenterY;
      pGL.glTranslatef(rotationCenterX, rotationCenterY, 0);
      if (mIsRotationAxisY) {
        // Z is applied before Y, so the card keeps its on-screen tilt and turns about its own
        // vertical axis inside that tilted frame.
        pGL.glRotatef(mRotationZ, .0f, .0f, 1.0f);
        pGL.glRotatef(rotation, .0f, 1.0f, .0f);
      } else {
        pGL.glRotatef(rotation, .0f, .0f, 1.0f);
      }
      pGL.glTranslatef(-rotationCenterX, -rotationCenterY, 0);
    }
  }

}
