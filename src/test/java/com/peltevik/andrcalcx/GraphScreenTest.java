/*
 * Drives AndrCalcx's keypad through the Keypad helpers until it starts the graph screen, opens
 * that Render3D with Keypad.graph, and checks what it drew and computed: bitmap pixels, public
 * fields and, read by reflection, its planes. drawn looks for a colour near a point, corners gives
 * the y of the zoom touches, and fill completes a graph dialog before its OK. Each test first
 * calls Keypad.start, which sets AndrCalcx's static flags and counters to fixed values so one
 * test's settings do not shape the next.
 */
package com.peltevik.andrcalcx;

import static com.peltevik.andrcalcx.Keypad.tap;
import static com.peltevik.andrcalcx.Keypad.touch;
import static com.peltevik.andrcalcx.Keypad.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs of the graph screen, opened by the app from the keypad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphScreenTest {

	private static final int OLIVE = Color.rgb(150, 150, 50);

	/** True when a pixel of that colour, or of a shade of it where a smoothed line passes, stands within one pixel of (x, y). */
	private static boolean drawn(Bitmap bitmap, double x, double y, int color) {
		// Scans the 3 by 3 block around the rounded point, so a line one pixel off the test's
		// arithmetic still counts; the point must lie at least one pixel inside the bitmap.
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++) {
				int p = bitmap.getPixel((int) Math.round(x) + dx, (int) Math.round(y) + dy);
				// k is the pixel's brightness as a share of the colour's: for Color.RED a pixel
				// (128, 0, 0) gives k of about 0.5, and each channel must lie within 20 of k times
				// the colour's, here 128 against 127.5.
				float k = (Color.red(p) + Color.green(p) + Color.blue(p)) / (float) (Color.red(color) + Color.green(color) + Color.blue(color));
				// The k > 0.25 floor keeps the black background out: a (0, 0, 0) pixel gives k =
				// 0, and every channel difference would then be 0 and match.
				if (k > 0.25f && Math.abs(Color.red(p) - k * Color.red(color)) < 20 && Math.abs(Color.green(p) - k * Color.green(color)) < 20
						&& Math.abs(Color.blue(p) - k * Color.blue(color)) < 20) return true;
			}
		return false;
	}

	/** The window height of the zoom corners at the bottom of the graph. */
	private static float corners(Render3D graph) {
		// Adds Button02's height to mymax and steps 2 pixels back: the y at which the tests touch
		// x = xmax - 2 to zoom in and x = 2 to zoom out.
		return graph.mymax + graph.findViewById(R.id.Button02).getHeight() - 2;
	}

	/** The planes (or, for a curve, the points in their first vertex) that the graph screen computed. */
	private static Render3D.mPLANO[] planes(Render3D graph) throws Exception {
		// ml is private, so it is read by reflection, and only the first nump entries, the count
		// the screen reports, are kept.
		Field planes = Render3D.class.getDeclaredField("ml");
		planes.setAccessible(true);
		return Arrays.copyOf((Render3D.mPLANO[]) planes.get(graph), graph.nump);
	}

	/** Types the fields of a graph dialog, then presses its OK button. */
	private static void fill(String... fields) {
		// Relies on the dialog's view being a LinearLayout whose first children are EditTexts, in
		// the order the arguments are given.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		for (int i = 0; i < fields.length; i++) ((EditText) form.getChildAt(i)).setText(fields[i]);
		Keypad.ok();
	}

	@Test
	public void twoCurvesZoomPanAndReturn() throws Exception {
		AndrCalcx app = Keypad.start();
		// The long press of (2, 2) shows as ';' in the field, so the long = graphs y = X in red
		// and y = 2*X in green.
		type(app, "X");
		tap(app, 2, 2, true);
		type(app, "2*X");
		tap(app, 5, 6, true);
		Render3D graph = Keypad.graph(app);
		float cx = AndrCalcx.xmax / 2, cy = graph.mymax / 2;
		// The checks take one pixel per unit: (40, 40) lies on y = X, (20, 40) on y = 2*X, and
		// (40, 20) on neither.
		assertTrue(drawn(graph.bMap, cx + 40, cy - 40, Color.RED));
		assertTrue(drawn(graph.bMap, cx + 20, cy - 40, Color.GREEN));
		assertFalse(drawn(graph.bMap, cx + 40, cy - 20, Color.RED));
		assertEquals(1, graph.linearaices);
		// (3, 2) is the '7' key of ROWS; while the graph is shown the lower field stays unchanged,
		// and after Button02 clears esgraf the same key appends 7.
		tap(app, 3, 2);
		assertEquals("X;2*X", AndrCalcx.c2.getText().toString());
		touch(graph, AndrCalcx.xmax - 2, corners(graph));
		assertEquals(2f, graph.zoom, 0);
		touch(graph, 2, corners(graph));
		assertEquals(1f, graph.zoom, 0);
		// A touch away from the corners recentres on that point, so the red point that was at cx +
		// 40 moves 30 pixels left, to cx + 10.
		touch(graph, cx + 30, cy);
		assertTrue(drawn(graph.bMap, cx - 30 + 40, cy - 40, Color.RED));
		graph.findViewById(R.id.Button02).performClick();
		assertTrue(graph.isFinishing());
		assertFalse(AndrCalcx.esgraf);
		tap(app, 3, 2);
		assertEquals("X;2*X7", AndrCalcx.c2.getText().toString());
	}

	@Test
	public void longEqualsFindsTheRootsOfOneCurve() throws Exception {
		AndrCalcx app = Keypad.start();
		// X*X/10 - 10 is zero at X = -10 and X = 10, so the long = counts 2 roots.
		AndrCalcx.c2.setText("X*X/10-10");
		tap(app, 5, 6, true);
		assertEquals(2, Keypad.graph(app).linearaices);
	}

	@Test
	public void polarGraphDrawsOverTheAlphaRangeAndBackReturns() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 10, 5);
		fill("0 , \u03c0/2");
		type(app, "20*\u03b1");
		tap(app, 5, 6);
		Render3D graph = Keypad.graph(app);
		float cx = AndrCalcx.xmax / 2, cy = graph.mymax / 2;
		// At α = π/3, inside the range 0 to π/2 typed in the dialog, r = 20π/3 and the point is (r
		// cos α, r sin α); at α = π, outside it, (-20π, 0) must stay undrawn.
		assertTrue(drawn(graph.bMap, cx + 20 * Math.PI / 3 * Math.cos(Math.PI / 3), cy - 20 * Math.PI / 3 * Math.sin(Math.PI / 3), OLIVE));
		assertFalse(drawn(graph.bMap, cx - 20 * Math.PI, cy, OLIVE));
		graph.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(graph.isFinishing());
		assertFalse(AndrCalcx.esgrafpol);
	}

	@Test
	public void dpDrawsTheMdatPolygon() throws Exception {
		AndrCalcx app = Keypad.start();
		Keypad.eval(app, "Mdat(0,0,1,0,1,1)");
		tap(app, 3, 5);
		tap(app, 12, 2);
		tap(app, 5, 6);
		Render3D graph = Keypad.graph(app);
		float cx = AndrCalcx.xmax / 2, cy = graph.mymax / 2;
		// At 100 pixels per unit, (100, 50) is the midpoint of the edge (1,0) to (1,1), (50, 50)
		// that of (0,0) to (1,1), and (50, 100) lies on no edge.
		assertTrue(drawn(graph.bMap, cx + 100, cy - 50, OLIVE));
		assertTrue(drawn(graph.bMap, cx + 50, cy - 50, OLIVE));
		assertFalse(drawn(graph.bMap, cx + 50, cy - 100, OLIVE));
	}

	@Test
	public void surfaceIsShadedAndTurnsAndZooms() throws Exception {
		AndrCalcx app = Keypad.start();
		// The long press of the X key gives Y, as the z = x * y check shows.
		type(app, "X*");
		tap(app, 1, 1, true);
		tap(app, 5, 6);
		Render3D graph = Keypad.graph(app);
		// 400 planes with the default ppoints of 2; the next test gets 1600 once ppoints is 3.
		assertEquals(400, graph.nump);
		for (Render3D.mPLANO plane : planes(graph))
			for (Render3D.mPLANO.Vertex v : plane.vertice) assertEquals(v.x * v.y, v.z, 1e-9);
		int[] before = new int[graph.bMap.getWidth() * graph.bMap.getHeight()];
		graph.bMap.getPixels(before, 0, graph.bMap.getWidth(), 0, 0, graph.bMap.getWidth(), graph.bMap.getHeight());
		assertNotEquals(Color.BLACK, graph.bMap.getPixel((int) AndrCalcx.xmax / 2, (int) graph.mymax / 2));
		double alfa = graph.alfa;
		// A 40-pixel horizontal drag raises alfa by 0.05 and redraws the bitmap.
		graph.dispatchTouchEvent(Keypad.event(MotionEvent.ACTION_DOWN, 100, 150));
		graph.dispatchTouchEvent(Keypad.event(MotionEvent.ACTION_MOVE, 140, 150));
		graph.dispatchTouchEvent(Keypad.event(MotionEvent.ACTION_UP, 140, 150));
		assertEquals(alfa + 0.05, graph.alfa, 1e-6);
		int[] after = before.clone();
		graph.bMap.getPixels(after, 0, graph.bMap.getWidth(), 0, 0, graph.bMap.getWidth(), graph.bMap.getHeight());
		assertFalse(Arrays.equals(before, after));
		double rr = graph.rr;
		touch(graph, AndrCalcx.xmax - 2, corners(graph));
		assertEquals(rr + 10 / AndrCalcx.escalax, graph.rr, 1e-6);
		// After 14 zoom steps in all, every vertex of a plane with projected == 1 still has (x ca
		// + y sa) st + ct z + rr at most -1.
		for (int i = 0; i < 13; i++) touch(graph, AndrCalcx.xmax - 2, corners(graph));
		for (Render3D.mPLANO plane : planes(graph))
			for (Render3D.mPLANO.Vertex v : plane.vertice)
				if (plane.projected == 1) assertTrue((v.x * graph.ca + v.y * graph.sa) * graph.st + graph.ct * v.z + graph.rr <= -1);
	}

	@Test
	public void solidResolutionAndAnaglyphKeysChangeTheSurface() throws Exception {
		AndrCalcx app = Keypad.start();
		// (7, 5) turns essolid from 1 to 0, its long press sets ppoints to 3, and (8, 5) steps
		// esanaglif 1, 2, then back to 0; at 1 the screen also holds bMap2.
		tap(app, 7, 5);
		assertEquals(0, AndrCalcx.essolid);
		tap(app, 7, 5, true);
		assertEquals(3, AndrCalcx.ppoints);
		tap(app, 8, 5);
		assertEquals(1, AndrCalcx.esanaglif);
		AndrCalcx.c2.setText("X+Y");
		tap(app, 5, 6);
		Render3D graph = Keypad.graph(app);
		assertEquals(1600, graph.nump);
		assertEquals(0, graph.essolid);
		assertNotNull(graph.bMap2);
		graph.findViewById(R.id.Button02).performClick();
		tap(app, 8, 5);
		assertEquals(2, AndrCalcx.esanaglif);
		tap(app, 8, 5);
		assertEquals(0, AndrCalcx.esanaglif);
		tap(app, 7, 5);
		assertEquals(1, AndrCalcx.essolid);
	}

	@Test
	public void sphDrawsTheParametricSurfaceOfTheSurfDialog() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 9, 5);
		fill("10*t", "10*a", "0", "0 , 1", "0 , 1");
		assertEquals("10*a", AndrCalcx.mmesf[1]);
		tap(app, 13, 5);
		Render3D graph = Keypad.graph(app);
		assertEquals(36, graph.nump);
		// Within each plane, neighbouring vertices differ by 10 times 0.19634955 in y, then in x,
		// and the third field, 0, keeps z at 0.
		float step = 10 * 0.19634955f;
		for (Render3D.mPLANO plane : planes(graph)) {
			assertEquals(plane.vertice[0].y - step, plane.vertice[1].y, 1e-4);
			assertEquals(plane.vertice[1].x - step, plane.vertice[2].x, 1e-4);
			assertEquals(0, plane.vertice[3].z, 0);
		}
		assertNotEquals(Color.BLACK, graph.bMap.getPixel((int) AndrCalcx.xmax / 2, (int) graph.mymax / 2));
	}

	@Test
	public void longSphDrawsTheCurveOfTheLineDialog() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 10, 5);
		// The five fields fill mmesf, the third at index 7, and the long press of (13, 5) draws x
		// = 10 cos u, y = 10 sin u, z = 0 as 629 points.
		fill("0 , 2*\u03c0", "10*cos(u)", "10*sin(u)", "0", "0 , 2*\u03c0");
		assertEquals("10*sin(u)", AndrCalcx.mmesf[7]);
		tap(app, 13, 5, true);
		Render3D graph = Keypad.graph(app);
		assertEquals(629, graph.nump);
		for (Render3D.mPLANO point : planes(graph)) {
			assertEquals(100, point.vertice[0].x * point.vertice[0].x + point.vertice[0].y * point.vertice[0].y, 1e-9);
			assertEquals(0, point.vertice[0].z, 0);
		}
		// The circle of radius 10 misses the centre, which stays black; the loop keeps one pixel
		// from each edge so drawn's 3 by 3 scan stays inside the bitmap.
		assertEquals(Color.BLACK, graph.bMap.getPixel((int) AndrCalcx.xmax / 2, (int) graph.mymax / 2));
		int red = 0;
		for (int x = 1; x < graph.bMap.getWidth() - 1; x++)
			for (int y = 1; y < graph.bMap.getHeight() - 1; y++)
				if (drawn(graph.bMap, x, y, Color.RED)) red++;
		assertTrue(red > 100);
	}
}
