// Stand-in for the AndEngine engine: a touch event at scene coordinates (readable: TouchEvent).
package org.anddev.andengine.d.a;

public class a_2 {
	private final int a;
	private final float b, c;

	/** pAction: 0 down, 1 up, 2 move. */
	public a_2(final int pAction, final float pX, final float pY) {
		this.a = pAction;
		this.b = pX;
		this.c = pY;
	}

	public int e() {
		return this.a;
	}

	public float b() {
		return this.b;
	}

	public float c() {
		return this.c;
	}

	public boolean f() {
		return this.a == 0;
	}

	public boolean g() {
		return this.a == 1;
	}
}
