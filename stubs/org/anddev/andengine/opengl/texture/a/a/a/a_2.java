// Stand-in for the AndEngine engine: a source of a bitmap for an atlas (readable: IBitmapTextureAtlasSource).
package org.anddev.andengine.opengl.texture.a.a.a;

import android.graphics.Bitmap;

public interface a_2 {
	/** Width. */
	int a();

	/** Height. */
	int b();

	Bitmap a(Bitmap.Config pConfig);

	/** Position x in the atlas. */
	int d();

	/** Position y in the atlas. */
	int e();

	void a(int pX);

	void b(int pY);
}
