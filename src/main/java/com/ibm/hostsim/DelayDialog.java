/*
 * Modal dialog for choosing a time-delay mode (no delay, random or actual), where the Choice index
 * is the delay code, plus the minimum and maximum that only the random mode uses. The constructor
 * fills the controls from its arguments, and the min and max fields are enabled only while Random
 * is selected. OK parses the numbers and passes index, min and max to the parent through
 * setDelayOptions before hiding. Cancel only hides, and closing the window disposes the dialog.
 */
package com.ibm.hostsim;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DelayDialog extends Dialog
{  
  final String No_Delay = HostSim.resourceBundle.getString("timeDelay_add");
  final String Random = HostSim.resourceBundle.getString("timeDelay_add_1");
  final String Actual = HostSim.resourceBundle.getString("timeDelay_add_2");
  /**
   * These fields are set only when OK is pressed or through setDelay. The constructor's same-named
   * arguments go straight into the controls, so getDelay returns 0 until then.
   */
  private int delay;
  private int max;
  private int min;
  
  public DelayDialog(Frame parent, int delay, int min, int max)
  {
	super(parent, true);
	frame = parent;
	setLayout(null);
	setBackground(SystemColor.menu);//sets background color to the system menu color
	setSize(300, 216);
	setVisible(false);
	setFont(new Font("Dialog", Font.PLAIN, 12));
	setTitle(HostSim.resourceBundle.getString("delay"));
	lblTD.setText(HostSim.resourceBundle.getString("TD"));
	add(lblTD);
	lblTD.setBounds(10,12,130,24);
	choiceTD.addItem(No_Delay);
	choiceTD.addItem(Random);
	choiceTD.addItem(Actual);
	
	//Set the default delay option
	try {
		// An index outside 0 to 2 throws and is ignored. That leaves the first item selected and
		// skips setEnableStates, so the min and max fields keep their default enabled state.
		choiceTD.select(delay);
		setEnableStates();
	} catch (IllegalArgumentException e){}
	add(choiceTD);
	choiceTD.setBounds(140,12,130,21);
	desc.setText(HostSim.resourceBundle.getString("description"));
	add(desc);
	// Text width plus 20 pixels. A description wider than the current 300 widens the dialog so the
	// label fits.
	int descWidth = desc.getFontMetrics(desc.getFont()).stringWidth(desc.getText())+20;
	if (descWidth > getWidth())
		setSize(descWidth, getHeight());
	desc.setBounds(10,48,descWidth,24);
	lblMin.setText(HostSim.resourceBundle.getString("min"));
	add(lblMin);
	lblMin.setBounds(10,84,130,24);
	lblMax.setText(HostSim.resourceBundle.getString("max"));
	add(lblMax);
	lblMax.setBounds(10,120,130,24);
	txtMin.setText(min+"");
	add(txtMin);
	txtMin.setBounds(140,84,50,24);
	txtMax.setText(max+"");
	add(txtMax);
	txtMax.setBounds(140,120,50,24);
	btuOk.setLabel(HostSim.resourceBundle.getString("ok"));
	add(btuOk);
	btuCancel.setLabel(HostSim.resourceBundle.getString("cancel"));
	add(btuCancel);
	int okBtnWidth = btuOk.getFontMetrics(btuOk.getFont()).stringWidth(btuOk.getLabel())+20;
	int cancelBtnWidth = btuCancel.getFontMetrics(btuCancel.getFont()).stringWidth(btuCancel.getLabel())+20;
	// The buttons sit right-aligned 10 pixels from the right and bottom edges with 6 pixels
	// between them. With label widths of 20 and 40, OK spans x 184 to 224 and Cancel starts at
	// 230, both at y 182.
	btuOk.setBounds(getWidth() - cancelBtnWidth - okBtnWidth - 10 - 6,getHeight() - 24 - 10,okBtnWidth,24);
	btuCancel.setBounds(getWidth() - cancelBtnWidth - 10,getHeight() - 24 - 10,cancelBtnWidth,24);
	SymWindow aSymWindow = new SymWindow();
	addWindowListener(aSymWindow);		
	SymAction lSymAction = new SymAction();
	btuCancel.addActionListener(lSymAction);
	btuOk.addActionListener(lSymAction);
	SymItem lSymItem = new SymItem();
	choiceTD.addItemListener(lSymItem);
  }    

  public void addNotify()
  {
	// This is the same one-time inset adjustment as in ClientDialog: the size is taken before the
	// peer exists, then the window grows by the insets and every component shifts by the left and
	// top insets.
	Dimension d = getSize();
	super.addNotify();
	if (fComponentsAdjusted)
	  return;
	setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
	Component components[] = getComponents();
	for(int i = 0; i < components.length; i++)
	{
	  Point p = components[i].getLocation();
	  p.translate(getInsets().left, getInsets().top);
	  components[i].setLocation(p);
	}

	fComponentsAdjusted = true;
  }

  public void setVisible(boolean b)
  {
	if(b)
	{
	  java.awt.Rectangle bounds = getParent().getBounds();
	  java.awt.Rectangle abounds = getBounds();
	  setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
	}
	super.setVisible(b);
  }

  boolean fComponentsAdjusted = false;
  Frame frame = null;
  Button btuOk = new Button();
  Button btuCancel = new Button();
  Label lblTD = new Label();
  Choice choiceTD = new Choice();
  Label lblMin = new Label();
  Label lblMax = new Label();
  Label desc = new Label();
  TextField txtMin = new TextField();
  TextField txtMax = new TextField();

  class SymAction implements ActionListener
  {
	public void actionPerformed(ActionEvent event)
	{
	  Object object = event.getSource();
	  if(object == btuOk)
		btuOk_ActionPerformed(event);
	  else if(object == btuCancel)
		btuCancel_ActionPerformed(event);
	}
  }

  void btuOk_ActionPerformed(ActionEvent event)
  {
	// The Choice index is the delay code passed on: 0 for no delay, 1 for random, 2 for actual.
	// The parent must be an HSGui, as the cast below requires.
	delay = choiceTD.getSelectedIndex();
	try{
		// Both fields are parsed whatever mode is chosen. If either fails, both reset to 0, so min
		// "5" with max "abc" gives 0 and 0.
		min = Integer.parseInt(txtMin.getText());
		max = Integer.parseInt(txtMax.getText());
	}catch(Exception ex)
	{
	min = 0;
	max = 0;
	}
	((HSGui)getParent()).setDelayOptions(delay, min, max);	
	hide();
  }

  void btuCancel_ActionPerformed(ActionEvent event)
  {
	hide();
  }

  class SymWindow extends java.awt.event.WindowAdapter
  {
	public void windowClosing(java.awt.event.WindowEvent event)
	{
	  Object object = event.getSource();
	  if(object == DelayDialog.this)
		diaDelay_WindowClosing(event);
	}
  }

  void diaDelay_WindowClosing(java.awt.event.WindowEvent event)
  {
	diaDelay_WindowClosing_Interaction1(event);
  }

  void diaDelay_WindowClosing_Interaction1(java.awt.event.WindowEvent event)
  {
	dispose();
  }

  class SymItem implements ItemListener
  {
	public void itemStateChanged(ItemEvent event)
	{
	  Object object = event.getSource();
	  if(object == choiceTD)
		choiceTD_ItemStateChanged(event);
	}
  }

  void choiceTD_ItemStateChanged(ItemEvent event)
  {
	setEnableStates();
  }
  
  private void setEnableStates()	  {
	  // Labels are compared, so only the Random entry enables min and max. Disabled fields take
	  // the dialog's background and enabled ones take the Choice's background.
	  if (!choiceTD.getSelectedItem().equals(Random))	{
		txtMax.setEnabled(false);
		txtMin.setEnabled(false);
		txtMax.setBackground(this.getBackground());
		txtMin.setBackground(this.getBackground());
		}
	  else	{
		txtMax.setEnabled(true);
		txtMin.setEnabled(true);
		txtMax.setBackground(choiceTD.getBackground());
		txtMin.setBackground(choiceTD.getBackground());
		}
  }
  
  public int getDelay() {
	return delay;
  }
  
  public void setDelay(int i) {
	this.delay = i;
  }  
}
