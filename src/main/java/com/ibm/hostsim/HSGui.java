/*
 * Builds the AWT main window that starts either a recording session or a playback session and
 * shows their progress messages. main reads up to eight positional arguments and passes them to
 * the constructor, which places every component at fixed coordinates, builds the menus and wires
 * one listener object per event kind. The current mode is stored in a radio-button pair and in a
 * pair of checkbox menu items, which the item handlers keep in step. setupGuiForMode copies
 * chkRecord's state into the static isRecording flag, and most handlers then read that flag to
 * decide which text fields must be filled before Start is enabled. Start calls run(), which builds
 * a Recorder or a Player from the field values, registers the shared SymAction on it and starts it
 * on a new thread; each event it sends is appended to the info area, and its stop flag routes
 * control back into the Stop handler.
 */
package com.ibm.hostsim;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;

/**
 * Main window of the hostsim application, which runs in either PLAY mode or RECORD mode.
 */
public class HSGui extends Frame {
    private static final String COPYRIGHT = "\u00a9 Copyright IBM Corp. 2007, 2011.";
	/**
	 * Passed to the Recorder as its third constructor argument in run(); the same number is the
	 * default text of playbackPort below.
	 */
	private final int simulatorPort = 7021;
	/**
	 * These messages are read from HostSim.resourceBundle while each instance is initialised, so
	 * that bundle must be loaded before any HSGui is constructed, or construction fails.
	 */
	private final String ERR_STR_PORT		  = HostSim.resourceBundle.getString("ERROR__Port_number_out_of_range_n");
    private final String ERR_STR_FILE     	  = HostSim.resourceBundle.getString("ERROR__Please_enter_the_file_name_n");
    private final String ERR_FILE_EXISTS  	  = HostSim.resourceBundle.getString("ERROR__File_Already_Exists_n");
    private final String ERR_FILE_NOT_CREATED = HostSim.resourceBundle.getString("ERROR__File_cound_not_be_created_n");
    private final String ERR_INVALID_ADDR 	  = HostSim.resourceBundle.getString("ERROR__Invalid_Address_n");
    private final String ERR_ILLEGAL_ARG	  = HostSim.resourceBundle.getString("ERROR__Illegal_Argument_n");
    private final String ERR_NOT_NUM		  = HostSim.resourceBundle.getString("ERROR__Not_a_Number_n");
    private final String ERR_FILE_NOT_FOUND   = HostSim.resourceBundle.getString("ERROR__File_not_found_n");
    private final String ERR_STR_TIMEDELAY 	  = HostSim.resourceBundle.getString("ERROR__Time_delay_out_of_range__Range");
    private final String ERR_DELAY_NOT_NUM	  = HostSim.resourceBundle.getString("ERROR__Time_delay_not_a_number_n");
    private final String ERR_MIN_MAX  		  = HostSim.resourceBundle.getString("ERROR__Time_delay_min_should_be_less");
    final String DATAMACRO_END = HostSim.resourceBundle.getString("Data_End____n_n");
    final String LOGON_END = HostSim.resourceBundle.getString("Logon_End____n_n");
	/**
	 * Static, so one value is shared by every HSGui. setupGuiForMode writes it, and the start
	 * rule, the tooltips, update, btuStop_ActionPerformed and run() read it.
	 */
	public static boolean isRecording = true;
    /**
     * Each mode has its own remembered port text. A mode switch writes the remembered value into
     * txtPort, and a key release in txtPort stores the text back for the active mode. For example,
     * typing 8023 in record mode, switching to playback (the field shows 7021) and then switching
     * back shows 8023 again.
     */
    private String playbackPort="7021";
	private String recordPort="23";
	/**
	 * Used only by main and the constructor to choose the initial state of the mode controls and
	 * the default port.
	 */
	private static final int MODE_PLAYBACK = 1;
	private static final int MODE_RECORD = 2;	
	/**
	 * Designed client-area size. addNotify adds the frame insets to it, and the constructor widens
	 * it when the buttons need more than 360 pixels.
	 */
	private static final int HOSTSIM_APP_WIDTH = 360;
	private static final int HOSTSIM_APP_HEIGHT = 400;

	/**
	 * Replaced with a new object on each Start in run(). The Stop handler and the recorder/player
	 * event handlers read the stop flag of the current object.
	 */
	private Player player;
	private Recorder recorder;
	/**
	 * Holds the thread running the most recently started session; each Start overwrites it.
	 */
	private Thread actionThread;
	/**
	 * One listener instance serves the widgets and every Recorder or Player created in run(), so
	 * their events reach the same dispatcher.
	 */
	private SymAction lSymAction;
	private volatile Thread t;
    private boolean verbose = false;
	//type of delay: no delay, random or actual
	public int delayType;
	/**
	 * Bounds for the random delay, set by the constructor and by setDelayOptions and handed to
	 * DelayDialog and to each new Player.
	 */
	public int minTimeDelay;
	public int maxTimeDelay;

	/**
	 * Created once with this frame as owner. run() gives it the current Player through its p
	 * field, and the View menu's client item shows it.
	 */
	private ClientDialog dc = new ClientDialog(this,false);
	/**
	 * A new dialog is created each time the delay menu item is chosen.
	 */
	private DelayDialog delayDialog = null;
 /**
  * Arguments are positional: a missing trailing argument keeps its default, and any past the
  * eighth is ignored. For example, "s.hsm play 7021 random host 100 500 true" gives playback on
  * port 7021 with random delays of 100 to 500. A non-numeric minimum or maximum makes
  * Integer.parseInt throw, and main ends before any window exists.
  */
 public static void main(String[] args) {

 	String filename 	= null;
 	int mode    = MODE_PLAYBACK;
 	String port     	= null;
 	int timeDelay   	= 0;
 	String server 	    = null;
 	int minimum     	= 0;
 	int maximum     	= 0;
 	boolean verbose  = false;

 	/*if the first parameter contains a question mark, display usage and return */
 	// Parameters : filename mode port timeDelay server minimum maximum verbose
 	if (args.length > 0 && args[0].indexOf("?")!=-1)	{
 	   showUsage();
 	   return; //return here if usage is asked for
 	}
 	 // The index alone decides which setting an argument fills, so an argument cannot be skipped
 	 // without shifting every later one.
 	 for (int i=0; i < args.length ; i++)	{
 	   if (i==0) {
 	   	//Read filename from the arguments
 	   	filename = args[0].trim();
 	   	//Extract the string inside the quotes
 	   	if (filename.startsWith("\"") && filename.endsWith("\"")){
 	   	   // Removes one pair of surrounding quotes, so "\"my file.hsm\"" becomes my file.hsm.
 	   	   filename = filename.substring(1,filename.length()-1);
 	   	}
 	   }  else if (i==1) {
 	   	//Read mode
 	   	mode = (args[1].toUpperCase().indexOf("PLAY")!=-1) ? MODE_PLAYBACK : MODE_RECORD;
 	   } else if (i==2) {
 	   	//TCP Port
 	   	port = args[2];
 	   } else if (i==3) {
 	   	//time delay type: 1 = random, 2 = actual
 	   	if (args[3].equalsIgnoreCase("RANDOM")) {
 	   	   // Words other than RANDOM or ACTUAL leave timeDelay at 0.
 	   	   timeDelay = 1;
 	   	} else if (args[3].equalsIgnoreCase("ACTUAL"))  {
 	   	   timeDelay = 2;
 	   	}
 	   } else if (i==4) {
 	      //Read the server name
 	      server = args[4];
 	   } else if (i==5) {
 	   	//minimum random delay
 	   	minimum = Integer.parseInt(args[5]);
 	   } else if (i==6) {
 	    //maximum random delay
 	    maximum = Integer.parseInt(args[6]);
 	   } else if (i==7) {
 	   	//verbose option
 	   	verbose = Boolean.parseBoolean(args[7]);
 	   }
 	}
 	// The constructor leaves the window hidden; setVisible(true) positions it and runs the first
 	// mode sync.
 	HSGui hs = new HSGui(filename,mode,port,timeDelay,server,minimum,maximum,verbose);
 	hs.setVisible(true);
 }

 private static void  showUsage(){
 	System.out.println(HostSim.resourceBundle.getString("usage"));
 }


 /**
  * Lays out components at absolute coordinates measured from the frame's outer corner (addNotify
  * later shifts them by the insets), builds the menus and registers the listeners. It does not
  * start a session.
  */
 public HSGui(String filename,int mode, String port, int timeDelay, String server,int minimum,
 				int maximum, boolean verb)
 {
    setResizable(false);
    // With no layout manager, each component is sized only by its own setBounds call.
    setLayout(null);
    setBackground(SystemColor.menu);
    setFont(new Font("Dialog", Font.PLAIN, 12));
    setSize(HOSTSIM_APP_WIDTH,HOSTSIM_APP_HEIGHT);
    // This goes to the override below, which acts only when its argument is true.
    setVisible(false);

	//Delay types
	delayType = timeDelay;
	minTimeDelay = minimum;
	maxTimeDelay = maximum;
	// Also supplies the initial state of the Verbose menu item.
	verbose = verb;

	//Set the mode for the file dialog to open
    openFileDialog.setMode(FileDialog.LOAD);
    //Set the file filter to show only hsm files
    ExtensionFilter fileFilter = new ExtensionFilter("hsm");
    // Only this first dialog gets the filter here; the browse path replaces openFileDialog with a
    // new dialog and sets the filter on it.
    openFileDialog.setFilenameFilter(fileFilter);
    //The title for the file dialog.
    openFileDialog.setTitle(HostSim.resourceBundle.getString("open"));

    cPlayback.setLabel(HostSim.resourceBundle.getString("playMode"));
    cPlayback.setCheckboxGroup(choice);

    // Both radio buttons belong to the group choice, so at most one is selected; mode decides
    // which.
    cPlayback.setState(mode == MODE_PLAYBACK);
    cPlayback.setBounds(10,35,300,20);
    add(cPlayback);

    cRecord.setLabel(HostSim.resourceBundle.getString("recMode"));
    cRecord.setCheckboxGroup(choice);
    cRecord.setState(mode == MODE_RECORD);

    // The record choice sits above the playback choice, at y 10 against 35.
    cRecord.setBounds(10,10,300,20);
    add(cRecord);

    //Add output file text box
    add(txtOutput);
    txtOutput.setBounds(10,100,250,24);
    //If filename is not null, default text for the output file
    if (filename!= null)
    	txtOutput.setText(filename);
    //Add the hostname text box
    add(txtTelnet);
    txtTelnet.setBounds(10,150,250,24);

    //set default text for the Telnet server
    if (server!=null && !server.equals(""))
    	txtTelnet.setText(server);

    //Add the Port text box
    add(txtPort);
    txtPort.setBounds(268,150,72,24);
    //Set default Port
    if (port!=null && !port.equals(""))
    	txtPort.setText(port);
    else {
	    if (mode == MODE_PLAYBACK)
	    	txtPort.setText(playbackPort);
	    else
	    	txtPort.setText(recordPort);
    }
    txtAInfo.setEditable(false);
    //Add the Message information text area
    add(txtAInfo);
    // getWidth() is still the 360 set above, so the area is 340 pixels wide with 10-pixel margins.
    txtAInfo.setBounds(10,200,getWidth()-20,130);
    //Add Port label
    add(lblPort);
    lblPort.setBounds(10,132,67,17);

    //Tool tip text label
    toolTip.setBounds(10,getHeight()-24,getWidth()-20,24);
    toolTip.setFont(new Font("Dialog", Font.PLAIN, 10));
    add(toolTip);

    lblOutput.setText(HostSim.resourceBundle.getString("outputFile"));
    add(lblOutput);
    lblOutput.setBounds(10,80,250,20);
    //Label for Telnet
    lblTelnet.setText(HostSim.resourceBundle.getString("telServer"));
    add(lblTelnet);
    lblTelnet.setBounds(10,130,250,20);
    //Label for port number
    lblPort.setText(HostSim.resourceBundle.getString("port"));
    add(lblPort);
    // This second setBounds replaces the earlier one, leaving the label above txtPort at x 268.
    lblPort.setBounds(268,130,100,17);
    //Open a file dialog for the user to pick the output file
    //Browse
    btuBrowse.setLabel(HostSim.resourceBundle.getString("browse"));
    add(btuBrowse);
    // The button is its label width plus 10, but at least 69 wide. It starts at x 267, 7 pixels
    // right of the 250-wide output field at x 10.
    int browseBtnWidth = btuBrowse.getFontMetrics(btuBrowse.getFont()).
                             stringWidth(btuBrowse.getLabel()) + 10;
    btuBrowse.setBounds(txtOutput.getWidth()+10+7,100,
	    Math.max(69, browseBtnWidth),23);

    //Buttons
    //Start
    btuStart.setLabel(HostSim.resourceBundle.getString("startRec"));
    add(btuStart);
    btuStart.setEnabled(false);
    // btnsWidth sums the three button widths plus 30 for the outer margins; the 5-pixel gaps are
    // not added.
    int btnsWidth = 30; //to leave 15 pixels on each side
    int buttonStart = 10;
    // Each button is sized for the wider of its record and playback labels plus 20, so the label
    // change in setupGuiForMode does not clip the text.
    int buttonWidth = Math.max(btuStart.getFontMetrics(btuStart.getFont()).
        stringWidth(HostSim.resourceBundle.getString("startRec")),
        btuStart.getFontMetrics(btuStart.getFont()).
        stringWidth(HostSim.resourceBundle.getString("startPlay"))) + 20;
    btnsWidth += buttonWidth;
    int buttonGap = 5; //calculate the button width accordingly
    // y 350 lies below the info area, which ends at 330.
    btuStart.setBounds(buttonStart, 350, buttonWidth, 24);
    //Stop
    btuStop.setLabel(HostSim.resourceBundle.getString("stopRec"));
    add(btuStop);
    buttonStart = buttonStart + buttonWidth + buttonGap;
    buttonWidth = Math.max(btuStop.getFontMetrics(btuStop.getFont()).
        stringWidth(HostSim.resourceBundle.getString("stopRec")),
        btuStop.getFontMetrics(btuStop.getFont()).
        stringWidth(HostSim.resourceBundle.getString("stopPlay"))) + 20;
    btnsWidth += buttonWidth;
    btuStop.setBounds(buttonStart, 350, buttonWidth, 24);
    btuStop.setEnabled(false);
    //Clear Button
    btuClear.setLabel(HostSim.resourceBundle.getString("clear"));
    add(btuClear);
    buttonStart = buttonStart + buttonWidth + buttonGap;
    buttonWidth = btuClear.getFontMetrics(btuClear.getFont()).
        stringWidth(btuClear.getLabel()) + 20;
    btnsWidth += buttonWidth;
    btuClear.setBounds(buttonStart, 350, buttonWidth, 24);
    // For example, buttons of 120, 110 and 60 give a btnsWidth of 320, which is not over 360, so
    // the size stays. Only the width grows.
    if(btnsWidth > HOSTSIM_APP_WIDTH)
        setSize(btnsWidth, HOSTSIM_APP_HEIGHT);
    
    //set the title
    setTitle(HostSim.resourceBundle.getString("HSRec"));

    mnuFile.setLabel(HostSim.resourceBundle.getString("menu_file"));
    //Mode-Record
    chkRecord.setLabel(HostSim.resourceBundle.getString("recMode"));
    // The menu check items repeat the radio-button state, and the item handlers keep the two pairs
    // equal.
    chkRecord.setState(mode == MODE_RECORD);
    mnuFile.add(chkRecord);
    //Mode-Playback
    chkPlayback.setLabel(HostSim.resourceBundle.getString("playMode"));
    chkPlayback.setState(mode == MODE_PLAYBACK);
    mnuFile.add(chkPlayback);

    mnuFile.addSeparator();
    // The Options submenu gets the delay item now and the Verbose check item further down.
    mnuFile.add(mnuOptions);
    mnuOptions.add(mnuDelay);
    mnuDelay.setLabel(HostSim.resourceBundle.getString("delayOpt"));
    mnuFile.addSeparator();

    mnuFile.add(exitMenuItem);
    exitMenuItem.setLabel(HostSim.resourceBundle.getString("exit"));
    mainMenuBar.add(mnuFile);
    mnuOptions.setLabel(HostSim.resourceBundle.getString("outType"));
    //set the verbose state
	chkVerbose.setState(verbose);
	//add menu item Verbose
	mnuOptions.add(chkVerbose);

    mnuView.setLabel(HostSim.resourceBundle.getString("menu_view"));
    mnuView.add(mnuClient);
    mnuClient.setLabel(HostSim.resourceBundle.getString("conInfo"));
    // Stays disabled until run() starts a playback session.
    mnuClient.setEnabled(false);
    mainMenuBar.add(mnuView);
	mainMenuBar.add(mnuHelp);
    mnuHelp.setLabel(HostSim.resourceBundle.getString("help"));
                    mnuReadme.setLabel(HostSim.resourceBundle.getString("readme_menu"));
                    mnuHelp.add(mnuReadme);
    //add the menu bar
            setMenuBar(mainMenuBar);
    // Every action source shares lSymAction, which dispatches by comparing the event source.
    SymWindow aSymWindow = new SymWindow();
    this.addWindowListener(aSymWindow);
    lSymAction = new SymAction();
    exitMenuItem.addActionListener(lSymAction);
    chkRecord.addActionListener(lSymAction);
    btuBrowse.addActionListener(lSymAction);
    SymItem lSymItem = new SymItem ();
    // The menu check items and the radio buttons share one SymItem, so either control of a mode
    // runs the same handler.
    chkRecord.addItemListener(lSymItem);
    chkPlayback.addItemListener(lSymItem);
    btuClear.addActionListener(lSymAction);
    mnuDelay.addActionListener(lSymAction);
    mnuClient.addActionListener(lSymAction);
    mnuReadme.addActionListener(lSymAction);
    btuStart.addActionListener(lSymAction);
    btuStop.addActionListener(lSymAction);
    txtOutput.addActionListener(lSymAction);
    txtTelnet.addActionListener(lSymAction);
    txtPort.addActionListener(lSymAction);
    // Key releases re-evaluate whether Start may be enabled.
    SymKey aSymKey = new SymKey ();
    txtPort.addKeyListener(aSymKey);
    txtTelnet.addKeyListener(aSymKey);
    txtOutput.addKeyListener(aSymKey);
    cRecord.addItemListener(lSymItem);
    cPlayback.addItemListener(lSymItem);
    // Entering a component changes the scrolling tip text.
    SymMouse aSymMouse = new SymMouse ();
    this.addMouseListener(aSymMouse);
    txtPort.addMouseListener(aSymMouse);
    txtTelnet.addMouseListener(aSymMouse);
    txtOutput.addMouseListener(aSymMouse);
    txtAInfo.addMouseListener(aSymMouse);
    btuClear.addMouseListener(aSymMouse);
    btuBrowse.addMouseListener(aSymMouse);
    btuStart.addMouseListener(aSymMouse);
    btuStop.addMouseListener(aSymMouse);

  }



    // Only showing the window is handled; hiding requests are ignored
    public void setVisible(boolean b)
    {
      // The window is always placed at 50,50. The mode sync runs after each show, so the title,
      // the button labels and isRecording follow chkRecord's state.
      if(b == true)
      {
         setLocation(50, 50);
         super.setVisible(b);
        setupGuiForMode();
      }

    }

  public void addNotify() {
      // The size is read before the peer exists, while it is still the designed client size.
      Dimension d = getSize();
      // After super.addNotify() the insets are known, so the frame can grow by them. With a top
      // inset of 30 and a left inset of 4, btuStart moves from (10,350) to (14,380).
      super.addNotify();
      if (fComponentsAdjusted)
         return;
      // Adjust components according to the insets
      setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
      Component components[] = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         Point p = components[i].getLocation();
         p.translate(getInsets().left, getInsets().top);
         components[i].setLocation(p);
      }
      // Setting the flag keeps a later addNotify call from shifting the components a second time.
      fComponentsAdjusted = true;
  }

  // Used for addNotify check.
  boolean fComponentsAdjusted = false;

  // The file Dialog
  private FileDialog openFileDialog = new FileDialog(this);
  //Output File Text box
  private TextField txtOutput = new TextField();
  //Machine name for hosts
  private TextField txtTelnet = new TextField();
  //Port to resolve hosts
  private TextField txtPort = new TextField();

  /**
   * With a vertical scrollbar only, long lines wrap instead of scrolling sideways.
   */
  private TextArea txtAInfo = new TextArea(null,1,1,TextArea.SCROLLBARS_VERTICAL_ONLY);

  //Output File Label
  private Label lblOutput = new Label();
  //Host name label
  private Label lblTelnet = new Label();
  //port label
  private Label lblPort = new Label();
  private Label lblUp = new Label();
  private Label lblDown = new Label();

  private Button btuBrowse = new Button();
  private Button btuStart = new Button();
  private Button btuStop = new Button();
  private Button btuClear = new Button();
  private Label toolTip = new Label();
  private Scroller scrollTip = new Scroller(toolTip);

  private CheckboxGroup choice = new CheckboxGroup();
  private Checkbox cRecord = new Checkbox();
  private Checkbox cPlayback = new Checkbox();

  //The main menu bar
  private MenuBar mainMenuBar = new MenuBar();
  private Menu mnuFile = new Menu(null, true);
  //Checkbox menu item to set the mode to RECORD
  private CheckboxMenuItem chkRecord = new CheckboxMenuItem(HostSim.resourceBundle.getString("recMode"));
  //Checkbox menu item to set the mode to PLAYBACK
  private CheckboxMenuItem chkPlayback =  new CheckboxMenuItem(HostSim.resourceBundle.getString("playMode"));
  private MenuItem exitMenuItem = new MenuItem();
  private MenuItem mnuDelay = new MenuItem();
  private MenuItem mnuClient = new MenuItem();
  private Menu mnuOptions = new Menu();
  private CheckboxMenuItem chkVerbose = new CheckboxMenuItem(HostSim.resourceBundle.getString("verbose"));
  private Menu mnuView = new Menu();
  private Menu mnuHelp = new Menu(null, true);
  private MenuItem mnuReadme = new MenuItem();

  /**
   * Closing the window disposes it and exits the JVM, which also ends any running session thread.
   */
  class SymWindow extends java.awt.event.WindowAdapter
  {
    public void windowClosing(java.awt.event.WindowEvent event)
    {
      Object object = event.getSource();
      if (object == HSGui.this)
        Hostsim_WindowClosing(event);
    }
  }

  void Hostsim_WindowClosing(java.awt.event.WindowEvent event)
  {
    Hostsim_WindowClosing_Interaction1(event);
  }

  void Hostsim_WindowClosing_Interaction1(java.awt.event.WindowEvent event)
  {
    // System.exit ends the process, so no statement after it runs.
    try {
      this.dispose();
      System.exit(0);
    } catch (Exception e) {
    }
  }

	  // Repaint only while recording
	  public void update(Graphics g){
	    	// Nothing is drawn here; while recording, each call asks for another repaint within
	    	// 7000 ms.
	    	if(isRecording)
		    	repaint(7000);
	  }

  /**
   * The widgets are matched by identity. Recorder and Player sources are matched by type, so
   * events from any instance are handled, while the handlers read the current recorder and player
   * fields.
   */
  class SymAction implements java.awt.event.ActionListener
  {
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
      // The first matching branch wins; a source with no branch is ignored.
      Object object = event.getSource();
      if (object == exitMenuItem)
        exitMenuItem_ActionPerformed(event);
      else if (object == btuBrowse)
        btuBrowse_ActionPerformed(event);
      else if (object == btuClear)
        btuClear_ActionPerformed(event);
      else if (object == mnuDelay)
        mnuDelay_ActionPerformed(event);
      else if (object == mnuClient)
        mnuClient_ActionPerformed(event);
      else if (object == mnuReadme)
        help_ActionPerformed(event);
      else if (object == btuStart)
        btuStart_ActionPerformed(event);
      else if (object == btuStop)
        btuStop_ActionPerformed(event);
      else if (object == txtOutput)
        txtOutput_ActionPerformed(event);
      else if (object == txtTelnet)
        txtTelnet_ActionPerformed(event);
      else if (object == txtPort)
        txtPort_ActionPerformed(event);
      else if (object instanceof Recorder)
        recorder_ActionPerformed(event);
      else if (object instanceof Player)
        player_ActionPerformed (event);
    
    }
  }

  /**
   * The string passed here does not affect the result, because the callee replaces its directory
   * argument with the dialog's own directory.
   */
  public void openMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
  {
    // This rule checks only the output and port fields, whatever the mode.
    openMenuItem_ActionPerformed_Interaction1(event, txtOutput.toString());
    btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
  }

  /**
   * Opens a new file dialog each time, starting from the previously chosen file and directory: a
   * save dialog in record mode and an open dialog in playback mode. AWT file dialogs are modal, so
   * setVisible(true) returns only after the user closes it. Any exception is caught and the field
   * is left unchanged.
   */
  void openMenuItem_ActionPerformed_Interaction1(java.awt.event.ActionEvent event, String defDirectory)
  {
	try
	{
		ExtensionFilter Filter = new ExtensionFilter ("hsm");
		// Reads the previous dialog's choice, so the new dialog reopens where the user last was.
		String defTitle, defFile = openFileDialog.getFile();
		defDirectory = openFileDialog.getDirectory();
		int defMode;

		// set the title and the mode according to recording or playback
		if (chkRecord.getState())
		{
		        defMode = FileDialog.SAVE;
		        defTitle = HostSim.resourceBundle.getString("saveRec");
				// A new dialog is needed because the title and load/save mode are set through the
				// constructor here.
				openFileDialog = new FileDialog(this, defTitle, defMode);
				openFileDialog.setFilenameFilter(Filter);
				openFileDialog.setDirectory(defDirectory);
				openFileDialog.setFile(defFile);
				openFileDialog.setVisible(true);

				defFile = openFileDialog.getFile();
				defDirectory = openFileDialog.getDirectory();
		}
		else
		{
			defMode = FileDialog.LOAD;
				defTitle = HostSim.resourceBundle.getString("openRec");

				openFileDialog = new FileDialog(this, defTitle, defMode);
            	openFileDialog.setFilenameFilter(Filter);
				openFileDialog.setDirectory(defDirectory);
				openFileDialog.setFile(defFile);
				openFileDialog.setVisible(true);

				defFile = openFileDialog.getFile();
				defDirectory = openFileDialog.getDirectory();
		}

		// set the output text field.
		if ((defDirectory != null) && (defFile != null))
		{
	        // A cancelled dialog returns a null file, so the field keeps its old text. Otherwise
	        // the directory and the file name are joined with no separator added.
	        txtOutput.setText(defDirectory + defFile);
		}

	} catch (Exception e)
	{
	}
  }

  void exitMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
  {
    dispose();
    System.exit(0);
  }




  /**
   * After choosing a file, Start follows the mode rule: record needs output, server and port, and
   * playback needs output and port.
   */
  void btuBrowse_ActionPerformed(java.awt.event.ActionEvent event)
  {
    openMenuItem_ActionPerformed_Interaction1(event, txtOutput.toString());
    if(isRecording)
	    btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
    else
	    btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
  }

  /**
   * Routes both the menu check items and the radio buttons to one handler per mode.
   */
  class SymItem implements java.awt.event.ItemListener
  {
    public void itemStateChanged(java.awt.event.ItemEvent event)
    {
      Object object = event.getSource();
      if (object == chkRecord || object == cRecord)
        chkRecord_ItemStateChanged(event);
      else if (object == chkPlayback || object == cPlayback)
        chkPlayback_ItemStateChanged(event);
    }
  }

  /**
   * Runs whether the item was checked or unchecked, and always ends with record selected, so
   * clicking a checked Record item cannot leave no mode selected. AWT setState calls do not fire
   * item events, so the updates below do not re-enter these handlers.
   */
  void chkRecord_ItemStateChanged(java.awt.event.ItemEvent event)
  {
    if(chkPlayback.getState() == true)
        chkPlayback.setState(false);
    if(cPlayback.getState() == true)
        cPlayback.setState(false);
        chkRecord.setState(true);
          cRecord.setState(true);
        cRecord.requestFocus();
        // Restores the remembered record port, which replaces the port typed for playback.
        txtPort.setText(recordPort);
        
        setupGuiForMode();
  }


  void chkPlayback_ItemStateChanged(java.awt.event.ItemEvent event)
  {
    if(chkRecord.getState() == true)
        chkRecord.setState(false);
    if(cRecord.getState() == true)
        cRecord.setState(false);

        chkPlayback.setState(true);
        cPlayback.setState(true);
        cPlayback.requestFocus();
        txtPort.setText(playbackPort);
        

		setupGuiForMode();
  }


  /**
   * chkRecord's state decides the mode. This method sets isRecording, the labels, the title and
   * the telnet field's enabled state, then recomputes Start with the same rule as the field
   * handlers.
   */
  private void setupGuiForMode() {
        if(chkRecord.getState() == true)
        {
            txtTelnet.setEnabled(true);
            // Copying the port field's background restores the normal field colour after playback
            // greyed it.
            txtTelnet.setBackground(txtPort.getBackground());
            lblOutput.setText(HostSim.resourceBundle.getString("outputFile"));
            btuStart.setLabel(HostSim.resourceBundle.getString("startRec"));
                    btuStop.setLabel(HostSim.resourceBundle.getString("stopRec"));
            isRecording = true;
            this.setTitle(HostSim.resourceBundle.getString("HSRec"));
            btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase("")) && (!txtTelnet.getText().equalsIgnoreCase("")) && (!txtPort.getText().equalsIgnoreCase("")));
        }
        else
        {
            txtTelnet.setEnabled(false);
            // Using the frame background makes the disabled server field look inactive.
            txtTelnet.setBackground(this.getBackground());
            lblOutput.setText(HostSim.resourceBundle.getString("sourceFile"));
            btuStart.setLabel(HostSim.resourceBundle.getString("startPlay"));
                    btuStop.setLabel(HostSim.resourceBundle.getString("stopPlay"));
            isRecording = false;
            this.setTitle(HostSim.resourceBundle.getString("HSPlay"));
            btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase("")) && (!txtPort.getText().equalsIgnoreCase("")));
        }
        
  }

  /**
   * Clears all four fields and disables both buttons. The remembered ports keep their values until
   * the next key release in txtPort.
   */
  void btuClear_ActionPerformed(java.awt.event.ActionEvent event)
  {
        btuStart.setEnabled(false);
        btuStop.setEnabled(false);
      txtOutput.setText("");
      txtTelnet.setText("");
      txtPort.setText("");
      txtAInfo.setText("");
  }


  /**
   * The dialog starts from the current delay fields. setDelayOptions is the public method that
   * writes these three fields.
   */
  void mnuDelay_ActionPerformed(java.awt.event.ActionEvent event)
  {
    try {
      delayDialog = new DelayDialog(this, delayType, minTimeDelay, maxTimeDelay);
      delayDialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Locates hostsimhelp.htm relative to the working directory and asks rundll32's URL handler, a
   * Windows program, to open it. Any failure is printed and nothing else happens.
   */
  void help_ActionPerformed(java.awt.event.ActionEvent event)
  {
	try
	{
      File f = new File("hostsimhelp.htm");
      //Convert the file object to a URL
      String url =  f.toURL().toString();
   	  if (url.startsWith("file:/") && !url.startsWith("file://"))
	    url = "file:///" + url.substring(6, url.length());
	  Runtime.getRuntime().exec("rundll32.exe url.dll,FileProtocolHandler " + url);
      } 
      catch( Exception ex)
      {
        ex.printStackTrace();
      }
  }


  /**
   * Shows the shared client dialog and asks for a repaint within 1000 ms; any exception is
   * ignored.
   */
  void mnuClient_ActionPerformed(java.awt.event.ActionEvent event)
  {
    try {
		dc.setVisible(true);
		dc.repaint(1000);
      } catch ( Exception e) {
      }
  }




  /**
   * Changes the button states before run(), so Start cannot be pressed twice while the session is
   * being created.
   */
  void btuStart_ActionPerformed(java.awt.event.ActionEvent event)
  {
      txtAInfo.setBackground(Color.white); //Set the default background color
      btuStop.setEnabled(true);
      btuStart.setEnabled(false);
      // The mode controls are disabled, which blocks a switch of mode while a session runs. Stop
      // re-enables everything.
      chkRecord.setEnabled(false);
      cRecord.setEnabled(false);
      chkPlayback.setEnabled(false);
      cPlayback.setEnabled(false);
       // Runs on the event thread and only builds the session object and starts its thread; the
       // work happens on that thread.
       run();


  }


  /**
   * Restores the controls and stops the session of the current mode. The stop flag is checked
   * first, so a session that has already ended is not stopped again and gets no second end
   * message.
   */
  void btuStop_ActionPerformed(java.awt.event.ActionEvent event)
  {

    btuStart.setEnabled(true);
    btuStop.setEnabled(false);
    chkRecord.setEnabled(true);
    chkPlayback.setEnabled(true);
    cRecord.setEnabled(true);
    cPlayback.setEnabled(true);
    mnuDelay.setEnabled(true);
    if ( isRecording)
    {
    	//Stop the recording
    	if (recorder != null && !recorder.recordStop) {
			// Checked only in record mode; in playback mode an existing recorder is left as it is.
			recorder.stop();
			txtAInfo.append(HostSim.resourceBundle.getString("recSesEnd"));
	}
    }
    else
    {
		if (player != null && !player.playerStop) {
			player.stop();
			txtAInfo.append(HostSim.resourceBundle.getString("playSesEnd"));
    	}
   }
  }


  /**
   * Restores the controls using the record-mode rule for Start.
   */
  void btuCancelRecord_ActionPerformed(java.awt.event.ActionEvent event)
  {

      btuStart.setEnabled(((!txtOutput.getText().equalsIgnoreCase("")))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
      btuStop.setEnabled(false);
      chkRecord.setEnabled(true);
      chkPlayback.setEnabled(true);
      cRecord.setEnabled(true);
      cPlayback.setEnabled(true);
  }


  /**
   * Pressing Enter in the output field recomputes Start with the current mode's rule.
   */
  void txtOutput_ActionPerformed(java.awt.event.ActionEvent event)
  {
    if (isRecording)
      btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
    else
      btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
  }



  void txtTelnet_ActionPerformed(java.awt.event.ActionEvent event)
  {

    if (isRecording)
      btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
    else
      btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
  }


  void txtPort_ActionPerformed(java.awt.event.ActionEvent event)
  {
    if (isRecording)
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
    else
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
  }



  /**
   * Each recorder event's command text is appended as it arrives.
   */
  void recorder_ActionPerformed(java.awt.event.ActionEvent event)
  {

    txtAInfo.append(event.getActionCommand());

    // When the recorder reports that it has stopped, the Stop handler restores the controls.
    // Because the flag is already set, that handler does not call stop() or append an end message.
    if (recorder.recordStop)
    {
        btuStop_ActionPerformed(event);
    }
  }


  /**
   * Does the same as recorder_ActionPerformed, for the player.
   */
  void player_ActionPerformed(java.awt.event.ActionEvent event)
  {
    txtAInfo.append(event.getActionCommand());
    if (player.playerStop)
    {
        btuStop_ActionPerformed(event);
    }
  }

  /**
   * Uses keyReleased, so getText() already includes the character just typed.
   */
  class SymKey extends java.awt.event.KeyAdapter
  {
    public void keyReleased(java.awt.event.KeyEvent event)
    {
      Object object = event.getSource();
      if (object == txtPort)
        txtPort_KeyTyped(event);
      else if (object == txtTelnet)
        txtTelnet_KeyTyped(event);
      else if (object == txtOutput)
        txtOutput_KeyTyped(event);
    }
  }

  /**
   * Also stores the typed port for the active mode. For example, typing 2323 during playback makes
   * 2323 the playback default on later mode switches.
   */
  void txtPort_KeyTyped(java.awt.event.KeyEvent event)
  {
    if (isRecording)
    {
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
        recordPort = txtPort.getText();   
    }
    else
    {
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
        playbackPort = txtPort.getText();
    }
  }


  void txtTelnet_KeyTyped(java.awt.event.KeyEvent event)
  {

    if (isRecording)
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
    else
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
  }


  void txtOutput_KeyTyped(java.awt.event.KeyEvent event)
  {

    if (isRecording)
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtTelnet.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
    else
         btuStart.setEnabled((!txtOutput.getText().equalsIgnoreCase(""))&&(!txtPort.getText().equalsIgnoreCase("")));
  }

  /**
   * Only mouse entry is handled. The frame is registered too but has no branch here, so entering
   * it leaves the tip unchanged.
   */
  class SymMouse extends java.awt.event.MouseAdapter
  {
      public void mouseEntered(java.awt.event.MouseEvent event)
      {
	    Object object = event.getSource();
        if (object == btuStart)
            btuStart_Over(event);
        else if (object == btuClear)
            btuClear_Over(event);
        else if (object == txtOutput)
            txtOutput_Over(event);
        else if (object == txtPort)
            txtPort_Over(event);
        else if (object == txtTelnet)
            txtTelnet_Over(event);
        else if (object == btuBrowse)
            btuBrowse_Over(event);
        else if (object == txtAInfo)
            txtAInfo_Over(event);
        else if (object == btuStop)
            btuStop_Over(event);
      }
  }

    /**
     * The tip text depends on the mode, as the button labels do.
     */
    void btuStart_Over(java.awt.event.MouseEvent event)
    {
        if (isRecording)
            scrollTip.setText(HostSim.resourceBundle.getString("start_Rec"));
        else
            scrollTip.setText(HostSim.resourceBundle.getString("start_Play"));
    }


    void btuStop_Over(java.awt.event.MouseEvent event)
    {
        if (isRecording)
             scrollTip.setText(HostSim.resourceBundle.getString("close_Rec"));
        else
             scrollTip.setText(HostSim.resourceBundle.getString("close_Play"));

    }


    void btuCancel_Over(java.awt.event.MouseEvent event)
    {
        scrollTip.setText(HostSim.resourceBundle.getString("cancel_Rec"));
    }


    void btuClear_Over(java.awt.event.MouseEvent event)
    {
        scrollTip.setText(HostSim.resourceBundle.getString("clearFields"));
    }


    void txtOutput_Over(java.awt.event.MouseEvent event)
    {
        scrollTip.setText(HostSim.resourceBundle.getString("output_Tip"));
    }


    void txtPort_Over(java.awt.event.MouseEvent event)
    {
        scrollTip.setText(HostSim.resourceBundle.getString("port_Tip"));
    }


    void txtTelnet_Over(java.awt.event.MouseEvent event)
    {
        scrollTip.setText(HostSim.resourceBundle.getString("telnet_Tip"));
    }


    void btuBrowse_Over(java.awt.event.MouseEvent event)
    {
        scrollTip.setText(HostSim.resourceBundle.getString("browse_Tip"));
    }


    void txtAInfo_Over(java.awt.event.MouseEvent event)
    {
        scrollTip.setText(HostSim.resourceBundle.getString("info_Tip"));
    }

	//Delay information used by the Player.
	public void setDelayOptions(int delay,int min, int max){
		// The values are stored as given; the next mnuDelay dialog and the next Player receive
		// them.
		delayType = delay;
		minTimeDelay= min;
		maxTimeDelay = max;
	}
	/**
	 * Starts a recording or playback session with the values entered in the GUI.
	 */
	public void run(){

	  try
	  {
	    // isRecording mirrors the mode controls, which btuStart_ActionPerformed disables before
	    // calling here, so the mode cannot change while a session is built.
	    if( isRecording)
	    {
	      //If recording mode selected, get the parameters entered on the GUI to create the
	      //recorder object and start
		  recorder = new Recorder(Integer.parseInt(txtPort.getText()), txtTelnet.getText(), this.simulatorPort, txtOutput.getText());

	      // The listener is registered before the thread starts, so events the recorder sends
	      // while running reach SymAction.
	      recorder.addActionListener(this.lSymAction);

		  actionThread = new Thread(recorder);
      	actionThread.start();

	    }
	    else
	    {
	      // The delay settings and the Verbose menu item's state are copied as ints and a boolean
	      // at this point, so later changes apply only from the next Start.
	      player = new Player(Integer.parseInt(txtPort.getText()),delayType,minTimeDelay,maxTimeDelay, txtOutput.getText(),chkVerbose.getState());
	      // The player is built above with the current port, delay fields, source file and verbose
	      // state.
	      player.addActionListener(this.lSymAction);
	      // Gives the client dialog the player just created.
	      dc.p = player;
	      // Once enabled, this menu item stays enabled for the rest of the run.
	      mnuClient.setEnabled(true);
		  actionThread = new Thread(player);

    	  actionThread.start();
	    }
	  }
	  catch (Exception e)
	  {
	    // A non-numeric port, such as "abc", makes Integer.parseInt throw, and the exception text
	    // ends up here. Stop stays enabled, so pressing it restores the controls.
	    txtAInfo.append(e.toString());
	  }
	}


}
