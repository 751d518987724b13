// Stand-in for the AndEngine engine: moves an entity (readable: MoveModifier).
package org.anddev.andengine.entity.a;

public class e extends d {
	private final float fromX, toX, fromY, toY;

	public e(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
		super(pDuration, null);
		this.fromX = pFromX;
		this.toX = pToX;
		this.fromY = pFromY;
		this.toY = pToY;
	}

	@Override
	void set(final org.anddev.andengine.entity.a_2 pItem, final float pDone) {
		pItem.a(this.fromX + (this.toX - this.fromX) * pDone, this.fromY + (this.toY - this.fromY) * pDone);
	}
}
