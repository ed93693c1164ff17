/*
 * Reads a process's output line by line on the calling thread and passes each line to every
 * registered message handler. Handlers receive lines in the order they were added. A handler added
 * twice receives each line once, because the handlers are kept in a set. When reading stops for
 * any reason, the handler marks end of stream and reports it to the ProcessHandler it read from.
 */
package com.sybase.ua.util.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ProcessResponseHandler implements IProcessResponseHandler {
	private final Set<IMessageHandler> _messageHandlers = new LinkedHashSet<IMessageHandler>();
	
	//boolean value that keeps track of whether we're still processing responses or not.
	private boolean _endOfStream = false;
	
	public ProcessResponseHandler() { }
	
	public ProcessResponseHandler(IMessageHandler... messageHandler) {
      if (messageHandler != null) {
         _messageHandlers.addAll(Arrays.asList(messageHandler));
      }
	}
	
	public void addMessageHandler(IMessageHandler... messageHandler) {
      if (messageHandler != null) {
         _messageHandlers.addAll(Arrays.asList(messageHandler));
      }
	}
	
	@Override
   public void handleProcessResponse(ProcessHandler process) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getProcessOutputStream()));
			String line = null;
			// readLine drops line terminators and returns null once the process closes its output,
			// which ends the loop.
			while((line = br.readLine()) != null) {
	             handleMessage(line);
	        }
		} catch (IOException ioe) {
			// A read error ends reading quietly. The finally block still reports end of stream, so
			// anything waiting for it is released.
			return;
		} finally {
			// Notify the launching process that we have reached the end of the stream.
			handleEndOfStream(process);
		}
   }
	
	@Override
   public boolean isEndOfStream() {
	   return _endOfStream;
	}
	
	protected void handleEndOfStream(ProcessHandler process) {
      // The flag is set before the notification, so isEndOfStream is already true while the
      // ProcessHandler tells its listeners.
      _endOfStream = true;
	   process.notifyProcessEndOfStream(process);
	}
	
	protected void handleMessage(String line) {
	   for(IMessageHandler messageHandler : _messageHandlers) {
	      try {
	         messageHandler.handleMessage(line);
	      }
	      catch(Exception e) {
	         // A failing handler is reported on standard error and doesn't stop the remaining
	         // handlers from getting the line.
	         System.err.println("Failed to write to process message handler: " + line + "; Message:" + e.getMessage());
	      }
	   }
	}

}
