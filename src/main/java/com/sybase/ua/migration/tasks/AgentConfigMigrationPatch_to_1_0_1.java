/*
 * Moves a self-discovery service's "adaptor" property into an AdaptorConfig on that service, in
 * the in-memory AgentConfig. The adaptor's class name also serves as its id, the service's other
 * properties are copied onto the adaptor, and then the service's own properties are cleared. Only
 * the first service with that exact class name is handled; all other services are left as they
 * are, and nothing is written to disk here.
 */
package com.sybase.ua.migration.tasks;

import com.sybase.ua.config.AdaptorConfig;
import com.sybase.ua.config.AgentConfig;
import com.sybase.ua.config.AgentServiceConfig;
import com.sybase.ua.migration.AbstractMigrationPatch;
import com.sybase.ua.migration.MalformatVersionException;
import com.sybase.ua.migration.Migratable;
import com.sybase.ua.migration.MigrationException;
import com.sybase.ua.migration.Version;
import com.sybase.ua.migration.VersionRange;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentConfigMigrationPatch_to_1_0_1 extends AbstractMigrationPatch
{
  //
  // Static Variables
  //
  
  public static final String VERSION_AFTER_MIGRATION = "1.0.1";

  //
  // Public Constructors
  //
  
  public AgentConfigMigrationPatch_to_1_0_1(Migratable migratableComponent) {
    super(migratableComponent);
  }

  //
  // Public Methods
  //
  
  public String getDescription() {
    String desc = "Migrating agent configuration XML file from v1.0.0 to v1.0.1.";
    return desc;
  }

  public VersionRange getMigrationConditionVersionRange() throws MalformatVersionException {
    VersionRange sourceRange = new VersionRange("0.0.0", "1.0.0");
    return sourceRange;
  }

  public Version getVersionAfterMigration() throws MalformatVersionException {
    Version version = Version.createVersion(VERSION_AFTER_MIGRATION);
    return version;
  }

  public String toString() {
    return getDescription();
  }
  
  //
  // Protected Methods
  //
  
  protected void doInstall(Migratable migratableComponent) throws MigrationException {
    if(!(migratableComponent instanceof AgentConfig)) {
      throw new MigrationException("Migratable component is not instance of AgentConfig.");
    }
    
    AgentConfig agentConfig = (AgentConfig) migratableComponent;
    
    List serviceConfigs = agentConfig.getAgentServices().getServices();
    
    Iterator it = serviceConfigs.iterator();
    while(it.hasNext()) {
      AgentServiceConfig serviceConfig = (AgentServiceConfig) it.next();
      // Matched by exact class name; the break means only the first matching service is migrated.
      if(serviceConfig.getClassName().equals("com.sybase.ua.services.discovery.SelfDiscoveryService")) {
        doMigrateSelfDiscoveryService(serviceConfig);
        break;
      }
    }
  }
  
  protected void doPostInstall(Migratable migratableComponent) throws MigrationException {
    // Do nothing.
  }
  
  //
  // Private Methods
  //
  
  private void doMigrateSelfDiscoveryService(AgentServiceConfig discoveryServiceConfig) {
    Map props = discoveryServiceConfig.getProperties().getProperties();
    String adaptorClass = (String) props.get("adaptor");
    
    // A missing or blank adaptor property creates no adaptor, but the service's properties are
    // still cleared at the end.
    if((adaptorClass != null) && !adaptorClass.trim().equals("")) {
      AdaptorConfig adaptorConfig = new AdaptorConfig();
      adaptorConfig.setClassname(adaptorClass);
      // The class name doubles as the adaptor id: adaptor x.y.HttpAdaptor gives id
      // x.y.HttpAdaptor.
      adaptorConfig.setId(adaptorClass);
      
      Set keys = props.keySet();
      Iterator it = keys.iterator();
      while(it.hasNext()) {
        String propKey = (String) it.next();
        if(propKey.equals("adaptor")) {
          // skip adaptor property since we have added it to adaptor config.
          continue;
        }
        
        // Values are cast to String. For example, properties {adaptor=x.Y, port=8080} give an
        // adaptor carrying only port=8080.
        String propValue = (String) props.get(propKey);
        adaptorConfig.addProperty(propKey, propValue);
      }
      
      discoveryServiceConfig.addAdaptor(adaptorConfig);
    }
    
    // After this the service keeps no properties of its own: they live only on the adaptor, or are
    // dropped when there was no adaptor.
    discoveryServiceConfig.getProperties().getProperties().clear();
  }
}
