/*
 * Checks that JSONProtocol.processInput returns a JSON object line unchanged and answers other
 * lines with one error string. Also checks that TimeUtil pads fields to two digits and puts the
 * given separators between them.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFormatsTest {

	@Test
	public void jsonProtocolPassesObjectsAndRejectsTheRest() {
		JSONProtocol protocol = new JSONProtocol();
		String command = "{\"status\":\"0\",\"command\":\"13\",\"info\":\"REBOOT\"}";
		assertEquals(command, protocol.processInput(command));
		assertEquals("ERROR: Not a JSON string", protocol.processInput("REBOOT"));
		// An array is JSON too, but not an object, so it is refused as well.
		assertEquals("ERROR: Not a JSON string", protocol.processInput("[1,2]"));
	}

	@Test
	public void timeStringsHaveTwoDigitFieldsAndTheirSeparators() {
		assertEquals("05", TimeUtil.timeFormat(5));
		assertEquals("12", TimeUtil.timeFormat(12));
		assertTrue(TimeUtil.getCurrentDateString().matches("\\d{4}_\\d{2}_\\d{2}"));
		assertTrue(TimeUtil.getCurrentTimeString().matches("\\d{2}_\\d{2}_\\d{2}"));
		assertTrue(TimeUtil.getCurrentDateTimeString().matches("\\d{4}_\\d{2}_\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// The pattern requires "-" between the date fields, "T" between date and time, and "."
		// between the time fields.
		assertTrue(TimeUtil.getCurrentTimeString("-", "T", ".", true).matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}\\.\\d{2}\\.\\d{2}"));
	}
}
