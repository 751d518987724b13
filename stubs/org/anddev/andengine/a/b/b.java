// Stand-in for the AndEngine engine: loads a sound file into a sound manager's SoundPool.
package org.anddev.andengine.a.b;

public class b {
	/** Returns the SoundPool's id of the loaded sound. */
	protected static int a(final c pManager, final String pPath) {
		return pManager.c().load(pPath, 1);
	}
}
