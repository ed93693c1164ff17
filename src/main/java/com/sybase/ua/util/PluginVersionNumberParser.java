/*
 * Turns a plugin's manifest Implementation-Version into a VersionNumber. parseVersionNumber reads
 * the version from the plugin class's package and picks a parser from PLUGIN_PARSER by that
 * package's exact name. It falls back to the config file version when the manifest has no version
 * or when parsing throws. Each parser pulls a version substring out of a product-specific layout,
 * mostly by splitting on "/" or spaces, and hands it to VersionNumber.createVersion.
 */
package com.sybase.ua.util;

import com.sybase.ua.plugin.AgentPluginMBean;

import java.util.Map;

import org.apache.log4j.Logger;

/****************************************************************
 * Maps plugin packages to parsers for their manifest Implementation-Version.
 */
public class PluginVersionNumberParser
{
    /**
     * Logger.
     */
    public static final Logger log = Logger.getLogger( PluginVersionNumberParser.class );
    
    /**
     * Plugin version mapping/parsing interface definition.
     */
    public interface IPluginVersionNumberParser
    {
        /**
         * Receives the already trimmed Implementation-Version; plugin and configFileVersion are
         * passed through, though none of the parsers here uses them. Any exception thrown here is
         * caught by parseVersionNumber.
         */
        VersionNumber parse( AgentPluginMBean plugin, String configFileVersion, String implementationVersion );
    }
    
    public static final IPluginVersionNumberParser SCCTESTER = new IPluginVersionNumberParser()
    {
        public VersionNumber parse( AgentPluginMBean plugin, String configFileVersion,
                                    String implementationVersion )
        {
            // Keeps the first space-separated token, e.g. "3.2.2 build 99" gives "3.2.2"; a value
            // with no space is kept whole.
            String v = implementationVersion.split( " " )[0];
            return VersionNumber.createVersion( v );
        }
    };
    
    /**
     * Same instance as SCCTESTER, so both packages parse their versions alike.
     */
    public static final IPluginVersionNumberParser SCCMAP = SCCTESTER;
    
    public static final IPluginVersionNumberParser RMAP = new IPluginVersionNumberParser()
    {
        public VersionNumber parse( AgentPluginMBean plugin, String configFileVersion,
                                    String implementationVersion )
        {
            // Takes the second "/" field, e.g. "x/2.1.0/y" gives "2.1.0"; a value without "/"
            // throws ArrayIndexOutOfBoundsException, which leads to the config file version.
            String v = implementationVersion.split( "/" )[1];
            return VersionNumber.createVersion( v );
        }
    };
    
    public static final IPluginVersionNumberParser ASEMAP = new IPluginVersionNumberParser()
    {
        public VersionNumber parse( AgentPluginMBean plugin, String configFileVersion,
                                    String implementationVersion )
        {
            String[] vc = implementationVersion.split( "/" );
            
            // Needs at least seven "/" fields and joins the fifth and seventh, e.g.
            // "a/b/c/d/15.7/e/1234" gives "15.7.1234".
            String v = vc[4] + "." + vc[6];
            return VersionNumber.createVersion( v );
        }
    };
    
    public static final IPluginVersionNumberParser ASEAP = new IPluginVersionNumberParser()
    {
        public VersionNumber parse( AgentPluginMBean plugin, String configFileVersion,
                                    String implementationVersion )
        {
            // The whole trimmed value is parsed as is.
            return VersionNumber.createVersion( implementationVersion );
        }
    };
    
    public static final IPluginVersionNumberParser IQMAP = new IPluginVersionNumberParser()
    {
        public VersionNumber parse( AgentPluginMBean plugin, String configFileVersion,
                                    String implementationVersion )
        {
            // Two layouts are handled: "16.0 build 1234, extra" splits into "16.0" and "1234" (the
            // text before the first comma), which are combined as "16.0.1234"; otherwise the
            // fourth "/" field is used, as in IQAP.
            if ( implementationVersion.contains( " build " ) )
            {
                String[] vs = implementationVersion.split( " build " );
                String buildNum = vs[1].split( "," )[0];
                return VersionNumber.createVersion( String.format( "%s.%s", vs[0], buildNum ) );
            }
            else
            {
                String v = implementationVersion.split( "/" )[3];
                return VersionNumber.createVersion( v );
            }
        }
    };
    
    public static final IPluginVersionNumberParser IQAP = new IPluginVersionNumberParser()
    {
        public VersionNumber parse( AgentPluginMBean plugin, String configFileVersion,
                                    String implementationVersion )
        {
            // Fourth "/" field, e.g. "a/b/c/16.1/d" gives "16.1"; fewer than four fields throws
            // and leads to the config file version.
            String v = implementationVersion.split( "/" )[3];
            return VersionNumber.createVersion( v );
        }
    };
    
    public static final IPluginVersionNumberParser SYSAMAP = new IPluginVersionNumberParser()
    {
        public VersionNumber parse( AgentPluginMBean plugin, String configFileVersion,
                                    String implementationVersion )
        {
            return VersionNumber.createVersion( implementationVersion );
        }
    };
    
    /**
     * Keyed by exact package name, so a plugin in a subpackage or in an unlisted package gets no
     * parser and its raw version is parsed directly.
     */
    public static final Map<String, IPluginVersionNumberParser> PLUGIN_PARSER = 
            MapBuilder
                .createHashMapBuilder( String.class, IPluginVersionNumberParser.class )
                .put( "com.sybase.ua.plugins.scctest", PluginVersionNumberParser.SCCTESTER )
                .put( "com.sybase.ua.plugins.sccmap", PluginVersionNumberParser.SCCMAP )
                .put( "com.sybase.ua.plugins.rmap", PluginVersionNumberParser.RMAP )
                .put( "com.sybase.ua.plugins.asemap", PluginVersionNumberParser.ASEMAP )
                .put( "com.sybase.ua.plugins.ase", PluginVersionNumberParser.ASEAP )
                .put( "com.sybase.ua.plugins.iqmap", PluginVersionNumberParser.IQMAP )
                .put( "com.sybase.ua.plugins.iqap", PluginVersionNumberParser.IQAP )
                .put( "com.sybase.ua.plugins.sysam", PluginVersionNumberParser.SYSAMAP )
                .immutable().build();

    /**
     * Parses the plugin's version number from its package manifest, falling back to the config file version.
     * 
     * @param plugin the plugin.
     * @param configFileVersion the version from the plugin config file.
     * @return Version number of this plugin.
     */
    public static final VersionNumber parseVersionNumber( AgentPluginMBean plugin,
                                                           String configFileVersion )
    {
        // Taken from the package of the plugin's own class; it is null when that package carries
        // no Implementation-Version.
        String implementationVersion = plugin.getClass().getPackage().getImplementationVersion();
        if ( implementationVersion == null )
        {
            return VersionNumber.createVersion( configFileVersion );
        }
        
        // Trimming matters for SCCTESTER: " 3.2" split on a space would otherwise yield an empty
        // first token.
        implementationVersion = implementationVersion.trim();
        try
        {
            IPluginVersionNumberParser parser = PLUGIN_PARSER.get( plugin.getClass().getPackage().getName() );
            if ( parser == null )
            {
                return VersionNumber.createVersion( implementationVersion );
            }
            else
            {
                return parser.parse( plugin, configFileVersion, implementationVersion );
            }
        }
        catch( Exception e )
        {
            // Catches any exception, including index errors from a mismatched layout and failures
            // inside createVersion, so a badly formatted manifest value degrades to the config
            // file version with a warning.
            log.warn(
                      "Manifest Implementation-Version number format parsing failed for plugin '" + plugin.getId()
                              + "': " + implementationVersion + ".  Using plugin config file version ("
                              + configFileVersion + ")" );
            return VersionNumber.createVersion( configFileVersion );
        }
    }
}
