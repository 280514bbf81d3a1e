/*
 * Replays the whitespace-separated steps of the keys property on AndrCalcx and reports what a user
 * would see. "c,r" or "c,r,long" taps the keypad, item=n picks a list item, ok or ok=text fills
 * the dialog's first EditText and presses OK, and tap=, drag= and back act on the graph screen an
 * earlier step opened. After each step the main looper is idled, a finishing graph screen is
 * dropped and a newly started one picked up. At the end it prints both fields, the latest toast
 * and any showing dialog, and writes the top screen to target/screen.png.
 */
package com.peltevik.andrcalcx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the real AndrCalcx in Robolectric, its host here, and carries out the steps of -Dkeys.
 * mvn -q test -Dtest=Run -Dkeys="3,2 6,3 4,2 5,6"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {

	@Test
	public void run() throws Exception {
		AndrCalcx app = Keypad.start();
		Render3D graph = null;
		for (String step : System.getProperty("keys", "").trim().split("\\s+")) {
			if (step.isEmpty()) continue;
			// The -1 limit keeps empty trailing fields: "tap=10,20" gives {"tap", "10", "20"} and
			// "3,2,long" gives {"3", "2", "long"}.
			String[] p = step.split("[=,]", -1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (step.startsWith("item=")) {
				shadowOf(dialog).clickOnItem(Integer.parseInt(p[1]));
			} else if (step.startsWith("ok")) {
				// The text after "ok=" cannot hold spaces, since whitespace separates steps.
				if (step.startsWith("ok=")) firstField(shadowOf(dialog).getView()).setText(step.substring(3));
				Keypad.ok();
			} else if (step.startsWith("tap=")) {
				Keypad.touch(graph, num(p[1]), num(p[2]));
			} else if (step.startsWith("drag=")) {
				graph.dispatchTouchEvent(Keypad.event(MotionEvent.ACTION_DOWN, num(p[1]), num(p[2])));
				// Ten moves, each a tenth further: drag=100,150,140,150 moves through x = 104,
				// 108, up to 140.
				for (int i = 1; i <= 10; i++) {
					graph.dispatchTouchEvent(Keypad.event(MotionEvent.ACTION_MOVE,
							num(p[1]) + (num(p[3]) - num(p[1])) * i / 10, num(p[2]) + (num(p[4]) - num(p[2])) * i / 10));
				}
				graph.dispatchTouchEvent(Keypad.event(MotionEvent.ACTION_UP, num(p[3]), num(p[4])));
			} else if (step.equals("back")) {
				graph.findViewById(R.id.Button02).performClick();
			} else {
				// Any other step is a keypad tap, column first.
				Keypad.tap(app, Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 && p[2].equals("long"));
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The finishing graph is dropped before the next started activity is read, so a graph
			// opened by this step replaces it.
			if (graph != null && graph.isFinishing()) graph = null;
			Render3D opened = Keypad.graph(app);
			if (opened != null) graph = opened;
		}
		System.out.println("upper: " + shown(AndrCalcx.c1));
		System.out.println("lower: " + shown(AndrCalcx.c2));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			ListView list = dialog.getListView();
			StringBuilder items = new StringBuilder();
			for (int i = 0; list != null && i < list.getCount(); i++) items.append(i).append('=').append(list.getItemAtPosition(i)).append("  ");
			System.out.println("dialog: " + (list != null ? items : shadowOf(dialog).getMessage()));
		}
		Activity top = graph != null ? graph : app;
		View screen = top.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static float num(String text) {
		return Float.parseFloat(text);
	}

	private static String shown(EditText field) {
		// An empty field reports its hint instead.
		return field.length() > 0 ? field.getText().toString() : "(hint) " + field.getHint();
	}

	/**
	 * Depth-first search for the first EditText in the view tree; null when there is none.
	 */
	private static EditText firstField(View view) {
		if (view instanceof EditText) return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = firstField(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
