package org.anddev.andengine.a.b;

import org.anddev.andengine.a.d;

/**
 * Plays one loaded sound id. streamId keeps the last stream id from play() so that c() can stop it.
 */
public class a_2 extends org.anddev.andengine.a.a_2 {
	private final int soundId;
	private int streamId = 0;
	private int loopCount = 0;
	private float rate = 1.0f;

	@Override
	protected d a() {
		return this.e();
	}

	protected a_2(final c pSoundManager, final int pSoundId) {
		super(pSoundManager);
		this.soundId = pSoundId;
	}

	protected c e() {
		return (c) super.a();
	}

	@Override
	public void d() {
	}

	public void f() {
		float currentVolume = b();
		float currentVolumeLeft = a * currentVolume;
		float currentVolumeRight = this.b * currentVolume;

		// The play() arguments are left/right volume, priority 1, loop count (0 plays once) and
		// rate (1.0 is normal speed). It returns 0 on failure.
		this.streamId = this.e().c().play(this.soundId, currentVolumeLeft, currentVolumeRight, 1, this.loopCount, this.rate);
	}

	@Override
	public void c() {
		// A stream id of 0 means nothing was started, so there is nothing to stop.
		if (streamId != 0) {
			this.e().c().stop(streamId);
		}
	}
}
