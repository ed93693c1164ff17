/*
 * Builds the migration task for agent-config.xml. The constructor finds the agent home, parses
 * conf/agent-config.xml with the 1.5.0 rule set, and registers two patches in order: to 1.0.1,
 * then 1.0.1 to 2.0.0. Both patches wrap the same parsed AgentConfig object, so in-memory changes
 * made by the first are what the second sees.
 */
package com.sybase.ua.migration.tasks;

import com.sybase.ua.config.AgentConfig;
import com.sybase.ua.config.AgentConfigRuleSet_1_5_0;
import com.sybase.ua.migration.AbstractMigrationTask;
import com.sybase.ua.startup.Startup;
import com.sybase.ua.util.DigesterUtil;

import java.io.File;
import java.net.URISyntaxException;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgentConfigMigrationTask extends AbstractMigrationTask
{
  //
  // Static Variables
  //
  
  public static final String MIGRATABLE_COMPONENT_NAME = "Agent Configuration XML";
  
  private static Log log = LogFactory.getLog(AgentConfigMigrationTask.class);
  
  //
  // Public Constructors
  //
  
  public AgentConfigMigrationTask() throws Exception {
    // Parsing happens in the constructor, so a missing or malformed agent-config.xml makes
    // construction itself throw.
    File agentHome = getAgentHome();
    AgentConfig agentConfig = parseAgentConfigXml(agentHome);
    
    // Migration patch to agent config v1.0.1.
    
    AgentConfigMigrationPatch_to_1_0_1 patch_to_1_0_1 = new AgentConfigMigrationPatch_to_1_0_1(agentConfig);
    addPatch(patch_to_1_0_1);
    
    // Migration patch to agent config v2.0.0
    
    AgentConfigMigrationPatch_1_0_1_to_2_0_0 patch_1_0_1_to_2_0_0 = new AgentConfigMigrationPatch_1_0_1_to_2_0_0(agentConfig);
    // Only the 2.0.0 patch needs the agent home, because it resolves service files and saves
    // agent-config.xml there.
    patch_1_0_1_to_2_0_0.setAgentHome(agentHome);
    addPatch(patch_1_0_1_to_2_0_0);
  }
  
  //
  // Public Methods
  //
  
  public String getMigratableComponentName() {
    return MIGRATABLE_COMPONENT_NAME;
  }
  
  //
  // Private Methods
  //
  
  private File getAgentHome() throws URISyntaxException {
    File agentHomeDir = null;
    // When set, the system property is used instead of the code-location lookup.
    String agentHomeProp = System.getProperty("com.sybase.ua.home");
    if(agentHomeProp != null) {
      agentHomeDir = new File(agentHomeProp);
    } else {
      // the decoded path, not the URL's escaped one (a space is %20 there)
      String codebase = new File(Startup.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
      File codebaseFile = new File(codebase);
      // Goes three levels above the Startup code source: /opt/ua/lib/ext/startup.jar gives
      // /opt/ua. A location with fewer ancestors makes a getParentFile call return null and throw.
      agentHomeDir = codebaseFile.getParentFile().getParentFile().getParentFile();
    }
    return agentHomeDir;
  }
  
  private AgentConfig parseAgentConfigXml(File agentHome) throws Exception {
    
    //
    // ** Digester and the object to be returned.
    //
    
    Digester configDigester = null;
    AgentConfig agentConfig = null;  
    
    //
    // ** Agent configuration XML, DTD and DTD public ID.
    //
    
    File confDir = new File(agentHome, "conf");
    File xml = new File(confDir, "agent-config.xml");
    File dtd = new File(confDir, "agent-config.dtd");
    String dtdPublicId = "-//simon.sybase.com//DTD UnifiedAgent Configuration 1.0//EN";
    
    //
    // ** Initialize the digester.
    //
    
    try {
      // Uses the three-argument initDigester without a class loader, unlike the patch's parseXml.
      configDigester = DigesterUtil.initDigester(dtd, dtdPublicId, new AgentConfigRuleSet_1_5_0());
    } catch(Exception e) {
      throw new Exception("Failed to initialize digester: " + dtd.getAbsolutePath(), e);
    }
    
    //
    // ** Parse out agent configuration XML.
    //
    
    try {
      agentConfig = (AgentConfig) DigesterUtil.parse(configDigester, xml);
    } catch(Throwable t) {
      // The cause's message is appended, so it shows even where only this outer message is logged.
      throw new Exception("Failed to parse XML " + xml.getAbsolutePath() + ". " + t.getMessage(), t);
    } finally {
      // Runs on success and on failure; configDigester is non-null here because an init failure
      // has already thrown.
      configDigester.clear();
    }
    
    return agentConfig;
  }
}
