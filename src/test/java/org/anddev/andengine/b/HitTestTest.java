package org.anddev.andengine.b;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The touch hit test of b, on a shape placed and turned in the scene. */
public class HitTestTest {
	@Test
	public void pointsInsideOnTheEdgeAndOutsideAMovedRotatedShape() {
		// 100 x 50 at (200, 100), turned 90 degrees about its middle (250, 125): it covers x 225..275
		// and y 75..175.
		final org.anddev.andengine.entity.e.b shape = new org.anddev.andengine.entity.e.b(200, 100,
				new org.anddev.andengine.opengl.texture.c.b_2(100, 50));
		shape.b(90f);

		// Outside the unturned shape, inside the turned one.
		assertTrue(b.a(shape, 250, 160));
		// On its right edge.
		assertTrue(b.a(shape, 275, 100));
		// Inside the unturned shape, outside the turned one.
		assertFalse(b.a(shape, 290, 125));
	}
}
