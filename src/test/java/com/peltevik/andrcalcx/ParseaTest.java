/*
 * Checks how = evaluates text: eval sets the lower field, presses = and returns the upper field,
 * where results appear as Java double strings such as "14.0" and failures as messages. The tests
 * cover precedence, negation, powers and factorials, named constraints, comparisons, degree mode,
 * data functions with no data and searches with no result. ends guards the slow searches by
 * running a bare Parsea on a daemon thread first, so a parse that never ends fails the test after
 * a minute instead of stalling the run.
 */
package com.peltevik.andrcalcx;

import static com.peltevik.andrcalcx.Keypad.eval;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of Parsea that = rests on, and its error paths, as the keypad shows them. */
@RunWith(RobolectricTestRunner.class)
public class ParseaTest {

	/** Evaluates as = does, once a parse of the same text on another thread has ended within a minute. */
	private static String ends(AndrCalcx app, String expression) throws Exception {
		Parsea parser = new Parsea();
		parser.pl = expression + "       ";
		// A daemon thread does not keep the JVM running if the parse never returns; join waits at
		// most a minute.
		Thread worker = new Thread(() -> parser.mpars(false));
		worker.setDaemon(true);
		worker.start();
		worker.join(60000);
		assertFalse(expression + " never ends", worker.isAlive());
		return eval(app, expression);
	}

	@Test
	public void productsComeBeforeSumsAndALeadingMinusNegates() throws Exception {
		AndrCalcx app = Keypad.start();
		assertEquals("14.0", eval(app, "2+3*4"));
		assertEquals("-10.0", eval(app, "2-3*4"));
		assertEquals("-3.0", eval(app, "-5+2"));
		assertEquals("-6.0", eval(app, "2*-3"));
		// 10/4*2 = 5 shows left-to-right order; right-to-left would give 1.25.
		assertEquals("5.0", eval(app, "10/4*2"));
		assertEquals("1001.0", eval(app, "1E3+1"));
	}

	@Test
	public void powersAndFactorialsBindToTheirOperand() throws Exception {
		AndrCalcx app = Keypad.start();
		// 2+3^2 is 11, not 25, and 2*3! is 12, not 6! = 720.
		assertEquals("11.0", eval(app, "2+3^2"));
		assertEquals("12.0", eval(app, "2*3!"));
		assertEquals("1.0", eval(app, "0!"));
		assertEquals("32.0", eval(app, "2^(3+2)"));
		// 0.5! matches Γ(1.5) = √π / 2, about 0.886.
		assertEquals(Math.sqrt(Math.PI) / 2, Double.parseDouble(eval(app, "0.5!")), 1e-4);
	}

	@Test
	public void constraintsAreNamed() throws Exception {
		AndrCalcx app = Keypad.start();
		// A negative exponent, a power of a factorial and a comparison with a negative number each
		// need parentheses.
		assertEquals("See Constraints: A^(-b)", eval(app, "2^-1"));
		assertEquals("0.5", eval(app, "2^(-1)"));
		assertEquals("See Constraints: (A!)^b", eval(app, "3!^2"));
		assertEquals("See Constraints: > -5 use > (-5) instead", eval(app, "3>-5"));
		assertEquals("1.0", eval(app, "3>(-5)"));
	}

	@Test
	public void unknownTextIsAnError() throws Exception {
		AndrCalcx app = Keypad.start();
		assertEquals("#Error# 1", eval(app, "7#2"));
	}

	@Test
	public void comparisonsGiveOneOrZeroAndJoinWithAndOr() throws Exception {
		AndrCalcx app = Keypad.start();
		assertEquals("1.0", eval(app, "2=2"));
		assertEquals("0.0", eval(app, "2<1"));
		assertEquals("0.0", eval(app, "3>2&1>2"));
		assertEquals("1.0", eval(app, "3>2|1>2"));
		assertEquals("7.0", eval(app, "if(1>2,5,7)"));
		assertEquals("5.0", eval(app, "if(2>1,5,7)"));
	}

	@Test
	public void degreesMakePiHalfATurn() throws Exception {
		AndrCalcx app = Keypad.start();
		assertEquals(String.valueOf(Math.PI), eval(app, "\u03c0"));
		assertEquals(String.valueOf(Math.PI / 2), eval(app, "asin(1)"));
		AndrCalcx.esdeg = true;
		// In degree mode π itself evaluates to 180, so cos(π) is cos of 180 degrees, -1.
		assertEquals("180.0", eval(app, "\u03c0"));
		assertEquals("90.0", eval(app, "asin(1)"));
		assertEquals("-1.0", eval(app, "cos(\u03c0)"));
	}

	@Test
	public void dataFunctionsWithoutDataGiveZero() throws Exception {
		AndrCalcx app = Keypad.start();
		assertEquals("0.0", eval(app, "gcd()+lcm()+max()+min()"));
		// Two points make no polygon, and area, perimeter and angle sum to 0.0.
		eval(app, "Mdat(0,0,4,0)");
		assertEquals("0.0", eval(app, "ap()+pp()+angp(0)"));
		assertEquals("0.0,0.0", eval(app, "cp()"));
	}

	@Test
	public void searchesWithoutAResultSaySo() throws Exception {
		AndrCalcx app = Keypad.start();
		assertEquals("No turning point", eval(app, "tp0(0,1,X*X)"));
		assertEquals("No turning point", ends(app, "df0(-1,2,abs(X))"));
		// 1/X changes sign on [-1, 2] without a zero there.
		assertEquals("#Error# 502", ends(app, "root(-1,2,1/X)"));
	}
}
