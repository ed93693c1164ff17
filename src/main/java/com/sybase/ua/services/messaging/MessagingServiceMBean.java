package com.sybase.ua.services.messaging;

import com.sybase.ua.service.AgentServiceMBean;
import com.sybase.ua.services.Agent;

/**
 * Messaging Service MBean interface.
 * 
 */
public interface MessagingServiceMBean extends AgentServiceMBean {

    /** Service version. */
    public static final String SERVICE_VERSION = "5.0.0";

    /** Build number. */
    public static final String BUILD_NUMBER = "20";

    /** Service ID. */
    public static final String ID = "MessagingService";

    /** ActiveMQ Messaging Service provider string. */
    public static final String AMQ_PROVIDER_STR = "amq";

    /** EAS Messaging Service provider string. */
    public static final String EAS_PROVIDER_STR = "eas";

    /** Default Messaging Service provider. */
    public static final String DEFAULT_PROVIDER = EAS_PROVIDER_STR;

    /** Data Source SMP Alias for Messaging Service database for ASE RDBMS */
    public static final String ASE_DS_NAME = "ase_ds";

    /** Default ASE tcp port */
    public static final String DEFAULT_ASE_PORT = "5000";

    /** Data Source SMP Alias for Messaging Service database for ASA RDBMS */
    public static final String ASA_DS_NAME = "asa_ds";

    /** Default ASA tcp port */
    public static final String DEFAULT_ASA_PORT = "4000";

    /** Default data source name. */
    public static final String DEFAULT_DS_NAME = "default";

    /** Default Messaging Service database host. */
    public static final String DEFAULT_DB_HOST = Agent.getInstance().getHost();

    /** Default Messaging Service database name. */
    public static final String DEFAULT_DB_NAME = "msgsvcdb";

    /** Default Messaging Service database user. */
    public static final String DEFAULT_DB_USER = "msdbuser";

    /** Default Messaging Service database password. */
    public static final String DEFAULT_DB_PASSWORD = "msdbpass";

    /** Default ActiveMQ Messaging Service host. */
    public static final String DEFAULT_AMQ_HOST = Agent.getInstance().getHost();

    /** Default ActiveMQ Messaging Service port. */
    public static final String DEFAULT_AMQ_PORT = "61616";

    /** Default ActiveMQ Messaging Service principal. */
    public static final String DEFAULT_AMQ_PRINCIPAL = "defaultUser";

    /** Default ActiveMQ Messaging Service credentials. */
    public static final String DEFAULT_AMQ_CREDENTIALS = "defaultPassword";

    /** Default EAS Messaging Service host. */
    public static final String DEFAULT_EAS_HOST = Agent.getInstance().getHost();

    /** Default EAS Messaging Service port. */
    public static final String DEFAULT_EAS_PORT = "2001";

    /** Default EAS Messaging Service principal. */
    public static final String DEFAULT_EAS_PRINCIPAL = "admin@system";

    /** Default EAS Messaging Service credentials. */
    public static final String DEFAULT_EAS_CREDENTIALS = "password1";

    /** Default EAS Messaging Service Initial Context Factory. */
    public static final String DEFAULT_EAS_INITIAL_CONTEXT = "com.sybase.jms.client.InitialContextFactory";

    /**
     * Get the configured Messaging Service data store name.
     * 
     * @return Messaging Service data store name.
     */
    String getDataSourceName();

    /**
     * Get the database host.
     * 
     * @return database host.
     */
    String getDatabaseHost();

    /**
     * Get the database name.
     * 
     * @return database name.
     */
    String getDatabaseName();

    /**
     * Get the database user password.
     * 
     * @return database user password.
     */
    String getDatabasePassword();

    /**
     * Get the database port.
     * 
     * @return the database port.
     */
    String getDatabasePort();

    /**
     * Get the database user.
     * 
     * @return database user.
     */
    String getDatabaseUser();

    /**
     * Get the messaging node URL.
     * 
     * @return  The messaging node URL.
     */
    String getNodeURL();

    /**
     * Get the messaging port.
     * 
     * @return the messaging port.
     */
    String getMessagingPort();

    /**
     * Get the messaging provider.
     * 
     * @return the messaging provider.
     */
    String getMessagingProvider();

    /**
     * Get the messaging provider credentials.
     * 
     * @return the messaging provider credentials.
     */
    String getMessagingProviderCredentials();

    /**
     * Get the messaging provider initial context.
     * 
     * @return the messaging provider initial context.
     */
    String getMessagingProviderInitialContext();

    /**
     * Get the messaging provider principal.
     * 
     * @return the messaging provider principal.
     */
    String getMessagingProviderPrincipal();

    /**
     * Get the messaging provider url.
     * 
     * @return the messaging provider url.
     */
    String getMessagingProviderUrl();
}
