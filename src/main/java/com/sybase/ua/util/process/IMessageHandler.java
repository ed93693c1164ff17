package com.sybase.ua.util.process;

/**
 * Receives process output one line at a time, without its line terminator.
 */
public interface IMessageHandler {
   /**
    * Handles the individual message response of a process
    * @param message
    */
   void handleMessage(String message);
}
