// Stand-in for the AndEngine engine: makes sounds from asset files.
package org.anddev.andengine.audio.sound;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SoundFactory extends org.anddev.andengine.a.b.b {
	private static String basePath = "";

	public static void setAssetBasePath(final String pPath) {
		basePath = pPath;
	}

	/** Loads the asset basePath + pName, through a copy in the cache folder, into the manager's SoundPool. */
	public static Sound createSoundFromAsset(final org.anddev.andengine.a.b.c pManager, final Context pContext, final String pName) throws IOException {
		final File file = new File(pContext.getCacheDir(), pName);
		try (InputStream in = pContext.getAssets().open(basePath + pName)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return new Sound(pManager, a(pManager, file.getPath()));
	}
}
