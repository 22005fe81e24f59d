/*
 * Runs PhoneHost.run with the contact's name and number given as system properties, and captures
 * what it prints. The finally block restores System.out and clears both properties, so later tests
 * in the same JVM see the defaults.
 */
package com.zallenia.callscreen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class PhoneHostTest {
	@Test
	public void startPrintsThePickerAndBothScreensForTheGivenContact() throws Exception {
		System.setProperty("name", "Ann Lee");
		System.setProperty("number", "5551234567");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new PhoneHost().run();
		} finally {
			System.setOut(out);
			System.clearProperty("name");
			System.clearProperty("number");
		}
		// The regex removes every line that does not start with one of the three labels, so any
		// other output does not affect the comparison.
		assertEquals("Theme picker: Call Screen Themes, 9 theme cards\n"
						+ "Incoming call screen: Ann Lee 5551234567\n"
						+ "Outgoing call screen: Ann Lee 5551234567\n",
				printed.toString().replaceAll("(?m)^(?!Theme picker|Incoming|Outgoing).*\n", ""));
	}
}
