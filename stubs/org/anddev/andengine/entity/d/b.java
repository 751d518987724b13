// Stand-in for the AndEngine engine: a rectangular shape (readable: RectangularShape).
package org.anddev.andengine.entity.d;

public class b extends c {
	private float width, height;

	public b(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		d(pWidth, pHeight);
	}

	/** Sets the size; the rotation centre is the middle. */
	public void d(final float pWidth, final float pHeight) {
		this.width = pWidth;
		this.height = pHeight;
		this.E = pWidth / 2;
		this.F = pHeight / 2;
	}

	@Override
	public float d() {
		return this.width;
	}

	@Override
	public float m_() {
		return this.height;
	}

	/** Tells whether the scene point lies on the shape, as placed, turned and shown in the scene. */
	@Override
	public boolean b(final float pX, final float pY) {
		return shown() && org.anddev.andengine.b.b.a(this, pX, pY);
	}
}
