package com.peltevik.andrcalcx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

/** Drives the running app as a user does: keys on the keypad image, and the graph screen it starts. */
final class Keypad {

	private Keypad() {}

	/** Taps key (column, row) of the keypad, in the image's own pixels; held keys stay down 300 ms (long is over 250). */
	static void tap(AndrCalcx app, int column, int row, boolean hold) throws InterruptedException {
		float sep = AndrCalcx.xmax / 7f;
		float x = sep * column + sep / 16f + sep / 2f;
		float y = sep * row + AndrCalcx.escalay * 16f + sep / 2f;
		View image = app.findViewById(R.id.myimage);
		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		if (hold) Thread.sleep(300);
		image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
	}

	static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** Opens the screen that the app started, as the host does: the graph screen, or null when none was started. */
	static Render3D graph(AndrCalcx app) {
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : Robolectric.buildActivity(Render3D.class, started).setup().get();
	}
}
