/*
 * Works the keypad screen as a user would: each test taps keys by column and row through Keypad,
 * answers list and text dialogs through Robolectric's shadows, and reads the upper field c1, where
 * results and errors appear, and the lower field c2, where input is edited. It also reads
 * AndrCalcx's static stores such as mmem, vgcd, mathmem and emem directly. call shows the common
 * path: clear, function key, arguments, then =. In the data stores, ngcd, nmathmem and nemem hold
 * the last index, one less than the count of values.
 */
package com.peltevik.andrcalcx;

import static com.peltevik.andrcalcx.Keypad.tap;
import static com.peltevik.andrcalcx.Keypad.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the keypad screen, driven through its keys, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadScreenTest {

	private static String upper() {
		return AndrCalcx.c1.getText().toString();
	}

	private static String lower() {
		return AndrCalcx.c2.getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clears the lower field, taps a function key, types its arguments and presses =: the upper field. */
	private static String call(AndrCalcx app, int column, int row, String arguments) throws InterruptedException {
		// (3, 5) clears the lower field, so the function key's text starts an empty expression.
		tap(app, 3, 5);
		tap(app, column, row);
		type(app, arguments);
		tap(app, 5, 6);
		return upper();
	}

	@Test
	public void startDrawsTheKeypadAndShowsTheVersionAndAGreeting() {
		AndrCalcx app = Keypad.start();
		assertEquals(app.getString(R.string.mversion), AndrCalcx.c1.getHint().toString());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 6 to 13 pick sal1, 14 to 20 sal2, any other sal3; at hour 13 the greeting is sal1,
		// at 21 sal3.
		int greeting = hour > 5 && hour <= 13 ? R.string.sal1 : hour > 13 && hour < 21 ? R.string.sal2 : R.string.sal3;
		assertEquals(app.getString(greeting), AndrCalcx.c2.getHint().toString());
		Bitmap keypad = ((BitmapDrawable) ((ImageView) app.findViewById(R.id.myimage)).getDrawable()).getBitmap();
		float sep = AndrCalcx.xmax / 7f;
		// With sep = xmax / 7 and columns 0 to 13, the keypad image is 14 keys, twice xmax, wide.
		assertEquals(2 * (int) AndrCalcx.xmax, keypad.getWidth());
		// Inside the last key of row 6, with the same 16 * escalay offset that tap adds.
		assertNotEquals(Color.BLACK, keypad.getPixel((int) (sep * 13.2f), (int) (sep * 6.2f + 16 * AndrCalcx.escalay)));
		assertEquals(Color.BLACK, keypad.getPixel(2, 2));
	}

	@Test
	public void keysEditTheLowerFieldAtTheCursor() throws Exception {
		AndrCalcx app = Keypad.start();
		type(app, "789");
		// The trace: "789" with the cursor at 3; two taps of (1, 6) bring it to 1, (4, 6) removes
		// the '7' before it, (2, 6) moves to 1 and (3, 6) inserts a space, leaving "8 9" with the
		// cursor at 2.
		tap(app, 1, 6);
		tap(app, 1, 6);
		tap(app, 4, 6);
		assertEquals("89", lower());
		tap(app, 2, 6);
		tap(app, 3, 6);
		assertEquals("8 9", lower());
		assertEquals(2, AndrCalcx.c2.getSelectionStart());
		EditText field = AndrCalcx.c2;
		// Releasing a touch at the field's right end puts the cursor after the last character.
		field.dispatchTouchEvent(Keypad.event(MotionEvent.ACTION_UP, field.getWidth() - 2, field.getHeight() / 2f));
		assertEquals(3, field.getSelectionStart());
		tap(app, 3, 5);
		assertEquals("", lower());
		// (2, 5) brings back the text that (3, 5) cleared.
		tap(app, 2, 5);
		assertEquals("8 9", lower());
	}

	@Test
	public void equalsEvaluatesTheLowerField() throws Exception {
		AndrCalcx app = Keypad.start();
		// 5 * 16 - 2.5 = 77.5.
		type(app, "(2+3)*4^2-10/4");
		tap(app, 5, 6);
		assertEquals("77.5", upper());
	}

	@Test
	public void degRadSwitchesTheTrigUnits() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 6, 1);
		assertTrue(AndrCalcx.esdeg);
		assertEquals("Degrees", AndrCalcx.c1.getHint().toString());
		// The radian result Math.sin(90) shows that (0, 3) inserts sine; = leaves the lower text,
		// so pressing it again re-evaluates it in radians.
		tap(app, 0, 3);
		type(app, "90)");
		tap(app, 5, 6);
		assertEquals("1.0", upper());
		tap(app, 6, 1);
		assertEquals("Radians", AndrCalcx.c1.getHint().toString());
		tap(app, 5, 6);
		assertEquals(String.valueOf(Math.sin(90)), upper());
	}

	@Test
	public void longPressOnATrigKeyListsItsOtherFunctions() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 1, 3, true);
		assertEquals("acosh", dialog().getListView().getItemAtPosition(2).toString());
		shadowOf(dialog()).clickOnItem(2);
		type(app, "1)");
		assertEquals("acosh(1)", lower());
		tap(app, 5, 6);
		assertEquals("0.0", upper());
	}

	@Test
	public void memoriesStoreAndRecall() throws Exception {
		AndrCalcx app = Keypad.start();
		type(app, "7*8");
		tap(app, 5, 6);
		// (0, 2) stores the upper result into mmem[0] and (1, 2) recalls it; the long presses pick
		// slot 12 from a list, which M12 then reads in an expression.
		tap(app, 0, 2);
		assertEquals("56.0", AndrCalcx.mmem[0]);
		tap(app, 3, 5);
		tap(app, 1, 2);
		assertEquals("56.0", lower());
		tap(app, 0, 2, true);
		shadowOf(dialog()).clickOnItem(12);
		assertEquals("56.0", AndrCalcx.mmem[12]);
		tap(app, 3, 5);
		type(app, "M12+1");
		tap(app, 5, 6);
		assertEquals("57.0", upper());
		tap(app, 3, 5);
		tap(app, 1, 2, true);
		shadowOf(dialog()).clickOnItem(12);
		assertEquals("56.0", lower());
	}

	@Test
	public void basesShowTheLastResult() throws Exception {
		AndrCalcx app = Keypad.start();
		type(app, "45");
		tap(app, 5, 6);
		// 45 shows as 101101 in base 2, 55 in base 8, 2d in base 16, and back as 45.0.
		tap(app, 7, 6);
		assertEquals("101101", upper());
		tap(app, 8, 6);
		assertEquals("55", upper());
		tap(app, 9, 6);
		assertEquals("2d", upper());
		tap(app, 10, 6);
		assertEquals("45.0", upper());
	}

	@Test
	public void gdatStoresIntegersForGcdLcmMaxMin() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 13, 0);
		type(app, "12,18,8");
		// The typed values end up inside "Gdat(...)" with its closing parenthesis, and reopening
		// Gdat after clearing writes the stored values back.
		assertEquals("Gdat(12,18,8)", lower());
		tap(app, 5, 6);
		// ngcd is the last index, 2 for three values.
		assertArrayEquals(new int[] {12, 18, 8}, Arrays.copyOf(AndrCalcx.vgcd, AndrCalcx.ngcd + 1));
		int[][] keys = {{9, 0}, {10, 0}, {11, 0}, {12, 0}};
		// gcd(12, 18, 8) = 2, lcm = 72, max 18, min 8.
		String[] results = {"2.0", "72.0", "18.0", "8.0"};
		for (int k = 0; k < keys.length; k++) assertEquals(lower(), results[k], call(app, keys[k][0], keys[k][1], ""));
		tap(app, 3, 5);
		tap(app, 13, 0);
		assertEquals("Gdat(12,18,8)", lower());
	}

	@Test
	public void edatStoresValuesForStatistics() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 13, 3);
		type(app, "2,4,9");
		tap(app, 5, 6);
		assertEquals(2, AndrCalcx.nemem);
		int[] columns = {7, 8, 9, 10, 11, 12};
		// For 2, 4 and 9: mean 5, mean of squares 101/3, sum 15, sum of squares 101, variance
		// 101/3 - 25 = 26/3, and squared deviations 9 + 1 + 16 = 26 over 2 gives 13.
		double[] results = {5, 101.0 / 3, 15, 101, Math.sqrt(26.0 / 3), Math.sqrt(13)};
		for (int k = 0; k < columns.length; k++) assertEquals(lower(), results[k], Double.parseDouble(call(app, columns[k], 3, "")), 1e-9);
		tap(app, 3, 5);
		tap(app, 13, 3);
		assertEquals("Edat(2,4,9)", lower());
	}

	@Test
	public void mdatStoresAPolygonForAreaPerimeterCentreAndAngles() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 13, 2);
		type(app, "0,0,0,1,1,1,2,0");
		tap(app, 5, 6);
		// 8.0 is the count of values stored.
		assertEquals("8.0", upper());
		// Shoelace over (0,0), (0,1), (1,1), (2,0) gives area 1.5; sides 1 + 1 + √2 + 2; vertex
		// mean (0.75, 0.5).
		String[] results = {"1.5", String.valueOf(4 + Math.sqrt(2)), "0.75,0.5"};
		for (int k = 0; k < results.length; k++) assertEquals(lower(), results[k], call(app, 8 + k, 2, ""));
		// Vertices count from 0, so vertex 2 is (1,1); its edges go along (-1, 0) and (1, -1),
		// with cosine -1/√2, so 135 degrees.
		assertEquals(135.0, Double.parseDouble(call(app, 11, 2, "2)")), 1e-9);
		tap(app, 3, 5);
		tap(app, 13, 2);
		assertEquals("Mdat(0,0,0,1,1,1,2,0)", lower());
	}

	@Test
	public void calculusFunctionsWorkOnX() throws Exception {
		AndrCalcx app = Keypad.start();
		int[] columns = {7, 8, 9, 10, 11, 12, 13};
		String[] arguments = {"0,1,X*X)", "0,3,X*X-4)", "-1,2,X*X-2*X)", "2,X*X)", "-1,1,X*X*X-3*X+2)", "1,2,X*X)", "3,X*X)"};
		// Row 1 examples: 1/3 is the area under X*X on [0, 1], 2 the zero of X*X - 4 on [0, 3], 1
		// where X*X - 2*X turns.
		double[] results = {1.0 / 3, 2, 1, 4, 0, 8, 9};
		for (int k = 0; k < columns.length; k++) assertEquals(lower(), results[k], Double.parseDouble(call(app, columns[k], 1, arguments[k])), 1e-4);
		// 5 is the length of y = 4X/3 from X = 0 to 3, √(9 + 16); a wider tolerance is allowed.
		assertEquals(5, Double.parseDouble(call(app, 7, 2, "0,3,4*X/3)")), 1e-2);
	}

	@Test
	public void financeKeysShowTheirArgumentsAndCompute() throws Exception {
		AndrCalcx app = Keypad.start();
		String[] arguments = {"100000,30,6)", "1000,2,5)", "1000,2,10)", "100,2,10)", "100,2,10)", "100,121,2)", "1,2,3)"};
		// Payment on 100000 over 30 years at 6% is 599.55; 1000 at 5% simple for 2 years is 1100,
		// at 10% compound 1210; 100 a year for 2 years at 10% is worth 173.55 now and 210 at the
		// end; 100 to 121 in 2 years is 10%.
		double[] results = {599.55, 1100, 1210, 173.55, 210, 10, 1};
		for (int k = 0; k < arguments.length; k++) {
			assertEquals(lower(), results[k], Double.parseDouble(call(app, 7 + k, 4, arguments[k])), 0.01);
			// Each key's hint shows the function's name up to '(' as typed into the lower field.
			assertTrue(AndrCalcx.c1.getHint().toString().startsWith(lower().substring(0, lower().indexOf('(') + 1)));
		}
	}

	@Test
	public void menuOffersSamplesHelpAboutSoundAndExit() throws Exception {
		AndrCalcx app = Keypad.start();
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(0);
		// Item 0 opens a list of samples; item 7 writes a sample expression and item 20 loads four
		// Edat values, nemem 3.
		shadowOf(dialog()).clickOnItem(7);
		assertEquals("400*sin(X/8)/e^(abs(X)/100)", lower());
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(20);
		assertEquals(3, AndrCalcx.nemem);
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.msayuda), shadowOf(dialog()).getMessage().toString());
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(app.getString(R.string.mversion), shadowOf(dialog()).getMessage().toString());
		tap(app, 0, 6);
		assertEquals("Sound on", dialog().getListView().getItemAtPosition(4).toString());
		// Item 4 switches sound, and the next menu shows the other label; item 3 ends the app with
		// "Good bye".
		shadowOf(dialog()).clickOnItem(4);
		tap(app, 0, 6);
		assertEquals("Sound off", dialog().getListView().getItemAtPosition(4).toString());
		shadowOf(dialog()).clickOnItem(3);
		assertEquals("Good bye", lower());
		assertTrue(app.isFinishing());
	}

	@Test
	public void saveWritesTheSessionAndOpenLoadsItBack() throws Exception {
		AndrCalcx app = Keypad.start();
		Keypad.eval(app, "Gdat(4,6)");
		Keypad.eval(app, "Mdat(0,0,3,0,0,4)");
		Keypad.eval(app, "Edat(1.5,2.5)");
		AndrCalcx.mmesf[2] = "3*t";
		AndrCalcx.c2.setText("X*2;X");
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(6);
		((EditText) shadowOf(dialog()).getView()).setText("mine");
		Keypad.ok();
		assertTrue(new File(app.getExternalFilesDir(null), "mine.txt").isFile());

		// Every stored value is changed before loading, so each assertion below can only pass if
		// the file restored it.
		Keypad.eval(app, "Gdat(9,9,9)");
		Keypad.eval(app, "Mdat(1,1,2,2,3,3,4,4)");
		Keypad.eval(app, "Edat(7)");
		AndrCalcx.mmesf[2] = "t";
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(5);
		assertEquals("mine.txt", dialog().getListView().getItemAtPosition(0).toString());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("X*2;X", lower());
		assertEquals("3*t", AndrCalcx.mmesf[2]);
		assertEquals(1, AndrCalcx.ngcd);
		assertArrayEquals(new int[] {4, 6}, Arrays.copyOf(AndrCalcx.vgcd, 2));
		assertEquals(5, AndrCalcx.nmathmem);
		assertArrayEquals(new double[] {0, 0, 3, 0, 0, 4}, Arrays.copyOf(AndrCalcx.mathmem, 6), 0);
		assertEquals(1, AndrCalcx.nemem);
		assertArrayEquals(new double[] {1.5, 2.5}, Arrays.copyOf(AndrCalcx.emem, 2), 0);
	}

	@Test
	public void openWithNoSavedFileSaysSo() throws Exception {
		AndrCalcx app = Keypad.start();
		// Empties the directory so the open list has no file to offer.
		for (File f : app.getExternalFilesDir(null).listFiles()) f.delete();
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(5);
		assertEquals(app.getString(R.string.aviso01), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWithoutStorageSaysSoAndWritesNothing() throws Exception {
		AndrCalcx app = Keypad.start();
		// Storage is unmounted after start, so the state is checked at save time.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(app, 0, 6);
		shadowOf(dialog()).clickOnItem(6);
		((EditText) shadowOf(dialog()).getView()).setText("lost");
		Keypad.ok();
		assertEquals("Storage not available or read only", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(app.getExternalFilesDir(null), "lost.txt").exists());
	}
}
