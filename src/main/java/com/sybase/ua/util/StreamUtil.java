package com.sybase.ua.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/****************************************************************
 * Common utility code for Streams.
 * <p>
 */
public class StreamUtil
{
    
    /*****************************************************************
    * Closes this stream, ignoring null and any I/O error.
    * 
    * @see Closeable#close()
    */
    public static final void close( Closeable c )
    {
        // Null is ignored, and an IOException from close is swallowed. Runtime exceptions still
        // propagate.
        try
        {
            if ( c != null )
                c.close();
        }
        catch (IOException ioe)
        {
            // ignored
        }
    }
    
    /**********************************************************
     * Exhaustively reads from the specified stream, without any limits.
     * Nothing happens to the contents returned: raw bytes.
     * 
     * @param is
     *            The stream to read from.<br>
     *            <b>The resource is closed after being read fully.</b>
     * @return All the remaining bytes in the stream.  Never null.
     * @throws IOException  Thrown for any I/O error.
     */
    public static final byte[] readFully( InputStream is ) throws IOException
    {
        // The result starts at 8192 bytes and doubles as needed. Reads come in 1024-byte chunks.
        byte[] ret = new byte[8192];
        byte[] buffer = new byte[1024];
        
        int read = 0;
        int pos = 0;
        try
        {
            while ((read = is.read(buffer)) != -1)
            {
                // One doubling always suffices, since a read adds at most 1024 bytes and ret is
                // never smaller than 8192. For example, pos 8000 plus read 1024 needs 9024, and
                // ret grows to 16384.
                if (ret.length < pos + read)
                {
                    // Expand buffer
                    byte[] tmp = new byte[ ret.length * 2 ];
                    // Only the first pos bytes hold data, so only those are copied.
                    System.arraycopy( ret, 0, tmp, 0, pos );
                    ret = tmp;
                }
                
                System.arraycopy( buffer, 0, ret, pos, read );
                pos += read;
            }
            
            if ( pos == 0 )
                return new byte[0];
            
            // Trimmed to the exact length, so the caller never sees unused trailing bytes.
            byte[] tmp = new byte[pos];
            System.arraycopy( ret, 0, tmp, 0, pos );
            return tmp;
        }
        finally
        {
            // The stream is closed even when a read throws.
            close( is );
        }
    }
    
    /**********************************************************
     * Exhaustively reads from the specified Reader, without any limits.
     * Nothing happens to the contents returned: raw characters.
     * 
     * @param r
     *            The reader to read from.<br>
     *            <b>The resource is closed after being read fully.</b>
     * @return All the remaining characters in the read.  Never null.
     * @throws IOException  Thrown for any I/O error.
     */
    public static final StringBuffer readFully( Reader r ) throws IOException
    {
        // Closing a StringWriter has no effect, so its buffer stays usable after the finally
        // block.
        StringWriter sw = new StringWriter(2048);
        char[] buffer = new char[1024];
        int read = 0;
        int pos = 0;
        try
        {
            while ((read = r.read(buffer)) != -1)
            {
                sw.write( buffer, 0, read );
                pos += read;
            }
            
            if ( pos == 0 )
                return new StringBuffer(0);
            
            // The writer's own buffer is returned without copying.
            return sw.getBuffer();
        }
        finally
        {
            close( r );
            close( sw );
        }
    }
    
    /**********************************************************
     * Exhaustively reads from the specified text file, without any limits.
     * Nothing happens to the contents returned: raw characters.
     * 
     * @param f The file to read.
     * @return All the remaining characters in the read.  Never null.
     * @throws IOException  Thrown for any I/O error.
     */
    public static final StringBuffer readText( File f ) throws IOException
    {
        // Uses the default charset. A missing file throws FileNotFoundException before any
        // reading.
        FileReader fr = new FileReader( f );
        return readFully( fr );  // Handles closing.
    }
    
    /**********************************************************
     * Transfers the entire file in <code>f</code> to the specified output stream <code>os</code>.
     * Convenience method equivalent to calling <code>transferFile( f, os, 1024 )</code>
     * @param f
     * @param os
     * @return The total number of bytes transferred.
     * @throws IOException Thrown on any I/O error.
     */
    public static final long transferFile( File f, OutputStream os ) throws IOException
    {
        // Uses a 1024-byte buffer.
        return transferFile( f, os, 1024 );
    }
    
    /**********************************************************
     * Transfers the entire file in <code>f</code> to the specified output stream <code>os</code>.
     * <p>Closes the file input when complete or on any error or exception; <code>os</code> is flushed but left open.
     * @param f
     * @param os
     * @return The total number of bytes transferred.
     * @throws IOException Thrown on any I/O error.
     */
    public static final long transferFile( File f, OutputStream os, int bufferSize ) throws IOException
    {
        long total = 0;
        int len = 0;
        
        // bufferSize must be at least 1. A negative size throws NegativeArraySizeException.
        byte[] buffer = new byte[ bufferSize ];
        FileInputStream is = new FileInputStream( f );
        try
        {
            // Transfer bytes from in to out
            while ((len = is.read(buffer)) != -1)
            {
                os.write( buffer, 0, len );
                // total is a long, so byte counts beyond the int range stay correct.
                total += len;
            }
            // Flushed but not closed; os stays owned by the caller.
            os.flush();
            return total;
        }
        finally
        {
            close( is );
        }
    }
    
    /**********************************************************
     * Transfers the entire file in <code>f</code> to the specified Writer output stream <code>os</code>.
     * Convenience method equivalent to calling <code>transferFile( f, os, 1024 )</code>
     * @param f
     * @param os
     * @return The total number of characters transferred.
     * @throws IOException Thrown on any I/O error.
     */
    public static final long transferFile( File f, Writer os) throws IOException
    {
        return transferFile( f, os, 1024 );
    }
    
    /**********************************************************
     * Transfers the entire file in <code>f</code> to the specified Writer output stream <code>os</code>.
     * <p>Closes the file reader when complete or on any error or exception; <code>os</code> is flushed but left open.
     * @param f
     * @param os
     * @return The total number of characters transferred.
     * @throws IOException Thrown on any I/O error.
     */
    public static final long transferFile( File f, Writer os, int bufferSize ) throws IOException
    {
        long total = 0;
        int len = 0;
        
        char[] buffer = new char[ bufferSize ];
        // Uses the default charset, and the returned count is in characters, not bytes.
        FileReader is = new FileReader( f );
        try
        {
            // Transfer characters from in to out
            while ((len = is.read(buffer)) != -1)
            {
                os.write( buffer, 0, len );
                total += len;
            }
            // Flushed but not closed; os stays owned by the caller.
            os.flush();
            return total;
        }
        finally
        {
            close( is );
        }
    }
    
    /**********************************************************
     * Only static functions on this Class,
     * this constructor prevents instantiation.
     */
    private StreamUtil() {}
}
