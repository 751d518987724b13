// Stand-in for the AndEngine engine: an entity of the scene tree (readable: IEntity).
package org.anddev.andengine.entity;

public interface b_2 {
	/** Attaches a child. */
	void c(b_2 pChild);

	/** Sets the visibility. */
	void c(boolean pVisible);

	/** Tells whether it is visible. */
	boolean m();

	/** Detaches all children. */
	void s();
}
