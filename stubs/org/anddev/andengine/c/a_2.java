// Stand-in for the AndEngine engine: the engine (readable twin: Engine). It draws nothing; it
// updates its scene every 16 ms on the main looper and hands it the touches on its view.
package org.anddev.andengine.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class a_2 {
	protected org.anddev.andengine.entity.c.b_2 a;
	protected final org.anddev.andengine.a.b.c b = new org.anddev.andengine.a.b.c();
	protected final View c;
	private long d = SystemClock.uptimeMillis();

	public a_2(final Context pContext, final org.anddev.andengine.c.a.a_2 pCamera) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final long now = SystemClock.uptimeMillis();
				if (a != null) {
					a.onUpdate((now - d) / 1000f);
				}
				d = now;
				handler.postDelayed(this, 16);
			}
		}, 16);
		this.c = new View(pContext);
		// View pixels become scene coordinates: scaled by camera size / view size, 1:1 before layout.
		this.c.setOnTouchListener((view, event) -> {
			final float sx = view.getWidth() > 0 ? pCamera.getWidth() / view.getWidth() : 1;
			final float sy = view.getHeight() > 0 ? pCamera.getHeight() / view.getHeight() : 1;
			if (a != null) {
				a.onSceneTouchEvent(new org.anddev.andengine.d.a.a_2(event.getActionMasked(), event.getX() * sx, event.getY() * sy));
			}
			// The engine takes every touch, so that the rest of a gesture comes to it too.
			return true;
		});
	}
}
