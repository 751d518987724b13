package com.zalveto.games.gongzhu;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.c.b_2;

public class CardSprite extends org.anddev.andengine.entity.e.b {

	boolean flipped;
	boolean darkened;
	float savedAngle;
	private b_2 overlayTexture;
	private org.anddev.andengine.entity.e.b overlaySprite;

	/**
	 * Instantiates a new card sprite.
	 * 
	 * @param pX
	 *            the x coordinate of the sprite
	 * @param pY
	 *            the y coordinate of the sprite
	 * @param pTextureRegion
	 *            the card face texture
	 * @param pShadowRegion
	 *            the card shadow texture
	 */
	public CardSprite(float pX, float pY, b_2 pTextureRegion,
			b_2 pShadowRegion) {
		super(pX, pY, pTextureRegion);
		flipped = false;
		savedAngle = 0;
		darkened = false;

		overlaySprite = null;
		overlayTexture = pShadowRegion;
	}

	/**
	 * Show the shadow overlay.
	 */
	public void darken() {
		// Repeated calls do nothing once the overlay is showing.
		if (darkened) {
			return;
		}

		// The overlay child is created on first use; with no shadow texture the call returns
		// and darkened stays false.
		if (overlaySprite == null) {
			if (overlayTexture == null) {
				return;
			}

			overlaySprite = new org.anddev.andengine.entity.e.b(0, 0,
					overlayTexture);
			this.c(overlaySprite);
		}

		darkened = true;
		overlaySprite.c(true);
	}

	/**
	 * Remove the shadow overlay.
	 */
	public void lighten() {
		// Nothing to hide if the overlay was never shown.
		if (!darkened || overlaySprite == null) {
			return;
		}

		darkened = false;
		overlaySprite.c(false);
	}

	/**
	 * Switches the flip mode. When enabled, the current rotation is saved and
	 * the rotation value is then applied around the Y axis; when disabled, the
	 * saved rotation is restored.
	 * 
	 * @param pFlipped
	 *            true enables the flip mode, false disables it
	 */
	public void setFlipped(boolean pFlipped) {
		this.flipped = pFlipped;
		if (pFlipped) {
			// D is parked in savedAngle and cleared; passing false copies it back.
			savedAngle = this.D;
			this.D = 0;
		} else {
			this.D = savedAngle;
		}
	}

	@Override
	protected void a(GL10 pGL) {
		final float angle = this.D;
		// A nonzero D, or flip mode with its saved tilt, triggers the GL calls; E and F are the
		// pivot, translated to and back from.
		if (angle != 0 || flipped) {
			final float x = this.E;
			final float y = this.F;

			pGL.glTranslatef(x, y, 0);

			// In flip mode savedAngle turns about Z and D about Y, so the card keeps its saved
			// tilt while it turns.
			if (flipped) {
				pGL.glRotatef(savedAngle, 0, 0, 1);
				pGL.glRotatef(angle, 0, 1, 0);
			} else {
				pGL.glRotatef(angle, 0, 0, 1);
			}

			pGL.glTranslatef(-x, -y, 0);
		}
	}
}
