/*
 * Shows a small window with three read-only counters for active, total and disconnected clients,
 * placed at fixed pixel positions with no layout manager. The counts are either pushed in through
 * updateFields or read from the Player p each time update runs, and update keeps scheduling itself
 * so the display stays current. The window centres itself on its parent when shown. The close
 * button disposes it, while closing the window frame only hides it.
 */
package com.ibm.hostsim;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClientDialog extends Dialog
{
  public ClientDialog(Frame parent, boolean modal)
  {
	super(parent, modal);
	// With no layout manager every component below needs explicit bounds, and addNotify later
	// shifts them all by the frame insets.
	setLayout(null);
	setSize(327,127);
	setFont(new Font("Dialog", Font.PLAIN, 12));
	setVisible(false);
	lblActive.setText(HostSim.resourceBundle.getString("active"));
	add(lblActive);
	lblActive.setBounds(10,12,140,24);
	lblTotal.setText(HostSim.resourceBundle.getString("total"));
	add(lblTotal);
	lblTotal.setBounds(10,48,140,24);
	lblDisconnected.setText(HostSim.resourceBundle.getString("dis"));
	add(lblDisconnected);
	lblDisconnected.setBounds(12,84,140,24);
	txtActive.setText("0");
	txtActive.setEditable(false);
	add(txtActive);
	txtActive.setBounds(200,12,35,24);
	txtConClients.setText("0");
	txtConClients.setEditable(false);
	add(txtConClients);
	txtConClients.setBounds(200,48,35,24);
	txtDisClients.setText("0");
	txtDisClients.setEditable(false);
	add(txtDisClients);
	txtDisClients.setBounds(200,84,35,24);
	okButton.setLabel(HostSim.resourceBundle.getString("button_close"));
	add(okButton);
	// The width is still the 327 set above, so the button sits at x 251, right-aligned with a 10
	// pixel margin.
	okButton.setBounds(getWidth() - 66 - 10, 12, 66, 24);
	setTitle(HostSim.resourceBundle.getString("client"));
	SymWindow aSymWindow = new SymWindow();
	addWindowListener(aSymWindow);		
 	SymAction lSymAction = new SymAction();
	okButton.addActionListener(lSymAction);

  }

  public ClientDialog(Frame parent, String title, boolean modal)
  {
	this(parent, modal);
	setTitle(title);
  }

  /**
   * The arguments are not in field order: tot goes to the middle field labelled total, and dis
   * goes to the bottom one.
   */
  public void updateFields(String con, String dis, String tot)
  {
	txtActive.setText(con);
	txtConClients.setText(tot);
	txtDisClients.setText(dis);	
  }

  public void addNotify()
  {
	// The size is read before the peer exists, so it is the client-area size, and the window then
	// grows by the insets. With insets of 4 on each side and 23 on top, 327x127 becomes 335x154
	// and each component moves 4 right and 23 down. The flag stops a second addNotify from growing
	// it again.
	Dimension d = getSize();
	super.addNotify();
	if (fComponentsAdjusted)
	  return;
	Insets insets = getInsets();
	setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
	Component components[] = getComponents();
	for(int i = 0; i < components.length; i++)
	{
	  Point p = components[i].getLocation();
	  p.translate(insets.left, insets.top);
	  components[i].setLocation(p);
	}

	fComponentsAdjusted = true;
  }

  public void update(Graphics g)
  {
	total = String.valueOf(p.getTotal());
	dis = String.valueOf(p.getDisconnected());
	con = String.valueOf(p.getConnected());
	
	// Text is reset only when at least one count has changed.
	if(!total.equals(txtConClients.getText()) 
		|| !dis.equals(txtDisClients.getText())
		|| !con.equals(txtActive.getText()))
	{
		txtActive.setText(con);
		txtConClients.setText(total);
		txtDisClients.setText(dis);
	}
	// Asks for another repaint within 1000 ms, which comes back through update, so the counts are
	// re-read about once a second.
	repaint(1000);
  }

  public void setVisible(boolean b)
  {
	if(b)
	{
	  // Example: a parent at (100,100) sized 800x600 puts this 327x127 dialog at (336,336).
	  java.awt.Rectangle bounds = getParent().getBounds();
	  java.awt.Rectangle abounds = getBounds();
	  setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
	}
	super.setVisible(b);
  }

  Label lblActive = new Label();
  Button okButton = new Button();
  Label lblTotal = new Label();
  Label lblDisconnected = new Label();
  TextField txtActive = new TextField();
  TextField txtConClients = new TextField();
  TextField txtDisClients = new TextField();
  Player p;
  String total = "0";
  String dis = "0";
  String con = "0";
  int x = 0;
  boolean fComponentsAdjusted = false;

  class SymAction implements ActionListener
  {
	public void actionPerformed(ActionEvent event)
	{
	  Object object = event.getSource();
	  if(object == okButton)
		okButton_ActionPerformed(event);
	}
  }

  void okButton_ActionPerformed(ActionEvent event)
  {
	okButton_ActionPerformed_Interaction1(event);
  }

  void okButton_ActionPerformed_Interaction1(ActionEvent event)
  {
	try
	{
	  dispose();
	}
	catch (Exception e){}
  }

  class SymWindow extends java.awt.event.WindowAdapter
  {
	public void windowClosing(java.awt.event.WindowEvent event)
	{
	  Object object = event.getSource();
	  if (object == ClientDialog.this)
		diaClient_WindowClosing(event);
	}
  }

  void diaClient_WindowClosing(java.awt.event.WindowEvent event)
  {
	diaClient_WindowClosing_Interaction1(event);
  }

  void diaClient_WindowClosing_Interaction1(java.awt.event.WindowEvent event)
  {
	try
	{
	  hide();
	}
	catch (Exception e){}
  }
}
