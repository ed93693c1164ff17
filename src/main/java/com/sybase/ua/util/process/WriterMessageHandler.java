/*
 * Writes each message as one line to a PrintWriter. The line is optionally prefixed by a timestamp
 * and a header, each followed by a space. The writer is flushed after every line. The no-argument
 * constructor writes to standard output, and the timestamp uses SimpleDateFormat's default pattern
 * for the default locale.
 */
package com.sybase.ua.util.process;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriterMessageHandler implements IMessageHandler {

   private PrintWriter _output = null;
   private String _outputHeader = null;
   private boolean _prependTimestamp = false;
   private final SimpleDateFormat _dateFormat = new SimpleDateFormat();
   
   public WriterMessageHandler() {
      this(System.out);
   }
   
   public WriterMessageHandler(OutputStream os) {
      this(os, null, false);
   }
   
   public WriterMessageHandler(OutputStream os, String outputHeader, boolean prependTimestamp) {
      this(new PrintWriter(os), outputHeader, prependTimestamp);
   }
   
   public WriterMessageHandler(Writer w) {
      this(w, null, false);
   }
   
   public WriterMessageHandler(Writer w, String outputHeader, boolean prependTimestamp) {
      // A given PrintWriter is used as is, and any other Writer is wrapped in a new one.
      if (w instanceof PrintWriter) {
         _output = (PrintWriter)w;
      }
      else {
         _output = new PrintWriter(w);
      }
      this._outputHeader = outputHeader;
      this._prependTimestamp = prependTimestamp;
   }
   
   @Override
   public void handleMessage(String message) {
      writeLine(_output, message);
   }
   
   protected void writeLine(final PrintWriter wr, final String line) {
      writeLine(wr, _outputHeader, line);
   }
   
   /**
    * With a timestamp on and the header "[db]", the message "ready" becomes the timestamp, a
    * space, "[db] ready", then a line end. A null writer writes nothing.
    */
   protected void writeLine(final PrintWriter wr, final String header, final String line) {
      if (wr == null) {
         return;
      }
      
      if (_prependTimestamp) {
         wr.write(_dateFormat.format(new Date()));
         wr.write(32); //space
      }
      
      if (header != null) {
         wr.write(header);
         wr.write(32); //space
      }
      
      wr.write(line);
      wr.println();
      // A PrintWriter built on a stream doesn't flush on its own, so flushing here makes each line
      // appear as soon as it is handled.
      wr.flush();
   }
}
