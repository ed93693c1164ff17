package com.sybase.ua.service;

/**
 * General-purpose Agent service base exception. All service specific exceptions
 * should extend from this class.
 */
public class AgentServiceException extends RuntimeException {
    static final long serialVersionUID = 7827536102787658005L;

    /**
     * Constructor.
     * 
     * @param e
     *            Wrapped Exception.
     */
    public AgentServiceException(Exception e) {
        // The cause's toString, which is its class name plus its message, becomes the message. It
        // shows even where only getMessage is logged.
        super(e.toString(), e);
    }

    /**
     * Constructor.
     * 
     * @param msg
     *            Error message.
     */
    public AgentServiceException(String msg) {
        super(msg);
    }

    /**
     * Constructor.
     * 
     * @param msg
     *            Error message.
     * @param e
     *            Wrapped Exception.
     */
    public AgentServiceException(String msg, Exception e) {
        // The message and the cause text are joined by one space. For example, "Failed." and an
        // IOException "x" give "Failed. java.io.IOException: x".
        super(msg + " " + e.toString(), e);
    }

    /**
     * Constructor.
     * 
     * @param msg
     *            Error message.
     * @param t
     *            Wrapped Throwable.
     */
    public AgentServiceException(String msg, Throwable t) {
        super(msg + " " + t.toString(), t);
    }
    
    /**
     * Constructor.
     * 
     * @param t Wrapped Throwable.
     */
    public AgentServiceException(Throwable t) {
        super(t.toString(), t);
    }
}
