package com.ibm.hostsim;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TraceParseTest {
	@Test
	public void givesEachRecordItsActionAndEndsAfterDataEnd() throws Exception {
		// The player is never run. Only the trace its constructor loaded is parsed.
		TraceParse parse = new TraceParse(new Player(0, 0, 0, 0, Loopback.trace(), false));
		// Four records, then the end that follows Data End.
		int[] codes = new int[5];
		for (int i = 0; i < codes.length; i++)
			codes[i] = parse.getNextTask().getActionCode();
		// send, receive a fixed length, send, receive up to FFEF, end
		assertArrayEquals(new int[] {2, 0, 2, 1, 3}, codes);
	}
}
