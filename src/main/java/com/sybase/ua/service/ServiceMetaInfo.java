package com.sybase.ua.service;

import com.sybase.ua.config.AgentServiceConfig;
import com.sybase.ua.config.AgentServiceConfigRuleSet;
import com.sybase.ua.loader.ClassLoaderFactory;
import com.sybase.ua.loader.ServiceClassLoader;
import com.sybase.ua.services.Agent;
import com.sybase.ua.util.DigesterUtil;

import java.io.File;

import org.apache.commons.digester.Digester;

/**
 * Service definition metadata information. <P>
 * 
 * Service directory should contain the following:
 * <UL>
 *     <LI>java class files, or</LI>
 *     <LI>jar files.</LI>
 * </UL>
 */
public class ServiceMetaInfo {

    private final File serviceDirectory;
    private transient ClassLoader serviceClassLoader;
    private AgentServiceConfig serviceConfig;

    public static final String DEFAULT_MBEAN_DESCRIPTOR_XML = "mbean-descriptor.xml";

    /**
     * Load metadata of a service.
     */
    public ServiceMetaInfo(File serviceDirectory) throws AgentServiceException {
        // The order matters. The directory is checked before any file in it is read, and the
        // loader exists before the parser uses it. The configuration is parsed before the files it
        // names are checked, and loader tagging comes last because it needs the parsed ID and
        // version.
        this.serviceDirectory = serviceDirectory;
        this.validateDirectoryStructure();
        this.createClassLoader();
        this.loadServiceConfig();
        this.validateConfiguredFiles();
        this.setClassLoaderInfo();
    }
    
    /**
     * Load metadata for primordial services. Service class loader can't be null.
     * 
     * @param serviceDirectory Service directory.
     * @param parentClassLoader Parent ClassLoader.
     * @throws AgentServiceException Service related exception.
     */
    public ServiceMetaInfo(File serviceDirectory, ClassLoader parentClassLoader) throws AgentServiceException {
        this.serviceDirectory = serviceDirectory;
        this.validateDirectoryStructure();
        // No new loader is created here, and the given one is used as is. setClassLoaderInfo tags
        // it only if it is a ServiceClassLoader.
        this.serviceClassLoader = parentClassLoader;
        this.loadServiceConfig();
        this.validateConfiguredFiles();
        this.setClassLoaderInfo();
    }

    /**
     * Gets service class loader. The classloader must be a ServiceClassLoader
     * in order to load service-specific objects such as super class for customized
     * appender. 
     * 
     * @return Service class loader.
     */
    public ClassLoader getServiceClassLoader() {
        return this.serviceClassLoader;
    }

    /**
     * Gets service metadata information from service-config.xml.
     *
     * @return Metadata information data object.
     */
    public AgentServiceConfig getServiceConfig() {
        return this.serviceConfig;
    }

    /**
     * Gets service directory.
     *
     * @return Service directory.
     */
    public File getServiceDirectory() {
        return this.serviceDirectory;
    }

    /**
     * This method will refresh the serviceConfig object.
     */
    public void reloadServiceConfig() {
        // This re-parses and replaces serviceConfig only. It does not re-check configured files or
        // re-tag the class loader, so the loader keeps the earlier ID and version.
        this.loadServiceConfig();
    }
    
    /**
     * Gets service in string format.
     */
    @Override
    public String toString() {
        // This gives the ID and version joined by "_", for example "Agent_1.5.0".
        return this.serviceConfig.getId() + "_" + this.serviceConfig.getVersion();
    }

    private void createClassLoader() throws AgentServiceException {
        try {
            // Each non-primordial service gets its own loader over its directory, with the agent's
            // server class loader as parent.
            this.serviceClassLoader = ClassLoaderFactory.createServiceClassLoader(
                this.serviceDirectory.getAbsolutePath(), Agent.getInstance().getServerClassLoader());
        } catch (Exception e) {
            throw new AgentServiceException("Failed to create ServiceClassLoader.", e);
        }
    }

    @SuppressWarnings("deprecation")
    private void loadServiceConfig() throws AgentServiceException {
        File configXML = new File(this.serviceDirectory, AgentServiceMBean.SERVICE_CONFIG_XML);
        File configDTD = new File(this.serviceDirectory, AgentServiceMBean.SERVICE_CONFIG_DTD);

        Digester configDigester = null;

        try {
            // NOTE: initDigester might throw an unchecked exception
            configDigester = DigesterUtil.initDigester(configDTD, AgentServiceMBean.SERVICE_CONFIG_DTD_PUBLIC_ID,
                new AgentServiceConfigRuleSet(), this.getServiceClassLoader());
        } catch (Exception e) {
            throw new AgentServiceException("Failed to init digester: " + configDTD.getAbsolutePath(), e);
        }

        try {
            // Throwable is caught, so parser errors as well as exceptions are rethrown as
            // AgentServiceException.
            this.serviceConfig = (AgentServiceConfig) DigesterUtil.parse(configDigester, configXML);
        } catch (Throwable t) {
            String msg = "Failed to parse XML: " + configXML.getAbsolutePath() + ". "
                + "The file is probably corrupted. Please restore it from the backup.";
            throw new AgentServiceException(msg, t);
        } finally {
            // The parser state is cleared whether or not parsing succeeds. configDigester is
            // non-null here because a failed initialisation throws before this try.
            configDigester.clear();
        }

        // even though we know the name of the folder from which this service was started,
        // the service provider might have overwritten the 'service-home' property.
        // so we reload use the service directory name to reset the 'service-home' property.
        String serviceDirName = this.serviceDirectory.getName();
        this.serviceConfig.setServiceDirectory(serviceDirName);
    }

    /**
     * As long as this ServiceMetaInfo is constructed, service id and version
     * can't be changed. Since this method should be called only after this
     * ServiceMetaInfo is constructed, it doesn't need to worry about sync.
     */
    private void setClassLoaderInfo() {
        // Only a ServiceClassLoader receives the ID and version. Any other loader is left
        // untouched.
        ClassLoader cl = this.getServiceClassLoader();
        if (cl instanceof ServiceClassLoader) {
            ServiceClassLoader scl = (ServiceClassLoader) cl;
            scl.setServiceID(this.serviceConfig.getId());
            scl.setServiceVersion(this.serviceConfig.getVersion());
        }
    }

    private void validateDirectoryStructure() throws AgentServiceException {
        // A missing path and a plain file are rejected alike.
        if (!this.serviceDirectory.exists() || !this.serviceDirectory.isDirectory()) {
            // use getName() to shorten the log message
            throw new AgentServiceException("Service directory not found: " + this.serviceDirectory.getName());
        }

        File serviceConfig = new File(this.serviceDirectory, AgentServiceMBean.SERVICE_CONFIG_XML);
        // A directory named service-config.xml counts as missing.
        if (!serviceConfig.exists() || serviceConfig.isDirectory()) {
            throw new AgentServiceException(this.serviceDirectory.getName() + ": service configuration file "
                + AgentServiceMBean.SERVICE_CONFIG_XML + " not found. The service directory will be ignored.");
        }

        File serviceConfigDTD = new File(this.serviceDirectory, AgentServiceMBean.SERVICE_CONFIG_DTD);
        if (!serviceConfigDTD.exists() || serviceConfigDTD.isDirectory()) {
            throw new AgentServiceException("Service configuration DTD file "
                + AgentServiceMBean.SERVICE_CONFIG_DTD + " not found. The service directory will be ignored.");
        }
    }

    private void validateConfiguredFiles() throws AgentServiceException {
        if (this.serviceConfig != null) {
            String arl = this.serviceConfig.getArlConfig();
            if (arl != null) {
                // The ARL path is resolved relative to the service directory.
                File arlConfig = new File(this.serviceDirectory, arl);
                if (!arlConfig.exists() || arlConfig.isDirectory()) {
                    throw new AgentServiceException("ARL configuration file " + arl
                        + " not found. The service directory will be ignored.");
                }
            }

            String mbeanType = this.serviceConfig.getMbeanType();
            // The type is compared ignoring case, so "model mbean" also requires a descriptor.
            // Other types, and a null type, skip this check.
            if (mbeanType != null && mbeanType.equalsIgnoreCase(AgentServiceMBean.TYPE_MODEL_MBEAN)) {
                String mbeanDescriptorXml = this.serviceConfig.getMbeanDescriptor();
                // service might have a NULL mbean descriptor defined 
                if ((mbeanDescriptorXml == null)) {
                    // With no descriptor attribute, mbean-descriptor.xml in the service directory
                    // must exist instead.
                    mbeanDescriptorXml = DEFAULT_MBEAN_DESCRIPTOR_XML;
                }

                File mbeanDescriptor = new File(this.serviceDirectory, mbeanDescriptorXml);
                if (!mbeanDescriptor.exists() || mbeanDescriptor.isDirectory()) {
                    throw new AgentServiceException("MBean descriptor XML file " + mbeanDescriptorXml
                        + " not found. The service directory will be ignored.");
                }
            }
        }
    }
}
