// Stand-in for the AndEngine engine: an entity modifier (readable: IEntityModifier) that changes
// an entity over its duration, with its listener a_2.
package org.anddev.andengine.entity.a;

import org.anddev.andengine.entity.b_2;
import org.anddev.andengine.util.modifier.IModifier;

public abstract class d implements IModifier<b_2> {
	/** Listener (readable: IEntityModifierListener). */
	public interface a_2 {
		/** The modifier has finished. */
		void a(IModifier<b_2> pModifier, b_2 pItem);

		/** The modifier has started. */
		void b(IModifier<b_2> pModifier, b_2 pItem);
	}

	private final float duration;
	private final a_2 listener;
	private float elapsed = -1;

	d(final float pDuration, final a_2 pListener) {
		this.duration = pDuration;
		this.listener = pListener;
	}

	/** Advances by the elapsed seconds; true once finished, after the listener was told. */
	public boolean onUpdate(final float pSeconds, final org.anddev.andengine.entity.a_2 pItem) {
		if (this.elapsed < 0) {
			this.elapsed = 0;
			if (this.listener != null) {
				this.listener.b(this, pItem);
			}
		}
		if (!step(pSeconds, pItem)) {
			return false;
		}
		if (this.listener != null) {
			this.listener.a(this, pItem);
		}
		return true;
	}

	boolean step(final float pSeconds, final org.anddev.andengine.entity.a_2 pItem) {
		this.elapsed = Math.min(this.duration, this.elapsed + pSeconds);
		set(pItem, this.elapsed / this.duration);
		return this.elapsed >= this.duration;
	}

	/** Applies the change at the fraction pDone of the duration. */
	void set(final org.anddev.andengine.entity.a_2 pItem, final float pDone) {
	}
}
