/*
 * Tests place a Recorder between a client and a host played by a ServerSocket on a free port,
 * checking what it relays each way and what it writes to the trace. start uses a fresh temporary
 * trace and counts ended down when the recorder reports sessionEnded, so a test can wait for the
 * trace to be finished before reading it.
 */
package com.ibm.hostsim;

import static com.ibm.hostsim.Loopback.bytes;
import static com.ibm.hostsim.Loopback.read;
import static com.ibm.hostsim.Loopback.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RecorderTest {
	private File trace;
	private CountDownLatch ended = new CountDownLatch(1);

	/** Starts a recorder for the host and returns the port that it listens on. */
	private int start(ServerSocket host) throws Exception {
		trace = File.createTempFile("record", ".hsm");
		trace.deleteOnExit();
		int localPort = Loopback.freePort();
		Recorder recorder = new Recorder(host.getLocalPort(), "localhost", localPort, trace.getPath());
		recorder.addActionListener(e -> {
			if (e.getActionCommand().equals(HostSim.resourceBundle.getString("sessionEnded")))
				ended.countDown();
		});
		new Thread(recorder).start();
		return localPort;
	}

	@Test
	public void recordsTheHostsAndTheClientsDataAndEndsTheTrace() throws Exception {
		try (ServerSocket host = new ServerSocket(0)) {
			// The host side is accepted after the client connects, as the recorder opens its host
			// connection for a client; closing both sockets ends the session.
			try (Socket client = Loopback.connect(start(host)); Socket hostSide = host.accept()) {
				// 1F FE F0 holds FFEF in its hex form, which is no FF EF byte pair
				send(hostSide, bytes(0xF5, 0xC3, 0x1F, 0xFE, 0xF0, 0xFF, 0xEF));
				assertArrayEquals(bytes(0xF5, 0xC3, 0x1F, 0xFE, 0xF0, 0xFF, 0xEF), read(client, 7));
				send(client, bytes(0x7D, 0x40, 0xFF, 0xEF));
				assertArrayEquals(bytes(0x7D, 0x40, 0xFF, 0xEF), read(hostSide, 4));
			}
			assertTrue(ended.await(5, TimeUnit.SECONDS));
		}
		String text = new String(Files.readAllBytes(trace.toPath()), "ISO-8859-1");
		// Each direction's data is expected as one record: a marker with its time stamp, hex in
		// groups of four bytes padded with spaces, a tab and a text column, a blank line, then the
		// Data End marker.
		assertTrue(text, text.matches("<===SEND===\\d+\nF5C31FFE F0FFEF +\t5C\\.\\.0\\.\\.\n\n"
				+ "===RECV===> \\d+\n7D40FFEF +\t' \\.\\.\n\n"
				+ "===Data End===\n\n"));
	}

	@Test
	public void aHostRunLongerThanTheFirstBufferReachesTheClient() throws Exception {
		try (ServerSocket host = new ServerSocket(0);
				Socket client = Loopback.connect(start(host)); Socket hostSide = host.accept()) {
			send(hostSide, new byte[6000]);
			// readFully waits for all 6000 bytes, so a relay that stops after its first buffer
			// fails with the five-second socket timeout.
			assertArrayEquals(new byte[6000], read(client, 6000));
		}
	}

	@Test
	public void aSecondClientWaitsWhileTheFirstSessionRunsToItsEnd() throws Exception {
		try (ServerSocket host = new ServerSocket(0)) {
			int localPort = start(host);
			Socket first = Loopback.connect(localPort);
			try (Socket hostSide = host.accept(); Socket second = Loopback.connect(localPort)) {
				send(hostSide, bytes(0x40));
				assertArrayEquals(bytes(0x40), read(first, 1));
				// The second connection sits in the listen queue, but no host connection may open
				// for it; a timeout within one second shows none did.
				host.setSoTimeout(1000);
				try {
					host.accept().close();
					fail("the second client reached the host");
				} catch (SocketTimeoutException e) {
				}
				first.close();
				hostSide.setSoTimeout(5000);
				// Closing the first client must make the recorder close its host connection, which
				// the host reads as end of stream.
				assertEquals("the first session's host connection is closed", -1,
						hostSide.getInputStream().read());
			}
		}
	}

	@Test
	public void stopBeforeAnyClientFreesThePortForTheNextStart() throws Exception {
		File trace = File.createTempFile("record", ".hsm");
		trace.deleteOnExit();
		int localPort = Loopback.freePort();
		Recorder recorder = new Recorder(Loopback.freePort(), "localhost", localPort, trace.getPath());
		CountDownLatch listening = new CountDownLatch(1);
		recorder.addActionListener(e -> listening.countDown());
		new Thread(recorder).start();
		assertTrue(listening.await(5, TimeUnit.SECONDS));
		recorder.stop();
		// Binding the local port again succeeds only if stop closed the recorder's listening
		// socket; otherwise this throws BindException.
		new ServerSocket(localPort).close();
	}
}
