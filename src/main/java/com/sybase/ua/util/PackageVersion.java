package com.sybase.ua.util;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/****************************************************************
 * Dumping ground for Package and version number related methods.
 */
public class PackageVersion
{
    /**
     * Command-line flags for main. They are matched case-insensitively, so "-V" and "-VERSION"
     * work too.
     */
    public static final String ARG_VERSION_LONG = "-version";
    public static final String ARG_VERSION_SHORT = "-v";
    
    /**
     * Get the name of this jar file by reading values from its manifest.
     * 
     * @param jarFile
     *            The jar file.
     * 
     * @return null, if not found.
     */
    public static String getName( File jarFile )
    {
        String name = null;
        try
        {
            // A missing or unreadable jar never reaches the JarFile constructor and simply yields
            // null.
            if ( jarFile.exists() && jarFile.canRead() )
            {
                JarFile jar = new JarFile( jarFile );
                Manifest manifest = jar.getManifest();
                if ( manifest != null )
                {
                    Attributes attributes = manifest.getMainAttributes();
                    if ( attributes != null )
                    {
                        // Null when the manifest has no Implementation-Title main attribute.
                        name = attributes.getValue( Attributes.Name.IMPLEMENTATION_TITLE );
                    }
                }
                jar.close();
            }
        }
        catch ( IOException ioe )
        {
            // Any I/O failure while opening or reading the jar is reported as "not found" instead
            // of being thrown.
            name = null;
        }
        return name;
    }
    
    /**
     * Get the name of the server extracted from the jar.
     * 
     * @param serverJarFile
     *            Server jar file.
     * 
     * @return Server name (never null).
     */
    public static String getServerName( File serverJarFile )
    {
        String serverName = getName( serverJarFile );
        if ( serverName == null )
        {
            // Fixed name used whenever the jar yields no title, so callers never get null.
            serverName = "Sybase Control Center Server (development)";
        }
        return serverName;
    }
    
    /**
     * Get the full version string for this server using the version info in its jar manifest.
     * 
     * @param serverJarFile
     *            Server jar file.
     * 
     * @return Server version (never null).
     */
    public static String getServerVersion( File serverJarFile )
    {
        // Name and number are joined by one space. Each falls back on its own, so a jar lacking
        // only a version still shows its real title.
        return getServerName( serverJarFile ) + " " + getServerVersionNumber( serverJarFile );
    }
    
    /**
     * Get the version number for this server using the version info in its jar manifest.
     * 
     * @param serverJarFile
     *            The server jar file.
     * 
     * @return Server version numeric value (never null).
     */
    public static String getServerVersionNumber( File serverJarFile )
    {
        String versionNumberString = getVersionNumber( serverJarFile );
        if ( versionNumberString == null )
        {
            // Fall back to a fixed version when the manifest has none.
            versionNumberString = "3.2.2.4514";
        }
        return versionNumberString;
    }
    
    /**
     * Get the version number string for this jar file by reading values from its manifest.
     * 
     * @param jarFile
     *            The jar file.
     * 
     * @return null, if not found.
     */
    public static String getVersionNumber( File jarFile )
    {
        String versionNumberString = null;
        try
        {
            if ( jarFile.exists() && jarFile.canRead() )
            {
                JarFile jar = new JarFile( jarFile );
                Manifest manifest = jar.getManifest();
                if ( manifest != null )
                {
                    Attributes attributes = manifest.getMainAttributes();
                    if ( attributes != null )
                    {
                        // Null when the manifest has no Implementation-Version main attribute.
                        versionNumberString = attributes.getValue( Attributes.Name.IMPLEMENTATION_VERSION );
                    }
                }
                jar.close();
            }
        }
        catch ( IOException ioe )
        {
            versionNumberString = null;
        }
        return versionNumberString;
    }
    
    /****************************************************************
     * Main
     * 
     * @param args
     *            Command line arguments.
     */
    public static void main( String[] args )
    {
        PackageVersion packageVersion = new PackageVersion();
        // May terminate the JVM from inside processArguments.
        packageVersion.processArguments( args );
    }
    
    /****************************************************************
     * Print out package version info for this class.
     */
    private void outputVersionInfo()
    {
        // Vendor, title and version recorded for this class's package. Each is null when the
        // manifest it was loaded from does not set it, and then prints as "null".
        Package pluginPackage = this.getClass().getPackage();
        String vendorName = pluginPackage.getImplementationVendor();
        String pluginName = pluginPackage.getImplementationTitle();
        String pluginVersion = pluginPackage.getImplementationVersion();
        System.out.println( vendorName + " - " + pluginName + " (" + pluginVersion + ")" );
    }

    /****************************************************************
     * Parse the command line arguments.
     * 
     * @param args
     *            command arguments.
     */
    private void processArguments( String[] args )
    {
        if ( args != null )
        {
            for ( String arg : args )
            {
                // The first matching flag prints the version and exits with status 0, so later
                // arguments are never examined.
                if ( arg.equalsIgnoreCase( ARG_VERSION_LONG ) || arg.equalsIgnoreCase( ARG_VERSION_SHORT ) )
                {
                    outputVersionInfo();
                    System.exit( 0 );
                }
            }
        }
        // Reached for null, empty or unrecognised arguments. It prints usage and returns normally.
        System.out.println( "Usage: [ -v | -version ] " );
    }
    
}
