/*
 * Tests drive an HSGui window by calling its handlers directly with null events, then read its
 * state back by walking its menus, components and owned windows. Each test that plays back
 * connects through Loopback.connectToScreen, so the client has already answered the negotiation
 * and received the screen before the test acts. close stops playback and disposes the window after
 * every test.
 */
package com.ibm.hostsim;

import static com.ibm.hostsim.Loopback.bytes;
import static com.ibm.hostsim.Loopback.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/** Playback started from the window, as Start does it; needs a display, such as Xvfb's. */
public class HSGuiTest {
	private HSGui gui;

	private Socket startPlayback(boolean verboseMenu) throws Exception {
		int port = Loopback.freePort();
		gui = new HSGui(Loopback.trace(), 1, String.valueOf(port), 0, null, 0, 0, false);
		gui.setVisible(true);
		// The menu path depends on the window's layout: the first menu's fourth item must be a
		// submenu whose second item is a check item, or these casts fail.
		Menu options = (Menu) gui.getMenuBar().getMenu(0).getItem(3);
		((CheckboxMenuItem) options.getItem(1)).setState(verboseMenu);
		gui.btuStart_ActionPerformed(null);
		return Loopback.connectToScreen(port);
	}

	@After
	public void close() {
		gui.btuStop_ActionPerformed(null);
		gui.dispose();
	}

	@Test
	public void connectionInfoShowsTheRunningPlaybacksClients() throws Exception {
		Socket client = startPlayback(false);
		// 7D40FFEF is the trace's expected reply, and the client then closes, so the one
		// connection counts as both connected and disconnected, with none left active.
		send(client, bytes(0x7D, 0x40, 0xFF, 0xEF));
		client.close();
		MenuItem connectionInfo = gui.getMenuBar().getMenu(1).getItem(0);
		assertTrue(connectionInfo.isEnabled());
		gui.mnuClient_ActionPerformed(null);
		ClientDialog dialog = null;
		// The dialog is found among the windows the frame owns; if none is a ClientDialog, shown
		// stays null and the wait throws NullPointerException.
		for (Window window : gui.getOwnedWindows())
			if (window instanceof ClientDialog)
				dialog = (ClientDialog) window;
		ClientDialog shown = dialog;
		assertTrue(Loopback.waitFor(() -> shown.txtConClients.getText().equals("1")
				&& shown.txtDisClients.getText().equals("1") && shown.txtActive.getText().equals("0")));
	}

	@Test
	public void theVerboseMenuItemReportsTheClientsAndTheTracesData() throws Exception {
		// F340FFEF differs from the trace's 7D40FFEF, so the verbose report is expected to show
		// the client's bytes in hex after the client_input text.
		send(startPlayback(true), bytes(0xF3, 0x40, 0xFF, 0xEF));
		TextArea info = null;
		for (Component component : gui.getComponents())
			if (component instanceof TextArea)
				info = (TextArea) component;
		TextArea shown = info;
		assertTrue(Loopback.waitFor(() -> shown.getText().contains(
				HostSim.resourceBundle.getString("client_input") + "F340FFEF")));
	}

	@Test
	public void recordModeCannotBeChosenWhilePlaybackRuns() throws Exception {
		startPlayback(false);
		assertFalse(gui.getMenuBar().getMenu(0).getItem(0).isEnabled());
		for (Component component : gui.getComponents())
			if (component instanceof Checkbox)
				assertFalse(((Checkbox) component).getLabel(), component.isEnabled());
	}

	@Test
	public void aPortTypedInPlaybackModeIsRememberedForIt() throws Exception {
		gui = new HSGui(Loopback.trace(), 1, "7021", 0, null, 0, 0, false);
		gui.setVisible(true);
		TextField port = null;
		for (Component component : gui.getComponents())
			if (component instanceof TextField)
				port = (TextField) component; // the port field is the last one added
		port.setText("7025");
		KeyEvent released = new KeyEvent(port, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_5, '5');
		// setText raises no key events, so the release is delivered to the field's listeners by
		// hand; switching to record mode and back must then restore 7025, not 7021.
		for (KeyListener listener : port.getKeyListeners())
			listener.keyReleased(released);
		gui.chkRecord_ItemStateChanged(null);
		gui.chkPlayback_ItemStateChanged(null);
		assertEquals("7025", port.getText());
	}
}
