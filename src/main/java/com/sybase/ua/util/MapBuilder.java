package com.sybase.ua.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds maps, optionally immutable ones.
 */
public class MapBuilder<K, V> implements IBuilder<Map<K, V>>
{
    private final Map<K, V> _map = new HashMap<K, V>();

    private boolean _immutable = false;

    public static <K, V> MapBuilder<K, V> createHashMapBuilder( Class<K> keyType, Class<V> valueType )
    {
        return new MapBuilder<K, V>();
    }

    public MapBuilder<K, V> put( K key, V value )
    {
        _map.put( key, value );
        return this;
    }

    public MapBuilder<K, V> immutable()
    {
        _immutable = true;
        return this;
    }

    public Map<K, V> build()
    {
        Map<K, V> m = new HashMap<K, V>( _map );
        return _immutable ? Collections.unmodifiableMap( m ) : m;
    }
}
