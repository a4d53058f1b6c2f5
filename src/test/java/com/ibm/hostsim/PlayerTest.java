/*
 * Tests run a Player over Loopback's trace on a free port with no delay, appending each report to
 * info. start runs the player on its own thread and returns a client already past the screen, and
 * stop closes the server socket after each test.
 */
package com.ibm.hostsim;

import static com.ibm.hostsim.Loopback.bytes;
import static com.ibm.hostsim.Loopback.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class PlayerTest {
	private Player player;
	private StringBuffer info = new StringBuffer();

	private Socket start() throws Exception {
		int port = Loopback.freePort();
		player = new Player(port, 0, 0, 0, Loopback.trace(), false);
		player.addActionListener(e -> info.append(e.getActionCommand()));
		new Thread(player).start();
		return Loopback.connectToScreen(port);
	}

	@After
	public void stop() {
		if (player != null)
			player.stop();
	}

	@Test
	public void playsTheHostSideToAClientAndCountsIt() throws Exception {
		Socket client = start();
		// The reply arrives in two parts, 7D40FF and then EF, and must still match as one record;
		// no trace_input text in info means no mismatch was reported.
		send(client, bytes(0x7D, 0x40, 0xFF));
		Thread.sleep(100);
		send(client, bytes(0xEF));
		assertEquals("the trace's end closes the client", -1, client.getInputStream().read());
		assertFalse(info.toString(),
				info.toString().contains(HostSim.resourceBundle.getString("trace_input")));
		client.close();
		// The disconnect is counted on the conversation's own thread, so the test waits for it.
		assertTrue(Loopback.waitFor(() -> player.getDisconnected() == 1));
		assertEquals(1, player.getTotal());
		assertEquals(0, player.getConnected());
	}

	@Test
	public void aClientThatLeavesWhileTheTraceWaitsForItsRecordIsCounted() throws Exception {
		start().close();
		assertTrue(Loopback.waitFor(() -> player.getDisconnected() == 1));
		assertEquals(0, player.getActive());
	}

	@Test
	public void aMissingTraceIsReportedAsFileNotFound() {
		try {
			new Player(Loopback.freePort(), 0, 0, 0, "no such trace.hsm", false);
			fail();
		} catch (Exception e) {
			assertEquals(HostSim.resourceBundle.getString("ERROR__File_not_found_n"), e.getMessage());
		}
	}
}
