/*
 * Owns one SoundPool on the music stream, which its a_2 sounds reach through c() to play and stop;
 * b() releases the pool after the base cleanup.
 */
package org.anddev.andengine.a.b;

import android.media.AudioManager;
import android.media.SoundPool;

import org.anddev.andengine.a.b_2;

public class c extends b_2<a_2>{
    private final SoundPool soundPool;

    public c() {
        // Allows at most five streams at once.
        this(5);
    }

    public c(int maxStreams) {
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    SoundPool c() {
        return soundPool;
    }

    @Override
    public void b() {
        super.b();
        this.soundPool.release();
    }
}
