package org.anddev.andengine.a.b;

import org.anddev.andengine.a.d;

/**
 * Plays one loaded sound id. d keeps the last stream id from play() so that c() can stop it.
 */
public class a_2 extends org.anddev.andengine.a.a_2 {
	private final int c;
	private int d = 0;
	private int e = 0;
	private float f = 1.0f;

	@Override
	protected d a() {
		return this.e();
	}

	protected a_2(final c pSoundManager, final int pSoundId) {
		super(pSoundManager);
		this.c = pSoundId;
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

		// The play() arguments are left/right volume, priority 1, loop count e (0 plays once) and
		// rate f (1.0 is normal speed). It returns 0 on failure.
		this.d = this.e().c().play(this.c, currentVolumeLeft, currentVolumeRight, 1, this.e, this.f);
	}

	@Override
	public void c() {
		// A stream id of 0 means nothing was started, so there is nothing to stop.
		if (d != 0) {
			this.e().c().stop(d);
		}
	}
}
