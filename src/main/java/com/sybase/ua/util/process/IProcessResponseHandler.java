package com.sybase.ua.util.process;

public interface IProcessResponseHandler {

   /**
    * Reads the process response and acts as appropriate
    */
   void handleProcessResponse(ProcessHandler process);
   
   /**
    * In ProcessResponseHandler, true once reading of the output has stopped.
    */
   boolean isEndOfStream();

}
