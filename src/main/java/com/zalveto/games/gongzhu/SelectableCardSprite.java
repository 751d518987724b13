/*
 * Card sprite that the player raises or lowers by tapping or dragging, with up and down swipes
 * sent to overridable hooks. The first touch-down records the resting y as highY and a spot
 * liftDistance above it as lowY. Each later touch-down picks targetY from these two, release snaps
 * the card to it through raise or lower, and drags clamp at it. While input is locked, no touch is
 * handled.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.opengl.texture.c.b_2;

public class SelectableCardSprite extends CardSprite {

	private boolean raised;
	private boolean pressed;
	private boolean inputLocked;
	private int liftDistance;
	private org.anddev.andengine.d.a.b.b gestureListener;
	private float lowY;
	private float touchStartY;
	private float targetY;
	private boolean firstPress;
	private float highY;

	public SelectableCardSprite(float pX, float pY, b_2 pTextureRegion,
			b_2 pShadowRegion) {
		super(pX, pY, pTextureRegion, pShadowRegion);
		raised = false;
		inputLocked = false;
		pressed = false;
		touchStartY = 0;
		targetY = 0;
		lowY = 0;
		highY = 0;
		firstPress = true;

		// The lift is a fifth of the region's c() value, so a c() of 130 gives 26.
		liftDistance = (int) (pTextureRegion.c() * 0.2f);

		// e() and f() forward to onSwipeUp and onSwipeDown and return true; a() through d() return
		// false.
		gestureListener = new org.anddev.andengine.d.a.b.b() {
			@Override
			protected boolean e() {
				onSwipeUp();
				return true;
			}

			@Override
			protected boolean f() {
				onSwipeDown();
				return true;
			}

			@Override
			protected boolean a() {
				return false;
			}

			@Override
			protected boolean b() {
				return false;
			}

			@Override
			protected boolean c() {
				return false;
			}

			@Override
			protected boolean d() {
				return false;
			}
		};
	}

	public boolean isRaised() {
		return raised;
	}

	public void raise() {
		if (raised) {
			return;
		}

		// Snaps to the targetY chosen at the last touch-down, then resets it to 0.
		this.a(this.p(), targetY);
		targetY = 0;
		raised = true;
	}

	public void lower() {
		if (!raised) {
			return;
		}

		this.a(this.p(), targetY);
		targetY = 0;
		raised = false;
	}

	public void unlockInput() {
		inputLocked = false;
	}

	public void lockInput() {
		inputLocked = true;
	}

	/**
	 * Has the same effect as lockInput.
	 */
	public void freezeInput() {
		inputLocked = true;
	}

	public boolean isInputLocked() {
		return inputLocked;
	}

	@Override
	public boolean a(final org.anddev.andengine.d.a.a_2 pSceneTouchEvent,
			final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (isInputLocked()) {
			return false;
		}

		// When the gesture listener takes the event, the tap and drag handling below is skipped.
		if (gestureListener.b(pSceneTouchEvent)) {
			return true;
		}

		// 0 = down, 1 = up, 2 = move
		switch (pSceneTouchEvent.e()) {
		case 0:
			pressed = true;
			if (firstPress) {
				lowY = this.q() - liftDistance;
				highY = this.q();
				firstPress = false;
			}
			// targetY is the snap target for the next raise or lower.
			targetY = isRaised() ? highY : lowY;
			touchStartY = pTouchAreaLocalY;
			break;

		// Release flips the raised state and moves the card to targetY, then calls onTap.
		case 1:
			if (isRaised()) {
				lower();
			} else if (!isRaised()) {
				raise();
			}
			onTap();
			break;

		case 2:
			if (pressed) {
				float dy = pTouchAreaLocalY - touchStartY;
				float destination = this.q() + dy;

				// Drags move only toward targetY and clamp there. Unraised with targetY 74, a move
				// to 60 is held at 74.
				if ((isRaised() && dy > 0) || (!isRaised() && dy < 0)) {
					destination = (isRaised() && destination > targetY)
							|| (!isRaised() && destination < targetY) ? targetY
							: destination;
					this.a(this.p(), destination);
					// Resetting the start point makes the next dy relative to this applied move.
					touchStartY = pTouchAreaLocalY;
				}
			}
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * onTap, onSwipeUp and onSwipeDown do nothing here; subclasses override them to react.
	 */
	public void onTap() {
	}

	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}
}
