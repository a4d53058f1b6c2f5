package com.ibm.hostsim;

import static com.ibm.hostsim.Loopback.bytes;
import static com.ibm.hostsim.Loopback.read;
import static com.ibm.hostsim.Loopback.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RecorderTest {
	@Test
	public void recordsTheHostsAndTheClientsDataAndEndsTheTrace() throws Exception {
		File trace = File.createTempFile("record", ".hsm");
		trace.deleteOnExit();
		int localPort = Loopback.freePort();
		CountDownLatch ended = new CountDownLatch(1);
		try (ServerSocket host = new ServerSocket(0)) {
			Recorder recorder = new Recorder(host.getLocalPort(), "localhost", localPort, trace.getPath());
			recorder.addActionListener(e -> {
				if (e.getActionCommand().equals(HostSim.resourceBundle.getString("sessionEnded")))
					ended.countDown();
			});
			new Thread(recorder).start();
			try (Socket client = Loopback.connect(localPort); Socket hostSide = host.accept()) {
				send(hostSide, bytes(0xF5, 0xC3, 0x11, 0xFF, 0xEF));
				assertArrayEquals(bytes(0xF5, 0xC3, 0x11, 0xFF, 0xEF), read(client, 5));
				send(client, bytes(0x7D, 0x40, 0xFF, 0xEF));
				assertArrayEquals(bytes(0x7D, 0x40, 0xFF, 0xEF), read(hostSide, 4));
			}
			assertTrue(ended.await(5, TimeUnit.SECONDS));
		}
		String text = new String(Files.readAllBytes(trace.toPath()), "ISO-8859-1");
		assertTrue(text, text.matches("<===SEND===\\d+\nF5C311FF EF +\t5C\\.\\.\\.\n\n"
				+ "===RECV===> \\d+\n7D40FFEF +\t' \\.\\.\n\n"
				+ "===Data End===\n\n"));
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
		new ServerSocket(localPort).close();
	}
}
