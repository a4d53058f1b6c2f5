/*
 * Walks the player's prepared trace lines by index and turns each block marker and the record
 * after it into a NextTask. getNextTask skips lines until a RECV or SEND marker, raising a flag
 * for any logon or data-end marker it passes. parseRecv or parseSend then reads the next element
 * as the record, keeps it as the logon or data record when a flag is set, and fills in time,
 * bytes, length and action code. readNextElement alone advances lineNo, and hexString and byteLine
 * hold the element it last read.
 */
package com.ibm.hostsim;

public class TraceParse {
	private static final String COPYRIGHT = "\u00a9 Copyright Example Corp. 2007, 2011.";

	static final String RECV_KEY = "===RECV===>";
	static final String SEND_KEY = "<===SEND===";
	static final String LOGON_KEY = "===Logon End===";
	static final String DATA_KEY = "===Data End===";

	/**
	 * Raised by the logon marker and cleared once the next RECV or SEND record is stored as the
	 * logon record.
	 */
	public boolean logonFlag = false;
	public boolean dataFlag = false;
	/**
	 * Set only when the logon record came in a RECV block.
	 */
	public boolean logonFirst = false;

	public byte[] logonByteArray = null;
	public String logonByteString;
	public byte[] dataByteArray = null;
	public int logonByteLength = 0;
	public int dataByteLength = 0;
	public int logonLineNum;
	public int lineNo = 0;
	/**
	 * Read once at construction; readNextElement stops at this count.
	 */
	public int vectorSize;

	public byte byteLine[];
	public String hexString;
	public String byteString;
	public Player player;

	public TraceParse(Player player) {
		this.player = player;
		vectorSize = player.getByteVectorSize();
	}

	public void readNextElement() {
		Object byteObj;
		if (lineNo < vectorSize) {
			hexString = readNextString();
			// Marker lines carry no bytes, so byteLine keeps the value of the last data line.
			if (hexString.startsWith("===") || hexString.startsWith("<=="))
				player.byteArray[lineNo].toString();
			else {
				byteObj = player.byteArray[lineNo];
				// A null byte entry also leaves byteLine unchanged while hexString moves on.
				if (byteObj != null) {
					try {
						byteLine = (byte[]) byteObj;
						byteString = byteLine.toString();
					} catch (Exception e) {
						System.out
								.println("\n The exception is: " + e.toString());
					}
				}
			}
			lineNo++;
		} else {
			// Past the last line both become null, which getNextTask takes as the end of the
			// trace.
			byteLine = null;
			hexString = null;
		}
	}

	//returns the dump as string
	public String readNextString() {
		String temp;
		temp = player.stringArray[lineNo].toString();
		if (temp.indexOf("\t") != -1)
			return temp.substring(0, temp.indexOf("\t"));
		else
			return player.stringArray[lineNo].toString();

	}

	private String getTimeStamp(String tagLine, int startPos, int endPos) {
		String temp = null;
		try {
			temp = tagLine.substring(startPos, endPos);
		} catch (StringIndexOutOfBoundsException e) {
			System.out.println("\n The exception in TraceParse.java "
					+ "[getTimeStamp()] is: " + e.toString());
			System.out.println("\n The line the error is from is: " + tagLine);
		}
		return (temp);
	} // end of getTimeStamp

	private String getTimeStamp(String hexString) {

		String timeStamp = "-1";

		// "===RECV===> 1234" yields "1234"; a marker with nothing after it keeps "-1", which
		// parses as -1.
		if (hexString.startsWith(RECV_KEY)) {
			if (hexString.length() > RECV_KEY.length()) {
				timeStamp = hexString.substring(RECV_KEY.length()).trim();
			}

		}
		if (hexString.startsWith(SEND_KEY)) {
			if (hexString.length() > SEND_KEY.length()) {
				timeStamp = hexString.substring(SEND_KEY.length()).trim();
			}
		}
		// This next if block is here to prevent an exception from
		// being thrown in the Long.parseLong statement below.
		if (timeStamp.trim().length() == 0) {
			timeStamp = "-1";
		}

		return (timeStamp);
	} // end of getTimeStamp

	public NextTask getNextTask() {
		String timeStamp;
		NextTask nextTask = null; // init to null to catch programming errors
		// Lines that are not block, logon or data-end markers are skipped.
		while (true) {
			readNextElement();

			if (hexString == null) {
				nextTask = new NextTask(3);
				break;
			}

			if (hexString.startsWith(RECV_KEY)) {
				// lineNo already points past the marker, so this is the index of the record that
				// follows it.
				if (logonFlag)
					logonLineNum = lineNo;
				timeStamp = getTimeStamp(hexString);
				nextTask = parseRecv(timeStamp);
				break;
			} else if (hexString.startsWith(SEND_KEY)) {
				if (logonFlag)
					logonLineNum = lineNo;
				timeStamp = getTimeStamp(hexString);
				nextTask = parseSend(timeStamp);
				break;
			} else if (hexString.startsWith(LOGON_KEY)) {
				logonFlag = true;
			} else if (hexString.startsWith(DATA_KEY)) {
				dataFlag = true;
			}
		}
		return (nextTask);
	} // end of getNextTask

	//return the array of bytes
	public byte[] getBytesFromString() {
		return (byteLine);
	}

	//returns the length of the byte array, 0 when the trace has no record left
	public int getByteLength() {
		// For "C1C2FFEF" this gives 4.
		return (hexString == null ? 0 : hexString.length() / 2);
	}

	//parse received message
	private NextTask parseRecv(String timeStamp) {
		NextTask nextTask = new NextTask();
		byte[] byteArray;
		String lastByte;

		try {
			// When the stamp is not a number the failure is printed and curTime is not assigned.
			nextTask.curTime = Long.parseLong(timeStamp);
		} catch (NumberFormatException e) {
			System.out.println("The string being parsed is: " + timeStamp);
			System.out.println("\n The exception is: " + e.toString());
		}

		readNextElement();
		byteArray = getBytesFromString();

		// The logon flag is checked first: with both flags set only the logon record is kept and
		// dataFlag stays raised for a later record.
		if (logonFlag) {
			logonByteArray = byteArray;
			logonByteLength = getByteLength();
			logonByteString = hexString;
			logonFlag = false;
			logonFirst = true;
		} else if (dataFlag) {
			dataByteArray = byteArray;
			dataByteLength = getByteLength();
			nextTask.setDataEnd();
			dataFlag = false;
		}
		// Checked after the flags, so a missing record can already have been stored as logon or
		// data before code 3 is returned.
		if (hexString == null || hexString.length() < 2) {
			error("Corrupted trace file");
			return new NextTask(3);
		} else if (hexString.length() < 5) {
			nextTask.setByteArray(byteArray);
			nextTask.setActionCode(0);
			nextTask.setByteArrayLength(getByteLength());
			return (nextTask);
		} else {
			// The last four digits are the last two bytes; "C1C2FFEF" ends in FFEF and gets action
			// 1.
			lastByte = hexString.substring(hexString.length() - 4, hexString
					.length());
			if (lastByte.equals("FFEF")) {
				nextTask.setActionCode(1);
			} else {
				nextTask.setActionCode(0);
			}
			nextTask.setByteArray(byteArray);
			nextTask.setByteArrayLength(getByteLength());
			return (nextTask);
		}

	} // end of parseRecv

	//reports an error detected in the trace file
	public void error(String msg) {
		System.out.println("*** error in line number: " + lineNo + " ***: "
				+ msg);
	}

	public int getLogonByteLength() {
		return (logonByteLength);
	}

	public int getDataByteLength() {
		return (dataByteLength);
	}

	public byte[] getLogonByteArray() {
		return (logonByteArray);
	}

	public byte[] getDataByteArray() {
		return (dataByteArray);
	}

	public String getLogonByteString() {
		return (logonByteString);
	}

	//parse sent message
	private NextTask parseSend(String timeStamp) {
		NextTask nextTask;
		byte[] byteArray;

		readNextElement();
		byteArray = getBytesFromString();

		if (logonFlag) {
			logonByteArray = byteArray;
			logonByteLength = getByteLength();
			logonByteString = hexString;
			logonFlag = false;
		} else if (dataFlag) {
			dataByteArray = byteArray;
			dataByteLength = getByteLength();
			dataFlag = false;
		}

		// An empty or missing record after a SEND marker gives code 3, as the end of the trace
		// does.
		if (hexString == null || hexString.length() == 0) {
			error(HostSim.resourceBundle.getString("TraceParse_error_1"));
			nextTask = new NextTask(3);
			// getByteLength gives 0 for an empty record and for none.
			nextTask.setByteArrayLength(getByteLength());
			return (nextTask);
		} else {
			// Unlike parseRecv, the time is parsed only once the record is known to be present.
			nextTask = new NextTask(2);
			try {
				nextTask.curTime = Long.parseLong(timeStamp);
			} catch (NumberFormatException e) {
				System.out.println("\nTraceParse:parseSend->"
						+ "The string being parsed is: " + timeStamp);
				System.out.println(" The exception is: " + e.toString());
			}
			nextTask.setByteArray(byteArray);
			nextTask.setByteArrayLength(getByteLength());
			return (nextTask);
		}

	} // end of parseSend

} // end of class
