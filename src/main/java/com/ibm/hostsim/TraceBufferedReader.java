/*
 * Reads a hex trace line by line and rebuilds the bytes of each dumped record. readNextLine keeps
 * the previous line, drops everything from the first tab on and counts lines. getHexDumpAsBytes
 * calls getHexDumpAsString, which reads lines up to a blank line or the end and joins their hex
 * groups, then turns each pair of hex digits into one byte. hexString, byteLength and lineNum keep
 * the values from the last call, so the getters report on the most recent record.
 */
package com.ibm.hostsim;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The TraceBufferedReader opens the specified trace file, parses through it, and
 * provides utilities to interface to the trace information.
 */
public class TraceBufferedReader {
	private static final String COPYRIGHT = "\u00a9 Copyright Example Corp. 2007, 2011.";
	public int lineNum = 0;
	private String prevLine = null;
	private String line = null;
	private String timeStamp = null;
	private String hexString;
	private byte[] byteArray;
	private long curTime = 0;
	private long prevTime = 0;
	/**
	 * Half the length of the last joined hex string; only getHexDumpAsString sets it, so it is 0
	 * before any record is read.
	 */
	protected int byteLength = 0;

	String fileN; // filename
	BufferedReader in; // buffered input stream

	public TraceBufferedReader(String fileName)
			throws IllegalArgumentException {
		fileN = fileName;
		try {
			in = new BufferedReader(new FileReader(fileN));
		} catch (FileNotFoundException fnf) {
			throw new IllegalArgumentException("Invalid file name given");
		}

	}

	public TraceBufferedReader(InputStream input)
			throws IllegalArgumentException {
		try {
			in = new BufferedReader(new InputStreamReader(input));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid input stream given");
		}
	}

	public String curLine() {
		return line;
	}

	public String prevLine() {
		return prevLine;
	}

	public long time() {
		return curTime;
	}

	public long pastTime() {
		return prevTime;
	}

	public String tStamp() {
		return timeStamp;
	}

	//returns the line number 
	public int getLineNum() {
		return lineNum;
	}

	public int getByteLength() {
		return byteLength;
	}

	//returns the dump as string
	public String getHexByteString() {
		return hexString;
	}

	//Converts the hexDump string to bytes
	public byte[] getHexDumpAsBytes() {
		hexString = getHexDumpAsString();
		int count = 0;

		if (hexString == null)
			return null;
		if (hexString.length() < 2)
			return null;
		// The size comes from the digit count, so an odd trailing digit is dropped: 7 digits give
		// 3 bytes.
		byteArray = new byte[getByteLength()];

		// Each pass takes the two digits ending at i: for "C1C2", i=2 gives "C1" (193, stored as
		// -63) and i=4 gives "C2".
		for (int i = 2; getByteLength() > count; i += 2) {
			String twoChars = hexString.substring(i - 2, i);

			// A pair that is not hex is printed and its byte stays 0, as a new array starts
			// zero-filled.
			try {
				byteArray[count] = (Integer.valueOf(twoChars, 16)).byteValue();
			} catch (NumberFormatException e) {
				trace(e.toString());
			}
			count++;
		}
		return byteArray;
	}

	//reads next line
	public String readNextLine() {
		prevLine = line;

		try {
			if ((line = in.readLine()) != null) {
				// Cuts off the text column after the tab, leaving only the hex groups.
				if (line.indexOf("\t") != -1)
					line = line.substring(0, line.indexOf("\t"));
				lineNum++;

			} else {
				line = null;
			}
		} catch (FileNotFoundException fnf) {
			System.out.println("\n File not found");
		} catch (IOException ioe) {
			System.out.println("\n Error reading the file");
			// A read error ends the trace, as its end does
			line = null;
		}
		return line;
	}

	//closes the trace file
	public void close() {
		try {
			in.close();
		} catch (IOException ioe) {
			System.out.println("\n Error closing the file");
		}
	}

	//converts the dump information read for each line
	private String getHexDumpAsString() {
		String holder = null;
		String nextLine = null;
		boolean value = true;
		byteLength = 0;

		while (value) {

			// At the end of input the digits gathered so far still make a record, or null if there
			// are none.
			if ((nextLine = readNextLine()) == null) {
				value = false;
				byteLength = (holder == null) ? 0 : (holder.length() / 2);
				return holder;
			} else if ((nextLine.length()) == 0) {
				break;
			} else if (nextLine.indexOf(" ") == -1) {
				if (holder == null)
					holder = nextLine;
				else
					holder += nextLine;
			} else {
				StringTokenizer parse;
				String storage = null;
				try {
					parse = new StringTokenizer(nextLine);
					// At most four space-separated groups are taken from a line and further tokens
					// are ignored; "C1C2C3C4 C5C6" adds "C1C2C3C4C5C6".
					for (int i = 0; i < 4; i++) {
						if (parse.hasMoreElements()) {
							storage = parse.nextToken(" ");
							if (storage == null) {
								break;
							} else if (holder == null)
								holder = storage;
							else
								holder += storage;
						} else {
							break;
						}
					}
				} catch (NoSuchElementException e) {
					trace(e.toString());
					System.exit(0);
				}
			}
		}
		byteLength = (holder == null) ? 0 : (holder.length() / 2);
		return holder;
	}

	/*
	* reports an error detected in the trace file
	*/
	public void error(String msg) {
		System.out.println("*** error in line number: " + this.lineNum
				+ " ***: " + msg);
	}

	private static void trace(String msg) {
		System.out.println(msg);
	}

	private static void trace(byte[] value) {
		System.out.println(value);
	}
}
