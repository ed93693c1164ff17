package com.sybase.ua.util.ldap;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for collecting LDAP connection information like host, port, and
 * authentication information.
 */
public class LDAPConnection
{

    /** Default LDAP_FACTORY prop name "LDAP_FACTORY" */
    public static final String PROP_LDAP_FACTORY = "LDAP_FACTORY";

    /** PROP_AUTHENTICATION_METHOD = "AUTHENTICATION_METHOD" */
    public static final String PROP_AUTHENTICATION_METHOD = "AUTHENTICATION_METHOD";

    /** PROP_PORT = "PORT" */
    public static final String PROP_PORT = "PORT";

    /** PROP_USER_DN = "USER_DN" */
    public static final String PROP_USER_DN = "USER_DN";

    /** PROP_HOST = "HOST" */
    public static final String PROP_HOST = "HOST";

    /** PROP_PASSWORD = "PASSWORD" */
    public static final String PROP_PASSWORD = "PASSWORD";

    /** PROP_BASE_DN = "BASE_DN" */
    public static final String PROP_BASE_DN = "BASE_DN";

    /**
     * Build a connection to an LDAP directory from a {@link java.util.Properties}
     * object.
     * 
     * @param prop
     *            A <code>Properties</code> object with the following parameters:
     *            {@link #PROP_AUTHENTICATION_METHOD},
     *            {@link #PROP_HOST},
     *            {@link #PROP_LDAP_FACTORY}, {@link #PROP_PASSWORD}, {@link #PROP_PORT},
     *            and {@link #PROP_USER_DN}.
     * 
     * @return An <code>LdapConnection</code> object.
     * 
     * @throws NamingException
     */
    public static LDAPConnection createLDAPConnection(
            Properties prop)
            throws NamingException
    {
        // A null Properties, or any missing key, leaves the defaults in place: port 389, "simple"
        // authentication and the Sun LDAP context factory. No connection is opened here; call
        // connect() afterwards.
        LDAPConnection conn = new LDAPConnection();
        if (prop != null)
        {
            String propHost = prop.getProperty(PROP_HOST);
            if (propHost != null)
            {
                conn.setHost(propHost);
            }
            String propPort = prop.getProperty(PROP_PORT);
            if (propPort != null)
            {
                conn.setPort(propPort);
            }
            String propUserDn = prop.getProperty(PROP_USER_DN);
            if (propUserDn != null)
            {
                conn.setUserDn(propUserDn);
            }
            String propPasswd = prop.getProperty(PROP_PASSWORD);
            if (propPasswd != null)
            {
                conn.setPassword(propPasswd);
            }
            String propLdapFactory = prop.getProperty(PROP_LDAP_FACTORY);
            if (propLdapFactory != null)
            {
                conn.setLdapFactory(propLdapFactory);
            }
            String propAuthenMethod = prop.getProperty(PROP_AUTHENTICATION_METHOD);
            if (propAuthenMethod != null)
            {
                conn.setAuthenticationmethod(propAuthenMethod);
            }
        }
        return conn;
    }

    /**
     * Static, so all connections share one logger named after this class.
     */
    private static Log log = LogFactory.getLog(LDAPConnection.class);

    /** Default LDAP_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory" */
    private static final String DEFAULT_LDAP_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /** DEFAULT_AUTHENTICATION_METHOD = "simple" */
    private static final String DEFAULT_AUTHENTICATION_METHOD = "simple";

    /** DEFAULT_LDAP_PORT = "389" */
    public static final String DEFAULT_LDAP_PORT = "389";

    private String host;
    /**
     * Kept as a string and never parsed, so it reaches the URL exactly as given.
     */
    private String port = DEFAULT_LDAP_PORT;
    private String userDn;
    private String password;
    private String authenticationmethod = DEFAULT_AUTHENTICATION_METHOD;
    private String ldapFactory = DEFAULT_LDAP_FACTORY;
    private DirContext context;
    /**
     * Set only by connect() after the context is built and cleared by disconnect(). It is not
     * derived from context, so setConnected() can make the two disagree.
     */
    private boolean connected;

    /**
     * Private constructor.
     */
    private LDAPConnection()
    {
        // Intentionally empty.
    }

    /**
     * Open the connection to the LDAP directory if there is no existing connection.
     * 
     * @throws NamingException
     */
    public void connect() throws NamingException
    {
        // Once connected, later changes to host, port or credentials have no effect until
        // disconnect() and connect() are called again.
        if (isConnected())
        {
            log.debug("Already connected. Do nothing.");
            return;
        }
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, getLdapFactory());
        env.put(Context.PROVIDER_URL, getUrl());
        env.put(Context.SECURITY_AUTHENTICATION, getAuthenticationmethod());
        // Principal and credentials are added only when set, because Hashtable rejects null values
        // with a NullPointerException. Without them the bind carries no identity.
        if (getUserDn() != null)
        {
            env.put(Context.SECURITY_PRINCIPAL, getUserDn());
        }
        if (getPassword() != null)
        {
            env.put(Context.SECURITY_CREDENTIALS, getPassword());
        }
        // The flag is set only after the context is created. If this throws, isConnected() stays
        // false and a later connect() rebuilds the environment.
        context = new InitialDirContext(env);
        setConnected(true);
    }

    /**
     * Close the connection if it is open.
     * 
     * @throws NamingException
     */
    public void disconnect() throws NamingException
    {
        if (!isConnected())
        {
            log.debug("Not connected yet. Do nothing.");
        }
        // Runs whether or not the flag is set, so a context left behind by setConnected(false)
        // still gets closed. If close() throws, both context and flag keep their old values.
        if (context != null)
        {
            context.close();
            // Cleared so a second disconnect() does not close the same context again.
            context = null;
        }
        setConnected(false);
    }

    /**
     * Getter for the LDAP authentication method.
     * 
     * @return The connection authentication method in string format.
     */
    public String getAuthenticationmethod()
    {
        return authenticationmethod;
    }

    /**
     * Getter for the Directory Context.
     * 
     * @return The stored <code>DirContext</code> object.
     */
    public DirContext getDirectoryContext()
    {
        return context;
    }

    /**
     * Getter for host.
     * 
     * @return The host associated with the LDAP directory.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Getter for the LDAP Factory.
     * 
     * @return The name (in string format) of the LDAP Factory.
     */
    public String getLdapFactory()
    {
        return ldapFactory;
    }

    /**
     * Getter for password.
     * 
     * @return The password associated with the connection.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Getter for the LDAP port.
     * 
     * @return The port associated with the connection.
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Getter for the connection url.
     * 
     * @return The combined host and port string from the LDAP connection.
     */
    public String getUrl()
    {
        String url = "ldap://" + getHost() + ":" + getPort();
        return url;
    }

    /**
     * Getter for the LDAP connection userDN.
     * 
     * @return The user distinguished name of the LDAP host.
     */
    public String getUserDn()
    {
        return userDn;
    }

    /**
     * Determine whether an LDAP connection exists.
     * 
     * @return <code>true</code> if a connection is active, otherwise
     *         <code>false</code>.
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Setter for the connection's authentication method.
     * 
     * @param authenticationmethod
     *            (String)
     */
    public void setAuthenticationmethod(String authenticationmethod)
    {
        this.authenticationmethod = authenticationmethod;
    }

    /**
     * Indicate an active connection.
     * 
     * @param connected
     *            (boolean) True if a connection exists, otherwise false.
     */
    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    /**
     * Setter for the LDAP Host string.
     * 
     * @param host
     *            (String)
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Setter for the LDAP Factory
     * 
     * @param ldapFactory
     *            (String)
     */
    public void setLdapFactory(String ldapFactory)
    {
        this.ldapFactory = ldapFactory;
    }

    /**
     * Setter for the LDAP password.
     * 
     * @param password
     *            (String)
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Setter for the LDAP port.
     * 
     * @param port
     *            (String)
     */
    public void setPort(String port)
    {
        this.port = port;
    }

    /**
     * Setter for the LDAP userDN.
     * 
     * @param userDn
     *            (String)
     */
    public void setUserDn(String userDn)
    {
        this.userDn = userDn;
    }
}
