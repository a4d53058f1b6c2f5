package com.ibm.hostsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * The HostSim recorder is a socket to socket wrapper that
 * writes the communications between the socket streams
 * to an output stream in a human readable way.
 * The data received from the Host stream is forwarded to the local client,
 * and the data received from the local client is forwarded to the Host.
 */
public class Recorder implements Runnable {
	private static final String COPYRIGHT = "\u00a9 Copyright Example Corp. 2007, 2011.";

	private int tnPort;
	private String tnAddr;
	private int localPort;
	private Socket sHost;
	private Socket sLocal;
	private ServerSocket serverSocket;
	private OutputStream outputStream;
	private boolean serverRunning;
	private RecHost recHost;

	private RecLocal recLocal;

	private Vector listeners = new Vector();

	public boolean recordStop = false;

	/**
	 * Constructs a new <code>Recorder</code> that acts as a connection
	 * between a local client and a host.
	 * 
	 * @param tnPort
	 *            the port number of the Host to connect to
	 * @param tnAddress
	 *            the ip address of the Host
	 * @param localPort
	 *            the local port to be used to listen for connections to the
	 *            host
	 * @param outputFile
	 *            the name of the trace file to create for the recording
	 * @throws IllegalArgumentException
	 *            if the trace file cannot be opened
	 */
	public Recorder(int tnPort, String tnAddress, int localPort,
			String outputFile) throws IllegalArgumentException {
		try {
			this.tnPort = tnPort;
			this.tnAddr = tnAddress;
			this.localPort = localPort;
			outputStream = new FileOutputStream(outputFile, false);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(HostSim.resourceBundle
					.getString ("ERROR__File_not_found_n"));
		}
	}

	/**
	 * Constructs a new <code>Recorder</code> that acts as a connection
	 * between a local client and a host.
	 * 
	 * @param tnPort
	 *            the port number of the Host to connect to
	 * @param tnAddress
	 *            the ip address of the Host
	 * @param localPort
	 *            the local port to be used to listen for connections to the
	 *            host
	 * @param outStream
	 *            the stream for the recording output
	 */
	public Recorder(int tnPort, String tnAddress, int localPort,
			OutputStream outStream) {
		this.tnPort = tnPort;
		this.tnAddr = tnAddress;
		this.localPort = localPort;
		outputStream = outStream;

	}

	public void addActionListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	//send infomation to the registered listeners
	public void sendInfo(String info) {
		// Listeners are called in registration order on the caller's thread, which is often a pump
		// thread.
		ActionEvent e = new ActionEvent(this, 0, info);

		for (int i = 0; i < listeners.size(); i++) {
			ActionListener listener = (ActionListener) listeners.get(i);
			listener.actionPerformed(e);
		}
	}

	/** 
	 * Return the port used for the HostSim to connect to the host (TN3270's port).
	 * @return port number
	 */
	public int getTNPort() {
		return tnPort;
	}

	/** Return the host name (IP address or named) of the host (TN3270's server).
	 * @return host name for the TN3270 server.
	 */
	public String getTNAddr() {
		return tnAddr;
	}

	/**
	 * Return the port that the HostSim will use to listen on for the Client TN3270 to connect to 
	 * the Host through.
	 * @return port number
	 */
	public int getLocalPort() {
		return localPort;
	}

	/**
	 * Implement Runnable thread to asyncronously wait for a connection
	 * from the local client to the localPort. Once received, HostSim makes the
	 * connection to the specified host via the tnPort and tnAddr. A RecHost and
	 * RecLocal are created to monitor each of the sockets connections.
	 * @throws IllegalArgumentException
	 *            if a socket cannot be opened
	 */
	public void run() throws IllegalArgumentException {
		try {
			//check to see if there is already a server socket
			if (!serverRunning) {
				//open the listening socket
				serverSocket = new ServerSocket(localPort);
				serverRunning = true;
			}
		} catch (IOException ioe) {
			throw new IllegalArgumentException(HostSim.resourceBundle
					.getString ("ERROR__No_Server_Socket"));
		}
		sendInfo(HostSim.resourceBundle
				.getString ("Gui_playbackTextArea_append")
				+ localPort);

		while (!recordStop) {
			try {
				//when a client makes a connection
				sLocal = serverSocket.accept();
				//open the connection to the host
				sHost = new Socket(tnAddr, tnPort);

				//create the batch of recorder code
				recLocal = new RecLocal(outputStream, this);
				recHost = new RecHost(outputStream, this);

				// Both pumps read sLocal, sHost and each other through the recorder's fields, so
				// the next accept waits until the client pump ends, which stops the recorder.
				Thread local = recLocal.getThread();
				local.start();
				recHost.getThread().start();
				Thread.yield();
				local.join();
			} catch (IOException ioe) {
				// Stop closes the server socket, which ends a waiting accept.
				if (recordStop)
					return;
				// A host that can't be reached leaves the client's socket to close here.
				try {
					if (sLocal != null)
						sLocal.close();
				} catch (IOException closing) {
				}
				throw new IllegalArgumentException(HostSim.resourceBundle
						.getString ("ERROR__Socket_connection"));
			} catch (InterruptedException ie) {
				return;
			}
		}
	}

	//stop the recorder from running and closing stream
	public void stop() {
		// Set first so the accept loop in run does not go round again once the server socket is
		// closed.
		recordStop = true;
		try {
			// The server socket is closed first, so that the port is free for the next Start even
			// when a NullPointerException, such as stop before any connection, skips the
			// remaining closes. The trace ending is still written.
			if (!serverSocket.isClosed())
				serverSocket.close();
			if (!sHost.isClosed())
				sHost.close();
			if (!sLocal.isClosed())
				sLocal.close();
			recHost.stop();
			recLocal.stop();
			recHost = null;
			recLocal = null;
		} catch (IOException ioe) {
			sendInfo(HostSim.resourceBundle
					.getString ("ERROR__Stopping_recorder"));
		} catch (NullPointerException npe) {
			sendInfo(HostSim.resourceBundle
					.getString ("ERROR__Stopping_recorder"));
		}

		//write trace endings
		PrintWriter pw = new PrintWriter(outputStream, false);
		pw.print(HostSim.resourceBundle.getString ("Data_End____n_n"));
		pw.flush();
		pw.close();

		Runtime.getRuntime().gc();
		sendInfo(HostSim.resourceBundle.getString ("sessionEnded"));
	}

	//return the local outstream informatoin
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public Socket getHostSocket() {
		return sHost;
	}

	public Socket getLocalSocket() {
		return sLocal;
	}

	/*
	* This class reads from the host's socket and writes the information 
	* to the HostSim's trace file and to the local client's socket.
	*/
	class RecHost implements Runnable {
		private InputStream inHost;
		private OutputStream outHost;
		private OutputStream saveFileStream;
		private volatile Thread hostThread;
		private byte[] sendServer = null;
		private int sendServerIndex = 0;
		private Recorder recorder;

		protected RecHost(OutputStream outStream, Recorder owner) {
			saveFileStream = outStream;
			recorder = owner;
			hostThread = new Thread(this);

		}

		protected int getSendServerIndex() {
			return sendServerIndex;
		}

		public synchronized void run() {
			int numBytes;
			byte input[] = new byte[500];//read data
			byte tempInput[];
			int index;

			try {
				outHost = recorder.getLocalSocket().getOutputStream();
				inHost = recorder.getHostSocket().getInputStream();
			} catch (IOException ioe) {
				recorder.sendInfo(HostSim.resourceBundle
						.getString ("ERROR__No_data_streams"));
			}
			try {
				// Bytes without FFEF accumulate in sendServer, 5000 bytes at first and grown as
				// needed, until a terminator arrives or RecLocal flushes them.
				while ((numBytes = inHost.read(input)) != -1) {
					if (numBytes != 0) {
						// The pending buffer and the trace file are shared with RecLocal,
						// which locks the file in the same way.
						synchronized (saveFileStream) {
							index = Util.indexOfFFEF(input, numBytes);
							//creates a new byte array
							if (sendServer == null)
								sendServer = new byte[5000];

							//if found FFEF
							if (index != -1) {
								tempInput = new byte[numBytes];
								//copy all the bytes in the array
								System.arraycopy(input, 0, tempInput, 0, numBytes);
								printToFFEF(tempInput, numBytes, index,
										saveFileStream);
							} else if (index == -1)//cannot find FFEF
							{
								//copy new bytes to last chunk of bytes.
								if (sendServerIndex + numBytes > sendServer.length)
									sendServer = Arrays.copyOf(sendServer,
											2 * (sendServerIndex + numBytes));
								System.arraycopy(input, 0, sendServer,
										sendServerIndex, numBytes);
								sendServerIndex += numBytes;
							}
						}
					}//end if != 0
					// Forwarding happens after recording, so the trace stays in step with what the
					// client receives.
					outHost.write(input, 0, numBytes);
				}//end while
				// Closing the client's input stream at host end of stream ends the RecLocal read
				// loop, and through it the recorder.
				recLocal.getInputStream().close();
			} catch (IOException ioe) {
				recorder.sendInfo(ioe.toString());
				recorder.sendInfo(HostSim.resourceBundle
						.getString ("ERROR__Read_data_streams"));
			}
		}//end run

		protected void stop() {
			try {
				// Clearing the field does not end the thread; the closes below make its blocked
				// read fail.
				if (hostThread.isAlive())
					hostThread = null;
				inHost.close();
				outHost.flush();
				outHost.close();
			} catch (IOException ioe) {
				recorder.sendInfo(ioe.toString());
			}
		}

		//split the chunk of bytes at the first FFEF found
		private void printToFFEF(byte input[], int numBytes, int index,
				OutputStream outStream) {

			// Each pass writes one SEND block ending at the FFEF pair, then shifts the remainder
			// to the front of input and searches again, so one read holding several records yields
			// several blocks.
			try {
				while (index != -1) {
					String strTemp = "<===SEND===" //$NON-NLS-1$
					+ String.valueOf(Calendar.getInstance().getTime().getTime())
							+ "\n"; //$NON-NLS-1$
					outStream.write(strTemp.getBytes());

					//if sendServer is empty
					if (sendServer == null)
						sendServer = new byte[5000];
					if (sendServerIndex + index + 2 > sendServer.length)
						sendServer = Arrays.copyOf(sendServer, sendServerIndex + index + 2);
					// Copies through index + 2 so the two FFEF bytes end the record; with numBytes
					// 10 and index 3, bytes 0 to 4 are dumped and the remaining 5 become the new
					// pending chunk.
					System.arraycopy(input, 0, sendServer, sendServerIndex,
							index + 2);
					sendServerIndex += index + 2;
					ByteToHex(sendServer, sendServerIndex, outStream);
					sendServerIndex = 0;
					sendServer = null;
					//move the other chunk
					if (index + 2 >= numBytes)
						return;
					sendServer = new byte[5000];
					System.arraycopy(input, index + 2, sendServer, 0, numBytes
							- index - 2);
					sendServerIndex = numBytes - index - 2;
					System.arraycopy(sendServer, 0, input, 0, sendServerIndex);
					numBytes = sendServerIndex;
					index = Util.indexOfFFEF(input, numBytes);
					// When the leftover holds another FFEF, the pending buffer is cleared because
					// the next pass copies the record from input again at offset zero.
					if (index != -1) {
						sendServerIndex = 0;
						sendServer = null;
					}
				}//end while
			} catch (IOException ioe) {
				recorder.sendInfo(ioe.toString());
			}
		}//end method 

		//convert bytes to Hex
		protected void ByteToHex(byte input[], int length, OutputStream outStream) {
			String out = new String();
			byte ebcdic[] = new byte[16];
			String spac = " ";
			String new_line = "\n";
			String aTab = "\t";

			char buf[] = new char[3];
			byte x;
			try {
				int count = 0;
				//first layer prints out bytes up to second to last line
				int i;
				for (i = 0; i < length; i++) {
					// Each byte becomes two hex digits, with a space after every fourth byte and
					// the translated text after every sixteenth; a full row is 32 digits plus 4
					// spaces, or 36 columns.
					x = (byte) (input[i] >> 4 & 0x0f);
					buf[0] = Util.byteToChar[x];
					x = (byte) (input[i] & 0x0f);
					buf[1] = Util.byteToChar[x];
					// The text column is filled through Util.convertEbToAs, one output byte per
					// input byte.
					ebcdic[i % 16] = (byte) Util.convertEbToAs(input[i]);

					count += 2;

					if (i % 4 == 3) {
						out = new String(buf);
						outStream.write(out.getBytes(), 0, 2);
						outStream.write(spac.getBytes());

						count++;
						if (i % 16 == 15) {
							outStream.write(aTab.getBytes());
							outStream.write(ebcdic);
							outStream.write(new_line.getBytes());
							count = 0;
						}
					} else {
						out = new String(buf);
						outStream.write(out.getBytes(), 0, 2);
					}// end if
				}// end for
				//second layer prints out bytes at end of grid
				if (i % 16 > 0) {

					// Pads a short last row to 36 columns so its text column lines up with full
					// rows; for 5 bytes, count is 11 and 25 spaces are added.
					for (int j = count; j < 36; j++)
						outStream.write(spac.getBytes());
					outStream.write(aTab.getBytes());
					for (int j = 0; j < i % 16; j++)
						outStream.write(ebcdic[j]);

				}
				outStream.write(new_line.getBytes());
				outStream.write(new_line.getBytes());
			} catch (IOException ioe) {
				recorder.sendInfo(HostSim.resourceBundle
						.getString ("ERROR__Writing_to_file"));
			}
		}//end method

		protected void printSendServer(OutputStream outStream) {
			try {
				String strTemp = "<===SEND===" //$NON-NLS-1$
				+ String.valueOf(Calendar.getInstance().getTime().getTime())
						+ "\n"; //$NON-NLS-1$
				outStream.write(strTemp.getBytes());
				ByteToHex(sendServer, sendServerIndex, outStream);
				sendServerIndex = 0;
				sendServer = null;
			} catch (IOException e) {
				recorder.sendInfo(e.toString());
			}
		}

		public Thread getThread() {
			return hostThread;
		}
	}//end rechost

	/*
	* This class reads from the local client's socket and writes the information
	* to the HostSim's trace file and to the host's socket.
	*/
	class RecLocal implements Runnable {
		private OutputStream saveFileStream;
		private volatile Thread localThread;
		private InputStream inLocal;
		private OutputStream outLocal;
		private int numBytes;
		private int recievedBytes;
		private Recorder recorder;

		protected RecLocal(OutputStream stream, Recorder owner) {
			saveFileStream = stream;
			recorder = owner;
			localThread = new Thread(this);

		}

		protected InputStream getInputStream() {
			return inLocal;
		}

		public synchronized void run() throws IllegalArgumentException {

			try {
				inLocal = recorder.getLocalSocket().getInputStream();
				outLocal = recorder.getHostSocket().getOutputStream();
			} catch (IOException ioe) {
				recorder.sendInfo(ioe.toString());
			}

			while (!recorder.getLocalSocket().isClosed()
					&& !recorder.getHostSocket().isClosed()) {
				try {

					byte input[] = new byte[500];//read data			
					while ((numBytes = inLocal.read(input)) != -1) {

						recievedBytes = numBytes;

						// A RECV block and any host data flushed before it are written while
						// the file is locked, so RecHost does not change its pending buffer or
						// write in between.
						synchronized (saveFileStream) {
							if (numBytes != 0) {

								// Any host data still waiting for FFEF is written as a SEND block
								// before this RECV block, so blocks appear in arrival order.
								if (recHost.getSendServerIndex() > 0 && numBytes > 0) {
									recHost.printSendServer(saveFileStream);
								}
								String strTemp = "===RECV===> " //$NON-NLS-1$
								+ String.valueOf(Calendar.getInstance().getTime()
										.getTime()) + "\n"; //$NON-NLS-1$
								saveFileStream.write(strTemp.getBytes());
							}

							// Runs even when numBytes is 0, which then adds only the two blank lines.
							recHost.ByteToHex(input, numBytes, saveFileStream);
						}

						outLocal.write(input, 0, numBytes);
						numBytes = 0;
					}//end while
					// End of stream from the client stops the whole recorder; stop closes the
					// sockets, so the outer isClosed loop ends as well.
					recorder.stop();
				} catch (IOException ioe) {
					recorder.stop();
				} catch (NullPointerException npe) {
					recorder.sendInfo(npe.toString());
				}
			}//end while
		}//end run

		protected void stop() {
			try {
				if (localThread.isAlive())
					localThread = null;
				inLocal.close();
				outLocal.flush();
				outLocal.close();
			} catch (IOException ioe) {
				recorder.sendInfo(ioe.toString());
			}
		}

		public Thread getThread() {
			return localThread;
		}
	}//end recLocal
}//end recordserver
