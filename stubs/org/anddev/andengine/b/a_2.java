// Stand-in for the AndEngine engine: the edge test of the point-in-polygon check in c.
package org.anddev.andengine.b;

public class a_2 {
	/**
	 * Tells on which side of the edge (x1, y1) to (x2, y2) the point lies: 1 or -1, the same sign
	 * for every edge of a convex polygon the point is inside. 0 when the point lies on the edge,
	 * within 1/1000 of a pixel; a point on the edge's line but beyond its ends gives 1.
	 */
	public static int a(final float x1, final float y1, final float x2, final float y2, final float px, final float py) {
		final float dx = x2 - x1, dy = y2 - y1, qx = px - x1, qy = py - y1;
		if (dx == 0 && dy == 0) {
			return qx == 0 && qy == 0 ? 0 : 1;
		}
		final float cross = qx * dy - qy * dx;
		if (Math.abs(cross) <= 1e-3f * (Math.abs(dx) + Math.abs(dy))) {
			final float along = qx * dx + qy * dy;
			return along >= 0 && along <= dx * dx + dy * dy ? 0 : 1;
		}
		return cross < 0 ? -1 : 1;
	}
}
