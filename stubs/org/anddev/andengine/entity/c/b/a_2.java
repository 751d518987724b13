// Stand-in for the AndEngine engine: a menu scene (readable: MenuScene), whose items hand their
// clicks to its listener.
package org.anddev.andengine.entity.c.b;

import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

public class a_2 extends org.anddev.andengine.entity.c.b_2 {
	/** Listener (readable: IOnMenuItemClickListener). */
	public interface a_3 {
		boolean a(a_2 pMenuScene, IMenuItem pItem, float pLocalX, float pLocalY);
	}

	private a_3 listener;

	public void a(final a_3 pListener) {
		this.listener = pListener;
	}

	/** An item takes every touch on it, and a release on it is its click. */
	@Override
	protected boolean onAreaTouched(final org.anddev.andengine.d.a.a_2 pEvent, final c pArea, final float pLocalX, final float pLocalY) {
		if (!(pArea instanceof IMenuItem)) {
			return super.onAreaTouched(pEvent, pArea, pLocalX, pLocalY);
		}
		if (pEvent.g() && this.listener != null) {
			this.listener.a(this, (IMenuItem) pArea, pLocalX, pLocalY);
		}
		return true;
	}
}
