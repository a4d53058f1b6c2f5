package com.ibm.hostsim;

import java.util.ResourceBundle;

/**
 * Holds the program's text, which every window and session reads from resources.properties
 * beside this class.
 */
public class HostSim {
	/**
	 * Loaded once, on first use of HostSim. If the bundle is missing, that first use fails.
	 */
	public static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.ibm.hostsim.resources");
}
