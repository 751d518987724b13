// Stand-in for the AndEngine engine: runs modifiers one after another (readable: SequenceEntityModifier).
package org.anddev.andengine.entity.a;

public class g extends d {
	private final d[] parts;
	private int current;

	public g(final a_2 pListener, final d... pParts) {
		super(0, pListener);
		this.parts = pParts;
	}

	@Override
	boolean step(float pSeconds, final org.anddev.andengine.entity.a_2 pItem) {
		// A part that finishes hands over to the next one within the same update.
		while (this.current < this.parts.length && this.parts[this.current].onUpdate(pSeconds, pItem)) {
			this.current++;
			pSeconds = 0;
		}
		return this.current == this.parts.length;
	}
}
