/*
 * Converts a ResourceURL into the older query-style string "type=<resource type>&path=<resource
 * path>". convertResourceURL picks a service or plugin branch from the URL's domain and takes the
 * id from the object name's "name" key. It passes the pieces to a private builder, which fills a
 * new instance through createResourceURL, and toString renders that pair. Instances hold only
 * these two fields and are created only inside the class. Unsupported domains or field types are
 * logged and give null.
 */
package com.sybase.ua.security;

import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Pre30ResourceURL {

	public static String convertResourceURL(ResourceURL resURL) {
		String ret = null;

		String domain = resURL.getResourceDomain();
		ObjectName oname = resURL.getResourceObjectName();
		ResourceURL.ResourceFieldType type = resURL.getResourceFieldType();

		if (domain.equals("AgentService")) {
			String serviceId = oname.getKeyProperty("name");
			if (type == ResourceURL.ResourceFieldType.ATTRIBUTE) {
				String attribName = resURL.getResourcePath();
				ret = createServiceAttributeResourceURL(serviceId, attribName).toString();
			} else if (type == ResourceURL.ResourceFieldType.METHOD) {
				// For methods, the first path element is the operation name and an optional second
				// element is its signature.
				String[] pathArray = resURL.getResourcePathElements();
				String operationName = pathArray[0];
				String signature = (pathArray.length > 1)? pathArray[1] : null;
				ret = createServiceOperationResourceURL(serviceId, operationName, signature).toString();
			} else {
				log.error("Unsupported type in URL: " + resURL);
			}
		} else if (domain.equals("AgentPlugin")) {
			String pluginVersionId = oname.getKeyProperty("name");
			// The name must have at least three "_"-separated parts (id, version, instance) or
			// indexing throws, and the third must parse as an integer. Any parts after the third
			// are dropped.
			String[] pluginNameElements = pluginVersionId.split("_");
			String pluginId = pluginNameElements[0];
			String pluginVersion = pluginNameElements[1];
			String instanceNumber = pluginNameElements[2];
			if (type == ResourceURL.ResourceFieldType.ATTRIBUTE) {
				String attribName = resURL.getResourcePath();
				ret = createPluginAttributeResourceURL(pluginId, pluginVersion, Integer.parseInt(instanceNumber), attribName).toString();
			} else if (type == ResourceURL.ResourceFieldType.METHOD) {
				String[] pathArray = resURL.getResourcePathElements();
				String operationName = pathArray[0];
				String signature = (pathArray.length > 1)? pathArray[1] : null;
				ret = createPluginOperationResourceURL(pluginId, pluginVersion, Integer.parseInt(instanceNumber), operationName, signature).toString();
			} else {
				log.error("Unsupported type in URL: " + resURL);
			}
		} else {
			log.error("Unsupported domain: " + domain);
		}

		return ret;
	}

	private static Pre30ResourceURL createPluginAttributeResourceURL(String pluginId, String pluginVersion, int instanceNumber, String attribName) {

		String instanceNumberString = (new Integer(instanceNumber)).toString();

		// Parsing and reprinting normalizes the instance number, so name "FBA_1_07" with attribute
		// "Status" yields "type=PLUGIN_PROPERTY&path=FBA_1_7/Status".
		String resPath = pluginId + "_" + pluginVersion + "_" + instanceNumberString + "/" + attribName;
		return createResourceURL(Resource.TYPE_PLUGIN_PROPERTY, resPath);
	}

	private static Pre30ResourceURL createPluginOperationResourceURL(String pluginId, String pluginVersion, int instanceNumber, String operationName, String signature) {

		String instanceNumberString = (new Integer(instanceNumber)).toString();
		// A null signature becomes empty, which leaves a trailing separator, e.g. "FBA_1_7/stop/".
		String sig = "";
		if (signature != null) {
			sig = signature;
		}
		String resPath = pluginId + "_" + pluginVersion + "_" + instanceNumberString + "/" +
				 operationName + "/" + sig;
		return createResourceURL(Resource.TYPE_PLUGIN_METHOD, resPath);
	}

	private static Pre30ResourceURL createResourceURL(String resType, String resPath) {
		Pre30ResourceURL resUrl = new Pre30ResourceURL();
		resUrl.setResourceType(resType);
		resUrl.setResourcePath(resPath);
		return resUrl;
	}

	private static Pre30ResourceURL createServiceAttributeResourceURL(String serviceId,	String attribName) {
		String resPath = serviceId + Resource.RESOURCE_PATH_SEPARATOR + attribName;
		return createResourceURL(Resource.TYPE_SERVICE_PROPERTY, resPath);
	}


	private static Pre30ResourceURL createServiceOperationResourceURL(String serviceId,
			String operationName, String signature) {
		// As in the plugin case, a missing signature yields a path ending in the separator, such
		// as "svc/stop/".
		String sig = "";
		if (signature != null) {
			sig = signature;
		}
		String resPath = serviceId + Resource.RESOURCE_PATH_SEPARATOR + operationName + Resource.RESOURCE_PATH_SEPARATOR
				+ sig;
		return createResourceURL(Resource.TYPE_SERVICE_METHOD, resPath);
	}

	private static final String RESOURCE_TYPE = "type";
	private static final String RESOURCE_PATH = "path";
	private static Log log = LogFactory.getLog(Pre30ResourceURL.class);

	private String resourceType;

	private String resourcePath;

	/**
	 * Private, so only the static builders create instances, and each one sets both fields before
	 * returning it.
	 */
	private Pre30ResourceURL() {
	}


	public String toString() {
		return getURL();
	}

	/**
	 * Type and path are joined without escaping, so a path that contains "&" or "=" makes the
	 * result ambiguous to split.
	 */
	private String getURL() {
		String url = RESOURCE_TYPE + "=" + resourceType + "&" + RESOURCE_PATH + "="
				+ resourcePath;
		return url;
	}

	private void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	private void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
