// Stand-in for the AndEngine engine: rotates an entity (readable: RotationModifier).
package org.anddev.andengine.entity.a;

public class f extends d {
	private final float from, to;

	public f(final float pDuration, final float pFrom, final float pTo) {
		this(pDuration, pFrom, pTo, null);
	}

	public f(final float pDuration, final float pFrom, final float pTo, final a_2 pListener) {
		super(pDuration, pListener);
		this.from = pFrom;
		this.to = pTo;
	}

	@Override
	void set(final org.anddev.andengine.entity.a_2 pItem, final float pDone) {
		pItem.b(this.from + (this.to - this.from) * pDone);
	}
}
