/*
 * Tests a point against a polygon of x,y pairs, returning true as soon as any edge test gives 0
 * and otherwise comparing the summed edge results with the vertex count.
 */
package org.anddev.andengine.b;

public class c extends a_2 {
	public static boolean a(final float[] vertices, final int length, final float pX, final float pY) {
		int collisionCount = 0;
		int currentVertex;
		int previousVertex = length - 4;
		// For length 8 this visits offsets 4, 2 and 0, covering each edge from one vertex to the
		// next.
		for (currentVertex = previousVertex; currentVertex >= 0; currentVertex -= 2) {
			int crossing = a_2.a(vertices[currentVertex], vertices[currentVertex + 1], vertices[currentVertex + 2], vertices[currentVertex + 3], pX, pY);
			if (crossing == 0) {
				return true;
			}
			collisionCount += crossing;
		}

		// Closing edge from the last vertex back to the first.
		int crossing = a_2.a(vertices[length - 2], vertices[length - 1], vertices[0], vertices[1], pX, pY);
		if (crossing == 0) {
			return true;
		}
		collisionCount += crossing;

		int pointCount = length / 2;

		// With four corners (length 8) pointCount is 4, so the sum must be exactly 4 or -4.
		return collisionCount == pointCount || collisionCount == -pointCount;
	}
}
