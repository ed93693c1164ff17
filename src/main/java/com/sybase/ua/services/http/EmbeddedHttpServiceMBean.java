package com.sybase.ua.services.http;

import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.service.AgentServiceMBean;

import java.io.File;
import java.net.URL;

/**
 * Embedded HTTP Service MBean interface.
 * 
 */
public interface EmbeddedHttpServiceMBean extends AgentServiceMBean {

    /** Service ID. */
    public static final String ID = "EmbeddedHttpService";

    /** Service version. */
    public static final String SERVICE_VERSION = "3.2.2";

    /** Build number. */
    public static final String BUILD_NUMBER = "4514";

    /** Default HTTP server port. */
    public static final Integer DEFAULT_HTTP_PORT = 8282;

    /** Default value for HTTP form content size limitation. */
    public static final Integer DEFAULT_MAX_FORM_CONTENT_SIZE = 20000;

    /** Default HTTP server provider. */
    public static final ServletContainerProvider DEFAULT_HTTP_PROVIDER = ServletContainerProvider.jetty;

    /** Default HTTPS server port. */
    public static final Integer DEFAULT_HTTPS_PORT = 8283;

    /**
     * Get the embedded HTTP server port.
     * 
     * @return HTTP server port.
     */
    public abstract Integer getHttpPort();

    /**
     * Get the SSL keystore file for HTTPS
     * 
     * @return keystore file name.
     */
    public abstract String getKeystoreFile();

    /**
     * Get the SSL keystore password for HTTPS
     * 
     * @return keystore password.
     */
    public abstract String getKeystorePassword();

    /**
     * Get the maximum form content size.
     * 
     * @return max form content size in bytes.
     */
    public abstract Integer getMaxFormContentSize();

    /**
     * Get the embedded HTTP server provider.
     * 
     * @return HTTP server provider type.
     */
    public abstract String getHttpProvider();

    /**
     * Get the embedded HTTP server provider directory.
     * 
     * @return Embedded HTTP server provider directory.
     */
    public abstract File getHttpProviderDirectory();

    /**
     * Get the HTTPS port for the HTTP service.
     * 
     * @return HTTPS port.
     */
    public abstract Integer getHttpsPort();

    /**
     * Get the SSL truststore file for HTTPS
     * 
     * @return truststore file name.
     */
    public abstract String getTruststoreFile();

    /**
     * Get the SSL truststore password for HTTPS
     * 
     * @return truststore password.
     */
    public abstract String getTruststorePassword();

    /**
     * Gets the state of the SSL configuration for the HTTPS service.
     * 
     * @return true if the SSL is configured else false
     */
    public abstract boolean isSSLEnabled();

    /**
     * Register a WAR to the embedded HTTP server.
     * 
     * @param context The context for the WAR to be installed.
     * @param warUrl The URL to a local WAR file.
     * @throws AgentServiceException if there is a problem installing the WAR.
     */
    public abstract void registerWAR(String context, URL warUrl) throws AgentServiceException;

    /**
     * Set the embedded HTTP server port.
     * 
     * @param httpPort HTTP server port.
     */
    public abstract void setHttpPort(Integer httpPort);

    /**
     * Set the SSL keystore file for HTTPS.
     * 
     * @param keystoreFile new keystore file name
     */
    public abstract void setKeystoreFile(String keystoreFile);

    /**
     * Set the SSL keystore password for HTTPS.
     * 
     * @param keystorePassword new keystore password
     */
    public abstract void setKeystorePassword(String keystorePassword);

    /**
     * Set the embedded HTTP server provider directory.
     * 
     * @param providerDirectory Embedded HTTP server provider directory.
     */
    public abstract void setHttpProviderDirectory(File providerDirectory);

    /**
     * Set the HTTPS port for the HTTP service.
     * 
     * @param httpsPort new HTTPS port
     */
    public abstract void setHttpsPort(Integer httpsPort);

    /**
     * Set the maximum form content size.
     * 
     * @param maxFormContentSize max form content size in bytes.
     */
    public abstract void setMaxFormContentSize(Integer maxFormContentSize);

    /**
     * Set the state of the SSL configuration for the HTTPS service.
     * 
     * @param isSSLEnabled state of the SSL configuration for the HTTPS service.
     */
    public abstract void setSSLEnabled(boolean isSSLEnabled);

    /**
     * Set the SSL truststore file for HTTPS.
     * 
     * @param truststoreFile new truststore file name
     */
    public abstract void setTruststoreFile(String truststoreFile);

    /**
     * Set the SSL truststore password for HTTPS.
     * 
     * @param truststorePassword new truststore password
     */
    public abstract void setTruststorePassword(String truststorePassword);

    /**
     * Unregister a WAR from the embedded HTTP server.
     * 
     * @param context The context from the WAR file to remove.
     * @throws AgentServiceException if there is a problem removing the WAR.
     */
    public abstract void unregisterWAR(String context) throws AgentServiceException;

}
