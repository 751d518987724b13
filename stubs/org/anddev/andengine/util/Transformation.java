// Stand-in for the AndEngine engine: a 2D affine transformation, (x, y) -> (a x + c y + e, b x + d y + f).
package org.anddev.andengine.util;

public class Transformation {
	private float a = 1, b, c, d = 1, e, f;

	/** Applies first a rotation by pDegrees about (pCenterX, pCenterY), then a move by (pX, pY), then this. */
	public Transformation a(final float pX, final float pY, final float pDegrees, final float pCenterX, final float pCenterY) {
		final double r = Math.toRadians(pDegrees);
		final float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		final float tx = pX + pCenterX - cos * pCenterX + sin * pCenterY;
		final float ty = pY + pCenterY - sin * pCenterX - cos * pCenterY;
		this.e += this.a * tx + this.c * ty;
		this.f += this.b * tx + this.d * ty;
		final float na = this.a * cos + this.c * sin, nb = this.b * cos + this.d * sin;
		this.c = this.c * cos - this.a * sin;
		this.d = this.d * cos - this.b * sin;
		this.a = na;
		this.b = nb;
		return this;
	}

	/** The inverse transformation. */
	public Transformation b() {
		final float det = this.a * this.d - this.b * this.c;
		final Transformation t = new Transformation();
		t.a = this.d / det;
		t.b = -this.b / det;
		t.c = -this.c / det;
		t.d = this.a / det;
		t.e = (this.c * this.f - this.d * this.e) / det;
		t.f = (this.b * this.e - this.a * this.f) / det;
		return t;
	}

	/** Transforms the x, y pairs of pPoints in place. */
	public void a(final float[] pPoints) {
		for (int i = 0; i + 1 < pPoints.length; i += 2) {
			final float x = pPoints[i], y = pPoints[i + 1];
			pPoints[i] = this.a * x + this.c * y + this.e;
			pPoints[i + 1] = this.b * x + this.d * y + this.f;
		}
	}
}
