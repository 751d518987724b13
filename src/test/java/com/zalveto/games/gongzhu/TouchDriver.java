package com.zalveto.games.gongzhu;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the activity, finds entities in its scene tree and touches them on its view. */
final class TouchDriver {
    final ActivityController<GongZhuGameActivity> controller = Robolectric.buildActivity(GongZhuGameActivity.class).setup();
    final GongZhuGameActivity activity = controller.get();

    TouchDriver() {
        idle(100);
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while the game's engine thread works, until cond holds (10 s at most). */
    void until(BooleanSupplier cond) {
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
        if (!cond.getAsBoolean()) {
            throw new AssertionError("the game did not settle");
        }
    }

    int screenId() {
        return activity.screenManager.getCurrentId();
    }

    /** The screen shown over the background. */
    org.anddev.andengine.entity.c.b_2 screen() {
        return activity.engine.getScene().i();
    }

    /** The shown entities under e, depth first. */
    static List<org.anddev.andengine.entity.a_2> shown(org.anddev.andengine.entity.a_2 e, List<org.anddev.andengine.entity.a_2> out) {
        if (e.m()) {
            out.add(e);
            try {
                for (int i = 0; ; i++) {
                    shown((org.anddev.andengine.entity.a_2) e.d(i), out);
                }
            } catch (IndexOutOfBoundsException end) {
                // no more children
            }
        }
        return out;
    }

    /** The texts shown on the screen, in tree order. */
    List<String> texts() {
        return texts(screen());
    }

    /** The texts shown under e, in tree order. */
    static List<String> texts(org.anddev.andengine.entity.a_2 under) {
        List<String> texts = new ArrayList<>();
        for (org.anddev.andengine.entity.a_2 e : shown(under, new ArrayList<>())) {
            if (e instanceof org.anddev.andengine.entity.f.b) {
                texts.add(e.toString());
            }
        }
        return texts;
    }

    /** The shown shapes of a type on the screen, from left to right. */
    <T extends org.anddev.andengine.entity.d.c> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (org.anddev.andengine.entity.a_2 e : shown(screen(), new ArrayList<>())) {
            if (type.isInstance(e)) {
                found.add(type.cast(e));
            }
        }
        found.sort((a, b) -> Float.compare(a.a_(0, 0)[0], b.a_(0, 0)[0]));
        return found;
    }

    void tap(String text) {
        for (org.anddev.andengine.entity.a_2 e : shown(screen(), new ArrayList<>())) {
            if (e instanceof org.anddev.andengine.entity.f.b && e.toString().equals(text)) {
                touch((org.anddev.andengine.entity.d.c) e);
                return;
            }
        }
        throw new AssertionError("no text " + text + " in " + texts());
    }

    /** A press and a release at the middle of the shape, as a finger on the engine's view. */
    void touch(org.anddev.andengine.entity.d.c shape) {
        touch(shape, shape.d() / 2);
    }

    /** The same at a local x on the shape's middle line, such as a card's free edge in a fanned hand. */
    void touch(org.anddev.andengine.entity.d.c shape, float localX) {
        float[] at = shape.a_(localX, shape.m_() / 2);
        View view = activity.engine.getView();
        float sx = view.getWidth() > 0 ? view.getWidth() / (float) GongZhuGameActivity.screenWidth : 1;
        float sy = view.getHeight() > 0 ? view.getHeight() / (float) GongZhuGameActivity.screenHeight : 1;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] * sx, at[1] * sy, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(100);
    }
}
