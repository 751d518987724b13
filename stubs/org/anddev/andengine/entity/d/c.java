// Stand-in for the AndEngine engine: a shape (readable: Shape), an entity with a size that can be a touch area.
package org.anddev.andengine.entity.d;

public abstract class c extends org.anddev.andengine.entity.a_2 implements org.anddev.andengine.entity.c.b_2.c {
	public c(final float pX, final float pY) {
		super(pX, pY);
	}

	/** Width. */
	public abstract float d();

	/** Height. */
	public abstract float m_();

	/** Height with the scale, which the stand-in keeps at 1. */
	public float H() {
		return m_();
	}

	/** Takes a touch that hit the shape; a plain shape takes none. */
	@Override
	public boolean a(final org.anddev.andengine.d.a.a_2 pEvent, final float pLocalX, final float pLocalY) {
		return false;
	}
}
