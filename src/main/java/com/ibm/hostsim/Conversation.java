package com.ibm.hostsim;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

/**
 * Replays a trace to one client socket on its own thread. Action 0 reads a fixed length, 1 reads
 * up to FFEF, 2 queues bytes to send, and 3 ends the session.
 */
class Conversation
  implements Runnable
{

  protected Conversation(Socket sArg, ServerSocket ssArg, int TD, long minTD, long maxTD, 
		String cName, Player player, boolean verb)
  {
	this(sArg, ssArg, TD, TracePause.RANDOM_DELAY_TIME_UNIT_MILLISECOND, minTD, maxTD, cName, player, verb);	
  }

  protected Conversation(Socket sArg, ServerSocket ssArg, int TD, int TU, long minTD, long maxTD, 
		String cName, Player player, boolean verb)
  {
	p = player;
	playerSocket = sArg;
	serverSocket = ssArg;
	clientName = cName;
	delayType = TD;
	delayTimeUnit = TU;
	minTimeDelay = minTD;
	maxTimeDelay = maxTD;
	verbose = verb;
	lastSendTime = -1;
	lastRecTime = -1;
	lastActCode = -1;
	// The thread starts last, after every field that run reads has been set.
	conversationThread = new Thread(this);
	tP = new TraceParse(player);
	tP.lineNo = 0;
	nT = new NextTask(-1);

	p.sendInfo("\n"+ Calendar.getInstance().getTime().toString()+"\n   "+clientName+HostSim.resourceBundle.getString("lineConnected")+p.getConnected());
	conversationThread.start();
  }

  //Variables
  private Player p;
  private Socket playerSocket;
  private ServerSocket serverSocket;  
  private String clientName;
  private int delayType;
  private long minTimeDelay;  
  private long maxTimeDelay;  
  private int delayTimeUnit = TracePause.RANDOM_DELAY_TIME_UNIT_MILLISECOND;
  private Thread conversationThread;
  private long lastSendTime;
  private long lastRecTime;
  private int lastActCode;

  //Objects
  private TraceParse tP;
  private TracePause pause;
  private NextTask nT;
  private BufferedInputStream fromClient;
  private OutputStream toClient;

  //Flags
  private boolean done;
  private boolean verbose;

  //Main logic loop
  public void run()
  {
	try
	{
		String clientArray;
		boolean clientDataEnd = false;

		fromClient = new BufferedInputStream(playerSocket.getInputStream());
		toClient = playerSocket.getOutputStream();
		
		//Initialize the loop variables.
		done = false;
		byte[] tosend = null;
		pause = new TracePause();
		
		//Main loop
		while (!done)
		{		
			
			nT = tP.getNextTask();
			
			// An earlier receive ended in FFEF, so the client's data is complete. The trace's
			// remaining receive steps are skipped up to the next other action.
			if (clientDataEnd == true)
			{			
				// skip the remaining receive tasks of the trace
				while (nT.getActionCode() == 0 || nT.getActionCode() == 1)
				{					
					nT = tP.getNextTask();
				}
				clientDataEnd = false;
			}
			
			// Bytes queued by a send task are written on the next pass, after the following task
			// has been fetched, with the chosen delay applied first.
			if ((lastActCode == 2) && (tosend != null))
			{
				//case for send signifies it's time to send data
				if(delayType == 1)
					pause.randomPause(minTimeDelay, maxTimeDelay, delayTimeUnit);
				else if ((delayType == 2) && (lastRecTime != -1L && lastSendTime != -1L))
					pause.defaultPause(lastSendTime, lastRecTime);
				
				toClient.write(tosend, 0, tosend.length);
				tosend = null;
			}
			
			// An action code of -1 leaves lastActCode unchanged, so a pending send is still
			// flushed.
			if (nT.getActionCode() != -1)
			lastActCode = nT.getActionCode();
			
			switch (nT.getActionCode())
			{
				case 0: // receive a fixed number of bytes
				{
					lastRecTime = nT.curTime;
					// At least the logon record's length is read, so a new logon can be recognised
					// even when the trace expects fewer bytes.
					if (nT.getByteArrayLength() >= tP.getLogonByteLength())
						clientArray = receive(fromClient, nT.getByteArrayLength());
					else
						clientArray = receive(fromClient, tP.getLogonByteLength());
					clientDataEnd = clientArray.endsWith("FFEF");
					if (nT.getDataEnd()) //if this receive is the end of the client's data, i.e. last receive
					{	
						// A logon arriving on the last receive resets the trace to the logon line
						// and keeps this connection open.
						if (compareTrace(tP.getLogonByteString(), clientArray)) //see if new client is trying to connect
						{	
							tP.lineNo = tP.logonLineNum; //if new client is connecting, don't disconnect current client, set trace back
							break;
						}
											
					}					
					// A mismatch is only reported, and the replay continues.
					if (compareTrace(tP.hexString, clientArray) == false) //trace doesn't match name data
					{
						if (verbose)
						{
							p.sendInfo("\n"+Calendar.getInstance().getTime().toString()+"\n "+HostSim.resourceBundle.getString("client") + " ( "+clientName+" ) ");
							p.sendInfo(HostSim.resourceBundle.getString("client_input") + clientArray);
							p.sendInfo(HostSim.resourceBundle.getString("trace_input") + tP.hexString);
							p.sendInfo(HostSim.resourceBundle.getString("client_input") + Util.convertHexToEb(clientArray));
							p.sendInfo(HostSim.resourceBundle.getString("trace_input") + Util.convertHexToEb(tP.hexString));
						}
						else {
							p.sendInfo("\n"+Calendar.getInstance().getTime().toString()+"\n "+HostSim.resourceBundle.getString("Gui_playbackTextArea_append_9")+clientName+HostSim.resourceBundle.getString("Gui_playbackTextArea_append_4"));
							p.sendInfo("\n" + HostSim.resourceBundle.getString("trace_input") + Util.convertHexToEb(tP.hexString));
						}
					}
					break;
				}	
				case 1: // receive until FFEF
				{
					lastRecTime = nT.curTime;
					clientArray = receiveToFFEF(fromClient);
					// "-1" is the value receiveToFFEF returns when the received data converts to
					// an empty string.
					if (clientArray.equals("-1"))
					{
						p.sendInfo("\n"+Calendar.getInstance().getTime().toString()+"\n   "+clientName+HostSim.resourceBundle.getString("client_disconnect"));						
						// Minus one because addDisconnect only runs after the loop ends.
						p.sendInfo(HostSim.resourceBundle.getString("active")+(p.getActive()-1));
						done = true;break;
					}
					if (nT.getDataEnd()) //if this receive is the end of the client's data, i.e. last receive
					{							
						if (compareTraceFFEF(tP.getLogonByteString(), clientArray)) //see if new client is trying to connect
						{
							tP.lineNo = tP.logonLineNum; //if new client is connecting, don't disconnect current client, set trace back
							break;
						}
					}					
					if (compareTraceFFEF(tP.hexString, clientArray) == false) //trace doesn't match name data
					{
						if (verbose)
						{
							p.sendInfo("\n"+Calendar.getInstance().getTime().toString()+"\n " +HostSim.resourceBundle.getString("client") + " ( "+clientName+" ) " + HostSim.resourceBundle.getString("conInterrupt"));
							p.sendInfo(HostSim.resourceBundle.getString("client_input") + clientArray);
							p.sendInfo(HostSim.resourceBundle.getString("trace_input") + tP.hexString);
							p.sendInfo(HostSim.resourceBundle.getString("client_input") + Util.convertHexToEb(clientArray));
							p.sendInfo(HostSim.resourceBundle.getString("trace_input") + Util.convertHexToEb(tP.hexString));						
						}
						else {
							p.sendInfo("\n"+Calendar.getInstance().getTime().toString()+"\n "+HostSim.resourceBundle.getString("Gui_playbackTextArea_append_10")+clientName+HostSim.resourceBundle.getString("Gui_playbackTextArea_append_5"));
							p.sendInfo("\n" + HostSim.resourceBundle.getString("trace_input") + Util.convertHexToEb(tP.hexString));
						}
					}
					break;
				}
				case 2: // send
				{					
					lastSendTime = nT.curTime;
					if (tosend == null)
						tosend = nT.getByteArray();
					else
					{	
						// Appends the new send bytes after those still pending.
						byte [] all = new byte [(tosend.length + nT.getByteArrayLength())];
						// copy the two arrays to the new one
						System.arraycopy(tosend, 0, all, 0, tosend.length);
						System.arraycopy(nT.getByteArray(), 0, all, tosend.length,
							nT.getByteArrayLength());
						tosend = all;						
					}
					break;
				}
				case 3: // disconnect
				{
					p.sendInfo("\n"+Calendar.getInstance().getTime().toString()+"\n   "+clientName+HostSim.resourceBundle.getString("client_disconnect"));						
					p.sendInfo(HostSim.resourceBundle.getString("active")+(p.getActive()-1));
					done = true;
					break;
				}
				default:
					p.sendInfo(HostSim.resourceBundle.getString("action_not_known"));
			}
		}
		p.addDisconnect();
		stop();
	}
    catch (Exception e)
	{
	  p.addDisconnect();
	  stop();
      System.out.println(e + " :s.close():Conversation.run()");
    }
  }

  /**
   * Closes the input, then the output, then the socket. An IOException stops the remaining closes.
   */
  private void stop()
  {
	  try
	  {
		  fromClient.close();
		  toClient.close();
		  playerSocket.close();
	  }
	  catch (IOException ioe)
	  {
		  ioe.printStackTrace();
	  }
  }

  //reads up to numBytesToRecv bytes from the client and returns them as a hex string
  private String receive(InputStream recvClient, int numBytesToRecv)
  {
      int testByte = 0;
      int bytesRecv = 0;
      String testByteString = new String();
	  byte[] testByteArray = new byte[numBytesToRecv];
     	 
      try
      {
		  // A record that comes in several reads is read on until the trace's length has come;
		  // up to numBytesToRecv bytes are taken, and only the count read is converted.
		  testByte = recvClient.read(testByteArray, 0, numBytesToRecv);
		  while (testByte > 0 && testByte < nT.getByteArrayLength()
				  && (bytesRecv = recvClient.read(testByteArray, testByte,
						  numBytesToRecv - testByte)) != -1)
			  testByte += bytesRecv;
		  testByteString = Util.ByteToHex(testByteArray, testByte);
      }
      catch (IOException e)
      {
         System.out.println(e.toString());
         System.out.println("Trouble with: "+
            "int testByte = recvClient.read(); in compare method");
      }
	  return testByteString;
  }

   //used for FFEF testing only  
  private boolean compareTraceFFEF(String clientString, String traceString)
   {
	 boolean value = false;

	 // The lengths must match. Strings of 10 or fewer hex characters are compared whole, with no
	 // header stripped.
	 if (clientString.length() != traceString.length())
		value = false;
	 else if (clientString.length() <= 10)
		value = compareTrace(clientString, traceString);
	 else
	 {
		// Strip the headers before comparing
		clientString = removeHeader(clientString);
		traceString = removeHeader(traceString);
		if(clientString.equals(traceString) == true)
			value = true;
		else
			value = false;
	 }
	 return value;
   }

   //compares the trace record with the info from the client    
   private boolean compareTrace (String traceByteString, String clientByteString)
  {
	  boolean value = true;

	  if  (traceByteString.length() != clientByteString.length())
		  value = false;
	  else {
		  if (traceByteString.equals(clientByteString))
		  {		
			  value = true;
		  }
		  else //trace doesn't match name data
			value = false;
		}
    return value;
  }

  //Parses out the header information
  private String removeHeader(String recvString)
  {
	int i = 0;
	int headerLength = 10;



	//strip off header if it exists
	while (i < headerLength)
	{
	   // The header is 10 hex characters, read one byte (2 characters) at a time. An FF byte makes
	   // i jump 4 characters and the header grow by 2, so the input must be longer than the final
	   // headerLength or charAt throws.
	   if ((i % 2 == 1) && (recvString.charAt(i) == 'F'))
	   {
		  headerLength += 2;
		  i += 3;
	   }
	   else if (recvString.charAt(i) == 'F')
	   {
		  i += 1;
	   }
	   else i += 2;
	} 
   return recvString.substring(i);
  }


  //Returns the data back from the client until the FFEF is encountered
  private String receiveToFFEF(InputStream recvClient)
  {
     int testByte = 0;
     String testByteString = new String();
	 String byteString = "";
	 byte[] testByteArray;
	 boolean done = false;
         
     try
     {
		while (done == false)
		{
			// Reads what is buffered now, waiting for at least one byte. At the end of the
			// stream the read gives -1, which converts to an empty string.
			testByteArray = new byte[Math.max(1, recvClient.available())];
			testByte = recvClient.read(testByteArray);
			if (testByte != 0)
			{	
				testByteString = Util.ByteToHex(testByteArray, testByte);	
				byteString = byteString + testByteString;
				// All the data so far is tested, so an FFEF split across two reads is detected.
				if (byteString.endsWith("FFEF"))
					done = true;
				else if (testByteString.equals(""))
				{
					byteString = "-1";
					done = true;
				}
			}
		}
      }
      catch (IOException e)
      {
         System.out.println(e.toString()+" :receiveToFFEF() ");
      }
	  return byteString;
  }


}
