package com.ibm.hostsim;

import static org.junit.Assert.assertArrayEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Sockets, traces and waits shared by the tests. */
class Loopback {
	/**
	 * A host's side that TraceParse reads as actions 2, 0, 2, 1 and then 3: negotiation with no
	 * FFEF, then a screen and the client's reply, each ending FFEF.
	 */
	static final String TRACE = "<===SEND===1000\n"
			+ "FFFD18                              \t...\n\n"
			+ "===RECV===> 1001\n"
			+ "FFFB18                              \t...\n\n"
			+ "<===SEND===1002\n"
			+ "F5C3FFEF                            \t5C..\n\n"
			+ "===RECV===> 1003\n"
			+ "7D40FFEF                            \t' ..\n\n"
			+ "===Data End===\n\n";

	static String trace() throws IOException {
		// The file ends in .hsm and is deleted when the JVM exits.
		File file = File.createTempFile("trace", ".hsm");
		file.deleteOnExit();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(TRACE);
		}
		return file.getPath();
	}

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port. It is closed before return, so another process
		// could take it first.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Connects once the port listens, within five seconds. */
	static Socket connect(int port) throws Exception {
		// Retries, because the listener opens its port on another thread.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				Socket socket = new Socket("localhost", port);
				// A read timeout, so a playback that hangs fails the test instead of blocking it.
				socket.setSoTimeout(5000);
				return socket;
			} catch (IOException e) {
				// After five seconds the last connect failure is thrown.
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	/**
	 * Connects to a playback of TRACE and answers its negotiation, up to its screen. The answer
	 * comes in two parts, as a network may deliver it.
	 */
	static Socket connectToScreen(int port) throws Exception {
		Socket client = connect(port);
		// The trace's first SEND record, FFFD18.
		assertArrayEquals(bytes(0xFF, 0xFD, 0x18), read(client, 3));
		// FFFB18 is sent in two parts with a pause, so a fixed-length receive must gather both
		// reads.
		send(client, bytes(0xFF, 0xFB));
		Thread.sleep(100);
		send(client, bytes(0x18));
		assertArrayEquals(bytes(0xF5, 0xC3, 0xFF, 0xEF), read(client, 4));
		return client;
	}

	static byte[] read(Socket socket, int length) throws IOException {
		byte[] bytes = new byte[length];
		// readFully blocks until all bytes arrive. It throws if the stream ends early or the
		// socket times out.
		new DataInputStream(socket.getInputStream()).readFully(bytes);
		return bytes;
	}

	static void send(Socket socket, byte... bytes) throws IOException {
		socket.getOutputStream().write(bytes);
		socket.getOutputStream().flush();
	}

	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}

	/** Waits up to five seconds for the condition. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}
}
