package com.sybase.ua.config;

import com.sybase.ua.security.ac.Role;
import com.sybase.ua.security.ac.RoleMapping;
import com.sybase.ua.security.ac.RolesMap;
import com.sybase.ua.security.ac.SecurityModule;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * Defines the rule set to be used when digesting the roles map configuration
 * file. The top level digesting rule is the creation of a roles map.
 *
 *
 */
public class RolesMapRuleSet extends RuleSetBase {

	public void addRuleInstances(Digester digester) {
		// The roles map sits at the bottom of the Digester stack, and each role and module created
		// below is handed to it through addSetNext.
		digester.addObjectCreate("roles-map", RolesMap.class);

		// The Role elements specifying available UAF roles
		digester.addObjectCreate("roles-map/uaf-roles/role", Role.class);
		digester.addSetProperties("roles-map/uaf-roles/role", "name", "name");
		digester.addSetProperties("roles-map/uaf-roles/role", "description", "description");
		digester.addSetNext("roles-map/uaf-roles/role", "addUAFRole");

		// Security Module and Role Mapping details
		digester.addObjectCreate("roles-map/security-modules/module", SecurityModule.class);
		digester.addSetProperties("roles-map/security-modules/module", "name", "name");

		digester.addObjectCreate("roles-map/security-modules/module/role-mapping", RoleMapping.class);
		// The XML attribute "modRole" fills the bean property "moduleRole".
		digester.addSetProperties("roles-map/security-modules/module/role-mapping", "modRole", "moduleRole");
		digester.addSetProperties("roles-map/security-modules/module/role-mapping", "uafRole", "uafRole");
		digester.addSetNext("roles-map/security-modules/module/role-mapping", "addRoleMapping");

		// This fires at the module's end tag, after all its role mappings have been attached, and
		// adds the module to the roles map.
		digester.addSetNext("roles-map/security-modules/module", "addSecurityModule");
	}

}
