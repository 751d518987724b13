// Stand-in for the AndEngine engine: the base of a sound, held by its manager.
package org.anddev.andengine.a;

public abstract class a_2 {
	private final d c;
	/** Left and right volume. */
	protected float a = 1, b = 1;

	public a_2(final d pManager) {
		this.c = pManager;
	}

	protected d a() {
		return this.c;
	}

	/** The sound's volume; the stand-in plays every sound at full volume. */
	public float b() {
		return 1;
	}

	public abstract void c();

	public abstract void d();
}
