package com.ibm.hostsim;

/**
 * One step of a trace as TraceParse hands it to a Conversation: the action code (0 receive a
 * fixed length, 1 receive up to FFEF, 2 send, 3 end, -1 not set), the record's bytes and the
 * time stamp of its marker.
 */
public class NextTask {
	public long curTime;
	/**
	 * Stays -1 until a code is set, so a task built with the no-argument constructor reads as not
	 * set.
	 */
	private int actionCode = -1;
	private byte[] byteArray;
	private int byteArrayLength;
	/**
	 * Only setDataEnd changes this, and nothing shown ever clears it.
	 */
	private boolean dataEnd = false;

	public NextTask() {
	}

	public NextTask(int actionCode) {
		this.actionCode = actionCode;
	}

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public void setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
	}

	public int getByteArrayLength() {
		return byteArrayLength;
	}

	public void setByteArrayLength(int byteArrayLength) {
		this.byteArrayLength = byteArrayLength;
	}

	//marks the last record of the client's data, which follows ===Data End===
	public void setDataEnd() {
		dataEnd = true;
	}

	public boolean getDataEnd() {
		return dataEnd;
	}
}
