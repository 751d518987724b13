// Stand-in for the AndEngine engine: the readable name of the sound a.b.a_2.
package org.anddev.andengine.audio.sound;

public class Sound extends org.anddev.andengine.a.b.a_2 {
	public Sound(final org.anddev.andengine.a.b.c pManager, final int pSoundId) {
		super(pManager, pSoundId);
	}
}
