/*
 * Checked exception for discovery failures. Constructors taking a cause keep it as the cause and
 * use its toString in the message.
 */
package com.sybase.ua.discovery;

public class DiscoveryException extends Exception {

    private static final long serialVersionUID = 2346944148717968974L;

    public DiscoveryException(Exception e) {
        super(e.toString(), e);
    }

    public DiscoveryException(String msg) {
        super(msg);
    }

    public DiscoveryException(String msg, Exception e) {
        // Message "Lookup failed" with an IOException whose message is "reason" gives "Lookup
        // failed java.io.IOException: reason".
        super(msg + " " + e.toString(), e);
    }

    public DiscoveryException(String msg, Throwable t) {
        super(msg + " " + t.toString(), t);
    }

    public DiscoveryException(Throwable t) {
        super(t.toString(), t);
    }

}
