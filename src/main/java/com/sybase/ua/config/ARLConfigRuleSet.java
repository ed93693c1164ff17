package com.sybase.ua.config;

import com.sybase.ua.security.ac.ARL;
import com.sybase.ua.security.ac.AttributeARL;
import com.sybase.ua.security.ac.OperationARL;
import com.sybase.ua.security.ac.PermissionValue;
import com.sybase.ua.security.ac.RoleARL;
import com.sybase.ua.security.ac.SecurityModule;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * Defines specific rules for reading the Access Requirements List config file.
 *
 */
public class ARLConfigRuleSet extends RuleSetBase
{
	public ARLConfigRuleSet()
	{
	}

	/**
	 * Rules act on the Digester object stack. Each addObjectCreate pushes an object at the start
	 * tag. Each addSetNext on the same pattern hands that object to its parent's method at the end
	 * tag, after its children have been attached.
	 */
	public void addRuleInstances(Digester digester)
	{
		// adds element:
		// <access-requirements><mbean name=mbeanName default-security-module=defaultSecurityModule />
		// create ARL object, set name and default security module
		digester.addObjectCreate("access-requirements", ARL.class);
		// No object is created for mbean, so these attributes go to the ARL still on top of the
		// stack. Each call maps one attribute to one property, e.g. default-security-module to
		// defaultSecurityModule.
		digester.addSetProperties("access-requirements/mbean", "name", "mbeanName");
		digester.addSetProperties("access-requirements/mbean", "default-security-module", "defaultSecurityModule");
		
		
		// adds element:
		// <attributes> <!-- no attributes here --> </attributes>
		// create Permission Value object, set name, abbreviation, and description,
		// and keep the objects in a list for assigning to the attribute ARLs.
		digester.addObjectCreate("access-requirements/attributes/permission-value", PermissionValue.class);
		digester.addSetProperties("access-requirements/attributes/permission-value", "name", "name");
		digester.addSetProperties("access-requirements/attributes/permission-value", "abbreviation", "abbreviation");
		digester.addSetProperties("access-requirements/attributes/permission-value", "description", "description");
		// Calls addAttributePermissionValue on the ARL beneath the new PermissionValue. These
		// values are kept apart from the operation ones.
		digester.addSetNext("access-requirements/attributes/permission-value","addAttributePermissionValue");
		
		// adds element:
		// <attribute name=name />
		// create AttributeARL object and set name
		digester.addObjectCreate("access-requirements/attributes/attribute", AttributeARL.class);
		// The AttributeARL stays on the stack until its end tag, so the modules and roles below
		// attach to it.
		digester.addSetProperties("access-requirements/attributes/attribute", "name", "name");
		// add security-modules
		// <security-modules>
		digester.addObjectCreate("access-requirements/attributes/attribute/security-modules/module", SecurityModule.class);
		// Only the name attribute of a module is mapped.
		digester.addSetProperties("access-requirements/attributes/attribute/security-modules/module", "name", "name");		
		// Adds the module to the enclosing AttributeARL.
		digester.addSetNext("access-requirements/attributes/attribute/security-modules/module", "addSecurityModule");
		// adds element:
		// <role name=name>
		// create RoleARL object and set name
		digester.addObjectCreate("access-requirements/attributes/attribute/role", RoleARL.class);
		// AddPermissionRule relies on this RoleARL being on top of the stack when a nested
		// permission element starts.
		digester.addSetProperties("access-requirements/attributes/attribute/role", "name", "name");
		// adds element within loop:
		// <permission name=name/>
		// create PermissionARL object and set name
		digester.addRule("access-requirements/attributes/attribute/role/permission", new AddPermissionRule());
		// add the RoleARL object to the AttributeARL
		digester.addSetNext("access-requirements/attributes/attribute/role", "addRole");
		// add the AttributeARL object to the ARL
		digester.addSetNext("access-requirements/attributes/attribute", "addAttributeARL");

		// adds element:
		// <operations> <!-- no attributes here --> </operations>
		// create Permission Value object, set name, abbreviation, and description,
		// and keep the objects in a list for assigning to the operation ARLs.
		digester.addObjectCreate("access-requirements/operations/permission-value", PermissionValue.class);
		digester.addSetProperties("access-requirements/operations/permission-value", "name", "name");
		digester.addSetProperties("access-requirements/operations/permission-value", "abbreviation", "abbreviation");
		digester.addSetProperties("access-requirements/operations/permission-value", "description", "description");
		// Operation permission values go to a separate list through addOperationPermissionValue.
		digester.addSetNext("access-requirements/operations/permission-value","addOperationPermissionValue");
		
		// adds element:
		// <operation name=name signature=signature>
		// create operation ARL object, set name and signature
		digester.addObjectCreate("access-requirements/operations/operation", OperationARL.class);
		// Name and signature are both taken from attributes of the operation element.
		digester.addSetProperties("access-requirements/operations/operation", "name", "name");
		digester.addSetProperties("access-requirements/operations/operation", "signature", "signature");
		// add security-modules
		// <security-modules>
		digester.addObjectCreate("access-requirements/operations/operation/security-modules/module", SecurityModule.class);
		digester.addSetProperties("access-requirements/operations/operation/security-modules/module", "name", "name");		
		// Adds the module to the enclosing OperationARL.
		digester.addSetNext("access-requirements/operations/operation/security-modules/module", "addSecurityModule");
		// adds element:
		// <role name=name>
		// create RoleARL object and set name
		digester.addObjectCreate("access-requirements/operations/operation/role", RoleARL.class);
		// Same stack requirement as for attribute roles: the nested permission rule casts the top
		// object to RoleARL.
		digester.addSetProperties("access-requirements/operations/operation/role", "name", "name");
		// adds element within loop:
		// <permission name=name/>
		// create PermissionARL object and set name
		digester.addRule("access-requirements/operations/operation/role/permission", new AddPermissionRule());
		// add the RoleARL object to the current operation ARL
		digester.addSetNext("access-requirements/operations/operation/role", "addRole");
		// add the current operation ARL object to the ARL
		digester.addSetNext("access-requirements/operations/operation", "addOperationARL");
	}

}
