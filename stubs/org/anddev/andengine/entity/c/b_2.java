// Stand-in for the AndEngine engine: a scene (readable: Scene), the root of an entity tree, with
// its layers, a child scene, touch areas, a touch listener and runnables posted to its update.
package org.anddev.andengine.entity.c;

import java.util.ArrayList;

import org.anddev.andengine.entity.a_2;

public class b_2 extends a_2 {
	/** A touch area (readable: ITouchArea). */
	public interface c {
		/** Takes a touch on the area at local coordinates; true if handled. */
		boolean a(org.anddev.andengine.d.a.a_2 pEvent, float pLocalX, float pLocalY);

		/** Tells whether the scene point lies on the area. */
		boolean b(float pX, float pY);
	}

	/** The scene's touch listener (readable: IOnSceneTouchListener). */
	public interface b {
		boolean a(b_2 pScene, org.anddev.andengine.d.a.a_2 pEvent);
	}

	private final ArrayList<c> areas = new ArrayList<>();
	private final ArrayList<Runnable> runnables = new ArrayList<>();
	private b_2 childScene, parentScene;
	private boolean modalUpdate, modalTouch, frontToBack, binding;
	private c boundArea;
	private b listener;

	public b_2() {
	}

	/** A scene with that many layers, its first children. */
	public b_2(final int pLayerCount) {
		for (int i = 0; i < pLayerCount; i++) {
			c(new a_2());
		}
	}

	/** Turns the background on or off; the stand-in draws nothing. */
	public void a(final boolean pEnabled) {
	}

	/** Makes touches try the last registered area first. */
	public void k() {
		this.frontToBack = true;
	}

	/** Turns touch area binding on or off. */
	public void b(final boolean pEnabled) {
		this.binding = pEnabled;
	}

	public void a(final c pArea) {
		this.areas.add(pArea);
	}

	public void b(final c pArea) {
		this.areas.remove(pArea);
		if (this.boundArea == pArea) {
			this.boundArea = null;
		}
	}

	/** Sets the listener that gets the touches no area took. */
	public void a(final b pListener) {
		this.listener = pListener;
	}

	/** Runs the runnable at the start of the scene's next update. */
	public void a(final Runnable pRunnable) {
		synchronized (this.runnables) {
			this.runnables.add(pRunnable);
		}
	}

	/** Shows the child scene over this one; a modal child stops this scene's update or touches. */
	public void a(final b_2 pChild, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		if (this.childScene != null) {
			this.childScene.parentScene = null;
		}
		pChild.parentScene = this;
		this.childScene = pChild;
		this.modalUpdate = pModalUpdate;
		this.modalTouch = pModalTouch;
	}

	public boolean h() {
		return this.childScene != null;
	}

	public b_2 i() {
		return this.childScene;
	}

	/** Closes this scene: its child scene, and itself as its parent's child scene. */
	public void B() {
		this.childScene = null;
		if (this.parentScene != null) {
			this.parentScene.childScene = null;
			this.parentScene = null;
		}
	}

	@Override
	public void onUpdate(final float pSeconds) {
		if (this.childScene == null || !this.modalUpdate) {
			final Runnable[] posted;
			synchronized (this.runnables) {
				posted = this.runnables.toArray(new Runnable[0]);
				this.runnables.clear();
			}
			for (final Runnable runnable : posted) {
				runnable.run();
			}
			super.onUpdate(pSeconds);
		}
		if (this.childScene != null) {
			this.childScene.onUpdate(pSeconds);
		}
	}

	/**
	 * Hands a touch to the child scene, else to the first area it hits, else to the listener. With
	 * binding on, the area that took a press gets the rest of that gesture wherever it goes.
	 */
	public boolean onSceneTouchEvent(final org.anddev.andengine.d.a.a_2 pEvent) {
		if (this.childScene != null) {
			final boolean handled = this.childScene.onSceneTouchEvent(pEvent);
			if (handled || this.modalTouch) {
				return handled;
			}
		}
		if (this.boundArea != null && !pEvent.f()) {
			final c area = this.boundArea;
			if (pEvent.g()) {
				this.boundArea = null;
			}
			return touch(pEvent, area);
		}
		final c[] list = this.areas.toArray(new c[0]);
		for (int i = 0; i < list.length; i++) {
			final c area = list[this.frontToBack ? list.length - 1 - i : i];
			if (area.b(pEvent.b(), pEvent.c()) && touch(pEvent, area)) {
				this.boundArea = this.binding && pEvent.f() ? area : null;
				return true;
			}
		}
		return this.listener != null && this.listener.a(this, pEvent);
	}

	private boolean touch(final org.anddev.andengine.d.a.a_2 pEvent, final c pArea) {
		final float[] local = { pEvent.b(), pEvent.c() };
		((a_2) pArea).x().b().a(local);
		return onAreaTouched(pEvent, pArea, local[0], local[1]);
	}

	protected boolean onAreaTouched(final org.anddev.andengine.d.a.a_2 pEvent, final c pArea, final float pLocalX, final float pLocalY) {
		return pArea.a(pEvent, pLocalX, pLocalY);
	}
}
