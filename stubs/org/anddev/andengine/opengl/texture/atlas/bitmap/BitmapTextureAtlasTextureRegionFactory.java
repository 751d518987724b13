// Stand-in for the AndEngine engine: makes regions of an atlas from drawable resources, of the
// drawables' sizes.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	public static TextureRegion createFromResource(final BitmapTextureAtlas pAtlas, final Context pContext, final int pResId, final int pX, final int pY) {
		final Drawable drawable = pContext.getResources().getDrawable(pResId, null);
		return new TextureRegion(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	/** The drawable cut into pColumns by pRows tiles. */
	public static TiledTextureRegion createTiledFromResource(final BitmapTextureAtlas pAtlas, final Context pContext, final int pResId, final int pX, final int pY,
			final int pColumns, final int pRows) {
		final Drawable drawable = pContext.getResources().getDrawable(pResId, null);
		return new TiledTextureRegion(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), pColumns, pRows);
	}
}
