/*
 * Models an immutable identifier for a secured resource, made of a JMX ObjectName, a field kind
 * and a path such as "op/java.lang.String,int". Static factories build instances from an
 * ObjectName plus a name, a reflection member or an ARL descriptor, or from a serialized string.
 * The string parser tries the "objectName=...&type=...&path=..." form first and falls back to a
 * legacy "type=...&path=..." form. Each instance also holds a resource-type URL whose ObjectName
 * keeps only domain-specific key properties, which lets callers compare instances by resource
 * type. getURL lazily builds and caches the string that compareTo and toString use, while equals
 * and hashCode compare the fields directly and ignore case in attribute paths.
 */
package com.sybase.ua.security;

import com.sybase.ua.security.ac.AttributeARL;
import com.sybase.ua.security.ac.OperationARL;
import com.sybase.ua.util.AgentClientUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An immutable class representing a resource being secured.
 */
public class ResourceURL implements Comparable<ResourceURL>
{
    /**
     * Kind of member a URL points at; CLASS is used for a whole object with an empty path, and the
     * factories use CONSTRUCTOR only for reflection constructors.
     */
    public static enum ResourceFieldType
    {
        CLASS, ATTRIBUTE, METHOD, CONSTRUCTOR
    };

    /**
     * Class to parse the old Resource URL string format.
     */
    @Deprecated
    private static class OldStyleResourceURL
    {

        /**
         * Legacy type tokens; only the four *_METHOD and *_PROPERTY values pass validation, and
         * the SERVICE or PLUGIN prefix of the accepted value decides how the ObjectName is built.
         */
        public static final String TYPE_PLUGIN               = "PLUGIN";
        public static final String TYPE_SERVICE              = "SERVICE";
        public static final String TYPE_PLUGIN_METHOD        = "PLUGIN_METHOD";
        public static final String TYPE_PLUGIN_PROPERTY      = "PLUGIN_PROPERTY";
        public static final String TYPE_SERVICE_METHOD       = "SERVICE_METHOD";
        public static final String TYPE_SERVICE_PROPERTY     = "SERVICE_PROPERTY";

        /**
         * Parses a resource url string in the old "type=...&path=..." format.
         *
         * @param resUrl The old style resource url string.
         * @return The equivalent {@link ResourceURL}.
         * @throws IllegalArgumentException if the type is unsupported or the ObjectName cannot be built.
         */
        public static ResourceURL createResourceURL(final String resUrl)
        {
            // Index arithmetic cuts out the two values, e.g.
            // "type=PLUGIN_METHOD&path=p_1.0_2/stop" gives resType "PLUGIN_METHOD" (chars 5 to 18)
            // and resPath "p_1.0_2/stop"; a missing "&" makes indexOf return -1 and substring
            // throw, which the caller's catch-all handles.
            final int idx1 = resUrl.indexOf("type=");
            final int idx2 = idx1 + "type=".length();
            final int idx3 = resUrl.indexOf("&", idx2);
            final String resType = resUrl.substring(idx2, idx3);
            final int idx4 = idx3 + "&".length();
            final int idx5 = resUrl.indexOf("path=", idx4);
            final int idx6 = idx5 + "path=".length();
            final String resPath = resUrl.substring(idx6);

            ResourceFieldType type = null;
            if (resType.equals(TYPE_PLUGIN_METHOD) || resType.equals(TYPE_SERVICE_METHOD))
            {
                type = ResourceFieldType.METHOD;
            }
            else if (resType.equals(TYPE_PLUGIN_PROPERTY) || resType.equals(TYPE_SERVICE_PROPERTY))
            {
                type = ResourceFieldType.ATTRIBUTE;
            }
            else
            {
                throw new IllegalArgumentException("Unsupported resource url type argument");
            }

            // The first path element names the service or plugin; the remaining elements become
            // the new-style path.
            final String[] pathElements = resPath.split("/");
            ObjectName oname = null;
            try
            {
                // Every accepted type starts with SERVICE or PLUGIN, so one branch always runs and
                // oname is non-null afterwards.
                if (resType.startsWith(TYPE_SERVICE))
                {
                    oname = AgentClientUtil.getServiceObjectName(pathElements[0]);
                }
                else if (resType.startsWith(TYPE_PLUGIN))
                {
                    // A plugin element has the form id_version_instance, e.g. "p_1.0_2" gives id
                    // "p", version "1.0", instance 2; fewer than three parts or a non-numeric
                    // instance throws, and the caller's catch-all handles it.
                    final String[] pluginNameElements = pathElements[0].split("_");
                    final String pluginId = pluginNameElements[0];
                    final String pluginVersion = pluginNameElements[1];
                    final String instanceNumber = pluginNameElements[2];
                    oname = AgentClientUtil.getPluginObjectName(pluginId, pluginVersion, Integer.valueOf(instanceNumber));
                }
            }
            catch (final MalformedObjectNameException mone)
            {
                throw new IllegalArgumentException("Failed to create ObjectName with resource path=" + resPath);
            }

            final StringBuilder newPath = new StringBuilder();

            // Rejoins the elements after the first with "/", e.g. "svc/op/java.lang.String"
            // becomes "op/java.lang.String".
            for (int i = 1; i < pathElements.length; i++)
            {
                newPath.append(pathElements[i]);
                if ((i+1) < pathElements.length)
                {
                    newPath.append("/");
                }
            }
            // A method path with no signature element ("svc/stop", or "svc/stop/" since split
            // drops trailing empties) becomes "stop/", matching the name + "/" + empty signature
            // shape that buildResourceURLPath gives a method with no parameters.
            if (type.equals(ResourceFieldType.METHOD) && (pathElements.length == 2))
            {
                newPath.append("/");
            }
            return new ResourceURL(type, oname, newPath.toString());
        }
    }

    /**
     * Logging facility.
     */
    private static Log           log                               = LogFactory.getLog(ResourceURL.class);
    public static final String RESOURCE_PATH_SEPARATOR        = "/";

    /**
     * Joins elements in getURL and splits them in doCreateResourceURL; split takes a regex, but
     * "&" has no special meaning there.
     */
    public static final String RESOURCE_URL_ELEMENT_SEPARATOR = "&";

    /**
     * Keys of the three elements in the new string format, in the order getURL writes them.
     */
    private static final String RESOURCE_OBJECT_NAME          = "objectName";
    private static final String RESOURCE_FIELD_TYPE           = "type";
    private static final String RESOURCE_PATH                 = "path";

    /**
     * For AgentPlugin and AgentService domains, the only key property kept (and required) in a
     * resource-type ObjectName.
     */
    public static final List<String> UAF_REQ_OBJNAME_PROPS = Arrays.asList("name");

    /**
     * For the ManagedObject domain these keys are required and kept in this order; other domains
     * keep whichever of them are present.
     */
    public static final List<String> MO_REQ_OBJNAME_PROPS = Arrays.asList("pm", "type");

    /**
     * Builds an attribute URL on a plugin ObjectName and wraps the checked
     * MalformedObjectNameException into an IllegalArgumentException.
     */
    @Deprecated
    public static ResourceURL createPluginAttributeResourceURL(final String pluginId, final String pluginVersion, final int instanceNumber,
            final String attribName)
    {
        try
        {
            return createResourceURL(AgentClientUtil.getPluginObjectName(pluginId, pluginVersion, instanceNumber), attribName);
        }
        catch (final MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException("Failed to create ObjectName with pluginID=" + pluginId + "_" + pluginVersion + "_"
                    + instanceNumber);
        }
    }

    /**
     * The signature is a comma-separated list of type names; a null signature becomes an empty
     * array, giving a path such as "op/".
     */
    @Deprecated
    public static ResourceURL createPluginOperationResourceURL(final String pluginId, final String pluginVersion, final int instanceNumber,
            final String operationName, final String signature)
    {
        try
        {
            // Spaces around names are removed later, e.g. "java.lang.String, int" ends up as
            // "java.lang.String,int".
            final String[] signatureArray = signature != null ? signature.split(",") : new String[0];
            return createResourceURL(ResourceFieldType.METHOD, AgentClientUtil.getPluginObjectName(pluginId,
                    pluginVersion, instanceNumber), operationName, signatureArray);
        }
        catch (final MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException("Failed to create ObjectName with pluginID=" + pluginId + "_" + pluginVersion + "_"
                    + instanceNumber);
        }
    }

    /**
     * A whole-object resource: CLASS kind with an empty path.
     */
    public static ResourceURL createResourceURL(final ObjectName objectName)
    {
        return new ResourceURL(objectName);
    }

    /**
     * Create a {@link ResourceURL} that points at an attribute on the given object name.
     *
     * @param objectName The object name to which the attribute belongs.
     * @param attributeARL The attribute being represented.
     * @return A newly constructed {@link ResourceURL}
     */
    public static ResourceURL createResourceURL(final ObjectName objectName, final AttributeARL attributeARL)
    {
        // Only the ARL's name is used, so the path has no "/" separator.
        return new ResourceURL(ResourceFieldType.ATTRIBUTE, objectName, attributeARL.getName());
    }

    /**
     * Create a {@link ResourceURL} that points at an method on the given object name.
     *
     * @param oname The object name to which the method belongs.
     * @param operationARL The operation being represented.
     * @return A newly constructed {@link ResourceURL}
     */
    public static ResourceURL createResourceURL(final ObjectName oname, final OperationARL operationARL)
    {
        // Name and signature come from the ARL verbatim, with no trimming of the signature.
        return new ResourceURL(ResourceFieldType.METHOD, oname, buildResourceURLPath(operationARL));
    }

    /**
     * Create a {@link ResourceURL} that points to an attribute on the given object name.
     *
     * @param objectName The object name to which the attribute belongs.
     * @param attributeName The name of the attribute being represented.
     * @return A newly constructed {@link ResourceURL}
     */
    public static ResourceURL createResourceURL(final ObjectName objectName, final String attributeName)
    {
        // An attribute path is the bare name, unlike method paths, which always end with "/" and a
        // signature.
        return new ResourceURL(ResourceFieldType.ATTRIBUTE, objectName, attributeName);
    }

    /**
     * Create a {@link ResourceURL} that points at a method on the given object name.
     *
     * @param objectName The object name to which the method belongs.
     * @param operationName The method being represented.
     * @param paramTypes The method parameter types are used in cases where overloading is achieved and one has to distinguish between
     *            each of the different overloads.
     * @return A newly constructed {@link ResourceURL}
     */
    public static ResourceURL createResourceURL(final ObjectName objectName, final String operationName, final String... paramTypes)
    {
        // Calling this with no parameter types resolves to the (ObjectName, String) attribute
        // factory instead, because Java prefers non-varargs matches; pass an explicit empty array
        // to get a method URL with path "op/".
        return createResourceURL(ResourceFieldType.METHOD, objectName, operationName, paramTypes);
    }

    /**
     * Parameter classes are rendered by Class.getName, so the path matches the one
     * buildResourceURLPath(Method) gives for the same method.
     */
    public static ResourceURL createResourceURL(final ObjectName objectName, final String operationName, final Class<?>... paramTypes)
    {
        return createResourceURL(ResourceFieldType.METHOD, objectName, operationName, paramTypes);
    }

    /**
     * Create a {@link ResourceURL} that points at reflection entity.
     *
     * @param objectName The object name to which the method belongs.
     * @param member The target java.lang.reflect entity of interest
     * @return A newly constructed {@link ResourceURL}
     */
    public static <T extends Member> ResourceURL createResourceURL(final ObjectName objectName, final T member)
    {
        // A Field gives ATTRIBUTE with its name, a Method gives METHOD and a Constructor gives
        // CONSTRUCTOR, each with "name/params". A null member or any other Member kind falls
        // through to a CLASS URL with an empty path.
        if (member instanceof Field)
        {
            return new ResourceURL(ResourceFieldType.ATTRIBUTE, objectName, buildResourceURLPath((Field) member));
        }
        else if(member instanceof Method)
        {
            final String resPath = (member != null) ? buildResourceURLPath(member.getName(), ((Method) member).getParameterTypes()) : "";
            return new ResourceURL(ResourceFieldType.METHOD, objectName, resPath);
        }
        else if (member instanceof Constructor)
        {
            // Constructor.getName returns the declaring class's name, so a constructor Foo(int)
            // gives a path like "com.x.Foo/int".
            final String resPath = (member != null) ? buildResourceURLPath(member.getName(), ((Constructor<?>) member).getParameterTypes()) : "";
            return new ResourceURL(ResourceFieldType.CONSTRUCTOR, objectName, resPath);
        }

        return new ResourceURL(ResourceFieldType.CLASS, objectName, "");
    }


    /**
     * General factory; the caller picks the kind, and the path is always name + "/" + comma-joined
     * class names.
     */
    public static ResourceURL createResourceURL(final ResourceFieldType type, final ObjectName objectName, final String name, final Class<?>[] paramTypes)
    {
        return new ResourceURL(type, objectName, buildResourceURLPath(name, paramTypes));
    }

    /**
     * Same as the Class[] form but uses the given type strings, trimmed.
     */
    public static ResourceURL createResourceURL(final ResourceFieldType type, final ObjectName objectName, final String name, final String[] paramTypes)
    {
        return new ResourceURL(type, objectName, buildResourceURLPath(name, paramTypes));
    }


    /**
     * Any IllegalArgumentException from the new-format parser, including one thrown while
     * normalizing the ObjectName, triggers the legacy parser. If that also fails, the original
     * new-format exception is rethrown and the legacy one is only logged at debug level.
     */
    @SuppressWarnings("deprecation")
    public static ResourceURL createResourceURL(final String resUrl)
    {
        try
        {
            return doCreateResourceURL(resUrl);
        }
        catch (final IllegalArgumentException iae)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Failed to parse resource url string using new format.  Attempting old format.  Message=(" + iae.getMessage() + ")");
            }

            try
            {
                return OldStyleResourceURL.createResourceURL(resUrl);
            }
            catch (final Exception e)
            {
                if (log.isWarnEnabled())
                {
                    log.warn("Failed to parse resource url string using both new format and old format.  Message=(" + iae.getMessage() + ")");
                    if (log.isDebugEnabled())
                    {
                        log.debug("ResourceURL syntax error", iae);
                        log.debug("ResourceURL syntax error", e);
                    }
                }
                // Rethrowing iae rather than e gives callers the new-format message.
                throw iae;
            }
        }
    }

    /**
     * Builds an attribute URL on a service ObjectName, wrapping the checked exception as in the
     * plugin variant.
     */
    @Deprecated
    public static ResourceURL createServiceAttributeResourceURL(final String serviceId, final String attribName)
    {
        try
        {
            return createResourceURL(AgentClientUtil.getServiceObjectName(serviceId), attribName);
        }
        catch (final MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException("Failed to create ObjectName with serviceID=" + serviceId);
        }
    }

    /**
     * Same signature handling as createPluginOperationResourceURL, on a service ObjectName.
     */
    @Deprecated
    public static ResourceURL createServiceOperationResourceURL(final String serviceId, final String operationName, final String signature)
    {
        try
        {
            final String[] signatureArray = signature != null ? signature.split(",") : new String[0];

            return createResourceURL(ResourceFieldType.METHOD, AgentClientUtil.getServiceObjectName(serviceId), operationName, signatureArray);
        }
        catch (final MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException("Failed to create ObjectName with serviceID=" + serviceId);
        }
    }

    /**
     * Creates a resource path from a field.
     *
     * @param f The field to incorporate into a resource path.
     * @return The field name, or an empty string if the field is null.
     */
    static String buildResourceURLPath(final Field f)
    {
        return (f != null) ? f.getName() : "";
    }

    /**
     * A null method yields "" with no "/", unlike a method with no parameters, which yields
     * "name/".
     */
    static String buildResourceURLPath(final Method m)
    {
        if (m == null)
        {
            return "";
        }
        return buildResourceURLPath(m.getName(), m.getParameterTypes());
    }

    static String buildResourceURLPath(final OperationARL op)
    {
        // Concatenates name and signature as given, so the ARL's signature format passes through
        // unchanged.
        return op.getName() + "/" + op.getSignature();
    }

    /**
     * Class.getName gives primitives as "int" and arrays in descriptor form such as
     * "[Ljava.lang.String;"; e.g. ("op", {String.class, int.class}) gives
     * "op/java.lang.String,int", and a null array gives "op/".
     */
    static String buildResourceURLPath(final String operationName, final Class<?>[] paramTypes)
    {
        Class<?>[] parms = paramTypes;
        if (parms == null)
        {
            parms = new Class[0];
        }

        final StringBuilder sig = new StringBuilder();
        for (int i = 0; i < parms.length; i++)
        {
            sig.append(parms[i].getName());
            if ((i + 1) < parms.length)
            {
                sig.append(',');
            }
        }
        return operationName + "/" + sig.toString();
    }

    /**
     * Each type name is trimmed before joining; a null array is treated as empty, giving "name/".
     */
    static String buildResourceURLPath(final String operationName, String[] paramTypes)
    {
        if( paramTypes == null )
        {
            paramTypes = new String[0];
        }

        final StringBuilder sig = new StringBuilder();
        for (int i = 0; i < paramTypes.length; i++)
        {
            sig.append(paramTypes[i].trim());
            if ((i + 1) < paramTypes.length)
            {
                sig.append(',');
            }
        }
        return operationName + "/" + sig.toString();
    }

    /**
     * Parses "objectName=...&type=...&path=...", in any key order; unknown keys are ignored and a
     * repeated key keeps its last value.
     */
    private static ResourceURL doCreateResourceURL(final String resUrl)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Building ResourceURL from string: " + resUrl);
        }

        // An empty input splits into one empty token, which has no "=" and is rejected below.
        final String[] tokens = resUrl.split(RESOURCE_URL_ELEMENT_SEPARATOR);

        // Three keys are expected; a capacity of 5 with load factor 1.0 holds them without
        // resizing.
        final Map<String, String> tokenMap = new HashMap<String, String>(5, 1.0f);
        for (final String token : tokens)
        {
            // Splitting at the first "=" keeps later ones in the value, which ObjectNames need,
            // e.g. "objectName=d:name=x" gives key "objectName" and value "d:name=x".
            final int eqindex = token.indexOf("=", 0);
            if (eqindex < 0)
            {
                throw new IllegalArgumentException("Resource URL '" + resUrl + "' contains an element without '='");
            }
            final String key = token.substring(0, eqindex);
            final String value = token.substring(eqindex + 1);
            tokenMap.put(key, value);
        }

        final String resTypeStr = tokenMap.get(RESOURCE_FIELD_TYPE);
        final String onameStr = tokenMap.get(RESOURCE_OBJECT_NAME);
        final String pathStr = tokenMap.get(RESOURCE_PATH);

        if (resTypeStr == null)
        {
            final String msg = "Resource URL '" + resUrl + "' does not contain the required '" + RESOURCE_FIELD_TYPE + "' key";
            throw new IllegalArgumentException(msg);
        }

        if (onameStr == null)
        {
            final String msg = "Resource URL '" + resUrl + "' does not contain the required '" + RESOURCE_OBJECT_NAME + "' key";
            throw new IllegalArgumentException(msg);
        }

        try
        {
            // Type matching is case-insensitive ("method" becomes METHOD). An unknown name makes
            // valueOf throw IllegalArgumentException, which is not caught here and so reaches the
            // legacy fallback. A missing path becomes "".
            final ResourceFieldType resType = ResourceFieldType.valueOf(resTypeStr.toUpperCase());
            final ObjectName oname = ObjectName.getInstance(onameStr);

            return new ResourceURL(resType, oname, (pathStr != null) ? pathStr : "");
        }
        catch (final MalformedObjectNameException mone)
        {
            log.error("Resource URL '" + resUrl + "' does not contain a valid ObjectName", mone);
            throw new IllegalArgumentException("Resource URL '" + resUrl + "' does not contain a valid ObjectName");
        }
    }

    /** Cache the ResourceURL string representation - not thread safe but operation is idempotent */
    private transient String         _cachedResourceUrlString = null;
    /**
     * The three identity fields; equals, hashCode and getURL are built from these alone.
     */
    private final ResourceFieldType  _resourceFieldType;
    private final ObjectName         _resourceObjectName;
    private final String             _resourcePath;
    /**
     * Set only in the constructor, either to this or to a separate instance on the normalized
     * ObjectName.
     */
    private ResourceURL              _resourceTypeUrl         = null;

    /**
     * Whole-object constructor: CLASS kind with an empty path.
     */
    protected ResourceURL(final ObjectName objectName)
    {
        this(ResourceFieldType.CLASS, objectName, "");
    }

    /**
     * objectName must be non-null because normalization dereferences it, and an ObjectName that
     * lacks the domain's required key properties makes construction throw
     * IllegalArgumentException.
     */
    protected ResourceURL(final ResourceFieldType resourceType, final ObjectName objectName, final String path)
    {
        _resourceFieldType = resourceType;
        _resourceObjectName = objectName;
        _resourcePath = path;

        final ObjectName resTypeObjectName = normalizeResourceTypeObjectName(objectName);
        // ObjectName.equals compares canonical names, so key order does not matter.
        // "ManagedObject:pm=p,type=t,id=7" normalizes to "ManagedObject:pm=p,type=t" and gets a
        // separate type URL, whose own normalization returns an equal name, so it points at itself
        // and the recursion stops after one level.
        if (!objectName.equals(resTypeObjectName))
        {
            _resourceTypeUrl = new ResourceURL(_resourceFieldType, resTypeObjectName, _resourcePath);
        }
        else
        {
            _resourceTypeUrl = this;
        }
    }

    /**
     * Compare this {@link ResourceURL}'s resource type with another {@link ResourceURL}.
     *
     * A resource type is the {@link ResourceURL} built from the normalized object name, keeping only the required key properties.
     *
     * @param o The other {@link ResourceURL} to be compared
     * @return A -ve, 0 or +ve integer indicating the comparison result.
     */
    public int compareResourceTypes(final ResourceURL o)
    {
        // Both sides are reduced to their resource-type URLs and then ordered by their string
        // forms.
        return getResourceTypeUrl().compareTo(o.getResourceTypeUrl());
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(final ResourceURL o)
    {
        // Lexicographic order of the getURL strings, i.e. by object name first, then kind, then
        // path.
        return getURL().compareTo(o.getURL());
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Instances are equal when object name, kind and path match; the cached string and the
        // type URL take no part.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ResourceURL other = (ResourceURL) obj;
        if (_resourceObjectName == null)
        {
            if (other._resourceObjectName != null)
            {
                return false;
            }
        }
        else if (!_resourceObjectName.equals(other._resourceObjectName))
        {
            return false;
        }

        if (_resourceFieldType == null)
        {
            if (other._resourceFieldType != null)
            {
                return false;
            }
        }
        else if (!_resourceFieldType.equals(other._resourceFieldType))
        {
            return false;
        }

        if (_resourcePath == null)
        {
            if (other._resourcePath != null)
            {
                return false;
            }
        }
        else
        {
            // Kinds are already equal here, so both sides are attributes, and attribute paths
            // match ignoring case, e.g. "HeapSize" equals "heapsize"; all other paths must match
            // exactly.
            if (ResourceFieldType.ATTRIBUTE.equals(_resourceFieldType))
            {
                if (!_resourcePath.equalsIgnoreCase(other._resourcePath))
                {
                    return false;
                }
            }
            else if (!_resourcePath.equals(other._resourcePath))
            {
                return false;
            }
        }

        return true;
    }

    public String getResourceDomain()
    {
        return _resourceObjectName.getDomain();
    }

    public ResourceFieldType getResourceFieldType()
    {
        return _resourceFieldType;
    }

    public ObjectName getResourceObjectName()
    {
        return _resourceObjectName;
    }

    public String getResourcePath()
    {
        return _resourcePath;
    }

    /**
     * Splits on "/", e.g. "op/java.lang.String,int" gives ["op", "java.lang.String,int"], "op/"
     * gives ["op"] because split drops trailing empties, and "" gives [""].
     */
    public String[] getResourcePathElements()
    {
        return getResourcePath().split(RESOURCE_PATH_SEPARATOR);
    }

    /**
     * Returns this when the object name already holds only the required key properties.
     */
    public ResourceURL getResourceTypeUrl()
    {
        return _resourceTypeUrl;
    }

    /**
     * Return a representation of this {@link ResourceURL}.
     *
     * @return The URL
     */
    public String getURL()
    {
        // Builds a string such as "objectName=ManagedObject:pm=p,type=t&type=METHOD&path=op/int"
        // once; concurrent callers may each build it, but they all produce the same text.
        if (_cachedResourceUrlString == null)
        {
            _cachedResourceUrlString = RESOURCE_OBJECT_NAME + "=" + _resourceObjectName + RESOURCE_URL_ELEMENT_SEPARATOR +
                                      RESOURCE_FIELD_TYPE + "=" + _resourceFieldType + RESOURCE_URL_ELEMENT_SEPARATOR +
                                      RESOURCE_PATH + "=" + _resourcePath;
        }
        return _cachedResourceUrlString;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Mirrors equals: attribute paths are lowercased before hashing, so paths that differ only
        // in case hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_resourceObjectName == null) ? 0 : _resourceObjectName.hashCode());
        String path = (_resourcePath != null) ? _resourcePath : "";
        path = (_resourceFieldType == null) ? path :
                    _resourceFieldType.equals(ResourceFieldType.ATTRIBUTE) ? path.toLowerCase() : path;
        // A null path contributes 0 rather than the hash of "".
        result = prime * result + ((_resourcePath == null) ? 0 : path.hashCode());
        result = prime * result + ((_resourceFieldType == null) ? 0 : _resourceFieldType.hashCode());
        return result;
    }


    /**
     * Returns true when this instance's object name is already in its normalized resource type form.
     *
     * @return true if the ResourceURL is its own resource type url.
     */
    public boolean isResourceTypeUrl()
    {
        // Identity comparison works because the constructor assigns this exactly when
        // normalization leaves the name unchanged.
        return _resourceTypeUrl == this;
    }

    /**
     * Returns a {@link String} representation of this {@link ResourceURL}.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return getURL();
    }

    /**
     * Builds an {@link ObjectName} that keeps only the key properties required for the object name's domain.
     *
     * @param objectName The object name to normalize
     * @return A new {@link ObjectName} containing only the values specified.
     */
    protected ObjectName normalizeResourceTypeObjectName(final ObjectName objectName)
    {
        // Builds "domain:" followed by the kept key properties, then parses the result back into
        // an ObjectName.
        final StringBuilder sb = new StringBuilder();
        final String domain = objectName.getDomain();
        sb.append(domain).append(":");

        final Hashtable<String, String> ht = objectName.getKeyPropertyList();

        // "AgentPlugin:name=p,ver=1" becomes "AgentPlugin:name=p"; a missing name throws.
        if (domain.equals("AgentPlugin") || domain.equals("AgentService"))
        {
            if (ht.containsKey(UAF_REQ_OBJNAME_PROPS.get(0)))
            {
                sb.append(UAF_REQ_OBJNAME_PROPS.get(0)).append("=").append(ht.get(UAF_REQ_OBJNAME_PROPS.get(0)));
            }
            else
            {
                throw new IllegalArgumentException("The objectName does not contain the required '" + UAF_REQ_OBJNAME_PROPS.get(0) + "' property'");
            }
        }
        else if (domain.equals("ManagedObject"))
        {
            // Both pm and type are required and are written as "pm=..,type=..".
            final Iterator<String> ki = MO_REQ_OBJNAME_PROPS.iterator();
            while (ki.hasNext())
            {
                final String k = ki.next();
                if (!ht.containsKey(k))
                {
                    throw new IllegalArgumentException("The objectName does not contain the required '" + k + "' property.");
                }

                sb.append(k).append("=").append(ht.get(k));
                if (ki.hasNext())
                {
                    sb.append(",");
                }
            }
        }
        else
        {
            // Other domains keep whichever of pm and type are present, comma-joined. The length
            // check tells whether anything follows "domain:", so the comma goes only between kept
            // keys. If neither key is present, the string has no key properties, which ObjectName
            // rejects, so construction fails below.
            final Iterator<String> ki = MO_REQ_OBJNAME_PROPS.iterator();
            while (ki.hasNext())
            {
                final String k = ki.next();
                if (ht.containsKey(k))
                {
                    if (sb.length() > domain.length() + 1)
                    {
                        sb.append(",");
                    }
                    sb.append(k).append("=").append(ht.get(k));
                }
            }
        }

        // Values copied from a valid ObjectName normally parse again; any failure is reported as
        // IllegalArgumentException, like the other normalization errors.
        try
        {
            return new ObjectName(sb.toString());
        }
        catch (final MalformedObjectNameException e)
        {
            throw new IllegalArgumentException("Failed to build a valid resource type ObjectName from the normalized object name string");
        }
    }
}
