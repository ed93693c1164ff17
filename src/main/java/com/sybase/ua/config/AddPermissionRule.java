package com.sybase.ua.config;

import com.sybase.ua.security.ac.PermissionARL;
import com.sybase.ua.security.ac.RoleARL;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Rule invoked when the configuration file is read.  This rule
 * creates PermissionARL objects named by the supplied string value
 * and adds them to the current RoleARL.
 * 
 *
 */
final class AddPermissionRule extends Rule
{
	/** Processing method that is called when the start tag 
	 * for matched configuration file elements is reached.  This
	 * utility rule is used to hook role permissions using
	 * common logic.
	 * 
	 * @param ns Namespace
	 * @param name Name of tag
	 * @param attributes Attributes of matched element
	 */
	public void begin(String ns, String name, Attributes attributes)
			throws Exception
	{
		// Registered under role/permission patterns, where the RoleARL created for the enclosing
		// role is on top of the stack.
		RoleARL roleARL = (RoleARL) digester.peek();

		// The permission is never pushed onto the stack, so no matching set-next or pop rule is
		// needed.
		PermissionARL permARL = new PermissionARL();
		permARL.setName(attributes.getValue("name"));

		roleARL.addPermission(permARL);
	}

}
