package com.peltevik.andrcalcx;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the running app as a user does: keys on the keypad image, and the graph screen it starts. */
final class Keypad {

	/** The keys that type one character, row by row, each at its column ('~' stands for another key). */
	private static final String[] ROWS = {"()=&|><!", "MXαπe", "~~,789/", "~~~456*", "~^~123-", "~~~~.0+~~~~at"};

	private Keypad() {}

	/** Starts AndrCalcx as a new process would find it, with its storage mounted as on a phone. */
	static AndrCalcx start() {
		// Saving needs mounted storage; a test that wants it missing must unmount after start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app keeps its state in static fields that outlive an activity, so each start resets
		// them to the defaults the tests expect.
		AndrCalcx.esdeg = AndrCalcx.esgraf = AndrCalcx.esgrafd = AndrCalcx.esgrafpol = AndrCalcx.esraices = false;
		AndrCalcx.esgraf3d = AndrCalcx.esgraf3desf = AndrCalcx.esgraf3dcurv = false;
		AndrCalcx.esanaglif = 0;
		AndrCalcx.essolid = 1;
		AndrCalcx.ppoints = 2;
		AndrCalcx.ngcd = AndrCalcx.nemem = AndrCalcx.nmathmem = 0;
		return Robolectric.buildActivity(AndrCalcx.class).setup().get();
	}

	/** Taps key (column, row) of the keypad, in the image's own pixels; held keys stay down 300 ms (long is over 250). */
	static void tap(AndrCalcx app, int column, int row, boolean hold) throws InterruptedException {
		// A key is xmax/7 wide and the keypad image is 14 keys wide. With xmax = 700, key (5, 6)
		// is hit at x = 556.25 and y = 650 + 16·escalay.
		float sep = AndrCalcx.xmax / 7f;
		float x = sep * column + sep / 16f + sep / 2f;
		float y = sep * row + AndrCalcx.escalay * 16f + sep / 2f;
		View image = app.findViewById(R.id.myimage);
		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		if (hold) Thread.sleep(300);
		image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
	}

	static void tap(AndrCalcx app, int column, int row) throws InterruptedException {
		tap(app, column, row, false);
	}

	/** Types text with the keys that insert one character each. */
	static void type(AndrCalcx app, String text) throws InterruptedException {
		for (char c : text.toCharArray()) {
			// Every character must appear in ROWS; any other character runs past the last row and
			// throws.
			int row = 0;
			while (ROWS[row].indexOf(c) < 0) row++;
			tap(app, ROWS[row].indexOf(c), row);
		}
	}

	/** Puts an expression in the lower field, presses = and gives the upper field. */
	static String eval(AndrCalcx app, String expression) throws InterruptedException {
		AndrCalcx.c2.setText(expression);
		tap(app, 5, 6);
		return AndrCalcx.c1.getText().toString();
	}

	/** Presses the OK button of the latest dialog. */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the caller sees its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the graph screen at (x, y), in window pixels. */
	static void touch(Render3D graph, float x, float y) {
		graph.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		graph.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
	}

	static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** Opens the screen that the app started, as the host does: the graph screen, or null when none was started. */
	static Render3D graph(AndrCalcx app) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns null
		// until another screen is started.
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : Robolectric.buildActivity(Render3D.class, started).setup().get();
	}
}
