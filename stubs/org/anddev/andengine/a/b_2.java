// Stand-in for the AndEngine engine: the base of a sound manager.
package org.anddev.andengine.a;

public class b_2<T> implements d {
	/** Releases the manager; the base holds nothing to release. */
	public void b() {
	}
}
