// Stand-in for the AndEngine engine: an entity (readable: Entity), a node of the scene tree with a
// position, a rotation, a visibility, a z-index, children and modifiers.
package org.anddev.andengine.entity;

import java.util.ArrayList;
import java.util.Comparator;

import org.anddev.andengine.entity.a.d;
import org.anddev.andengine.util.Transformation;

public class a_2 implements b_2 {
	/** Rotation in degrees, and its centre in local coordinates. */
	protected float D, E, F;
	private float x, y;
	private boolean visible = true;
	private int zIndex;
	private a_2 parent;
	private final ArrayList<a_2> children = new ArrayList<>();
	private final ArrayList<d> modifiers = new ArrayList<>();

	public a_2() {
	}

	public a_2(final float pX, final float pY) {
		this.x = pX;
		this.y = pY;
	}

	/** Sets the position within the parent. */
	public void a(final float pX, final float pY) {
		this.x = pX;
		this.y = pY;
	}

	/** Takes the other entity's position. */
	public void b(final a_2 pOther) {
		a(pOther.x, pOther.y);
	}

	public float p() {
		return this.x;
	}

	public float q() {
		return this.y;
	}

	/** Sets the rotation in degrees. */
	public void b(final float pDegrees) {
		this.D = pDegrees;
	}

	public void c(final boolean pVisible) {
		this.visible = pVisible;
	}

	public boolean m() {
		return this.visible;
	}

	/** Tells whether it and all its parents are visible. */
	protected boolean shown() {
		for (a_2 e = this; e != null; e = e.parent) {
			if (!e.visible) {
				return false;
			}
		}
		return true;
	}

	/** Sets the z-index that t() sorts the children by. */
	public void c(final int pZIndex) {
		this.zIndex = pZIndex;
	}

	/** Attaches a child at the end, taking it from its former parent. */
	public void c(final b_2 pChild) {
		final a_2 child = (a_2) pChild;
		if (child.parent != null) {
			child.parent.d(child);
		}
		child.parent = this;
		this.children.add(child);
	}

	/** Detaches a child; false if it is not one. */
	public boolean d(final b_2 pChild) {
		if (!this.children.remove(pChild)) {
			return false;
		}
		((a_2) pChild).parent = null;
		return true;
	}

	public void s() {
		for (final a_2 child : this.children) {
			child.parent = null;
		}
		this.children.clear();
	}

	/** The child at the index. */
	public b_2 d(final int pIndex) {
		return this.children.get(pIndex);
	}

	/** The last child, or null. */
	public b_2 r() {
		return this.children.isEmpty() ? null : this.children.get(this.children.size() - 1);
	}

	/** Sorts the children by z-index; equal ones keep their order. */
	public void t() {
		this.children.sort(Comparator.comparingInt(e -> e.zIndex));
	}

	/** Registers a modifier, which runs on the next updates until it is finished. */
	public void a(final d pModifier) {
		this.modifiers.add(pModifier);
	}

	/** The scene coordinates of a local point. */
	public float[] a_(final float pX, final float pY) {
		final float[] point = { pX, pY };
		x().a(point);
		return point;
	}

	/** The transformation from local to scene coordinates, through the parents. */
	public Transformation x() {
		return (this.parent == null ? new Transformation() : this.parent.x()).a(this.x, this.y, this.D, this.E, this.F);
	}

	/** Advances the modifiers, then the children, by the elapsed seconds. */
	public void onUpdate(final float pSeconds) {
		for (final d modifier : this.modifiers.toArray(new d[0])) {
			if (modifier.onUpdate(pSeconds, this)) {
				this.modifiers.remove(modifier);
			}
		}
		for (final a_2 child : this.children.toArray(new a_2[0])) {
			child.onUpdate(pSeconds);
		}
	}
}
