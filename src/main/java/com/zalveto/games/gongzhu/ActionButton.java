package com.zalveto.games.gongzhu;

/**
 * ActionButton responds to input and change its image appropriately. The image
 * files must be provided by a tiled texture.
 */
public abstract class ActionButton extends org.anddev.andengine.entity.e.c {

	private boolean enabled;
	private boolean hasPressedFrame;
	private boolean hasDisabledFrame;
	private org.anddev.andengine.a.b.a_2 soundEffect;

	/**
	 * Creates the button; a second tile is used as the pressed image and a
	 * third one as the disabled image.
	 * 
	 * @param pX
	 *            x coordinate
	 * @param pY
	 *            y coordinate
	 * @param pTextureRegion
	 *            the tiled texture descriptor
	 * @param pSoundEffect
	 *            played on release when sound is enabled
	 */
	public ActionButton(final float pX, final float pY,
			final org.anddev.andengine.opengl.texture.c.d pTextureRegion,
			org.anddev.andengine.a.b.a_2 pSoundEffect) {
		super(pX, pY, pTextureRegion);
		enabled = true;
		hasPressedFrame = false;
		hasDisabledFrame = false;

		// q() is read as the tile count. One tile gives neither extra image, two give a pressed
		// image, three or more also give a disabled one.
		int frameCount = pTextureRegion.q();
		if (frameCount > 1) {
			hasPressedFrame = true;
		}
		if (frameCount > 2) {
			hasDisabledFrame = true;
		}
		soundEffect = pSoundEffect;
		// Tile 0 is the normal image.
		a(0); // update the image
	}

	/**
	 * Use this to set whether the button is inactive. The button will still be
	 * displayed, but its functionality is disabled.
	 * 
	 * @param pEnabled
	 *            enable or disable the button
	 */
	public void setButtonEnabled(boolean pEnabled) {
		// The flag still changes without a disabled tile; only the image stays as it is.
		if (enabled == pEnabled) {
			return;
		}

		enabled = pEnabled;
		if (!hasDisabledFrame) {
			return;
		}

		if (pEnabled) {
			a(0);
		} else {
			a(2);
		}
	}

	/**
	 * Called when the button is pressed down.
	 */
	public abstract void onPress();

	/**
	 * The button has been press and released. This is where the main action of
	 * the button takes place.
	 */
	public abstract void onRelease();

	@Override
	public boolean a(final org.anddev.andengine.d.a.a_2 pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		// A disabled button returns false for every event.
		if (!enabled) {
			return false;
		}

		// 0 = down, 2 = move, 1 = up
		if (pSceneTouchEvent.e() == 0) {
			if (hasPressedFrame) {
				a(1);
			}
			this.onPress();
		} else if (pSceneTouchEvent.e() == 2) {
			// Leaving the bounds restores tile 0; coming back does not show tile 1 again.
			if (!b(pSceneTouchEvent.b(), pSceneTouchEvent.c())) {
				a(0);
			}
		} else if (pSceneTouchEvent.e() == 1) {
			// Only a release inside b() plays the sound and calls onRelease; a release outside
			// does nothing.
			if (b(pSceneTouchEvent.b(), pSceneTouchEvent.c())) {
				if (ResourceManager.isSoundEnabled && soundEffect != null) {
					soundEffect.f();
				}

				a(0);
				this.onRelease();
			}
		}

		// Every other action code is also reported as handled.
		return true;
	}
}
