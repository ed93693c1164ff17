package com.sybase.ua.util.ldap;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that represents an LDAP node (Entry).
 * 
 * The implementing classes can have different sets of attributes for the node
 * using the same basic install and configuration tasks.
 */
public class LDAPNode
{
    // The name of the entry
    private String commonName;
    private String distinguishedName;
    private DirContext directoryContext;
    private Attributes attributes;
    protected Log log;

    /**
     * Constructor with un-fixed commonName field
     * 
     * @param distinguishedName
     *            (String)
     * @param directoryContext
     *            (DirContext)
     */
    public LDAPNode(
            String distinguishedName,
            DirContext directoryContext)
    {
        this.distinguishedName = distinguishedName;
        this.directoryContext = directoryContext;
        // Starts empty, with case-sensitive attribute IDs, so create() binds an entry with no
        // attributes unless some were set first.
        attributes = new BasicAttributes();
        // Uses the runtime class, so each subclass logs under its own name.
        log = LogFactory.getLog(this.getClass());
    }

    /**
     * Constructor with a fixed commonName field
     * 
     * @param commonName
     *            (String) Not required.
     * @param distinguishedName
     *            (String)
     * @param directoryContext
     *            (DirContext)
     */
    public LDAPNode(
            String commonName,
            String distinguishedName,
            DirContext directoryContext)
    {
        this(distinguishedName, directoryContext);
        this.commonName = commonName;
    }

    /**
     * Create this LDAPNode structure in LDAP.
     * 
     * @throws NamingException
     */
    public void create() throws NamingException
    {
        // Binds a null object, so the entry consists only of the attributes. Binding a name that
        // already exists fails with a NamingException.
        directoryContext.bind(distinguishedName, null, getAttributes());
        log.debug("Created node " + getCommonName());
    }

    /**
     * Create this LDAPNode with the provided attributes in LDAP.
     * 
     * @param attrs
     *            (Attributes) The data for the new node structure.
     * @throws NamingException
     */
    public void create(Attributes attrs) throws NamingException
    {
        // The given attributes replace the stored ones and stay on the node, so a later update()
        // sends them again.
        setAttributes(attrs);
        create();
    }

    /**
     * Create an LDAPNode at the distinguished name
     * 
     * @param obj
     *            (Object) The LDAPNode object.
     * @throws NamingException
     */
    public void create(Object obj) throws NamingException
    {
        directoryContext.bind(distinguishedName, obj, getAttributes());
        log.debug("Created node " + getCommonName());
    }

    /**
     * Create this LDAPNode with the provided attributes in LDAP.
     * 
     * @param obj
     *            (Object) The LDAPNode object.
     * @param attrs
     *            (Attributes)
     * @throws NamingException
     */
    public void create(Object obj, Attributes attrs) throws NamingException
    {
        setAttributes(attrs);
        create(obj);
    }

    /**
     * Delete the node from the directory service. Make sure the node doesn't have
     * any child nodes
     * 
     * @throws NamingException
     */
    public void delete() throws NamingException
    {

        // nuke me
        directoryContext.unbind(distinguishedName);
        // Logs null as the name when the node was built without a common name.
        log.debug("Deleted node " + getCommonName());
    }

    /**
     * Dispose of the directory context.
     */
    public void dispose()
    {
        // The context is dropped, not closed; whoever created it owns its closing. Any method that
        // uses the context after this throws NullPointerException.
        directoryContext = null;
        distinguishedName = null;
        commonName = null;
        attributes = null;
    }

    /**
     * Does this node exist?
     * 
     * @return <code>true</code> if the node exists.
     * @throws NamingException
     */
    public boolean exists() throws NamingException
    {
        boolean nodeExists = true;
        Object nodeObject = null;
        try
        {
            // Only NameNotFoundException means "absent". Any other NamingException reaches the
            // caller.
            nodeObject = directoryContext.lookup(distinguishedName);
        }
        catch (NameNotFoundException e)
        {
            nodeExists = false;
        }
        // A lookup that succeeds but returns null is also reported as absent.
        if (nodeObject == null)
        {
            nodeExists = false;
        }
        return nodeExists;
    }

    /************************************************************************/
    /* Getter & Setter methods */
    /************************************************************************/
    /**
     * Return the attributes of this node.
     * 
     * @return An <code>Attributes</code> object.
     */
    public Attributes getAttributes()
    {
        return attributes;
    }

    /**
     * Return the common name of this node.
     * 
     * @return The common name (of the entry).
     */
    public String getCommonName()
    {
        return commonName;
    }

    /**
     * Return the directory context of this node.
     * 
     * @return The directory context.
     */
    public DirContext getDirectoryContext()
    {
        return directoryContext;
    }

    /**
     * Return the distinguished name of this node.
     * 
     * @return The distinguished name.
     */
    public String getDistinguishedName()
    {
        return distinguishedName;
    }

    /**
     * Set the attributes for this node.
     * 
     * @param attributes
     *            (Attributes)
     */
    public void setAttributes(Attributes attributes)
    {
        this.attributes = attributes;
    }

    /**
     * Set the common name of the entry.
     * 
     * @param commonName
     *            (String)
     */
    public void setCommonName(String commonName)
    {
        this.commonName = commonName;
    }

    /**
     * Set the directory context that contains the common name of the entry.
     * 
     * @param directoryContext
     *            (DirContext) The specific context to add
     */
    public void setDirectoryContext(DirContext directoryContext)
    {
        this.directoryContext = directoryContext;
    }

    /**
     * Set the distinguished name of the entry.
     * 
     * @param distinguishedName
     *            (String)
     */
    public void setDistinguishedName(String distinguishedName)
    {
        this.distinguishedName = distinguishedName;
    }

    /**
     * Update the node with its current attributes.
     * 
     * @throws NamingException
     */
    public void update()
            throws NamingException
    {
        // REPLACE_ATTRIBUTE replaces the values of each attribute listed and leaves unlisted
        // attributes alone. A listed attribute with no values is removed.
        directoryContext.modifyAttributes(distinguishedName, DirContext.REPLACE_ATTRIBUTE,
                getAttributes());
        log.debug("Updated node " + getCommonName());
    }

    /**
     * Update the node with new attributes.
     * 
     * @param attrs
     *            (Attributes)
     * @throws NamingException
     */
    public void update(Attributes attrs)
            throws NamingException
    {
        setAttributes(attrs);
        update();
    }
}
