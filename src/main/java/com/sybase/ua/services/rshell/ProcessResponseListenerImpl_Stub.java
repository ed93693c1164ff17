/*
 * Forwards onMessage calls from a caller to a remote ProcessResponseListener over RMI through the
 * RemoteRef held by RemoteStub. The reflected method is resolved once when the class loads, and
 * each call passes it, the two arguments and a fixed long hash to ref.invoke.
 */
package com.sybase.ua.services.rshell;

import com.sybase.ua.util.ProcessInfo;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Stub for remote object of {@link ProcessResponseListener}.
 * 
 */
public final class ProcessResponseListenerImpl_Stub extends RemoteStub implements ProcessResponseListener {

    private static final long serialVersionUID = 2L;

    private static Method onMessageMethod;

    static {
        try {
            // If the lookup fails, NoSuchMethodError makes class initialization fail, so no stub
            // exists without a resolved method.
            onMessageMethod = ProcessResponseListener.class.getMethod("onMessage", ProcessInfo.class, String.class);
        } catch (final NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public ProcessResponseListenerImpl_Stub(final RemoteRef ref) {
        super(ref);
    }

    public void onMessage(final ProcessInfo processInfo, final String message) throws RemoteException {
        try {
            ref.invoke(this, onMessageMethod, new Object[] { processInfo, message }, -7490447835866103078L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
