// Stand-in for the AndEngine engine: the camera (readable twin: Camera), the part of the scene shown.
package org.anddev.andengine.c.a;

public class a_2 {
	private final float a, b;

	public a_2(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.a = pWidth;
		this.b = pHeight;
	}

	public float getWidth() {
		return this.a;
	}

	public float getHeight() {
		return this.b;
	}
}
