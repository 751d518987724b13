package org.anddev.andengine.b;

public class b extends c {

    private static final float[] CORNERS = new float[8];
    private static final float[] b = new float[8];
    private static final float[] c_3 = new float[8];

    /**
     * Tests whether a point lies within the given shape. This treats the
     * shape as a solid rectangle and does not test for actual pixel
     * intersection.
     */
    public static boolean a(final org.anddev.andengine.entity.d.b shape, final float pX, final float pY) {
        // The shared static buffer means calls must not run on two threads at once.
        a(shape, CORNERS);
        return c.a(
                CORNERS,
                8,
                pX,
                pY);
    }

    /**
     * Fills the array with the corner positions of the shape's rectangle and
     * passes them through the shape's x() transformation.
     */
    public static void a(final org.anddev.andengine.entity.d.b shape,
                                   final float[] corners) {
        final float width = shape.d();
        final float height = shape.m_();

        // The corners go around the rectangle in order, (0,0), (w,0), (w,h), (0,h), so each pair
        // of neighbours forms an edge for c.a.
        corners[0] = 0;
        corners[1] = 0;
        corners[2] = width;
        corners[3] = 0;
        corners[4] = width;
        corners[5] = height;
        corners[6] = 0;
        corners[7] = height;

        // The transform must change the corners in place. The caller reads the same array
        // afterwards.
        shape.x().a(corners);
    }
}
