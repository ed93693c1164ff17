package com.sybase.ua.migration;

/**
 * A component whose persisted resource (such as a configuration file) carries a version
 * and may need migration to the version the component requires.
 */
public interface Migratable {

	/**
	 * @return the version of the component.
	 */
	String getMigratableComponentVersion();

	/**
	 * @return the version of the component's resource.
	 */
	String getMigratableResourceVersion();

	/**
	 * @param versionAfterMigration the version of the resource once migrated.
	 */
	void setMigratableResourceVersionAfterMigration(String versionAfterMigration);
}
