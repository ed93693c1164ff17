/*
 * Migrates every agent service listed in an AgentConfig to the 2.0.0 layout and then saves the
 * agent config. For each service, updateMissingProperties first sets the in-memory id, version,
 * registerOnStartup and provider name. doMigrateService then checks the service directory,
 * rewrites its service-config.xml and adds default attribute and operation entries to its ARL XML.
 * Both XML files are read through parseXml. agentHome must be set before install, because every
 * service path and the agent-config.xml save are resolved against it. A failing service stops the
 * loop with a MigrationException, so the agent config is not saved, but files already written for
 * earlier services stay as written.
 */
package com.sybase.ua.migration.tasks;

import com.sybase.ua.config.ARLConfigRuleSet;
import com.sybase.ua.config.ARLWriter;
import com.sybase.ua.config.AgentConfig;
import com.sybase.ua.config.AgentConfigWriter;
import com.sybase.ua.config.AgentServiceConfig;
import com.sybase.ua.config.AgentServiceConfigRuleSet;
import com.sybase.ua.config.AgentServiceConfigWriter;
import com.sybase.ua.migration.AbstractMigrationPatch;
import com.sybase.ua.migration.MalformatVersionException;
import com.sybase.ua.migration.Migratable;
import com.sybase.ua.migration.MigrationException;
import com.sybase.ua.migration.Version;
import com.sybase.ua.migration.VersionRange;
import com.sybase.ua.security.ac.ARL;
import com.sybase.ua.security.ac.AttributeARL;
import com.sybase.ua.security.ac.OperationARL;
import com.sybase.ua.security.ac.PermissionARL;
import com.sybase.ua.security.ac.RoleARL;
import com.sybase.ua.util.DigesterUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

public class AgentConfigMigrationPatch_1_0_1_to_2_0_0 extends AbstractMigrationPatch
{
  //
  // Static Variables
  //
  
  public static final String VERSION_AFTER_MIGRATION = "2.0.0";
  /**
   * Used only as the suffix when the ARL and service-config.xml files are saved, giving
   * "migration.1.5.0" whatever the agent config's own old version is.
   */
  public static final String VERSION_BEFORE_MIGRATION = "1.5.0";
  public static final String SERVICE_CONFIG_XML_VERSION = "2.0.0";
  public static final String MIGRATION_BACKUP_EXTENSION = "migration";
  /**
   * updateMissingProperties writes this into every migrated service's provider name, replacing any
   * value already there.
   */
  public static final String DEFAULT_PROVIDER_NAME = "Sybase, Inc.";
  
  //
  // Private Data Members
  //
  
  // This is the agent base install directory.
  private File agentHome;
  
  //
  // Static Methods
  //
  
  /**
   * Parse the passed XML file to produce the resulting object based on the
   * passed digester ruleset.
   * 
   * @param xml the XML file to be parsed.
   * @param dtd the DTD of the XML file.
   * @param dtdPublicId the public ID of the DTD.
   * @param ruleSet the rule set used to parse the XML file.
   * @param classloader the class loader used to load needed classes for parsing.
   * @return the parsed configuration object.
   * @throws Exception if the digester cannot be initialized or the XML cannot be parsed.
   */
  private static Object parseXml(File xml, File dtd, String dtdPublicId,
                              RuleSetBase ruleSet, ClassLoader classloader) throws Exception {
    Digester configDigester = null;
    Object obj = null;
    
    //
    // ** Initialize digester.
    //
    
    try {
      // dtdPublicId may be null, as updateArlXml passes it; the class loader is handed straight on
      // to the digester setup.
      configDigester = DigesterUtil.initDigester(dtd, dtdPublicId, ruleSet, classloader);
    } catch(Exception e) {
      throw new Exception("Failed to initialize digester: " + dtd.getAbsolutePath(), e);
    }
    
    //
    // ** Parse the passed XML file.
    //
    
    try {
      obj = DigesterUtil.parse(configDigester, xml);
    } catch(Throwable t) {
      // Throwable, not just Exception, is caught, so errors raised while parsing are also wrapped
      // in a checked Exception that names the XML file.
      throw new Exception("Failed to parse XML: " + xml.getAbsolutePath(), t);
    } finally {
      // Runs on success and on failure; configDigester is non-null here because a failed init has
      // already left the method.
      configDigester.clear();
    }
    
    // ** Return the parsed object.
    
    return obj;
  }  
  
  //
  // Public Constructors
  //
  
  public AgentConfigMigrationPatch_1_0_1_to_2_0_0(Migratable migratableComponent) {
    super(migratableComponent);
  }
    
  //
  // Public Accessor Methods
  //
  
  public File getAgentHome() {
    return agentHome;
  }
    
  //
  // Public Methods
  //
  
  public String getDescription() {
    String desc = "Migrating services from UAF v1 to UAF v2.";
    return desc;
  }

  /**
   * Any component version from 0.0.0 to 1.9.9 qualifies, which overlaps
   * AgentConfigMigrationPatch_to_1_0_1's range of 0.0.0 to 1.0.0.
   */
  public VersionRange getMigrationConditionVersionRange() throws MalformatVersionException {
    VersionRange sourceRange = new VersionRange("0.0.0", "1.9.9");
    return sourceRange;
  }

  public Version getVersionAfterMigration() throws MalformatVersionException {
    Version version = Version.createVersion(VERSION_AFTER_MIGRATION);
    return version;
  }
  
  /**
   * Must be called before install. If it is left null, new File(null, path) resolves each relative
   * service path as given, against the working directory.
   */
  public void setAgentHome(File agentHome) {
    this.agentHome = agentHome;
  }
  
  public String toString() {
    return getDescription();
  }
  
  //
  // Protected Methods
  //
  
  protected void doInstall(Migratable migratableComponent) throws MigrationException {
    // Only an AgentConfig can be migrated; any other Migratable fails before anything is changed.
    if(!(migratableComponent instanceof AgentConfig)) {
      throw new MigrationException("Migratable component is not instance of AgentConfig.");
    }
    
    AgentConfig agentConfig = (AgentConfig) migratableComponent;
    
    List<AgentServiceConfig> serviceConfigs = agentConfig.getAgentServices().getServices();
    int numberOfServices = serviceConfigs.size();
    // Read before setXmlVersion below, so the old version still forms the agent-config.xml save
    // suffix: version 1.0.1 gives "migration.1.0.1".
    String oldVersion = agentConfig.getXmlVersion();
    
    log.info("There are " + numberOfServices + " services needed to be migrated from UAF v" + oldVersion + " to UAF v" + VERSION_AFTER_MIGRATION + "...");
    
    //
    // ** Migrate services one by one.
    //
    
    Iterator<AgentServiceConfig> it = serviceConfigs.iterator();
    while(it.hasNext()) {
      AgentServiceConfig serviceConfig = it.next();
      
      // ** Update those missing properties if any.
      
      updateMissingProperties(serviceConfig);
 
      // The id was just derived by updateMissingProperties (class a.b.FooService gives
      // FooService), so that call must come first. It sits outside the try, so a failure there,
      // such as a null class name, is not wrapped in MigrationException.
      String serviceId = serviceConfig.getId();
      
      try {
        log.info("Migrating service " + serviceId);
        doMigrateService(serviceConfig);
      } catch (Exception e) {
        // The stack trace is logged only at debug level. Either way the first failing service ends
        // the loop, and later services and the agent-config.xml save are skipped.
        if(log.isDebugEnabled()) {
          log.error(e.getMessage(), e);
        } else {
          log.error(e.getMessage());
        }
        throw new MigrationException("Failed to migrate service " + serviceId + ": " + e.getMessage(), e);
      }
    }
    
    //
    // ** Save agent config into file system.
    //
    
    agentConfig.setXmlVersion(VERSION_AFTER_MIGRATION);
    // Reached only when all services succeed; the version is raised to 2.0.0 just before this, so
    // the written agent-config.xml carries it.
    AgentConfigWriter agentConfigWriter = new AgentConfigWriter(agentConfig, agentHome);
    try {
      agentConfigWriter.saveConfig(MIGRATION_BACKUP_EXTENSION + "." + oldVersion);
    } catch (Exception e) {
      log.error("Failed to update agent-config.xml.");
      if(log.isDebugEnabled()) {
        log.error(e.getMessage(), e);
      } else {
        log.error(e.getMessage());
      }
      throw new MigrationException("Failed to update agent-config.xml: " + e.getMessage(), e);
    }
    
    log.info("Successfully migrated " + numberOfServices + " services to UAF v" + VERSION_AFTER_MIGRATION);
  }
    
  protected void doPostInstall(Migratable migratableComponent) throws MigrationException {
    // Do nothing.
  }
  
  //
  // Private Methods
  //
  
  private void doMigrateService(AgentServiceConfig serviceConfig) throws Exception {
    
    // ** Find MBean descriptor XML.
    
    String mbeanDescriptorRelativePath = serviceConfig.getMbeanDescriptor();
    // Relative paths from agent-config.xml resolve against agentHome, and the descriptor's parent
    // folder is taken as the service directory: services/Foo/mbean-descriptor.xml gives
    // agentHome/services/Foo.
    File mbeanDescriptorXml = new File(getAgentHome(), mbeanDescriptorRelativePath);
    
    // ** Find the service dir.
    File serviceDir = mbeanDescriptorXml.getParentFile();
    
    // ** Find ARL XML.
    
    String arlRelativePath = serviceConfig.getArlConfig();
    File arlXml = new File(getAgentHome(), arlRelativePath);
    String arlXmlPath = arlXml.getAbsolutePath();
    // The DTD is expected beside the ARL XML with its extension swapped: .../Foo/arl.xml gives
    // .../Foo/arl.dtd. lastIndexOf scans the whole absolute path, and with no dot at all,
    // substring(0, -1) throws.
    String arlDtdPath =  arlXmlPath.substring(0, arlXmlPath.lastIndexOf(".")) + ".dtd";
    File arlDtd = new File(arlDtdPath);
    
    // ** Find service-config.xml.
    
    File serviceConfigXml = new File(serviceDir, "service-config.xml");
    // Both files are looked up by fixed name in the service directory. Validation runs before
    // either write, so a missing file fails the service with nothing written. service-config.xml
    // is rewritten before the ARL, so an ARL failure leaves the new service-config.xml in place.
    File serviceConfigDtd = new File(serviceDir, "service-config.dtd");
    
    // ** Validate service home.
    
    validateServiceDir(serviceDir, mbeanDescriptorXml, arlXml, serviceConfigXml, serviceConfigDtd);
    
    // ** Update service-config.xml
    
    updateServiceConfigXml(serviceConfig, serviceConfigXml, serviceConfigDtd, serviceDir);
    
    // ** Add more ARLs in Service ACL.
    
    updateArlXml(serviceConfig, arlXml, arlDtd, serviceDir);
  }
  
  /**
   * Parses the ARL XML, adds seven attribute entries and two operation entries where they are
   * absent, and writes the ARL back over arlXml. Entries already present are left as they are, so
   * a second run adds nothing.
   */
  private void updateArlXml(AgentServiceConfig oldServiceConfig,
                            File arlXml,
                            File arlDtd,
                            File serviceDir) throws Exception {
    // ** Parse out current ARL XML.
    
    ARL arl = (ARL) parseXml(arlXml, arlDtd, null, new ARLConfigRuleSet(), getClass().getClassLoader());
    
    // Those permission, role and attribute ARLs we are gonna add.

    PermissionARL readPerm = new PermissionARL();
    // The three permission objects are shared: the same instances are placed into several roles
    // below.
    readPerm.setName("read");
    
    PermissionARL writePerm = new PermissionARL();
    writePerm.setName("write");
    
    PermissionARL executePerm = new PermissionARL();
    executePerm.setName("execute");

    // Three separate uaAgentAdmin role objects carry different permissions: read and write for
    // editable attributes, read for read-only ones, and execute for the operations.
    RoleARL uaAgentAdminRoleRWPerm = new RoleARL();
    uaAgentAdminRoleRWPerm.setName("uaAgentAdmin");
    uaAgentAdminRoleRWPerm.addPermission(readPerm);
    uaAgentAdminRoleRWPerm.addPermission(writePerm);
    
    RoleARL uaAgentAdminRoleReadPerm = new RoleARL();
    uaAgentAdminRoleReadPerm.setName("uaAgentAdmin");
    uaAgentAdminRoleReadPerm.addPermission(readPerm);

    RoleARL uaAgentAdminRoleExecPerm = new RoleARL();
    uaAgentAdminRoleExecPerm.setName("uaAgentAdmin");
    uaAgentAdminRoleExecPerm.addPermission(executePerm);
    
    // These three roles grant read only, and each instance is attached to all seven attributes
    // below.
    RoleARL uaAnonymousRole = new RoleARL();
    uaAnonymousRole.setName("uaAnonymous");
    uaAnonymousRole.addPermission(readPerm);
    
    RoleARL uaPluginAdminRole = new RoleARL();
    uaPluginAdminRole.setName("uaPluginAdmin");
    uaPluginAdminRole.addPermission(readPerm);
    
    RoleARL uaASEAdminRole = new RoleARL();
    uaASEAdminRole.setName("uaASEAdmin");
    uaASEAdminRole.addPermission(readPerm);
    
    AttributeARL versionAttrib = new AttributeARL();
    versionAttrib.setName("version");
    // version, referenceCount, referenceList and serviceHome give uaAgentAdmin read only;
    // providerName, registerOnStartup and dependencies give it read and write.
    versionAttrib.addRole(uaAgentAdminRoleReadPerm);
    versionAttrib.addRole(uaAnonymousRole);
    versionAttrib.addRole(uaPluginAdminRole);
    versionAttrib.addRole(uaASEAdminRole);
    
    AttributeARL providerNameAttrib = new AttributeARL();
    providerNameAttrib.setName("providerName");
    providerNameAttrib.addRole(uaAgentAdminRoleRWPerm);
    providerNameAttrib.addRole(uaAnonymousRole);
    providerNameAttrib.addRole(uaPluginAdminRole);
    providerNameAttrib.addRole(uaASEAdminRole);
    
    AttributeARL referenceCountAttrib = new AttributeARL();
    referenceCountAttrib.setName("referenceCount");
    referenceCountAttrib.addRole(uaAgentAdminRoleReadPerm);
    referenceCountAttrib.addRole(uaAnonymousRole);
    referenceCountAttrib.addRole(uaPluginAdminRole);
    referenceCountAttrib.addRole(uaASEAdminRole);
    
    AttributeARL referenceListAttrib = new AttributeARL();
    referenceListAttrib.setName("referenceList");
    referenceListAttrib.addRole(uaAgentAdminRoleReadPerm);
    referenceListAttrib.addRole(uaAnonymousRole);
    referenceListAttrib.addRole(uaPluginAdminRole);
    referenceListAttrib.addRole(uaASEAdminRole);

    AttributeARL registerOnStartupAttrib = new AttributeARL();
    registerOnStartupAttrib.setName("registerOnStartup");
    registerOnStartupAttrib.addRole(uaAgentAdminRoleRWPerm);
    registerOnStartupAttrib.addRole(uaAnonymousRole);
    registerOnStartupAttrib.addRole(uaPluginAdminRole);
    registerOnStartupAttrib.addRole(uaASEAdminRole);
    
    AttributeARL serviceHomeAttrib = new AttributeARL();
    serviceHomeAttrib.setName("serviceHome");
    serviceHomeAttrib.addRole(uaAgentAdminRoleReadPerm);
    serviceHomeAttrib.addRole(uaAnonymousRole);
    serviceHomeAttrib.addRole(uaPluginAdminRole);
    serviceHomeAttrib.addRole(uaASEAdminRole);
    
    AttributeARL dependenciesAttrib = new AttributeARL();
    dependenciesAttrib.setName("dependencies");
    dependenciesAttrib.addRole(uaAgentAdminRoleRWPerm);
    dependenciesAttrib.addRole(uaAnonymousRole);
    dependenciesAttrib.addRole(uaPluginAdminRole);
    dependenciesAttrib.addRole(uaASEAdminRole);
    
    // Matched by attribute name only, so an attribute already in the file keeps its own roles even
    // if they differ from these.
    if(!arl.containsAttribute(versionAttrib.getName())) {
      arl.addAttributeARL(versionAttrib);
    }
    
    if(!arl.containsAttribute(providerNameAttrib.getName())) {
      arl.addAttributeARL(providerNameAttrib);
    }
    
    if(!arl.containsAttribute(referenceCountAttrib.getName())) {
      arl.addAttributeARL(referenceCountAttrib);
    }
    
    if(!arl.containsAttribute(referenceListAttrib.getName())) {
      arl.addAttributeARL(referenceListAttrib);
    }
    
    if(!arl.containsAttribute(registerOnStartupAttrib.getName())) {
      arl.addAttributeARL(registerOnStartupAttrib);
    }

    if(!arl.containsAttribute(serviceHomeAttrib.getName())) {
      arl.addAttributeARL(serviceHomeAttrib);
    }
    
    if(!arl.containsAttribute(dependenciesAttrib.getName())) {
      arl.addAttributeARL(dependenciesAttrib);
    }
    
    // Add the reference count operation ARLs.
    
    OperationARL decrementReferenceCountOpArl = new OperationARL();
    decrementReferenceCountOpArl.setName("decrementReferenceCount");
    // The empty signature is part of the match key in containsOperation below. An existing entry
    // with the same name but another signature does not stop this one from being added.
    decrementReferenceCountOpArl.setSignature("");
    decrementReferenceCountOpArl.addRole(uaAgentAdminRoleExecPerm);
    
    OperationARL incrementReferenceCountOpArl = new OperationARL();
    incrementReferenceCountOpArl.setName("incrementReferenceCount");
    incrementReferenceCountOpArl.setSignature("");
    incrementReferenceCountOpArl.addRole(uaAgentAdminRoleExecPerm);
    
    if(!arl.containsOperation(decrementReferenceCountOpArl.getName(), decrementReferenceCountOpArl.getSignature())) {
      arl.addOperationARL(decrementReferenceCountOpArl);
    }
    if(!arl.containsOperation(incrementReferenceCountOpArl.getName(), incrementReferenceCountOpArl.getSignature())) {
      arl.addOperationARL(incrementReferenceCountOpArl);
    }
    
    // ** Save the ARL.
    
    ARLWriter arlWriter = new ARLWriter(arl, arlXml);
    // The writer gets the suffix "migration.1.5.0".
    arlWriter.saveConfig(MIGRATION_BACKUP_EXTENSION + "." + VERSION_BEFORE_MIGRATION);
    
  }
  
  /**
   * Overwrites, rather than only fills in, four fields of the in-memory service config: id from
   * the class name, version 2.0.0, registerOnStartup true and the default provider name.
   */
  private void updateMissingProperties(AgentServiceConfig serviceConfig) {
    
    // ** Set service ID for agent service.
    
    String classname = serviceConfig.getClassName();
    int idx = classname.lastIndexOf(".");
    // With no dot, idx is -1 and the whole class name becomes the id, so FooService stays
    // FooService.
    String id = classname.substring(idx + 1);
    serviceConfig.setId(id); 
    
    // ** Set version for agent service.
    
    serviceConfig.setVersion(SERVICE_CONFIG_XML_VERSION);
    
    // ** By default, all services are registered on startup.
    
    serviceConfig.setRegisterOnStartup(true);
    
    // * By default, the provider name is Sybase Inc.
    serviceConfig.setProviderName(DEFAULT_PROVIDER_NAME);
  }
  
  /**
   * Loads the service's own service-config.xml with the 2.0.0 public ID, puts the name and
   * properties from the agent-config.xml entry on top, and writes the result into serviceDir.
   */
  private void updateServiceConfigXml(AgentServiceConfig oldServiceConfig, 
                                      File serviceConfigXml, 
                                      File serviceConfigDtd,
                                      File serviceDir) throws Exception {
    
    // ** At this moment, service-config.xml is not updated. We load it first
    // and retrieve the properties from old service config. Then copy the properties
    // to new one.
    
    Map<String, Object> oldProps = oldServiceConfig.getProperties().getProperties();
    
    // ** Load the xml and dtd.
    
    AgentServiceConfig newServiceConfig = 
      (AgentServiceConfig) parseXml(serviceConfigXml, 
                                    serviceConfigDtd, 
                                    "-//Sybase Unified Agent Framework Service Configuration//DTD service-config 2.0.0//EN", 
                                    new AgentServiceConfigRuleSet(), 
                                    getClass().getClassLoader());
    
    // ** Update the name.
    
    newServiceConfig.setName(oldServiceConfig.getName());
    
    // ** Loop through old properties to add those new ones.
    
    for(String name : oldProps.keySet()) {
      // Values are stored in their toString form; a null value here throws NullPointerException.
      String value = oldProps.get(name).toString();
      newServiceConfig.addProperty(name, value);
    }
    
    // ** Update the version.
    
    newServiceConfig.setVersion(SERVICE_CONFIG_XML_VERSION);
    
    // ** Save to plain XML.
    // updateMissingProperties has already set the service's version to the new one
    AgentServiceConfigWriter serviceConfigWriter = new AgentServiceConfigWriter(newServiceConfig, serviceDir);
    // The suffix is "migration.1.5.0", whatever the old agent config version was.
    serviceConfigWriter.saveConfig(MIGRATION_BACKUP_EXTENSION + "." + VERSION_BEFORE_MIGRATION);
  }
  
  /**
   * Checks run in this order, and only the first missing item is reported. The ARL DTD is not
   * checked here, so a missing one shows up only when updateArlXml parses, after
   * service-config.xml has already been written.
   */
  private void validateServiceDir(File serviceDir, 
                                  File mbeanDescriptorXml, 
                                  File arlXml, 
                                  File serviceConfigXml, 
                                  File serviceConfigDtd) throws Exception {
    // The service directory must exist and also be a directory; the other four files need only
    // exist.
    if(!(serviceDir.exists() && serviceDir.isDirectory())) {
      throw new Exception("Service directory does not exist: " + serviceDir.getAbsolutePath());
    }
    
    if(!mbeanDescriptorXml.exists()) {
      throw new Exception("MBean descriptor doesn't exist: " + mbeanDescriptorXml.getAbsolutePath());
    }
    
    if(!arlXml.exists()) {
      throw new Exception("ARL XML doesn't exist: " + arlXml.getAbsolutePath());
    }
    
    if(!serviceConfigXml.exists()) {
      throw new Exception("Service config XML doesn't exist: " + serviceConfigXml.getAbsolutePath());
    }
    
    if(!serviceConfigDtd.exists()) {
      throw new Exception("Service config DTD doesn't exist: " + serviceConfigDtd.getAbsolutePath());
    }
  }
}
