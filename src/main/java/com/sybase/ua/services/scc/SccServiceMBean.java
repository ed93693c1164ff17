package com.sybase.ua.services.scc;

import com.sybase.scc.model.app.ManagedObjectType;
import com.sybase.scc.model.app.ui.Command;
import com.sybase.scc.model.app.ui.ManagedObjectMenu;
import com.sybase.scc.model.resource.ResourceProfile;
import com.sybase.scc.model.resource.ResourceType;
import com.sybase.scc.model.resource.ResourceTypeVersion;
import com.sybase.scc.repository.IKeyPerformanceArea;
import com.sybase.scc.repository.IStatistic;
import com.sybase.scc.repository.IStatisticsFilter;
import com.sybase.scc.sdk.SccPrincipal;
import com.sybase.scc.sdk.SccSdkException;
import com.sybase.ua.security.annotation.Access;
import com.sybase.ua.security.annotation.AccessType;
import com.sybase.ua.security.annotation.Security;
import com.sybase.ua.service.AgentServiceMBean;
import com.sybase.ua.services.scc.backend.InvalidResourceTypeException;
import com.sybase.ua.services.scc.backend.ManagedResourceVersionInfo;
import com.sybase.ua.services.scc.ds.DirectoryService;
import com.sybase.ua.services.scc.module.ProductModulePluginBase;
import com.sybase.ua.util.VersionNumber;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectInstance;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.TabularData;

/**
 * SccService MBean interface.
 * 
 * The SccService exposes common operations for the SCC2 user interface.
 */
public interface SccServiceMBean extends AgentServiceMBean {
	/**
	 * Interface fields are implicitly public static final. These String constants are copied into
	 * each caller when the caller is compiled.
	 */
	String ID				= "SccService";
	String SERVICE_VERSION	= "2.0.0";
	String BUILD_NUMBER		= "1";
	String SCC_JMX_DOMAIN	= "com.sybase.scc";
	String SCC_NOTIFICATION_PRODUCT_MODULE = "SCC_NOTIFICATION_PRODUCT_MODULE";
	
	/**
	 * The managed object goes in and comes back as CompositeData, so it crosses JMX as open data.
	 * A bad object name comes back to the caller as MalformedObjectNameException.
	 */
	CompositeData createManagedObject(
			SccPrincipal principal, CompositeData managedObject)
	throws OpenDataException, MalformedObjectNameException;
	
	ObjectInstance createJmxManagedObject(SccPrincipal principal, String managedObjectId)
	throws SccServiceException;
	
	CompositeData getManagedObject(SccPrincipal principal, String name)
	throws OpenDataException, MalformedObjectNameException;
	
	void updateManagedObject(
			SccPrincipal principal, CompositeData managedObject)
			throws SccServiceException;
	
	boolean deleteManagedObject(
			SccPrincipal principal, String id, boolean recursive)
			throws SccServiceException;
	
	TabularData getManagedObjects(SccPrincipal principal, CompositeData filter)
	throws OpenDataException, MalformedObjectNameException;
	
	TabularData getManagedObjects(SccPrincipal principal, String name, String type)
	throws OpenDataException, MalformedObjectNameException;
	
	/**
	 * The no-argument form and the String form differ in arity, so a null targetType still picks
	 * this String overload.
	 */
	TabularData retrieveObjectHierarchies()
	throws OpenDataException;
	
	TabularData retrieveObjectHierarchies(String targetType)
	throws OpenDataException;
	
    /**
     * The remove, retrieve and assign persistent-value operations are keyed by an access level, a
     * context map and an id, not by a principal.
     */
    Boolean removePersistentValue(final Integer accessLevel,
            final Map<String, String> context,
            final String id) throws SccServiceException;
    
    String retrievePersistentValue(final Integer accessLevel,
            final Map<String, String> context,
            final String id) throws SccServiceException;
	
	TabularData retrieveObjectHierarchiesExtensions()
	throws OpenDataException;
	
	TabularData retrieveObjectHierarchyNodes()
	throws OpenDataException;
	
	/**
	 * Returns nothing and declares no checked exception.
	 */
	void logout(SccPrincipal sccLogin);
	
	CompositeData getCurrentLogin(SccPrincipal sccPrincipal)
	throws OpenDataException;
	
	void createLogin(SccPrincipal sccLogin, CompositeData login)
	throws SccServiceException;
	
	void updateLogin(SccPrincipal sccLogin, CompositeData updatedLogin)
	throws SccServiceException;
	
	void dropLogin(SccPrincipal sccLogin, CompositeData succeedingLogin)
	throws SccServiceException;
	
	void createGroup(SccPrincipal sccLogin, CompositeData group)
	throws SccServiceException;
	
	void dropGroup(SccPrincipal sccLogin, CompositeData group)
	throws SccServiceException;
	
	TabularData getGroups(SccPrincipal sccLogin)
	throws OpenDataException;
	
	TabularData getLogins(SccPrincipal sccLogin)
	throws OpenDataException;
	
	TabularData getPossibleRoleAssociations(SccPrincipal sccLogin)
	throws OpenDataException;
	
	/**
	 * Unlike createGroup and dropGroup, this declares no checked exception, so callers have no
	 * SccServiceException to catch here.
	 */
	void updateGroup(SccPrincipal principal, CompositeData group);
	
	TabularData getSecurityOptions(SccPrincipal sccLogin)
	throws OpenDataException;
	
	/**
	 * Like updateGroup, this declares no checked exception.
	 */
	void updateSecurityOption(SccPrincipal sccLogin,
	                          CompositeData securityOption);
	
	TabularData getUsers(SccPrincipal sccLogin)
	throws OpenDataException;
	
	/**
	 * hasProductRole checks one resource name. hasRole checks a collection of names against one
	 * role.
	 */
	boolean hasProductRole(SccPrincipal sccPrincipal, String resourceName, 
	                       String role);
	
	boolean hasSystemRole(SccPrincipal sccPrincipal, String resourceName);
	
	boolean hasRole(SccPrincipal sccPrincipal, Collection<String> resourceNames, String role);
	
	/**
	 * Takes a login name and a resource name, not a principal.
	 */
	void clearRoleCache(String loginName, String resourceName);
	
	/**
	 * The relation type is passed as a managedObjectRelation. The boolean is a separate flag
	 * supplied by the caller.
	 */
	boolean administerManagedObjectRelation(SccPrincipal sccLogin,
	                                        String belongsToId,
	                                        String memberId,
	                                        managedObjectRelation relation,
	                                        boolean refreshRelations)
	throws SccServiceException;
	
	/**
	 * Declares SccSdkException, unlike the SccServiceException used by most operations here.
	 */
	boolean createPresentationType(CompositeData type)
	throws SccSdkException;
	
	/**
	 * The type is identified by its XML text rather than by an id.
	 */
	boolean dropPresentationType(String presentationTypeXml);
	
	TabularData retrievePresentationTypes()
	throws OpenDataException;
	
	/**
	 * Used to assign an attribute for a managed object.
	 * <p>
	 * The existing value will be returned. Otherwise null.
	 * </p>
	 */
	String assignMOAttribute(SccPrincipal sccPrincipal, String managedObjectId, String key,
			String value) throws SccServiceException;
	
	/**
	 * Used to remove an attribute from a managed object.
	 */
	void removeMOAttribute(SccPrincipal sccPrincipal, String managedObjectString,
			String key) throws SccServiceException;
	
	/**
	 * Used to retrieve an attribute from a managed object.
	 */
	String retrieveMOAttributeValue(SccPrincipal sccPrincipal, String managedObjectId, String key) 
			throws SccServiceException;
	
	/**
	 * The application resource setter and getter take no principal, and neither declares a checked
	 * exception.
	 */
	void setApplicationResourceValue(String key, String value);
	
	String getApplicationResourceValue(String key);
	
	TabularData getProductModules(SccPrincipal principal)
	throws OpenDataException;
	
	TabularData getProductModulesById(SccPrincipal principal, String id)
	throws OpenDataException;
	
	CompositeData getProductModule(SccPrincipal principal, String id, int[] version)
	throws OpenDataException;
	
	CompositeData getProductModuleByGuid(SccPrincipal principal, String guid)
	throws OpenDataException;
	
	/**
	 * Retrieve the ManagedObjectTypes available beneath the passed-in ResourceType.
	 */
	List<ManagedObjectType> getManagedObjectTypes(SccPrincipal principal, ResourceType parentType);
	
	/**
	 * This overload returns a List and may throw SccServiceException. The String overload below
	 * returns TabularData instead.
	 */
	List<ManagedObjectType> getManagedObjectTypes(SccPrincipal principal) throws SccServiceException;
	
	/**
	 * A bare null for parentType does not compile, because it fits both this overload and the
	 * ResourceType one. Cast it to String or to ResourceType.
	 */
	TabularData getManagedObjectTypes(SccPrincipal principal, String parentType)
	throws OpenDataException;
	
	CompositeData addAuthenticationProfile(SccPrincipal principal, String serverName,
	                                       String profileName,
	                                       boolean enableMasterLogin,
	                                       TabularData keyValues)
	throws SccServiceException;
	
	CompositeData getAuthenticationProfile(SccPrincipal principal, String profileName)
	throws SccServiceException;
	
	/**
	 * Returns a boolean and declares no checked exception, unlike addAuthenticationProfile.
	 */
	boolean dropAuthenticationProfile(SccPrincipal principal, String serverName, String profileName);
	
	/**
	 * Adds the specified Connection Profile.  Key/Value data is optional
	 * 
	 * @return The added ConnectionProfile, as a CompositeData
	 * @throws SccServiceException
	 */
	CompositeData addConnectionProfile(SccPrincipal principal, String serverName,
                                       String profileName,
                                       TabularData keyValues)
	throws SccServiceException;
	
	/**
	 * Like dropAuthenticationProfile, this returns a boolean and declares no checked exception.
	 */
	boolean dropConnectionProfile(SccPrincipal principal, String serverName, String profileName);
	
	/**
	 * Adds the specified perspective.
	 * 
	 * @param principal  authenticated principal
	 * @param moType     The type of the Managed Object this perspective is for
	 * @param name       The name of the perspective
	 * @param properties The key:value pairs associated with the perspective
	 * @return A CompositeData representation of the added perspective
	 */
	CompositeData addPerspectiveView(SccPrincipal principal, String moType, 
			String name, CompositeData properties) 
			throws OpenDataException;
	
	boolean addManagedObjectRelation(SccPrincipal principal, String targetId, String sourceId, 
			managedObjectRelation relatedBy);	
	
	boolean dropManagedObjectRelation(SccPrincipal principal, String targetId, String sourceId, 
			managedObjectRelation relatedBy);
	
	/**
	 * accessLevel is a boxed Integer and the result a boxed Boolean, as in removePersistentValue
	 * and retrievePersistentValue.
	 */
	Boolean assignPersistentValue(final Integer accessLevel, 
            final Map<String, String> context, 
            final String id,
            final String jsonState) throws SccServiceException;
	
	/**
	 * Performs permission validation for the specified permissionName.
	 * 
	 * @param principal			authenticated principal
	 * @param permissionName	security permission being queried
	 * @param accessElevation	any access elevation required for the
	 * 							operation.
	 * @return  true 			if login has such permission
	 */
	boolean hasMenuAccess(SccPrincipal principal, String permissionName, long accessElevation);
	
	List<ManagedObjectMenu> retrieveManagedObjectMenus() throws SccServiceException;
	
	/**
	 * Writing needs sccAdminRole or sccTest1Role. Reading, below, also admits sccTest2Role, so a
	 * test2 login can read the value but not set it.
	 */
	@Security(@Access(role = {"sccAdminRole", "sccTest1Role"}, access = AccessType.WRITE))
	void setTestAttribute(String testAttribute);
	@Security(@Access(role = {"sccAdminRole", "sccTest1Role", "sccTest2Role"}, access = AccessType.READ))
	String getTestAttribute();
	
	/**
	 * @param sccPrincipal		The user frmo this principal will be used
	 * @param managedObjectId	The parent object beneath which the related
	 * 							objects are being retrieved.
	 * @param relatedBy			The relationship the retrieved objects have to
	 * 							the specified managedObject.
	 * @return List of Strings, containing the GUIDs of the related objects
	 */
	List<String> getRelatedManagedObjectGuids(SccPrincipal sccPrincipal,
	                                          String managedObjectId,
	                                          managedObjectRelation relatedBy)
	throws SccServiceException;
 	
	/**
	 * Return true if the specified version number supports dynamic versioning.
	 */
	boolean hasDynamicVersionSupport(ResourceTypeVersion version);
	
	/**
	 * Return true if the specified version number supports authenticated dynamic
	 * versioning. 
	 */
	boolean hasAuthenticatedDynamicVersionSupport(ResourceTypeVersion version);
	
	/*
	 * Register the product module plugin
	 */
	void registerProductModulePlugin(final ProductModulePluginBase plugin) throws SccServiceException;
	
	/*
	 * Unregister the product module plugin
	 */
	void unregisterProductModulePlugin(final ProductModulePluginBase plugin) throws SccServiceException;

	/**
	 * Shares its name with the CompositeData-returning getProductModule. This form works on
	 * ResourceProfile objects directly and may throw SccServiceException.
	 */
	ResourceProfile getProductModule(SccPrincipal principal, ResourceProfile module) throws SccServiceException;
	ResourceTypeVersion getProductModuleTypeVersion(SccPrincipal principal, ResourceTypeVersion typeVersion) throws SccServiceException;
        
    /**
     * Declares no checked exception, unlike executeImmediateCollection.
     */
    void enableCollections(SccPrincipal sccPrincipal,
                          String instanceId);
            
    void executeImmediateCollection(SccPrincipal sccPrincipal,
                                   String instanceId,
                                   String resourceId) throws SccServiceException;
	
	/**
	 * Retrieve the top-most managed objects
	 * @param sccPrincipal authenticated user
	 * @return List of top-most managed objects
	 * @throws SccServiceException
	 */
	 public List<ResourceProfile> getTopManagedObjects(SccPrincipal sccPrincipal) throws SccServiceException;

	 /**
 	 * Return the children managed objects based on a specific managed object
	 * @param sccPrincipal authenticated user
	 * @param managedObjectGuid - parent managed object GUID
        * @return List of children managed objects
        * @throws SccServiceException
        */
        public List<ResourceProfile> getChildManagedObjects(SccPrincipal sccPrincipal, String managedObjectGuid)  throws SccServiceException ;

        /**
	 * Return the related managed objects given a managed object and the relationship
	 * @param sccPrincipal authenticated user
	 * @param managedObjectGuid - parent managed object GUID
	 * @param relatedBy - the relationship with the related objects
        * @return List of related managed objects
        * @throws SccServiceException
        */
        public List<ResourceProfile> getRelatedManagedObjects(
            SccPrincipal sccPrincipal, 
			String managedObjectGuid, 
			managedObjectRelation relatedBy) throws SccServiceException;

        /**
         * A bare null as the second argument does not compile, because it matches both the String
         * and the ResourceProfile overload. Cast it to pick one.
         */
        public List<ResourceProfile> getRelatedManagedObjects(
            SccPrincipal sccPrincipal, 
			ResourceProfile managedObject, 
			managedObjectRelation relatedBy) throws SccServiceException;

        public List<ManagedObjectType> getRelatedManagedObjectTypes(
            SccPrincipal sccPrincipal, 
			String managedObjectGuid, 
			managedObjectRelation relatedBy) throws SccServiceException;

        /**
         * As with getRelatedManagedObjects, a bare null managed object is ambiguous between the
         * String and ResourceProfile forms, so it must be cast.
         */
        public List<ManagedObjectType> getRelatedManagedObjectTypes(
            SccPrincipal sccPrincipal, 
			ResourceProfile managedObject, 
			managedObjectRelation relatedBy) throws SccServiceException;
	/*
	 * Return the list of managed objects given the list of managed object names(IDs).
	 * @param sccPrincipal authenticated user
	 * @param managedObjectIds The list of managed objects(Ids) to be retrieved. 
	 * @param bIncludeChildren Set true if only one managedObjectId is requested and children 
     *                         need to be returned together.
	 * @return List of managed objects satisfying the search critieria. 
 	 * @throws SccServiceException
 	 */
    public List<ResourceProfile> getManagedObjects(
							SccPrincipal sccPrincipal,  
							List<String> managedObjectIds,
							boolean bIncludeChildren) throws SccServiceException;
		/**
		* Perform validation on the properties of the given managed object.
		 * @param sccPrincipal authenticated user.
		 * @param managedObjectId The managed object id to be validated.
		 * @throws SccServiceException
		*/
		public void validateManagedObject(SccPrincipal sccPrincipal, String managedObjectId) 
						throws SccServiceException;

		/**
		* Validataion methods on authentication profile references.
		 * @param sccPrincipal
		 * @param resourceGuid
		 * @throws SccServiceException
		 */
		public boolean validateSecurityProfiles(SccPrincipal sccPrincipal, String resourceGuid) 
						throws SccServiceException;				

    /**
     * Return the list of connection profiles names of a specific type
     * @param sccPrincipal authenticated user.
     * @param connectionProfileType The connection profile type to return
     * @return The list of connection profile names
     * @throws SccServiceException  
     */
    public List<String> getConnectionProfileNames(
			SccPrincipal sccPrincipal,
			String connectionProfileType) 
			throws SccServiceException;
    
    /**
     * Return the connection profile properties
     * @param sccPrincipal authenticated user.
     * @param connectionProfileName The connection profile name
     * @param connectionProfileType The connection profile type
     * @return The list of connection profile properties
     * @throws SccServiceException
     */
    public TabularData getConnectionProfileProperties(
            SccPrincipal sccPrincipal,
            String connectionProfileName,
            String connectionProfileType) 
            throws SccServiceException;

	/**
	 * Return the resource types define for the given login.
	 * @param sccPrincipal The user with the resource types
	 * @return The list of different resource types.
	 */
	public List<ManagedObjectType> getDisplayManagedObjectTypes(SccPrincipal sccPrincipal) 
	throws SccServiceException;

    /**
     * Send a JMX Notification
     * @param JMX Notification to send
     * @return void
     */
    public void sendJmxNotification(final Notification notification)
            throws SccServiceException;
    	
	/**
	 * Retrieves a resourceModules (i.e. product profiles) for an IViewDatasource in CompositeData/TabularData form
	 * @param SccPrincipal principal
	 * @param CompositeData listenerFilter - if null, retrieve all resource modules
	 * @return TabularData containing resource modules
	 * @throws OpenDataException
	 */
	TabularData retrieveResourceModules(SccPrincipal principal, CompositeData listenerFilter) throws OpenDataException;
		

   	/**
   	 * The filter is passed through as an IStatisticsFilter. retrieveStatisticsKpi takes a parent
   	 * KPI id and a list of statistic names instead of a resource id.
   	 */
   	IKeyPerformanceArea retrieveStatistics(SccPrincipal sccPrincipal, String resourceId,
   			String kpaId, IStatisticsFilter filter) throws SccServiceException;
           
   	Collection<IStatistic> retrieveStatisticsKpi(SccPrincipal sccPrincipal,
   			String parentKpiId, List<String> statisticDbNames,
   			IStatisticsFilter filter) throws SccServiceException;

    
    /**
     * Creates a ManagedObject from the incoming CompositeData object, along with
     * any associated Directed Volume Selections (DVSs).
     * 
     * @param sccPrincipal
     * @param managedObject
     * @param dvsHistory
     * @param validDVSProperties
     * @return The created ManagedObject
     * @throws OpenDataException
     * @throws InvalidResourceTypeException
     */
    CompositeData createManagedObjectWithDVS(SccPrincipal sccPrincipal, CompositeData managedObject, TabularData dvsHistory, TabularData validDVSProperties)
    throws OpenDataException, InvalidResourceTypeException;

    /**
	 * Return the list of directory services.
	 * @param sccPrincipal authenticated user
	 * @return List of directory services.
 	 */
    public List<DirectoryService> getDirectoryServices(
                            SccPrincipal sccPrincipal) ;

	/**
	 * Import the products based on directory service (i.e.
	 * Product Modules that do not have a type).
	 * @param sccPrincipal authenticated user
	 * @param directoryService Based on the directory service, 
	 *                         all the products associated with that 
	 *			   [directory server, user] profile will be imported into SCC. 
	 * @return guid The managed object guid representing the imported products.
 	 * @throws SccServiceException
 	 */
    public String importResources(SccPrincipal sccPrincipal,
				DirectoryService directoryService) throws SccServiceException;	

	/**
	 * Like getViewDefinition and getPresentationType, this takes no principal.
	 */
	Command retrieveCommandDetail(String commandGuid);

	CompositeData getViewDefinition(String viewGuid) throws OpenDataException;
	
	TabularData retrieveKpaDefinitions(SccPrincipal sccPrincipal,
			String resourceId) throws OpenDataException;
	
    /**
    * Performs a login validation for the specified credential.
    * 
    * @param login     The login name.
    * @param password  The login password.
    * @return boolean   True for vaild login and false for invalid login
    * @throws SccServiceException if there is an exception during login processing.
    */    
    boolean validateSccLogin(String login, List<String> password)
        throws SccServiceException;
    
    /**
     * The perspective operations below take a principal. Most of them report failure through a
     * boolean result rather than an exception.
     */
    TabularData getPerspectives(SccPrincipal sccPrincipal, String viewCategory)
        throws OpenDataException;

    boolean createPerspective(SccPrincipal sccPrincipal, String viewCategory,
            CompositeData perspective) throws OpenDataException;

    boolean dropPerspective(SccPrincipal sccPrincipal, String perspectiveGuid);

    boolean renamePerspective(SccPrincipal sccPrincipal,
            CompositeData viewDefinition, String newName);

    boolean setPerspectiveAsDefault(SccPrincipal sccPrincipal,
            CompositeData viewDefinition);

    CompositeData getPerspective(SccPrincipal sccPrincipal, String moType,
            String perspectiveName) throws OpenDataException;

    boolean updatePerspectives(SccPrincipal sccPrincipal, String viewGuid,
            TabularData updatedPerspectives) throws OpenDataException;

    TabularData getPerspectiveViews(SccPrincipal sccPrincipal,
            String perspectiveGuid, String viewCategory)
            throws OpenDataException;

    CompositeData getPerspectiveView(SccPrincipal sccPrincipal, 
            String viewGuid, String viewKey, String viewCategory)
        throws OpenDataException;

    public boolean updatePerspectiveView(SccPrincipal sccPrincipal, String viewGuid,
            String viewKey, CompositeData viewValue) throws OpenDataException;   

    boolean dropPerspectiveView(SccPrincipal sccPrincipal, String viewId,
            String viewKey, String viewCategory) throws OpenDataException;
    
    /**
     * A bare null version does not compile, because it fits both the VersionNumber and the
     * ManagedResourceVersionInfo overload. Cast it to pick one.
     */
    void updateResourceVersion(SccPrincipal sccPrincipal, String resourceProfileGuid, VersionNumber version);
    void updateResourceVersion(SccPrincipal sccPrincipal, String resourceProfileGuid, ManagedResourceVersionInfo versionInfo);

    CompositeData getPresentationType(String moType) throws OpenDataException;

    /**
     * The port is passed as a String, not as a number.
     */
    void setEmailConfigValues(String host, String port, String domain);
}
