/*
 * Assembles java.util.Properties through a fluent API and also offers helpers to sort and filter
 * string maps. Entries are collected through load, loadFromXML, put or setProperty into an
 * internal Properties backed by optional defaults. build then copies them out, either as a fresh
 * mutable Properties sharing the same defaults or, after immutable(), as an UnmodifiableProperties
 * wrapped around a clone. UnmodifiableProperties answers map-style calls from a snapshot that
 * rejects changes, and Properties-style calls from the wrapped object, which still sees its
 * defaults.
 */
package com.sybase.ua.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PropertiesBuilder implements IBuilder<Properties>
{
    
    /**
     * Copies only the table's own entries (entrySet does not include defaults) into a TreeMap,
     * converting keys and values with toString, so the result is ordered by the string form of
     * each key; two keys with the same string form collapse into one entry.
     */
    public static SortedMap<String, String> sortProperties( Properties properties )
    {
        SortedMap<String, String> sortedProps = new TreeMap<String, String>();
        
        for ( Map.Entry<Object, Object> e : properties.entrySet() )
        {
            String val = (e.getValue() != null ? e.getValue().toString() : null);
            sortedProps.put( e.getKey().toString(), val );
            
        }
        
        return sortedProps;
    }

    /****************************************************************
     * Takes a Map of Strings extracts values where the keys match the specified filter.
     * 
     * @param from the Map to extract from.
     * @param keyFilter the REGEX filter, with match semantics of {@link String#matches(String)}
     * @return Never null.
     */
    public static Map<String, String> extract( Map<String, String> from, String keyFilter )
    {
        // Keeps the matching entries.
        return extract( from, keyFilter, false );
    }
    
    /****************************************************************
     * Takes a Map of Strings extracts values where the keys match the specified filter.
     * 
     * @param from the Map to extract from.
     * @param keyFilter the REGEX filter, with match semantics of {@link String#matches(String)}
     * @param except if true, the extracted entries are removed, otherwise, only the extracted entries are retained.
     * @return Never null.
     */
    public static Map<String, String> extract( Map<String, String> from, String keyFilter, boolean except )
    {
        // Works on a sorted copy, so the caller's map is never changed and the result is ordered
        // by key.
        Map<String,String> extracted = new TreeMap<String,String>( from );
        Iterator<Map.Entry<String,String>> iterator = extracted.entrySet().iterator();
        
        while (iterator.hasNext())
        {
            Map.Entry<String, String> e = iterator.next();
            // String.matches requires the whole key to match, e.g. filter "db\\..*" keeps
            // "db.host" but not "old.db.host"; with except set to true the outcome inverts and
            // only "old.db.host" remains.
            boolean matches = e.getKey().matches( keyFilter );
            if ( except )
            {
                if ( matches )
                {
                    iterator.remove();
                }
            }
            else if ( !matches )
            {
                iterator.remove();
            }
        }
        
        return extracted;
    }
    
    /**
     * Read-only view of a Properties object. Hashtable-style calls (get, containsKey, keySet,
     * entrySet, size, equals, hashCode) use a snapshot of the delegate's own entries, so they
     * ignore defaults. getProperty, propertyNames, store, list and toString go to the delegate and
     * do consult its defaults.
     */
    public static final class UnmodifiableProperties extends Properties
    {
        private static final long serialVersionUID = -792957971193898320L;
        
        private final Map<Object, Object> _umodifiableDelegate;
        
        private final Properties _originalWithDefaults;
        
        public UnmodifiableProperties( Properties delegate )
        {
            _originalWithDefaults = delegate;
            // Snapshot copy: later changes to the delegate are not seen by the map-style methods,
            // though they are seen by the methods that call the delegate.
            final Map<Object, Object> tmp = new HashMap<Object, Object>( delegate );
            // unmodifiableMap makes put, putAll, remove and clear throw
            // UnsupportedOperationException; the synchronized wrapper serialises access to the
            // snapshot.
            this._umodifiableDelegate = Collections.synchronizedMap( Collections.unmodifiableMap( tmp ) );
        }
        
        @Override
        public void clear()
        {
            this._umodifiableDelegate.clear();
        }
        
        @Override
        public Object clone()
        {
            // Returns whatever the delegate's clone gives, not an UnmodifiableProperties.
            return _originalWithDefaults.clone();
        }
        
        @Override
        public boolean contains( Object value )
        {
            return _originalWithDefaults.contains( value );
        }
        
        @Override
        public boolean containsKey( Object key )
        {
            return _umodifiableDelegate.containsKey( key );
        }
        
        @Override
        public boolean containsValue( Object value )
        {
            return _umodifiableDelegate.containsValue( value );
        }
        
        @Override
        public Enumeration<Object> elements()
        {
            return _originalWithDefaults.elements();
        }
        
        @Override
        public Set<java.util.Map.Entry<Object, Object>> entrySet()
        {
            return _umodifiableDelegate.entrySet();
        }
        
        @Override
        public boolean equals( Object o )
        {
            return _umodifiableDelegate.equals( o );
        }
        
        @Override
        public Object get( Object key )
        {
            return _umodifiableDelegate.get( key );
        }
        
        @Override
        public String getProperty( String key )
        {
            // Searches the delegate's defaults chain, so getProperty can return a value for a key
            // where get returns null.
            return _originalWithDefaults.getProperty( key );
        }
        
        @Override
        public String getProperty( String key, String defaultValue )
        {
            return _originalWithDefaults.getProperty( key, defaultValue );
        }
        
        @Override
        public int hashCode()
        {
            return _umodifiableDelegate.hashCode();
        }
        
        @Override
        public boolean isEmpty()
        {
            return _umodifiableDelegate.isEmpty();
        }
        
        @Override
        public Enumeration<Object> keys()
        {
            return _originalWithDefaults.keys();
        }
        
        @Override
        public Set<Object> keySet()
        {
            return _umodifiableDelegate.keySet();
        }
        
        @Override
        public void list( PrintStream out )
        {
            _originalWithDefaults.list( out );
        }
        
        @Override
        public void list( PrintWriter out )
        {
            _originalWithDefaults.list( out );
        }
        
        @Override
        public synchronized void load( InputStream inStream ) throws IOException
        {
            throw new UnsupportedOperationException( "Unmodifiable" );
        }
        
        @Override
        public synchronized void load( Reader reader ) throws IOException
        {
            throw new UnsupportedOperationException( "Unmodifiable" );
        }
        
        @Override
        public synchronized void loadFromXML( InputStream in ) throws IOException, InvalidPropertiesFormatException
        {
            throw new UnsupportedOperationException( "Unmodifiable" );
        }
        
        @Override
        public Enumeration<?> propertyNames()
        {
            return _originalWithDefaults.propertyNames();
        }
        
        @Override
        public Object put( Object key, Object value )
        {
            // Throws UnsupportedOperationException from the unmodifiable snapshot.
            return _umodifiableDelegate.put( key, value );
        }
        
        @Override
        public void putAll( Map<? extends Object, ? extends Object> m )
        {
            _umodifiableDelegate.putAll( m );
        }
        
        @Override
        public Object remove( Object key )
        {
            return _umodifiableDelegate.remove( key );
        }
        
        @Override
        @Deprecated
        public void save( OutputStream out, String comments )
        {
            _originalWithDefaults.save( out, comments );
        }
        
        @Override
        public synchronized Object setProperty( String key, String value )
        {
            throw new UnsupportedOperationException( "Unmodifiable" );
        }
        
        @Override
        public int size()
        {
            return _umodifiableDelegate.size();
        }
        
        @Override
        public void store( OutputStream out, String comments ) throws IOException
        {
            _originalWithDefaults.store( out, comments );
        }
        
        @Override
        public void store( Writer writer, String comments ) throws IOException
        {
            _originalWithDefaults.store( writer, comments );
        }
        
        @Override
        public void storeToXML( OutputStream os, String comment ) throws IOException
        {
            _originalWithDefaults.storeToXML( os, comment );
        }
        
        @Override
        public void storeToXML( OutputStream os, String comment, String encoding ) throws IOException
        {
            _originalWithDefaults.storeToXML( os, comment, encoding );
        }
        
        @Override
        public Set<String> stringPropertyNames()
        {
            return _originalWithDefaults.stringPropertyNames();
        }
        
        @Override
        public String toString()
        {
            return _originalWithDefaults.toString();
        }
        
        @Override
        public Collection<Object> values()
        {
            return _umodifiableDelegate.values();
        }
        
    }
    
    /**
     * Kept separately so that build can give each new Properties the same defaults object; that
     * object is shared, not copied.
     */
    private final Properties _defaults;
    private final Properties _properties;

    /**
     * One-way switch: nothing resets it, so after immutable() every later build returns an
     * UnmodifiableProperties.
     */
    private boolean _immutable = false;

    public PropertiesBuilder()
    {
        this( null );
    }
    
    public PropertiesBuilder( Properties defaults )
    {
        _defaults = defaults;
        // The builder's own entries go here; getProperty falls back to the defaults, and null
        // means there are none.
        _properties = new Properties( defaults );
    }
    
    public Properties build()
    {
        if ( _immutable )
        {
            // a copy: later changes to this builder do not reach the built properties
            return new UnmodifiableProperties( (Properties) _properties.clone() );
        }
        // Only the builder's own entries are copied; the defaults are linked by reference, so
        // later changes to the defaults object show up in every Properties built this way.
        Properties p =  new Properties( _defaults );
        p.putAll( _properties );
        return p;
    }
    
    public PropertiesBuilder immutable()
    {
        _immutable = true;
        return this;
    }

    public PropertiesBuilder load( InputStream is ) throws IOException
    {
        // Adds to the entries already present; a key loaded again replaces the earlier value,
        // whichever call set it.
        _properties.load( is );
        return this;
    }
    
    public PropertiesBuilder load( Reader is ) throws IOException
    {
        _properties.load( is );
        return this;
    }
    
    public PropertiesBuilder loadFromXML( InputStream is ) throws IOException
    {
        _properties.loadFromXML( is );
        return this;
    }
    
    public PropertiesBuilder put( String key, String value )
    {
        return setProperty( key, value );
    }
    
    public PropertiesBuilder setProperty( String key, String value )
    {
        // put goes through here too; Properties.setProperty throws NullPointerException for a null
        // key or value.
        _properties.setProperty( key, value );
        return this;
    }
}
