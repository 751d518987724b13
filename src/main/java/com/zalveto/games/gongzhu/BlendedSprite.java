/*
 * Wraps an entity built from pID, pFont and pText at the origin and draws it with source-alpha,
 * one-minus-source-alpha blending.
 */
package com.zalveto.games.gongzhu;

import javax.microedition.khronos.opengles.GL10;

public class BlendedSprite extends org.anddev.andengine.entity.c.b.b.a.b {
	public BlendedSprite(int pID,
			org.anddev.andengine.opengl.b.a_2 pFont, String pText) {
		super(new org.anddev.andengine.entity.c.b.b.b(pID,
				pFont, pText), 0, 0, 0, 1, 1, 1);
		this.a(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
}
