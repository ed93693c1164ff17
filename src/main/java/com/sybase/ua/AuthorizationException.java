package com.sybase.ua;

/**
 * Exception that is thrown when a user is not authorized to perform some action.
 *
 */
public class AuthorizationException extends AgentConnectionException {

    /**
     * A fixed serialVersionUID keeps this exception's serialized form compatible.
     */
    static final long serialVersionUID = -2553810989260326185L;

    public AuthorizationException(String message) {
        super(message);
    }
}
