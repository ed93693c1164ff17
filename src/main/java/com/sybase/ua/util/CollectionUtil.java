package com.sybase.ua.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Collection helpers.
 */
public class CollectionUtil {

	/**
	 * @return the collection, or an empty one for null.
	 */
	public static <T> Collection<T> nullSafe(Collection<T> c) {
		return c == null ? Collections.<T>emptyList() : c;
	}

	/**
	 * @return the elements of the array, none for null.
	 */
	public static <T> Iterable<T> nullSafe(T[] a) {
		return a == null ? Collections.<T>emptyList() : Arrays.asList(a);
	}
}
