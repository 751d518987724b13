// Stand-in for the AndEngine engine: a swipe detector fed with touch events.
package org.anddev.andengine.d.a.b;

public abstract class b {
	protected abstract boolean a();

	protected abstract boolean b();

	protected abstract boolean c();

	protected abstract boolean d();

	/** Swipe up. */
	protected abstract boolean e();

	/** Swipe down. */
	protected abstract boolean f();

	/** Feeds one touch event. The stand-in recognises no swipe, so the event is never consumed. */
	public boolean b(final org.anddev.andengine.d.a.a_2 pEvent) {
		return false;
	}
}
