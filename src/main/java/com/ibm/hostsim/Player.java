package com.ibm.hostsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * The HostSim player listens on a port and serves each client that connects with a
 * Conversation, which replays the host's side of a trace file from its start.
 */
public class Player implements Runnable {

	private int port;
	private int delayType;
	private int minTimeDelay;
	private int maxTimeDelay;
	private boolean verbose;
	private ServerSocket serverSocket;
	private Vector listeners = new Vector();

	/**
	 * Read by other threads through the getters. Only the accept loop writes total, and only the
	 * synchronized addDisconnect writes disconnected, so neither loses a count.
	 */
	private volatile int total = 0;
	private volatile int disconnected = 0;

	/**
	 * The trace, one element a marker line or a record: stringArray holds the line or the
	 * record's hex string, and byteArray, at the same index, the line or the record's bytes.
	 */
	public Object[] stringArray;
	public Object[] byteArray;

	public volatile boolean playerStop = false;

	/**
	 * Constructs a new <code>Player</code> and loads the whole trace file.
	 * 
	 * @param port
	 *            the local port to listen on for clients
	 * @param delayType
	 *            0 for no delay, 1 for random and 2 for the trace's actual delays
	 * @param minTimeDelay
	 *            the shortest random delay
	 * @param maxTimeDelay
	 *            the longest random delay
	 * @param traceFile
	 *            the name of the trace file to play back
	 * @param verbose
	 *            whether a mismatch reports the client's and the trace's data
	 * @throws IllegalArgumentException
	 *            if the trace file cannot be opened
	 */
	public Player(int port, int delayType, int minTimeDelay, int maxTimeDelay,
			String traceFile, boolean verbose) throws IllegalArgumentException {
		this.port = port;
		this.delayType = delayType;
		this.minTimeDelay = minTimeDelay;
		this.maxTimeDelay = maxTimeDelay;
		this.verbose = verbose;
		TraceBufferedReader reader;
		try {
			// The reader's own message is replaced with the bundle's file-not-found text.
			// PlayerTest checks for that text.
			reader = new TraceBufferedReader(traceFile);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(HostSim.resourceBundle
					.getString("ERROR__File_not_found_n"));
		}
		Vector strings = new Vector();
		Vector bytes = new Vector();
		String line;
		// Lines that start with none of the four keys are skipped.
		while ((line = reader.readNextLine()) != null) {
			if (line.startsWith(TraceParse.SEND_KEY)
					|| line.startsWith(TraceParse.RECV_KEY)) {
				// Each marker, then its record, is added to both vectors in the same order. That
				// keeps an index naming the same element in stringArray and byteArray.
				strings.addElement(line);
				bytes.addElement(line);
				// The record follows its marker, up to the next blank line.
				bytes.addElement(reader.getHexDumpAsBytes());
				// A marker with no record after it gets an empty one, which TraceParse reports as
				// a corrupted trace.
				String record = reader.getHexByteString();
				strings.addElement(record == null ? "" : record);
			} else if (line.startsWith(TraceParse.LOGON_KEY)
					|| line.startsWith(TraceParse.DATA_KEY)) {
				strings.addElement(line);
				bytes.addElement(line);
			}
		}
		// The whole trace is kept in memory, so the file is closed before any client connects.
		reader.close();
		// Player never changes these arrays after the constructor. Every Conversation replays them
		// from index 0.
		stringArray = strings.toArray();
		byteArray = bytes.toArray();
	}

	public void addActionListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	//send infomation to the registered listeners
	public void sendInfo(String info) {
		// Listeners run on the caller's thread, in the order they were added.
		ActionEvent e = new ActionEvent(this, 0, info);

		for (int i = 0; i < listeners.size(); i++) {
			((ActionListener) listeners.get(i)).actionPerformed(e);
		}
	}

	public int getByteVectorSize() {
		return byteArray.length;
	}

	/**
	 * Listens on the port and starts a Conversation for each client that connects, until stop
	 * closes the server socket.
	 */
	public void run() {
		try {
			// The socket is opened here rather than in the constructor. A port already in use is
			// then reported to the listeners, and playerStop is left true.
			serverSocket = new ServerSocket(port);
		} catch (IOException ioe) {
			playerStop = true;
			sendInfo(HostSim.resourceBundle.getString("ERROR__No_Server_Socket"));
			return;
		}
		sendInfo(HostSim.resourceBundle.getString("Gui_playbackTextArea_append")
				+ port);
		try {
			while (!playerStop) {
				Socket socket = serverSocket.accept();
				// Counted before the Conversation is made, so a client that leaves at once cannot
				// drive getConnected below zero.
				total++;
				// Player keeps no reference to the socket or the Conversation.
				new Conversation(socket, serverSocket, delayType, minTimeDelay,
						maxTimeDelay, socket.getInetAddress().getHostAddress()
								+ ":" + socket.getPort(), this, verbose);
			}
		} catch (IOException ioe) {
			// stop closed the server socket
		}
	}

	//stop listening; conversations already started run to their end
	public void stop() {
		// Set before the close, so the loop ends even if accept returns just then.
		playerStop = true;
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException ioe) {
			sendInfo(ioe.toString());
		}
	}

	//clients that connected
	public int getTotal() {
		return total;
	}

	public int getDisconnected() {
		return disconnected;
	}

	//called by each Conversation as it ends
	public synchronized void addDisconnect() {
		disconnected++;
	}

	//clients connected now
	public int getConnected() {
		// These are two separate reads, so the result can briefly be off by one while a client
		// connects or leaves.
		return total - disconnected;
	}

	public int getActive() {
		return getConnected();
	}
}
