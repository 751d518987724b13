// Stand-in for the AndEngine engine: the readable name of the camera c.a.a_2.
package org.anddev.andengine.engine.camera;

public class Camera extends org.anddev.andengine.c.a.a_2 {
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
