package com.sybase.ua.util.i18n;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class for getting internationalized (I18N) message text strings, with
 * formatting, and for getting the correct text from the correct locale.
 * 
 * All messages come from the 'index -> format' ResourceBundles.
 * 
 * Resource bundles are looked up in the "resource" subpackage of the product
 * package, named after a package segment in upper case followed by
 * "Resource".
 * 
 * This class maintains static caches of loaded resource bundles and of bundle
 * names that could not be found.
 * 
 * @see SccRuntimeException
 */
public class SccLocaleManager {
	/**
	 * Only classes whose package name contains this prefix get bundle candidates. It ends in a
	 * dot, so classes directly in "com.sybase.scc" get none.
	 */
	protected static final String SYBPACKAGE = "com.sybase.scc.";
	protected static final String RESOURCE_SUBPACKAGE = "resource";
	protected static final String RESFILE_SUFFIX = "Resource";

	/**
	 * Cache of all previously loaded {@link ResourceBundle}'s.
	 */
	protected static Map<BundleKey, ResourceBundle> LOADED_BUNDLES = new LinkedHashMap<BundleKey, ResourceBundle>();

	/** Names of resource bundles that could not be loaded; they are skipped in later searches. */
	protected static Set<String> MISSING_PACKAGE_RESOURCES = new HashSet<String>();

	/** constant for the english locale. */
	protected static final Locale ENGLISH_LOCALE = Locale.ENGLISH;

	/**
	 * flattens a collection into a String using a separator between each
	 * element; null elements become empty strings.
	 * 
	 * returns an empty String if the collection is null
	 */
	public static final String collectionToString(Collection<?> collection, String separator) {
		if (collection == null) {
			return "";
		}

		// Five characters per element is only a starting capacity; the buffer grows as needed.
		StringBuffer stringBuffer = new StringBuffer(collection.size() * 5);
		Object element;

		String stringToAdd;
		for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();) {
			element = iterator.next();
			stringToAdd = (element == null) ? "" : element.toString();
			stringBuffer.append(stringToAdd);

			// The separator goes only between elements, so a single element gets none and an empty
			// collection yields "".
			if (iterator.hasNext()) { /* use separator between elements */
				stringBuffer.append(separator);
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * Does this resource bundle (for 'className') contain the key
	 * 
	 * @param fromClass class to find resource for
	 * @param key is formatter index associated with English message to find, which
	 *            is already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators
	 * @return true if contains key, false if not
	 */
	public static boolean containsKey(Class<?> fromClass, String key) {
		// Checks English only; Locale.getDefault is not consulted.
		return containsKey(fromClass, key, ENGLISH_LOCALE);
	}

	public static boolean containsKey(
			Class<?> fromClass,
			String key,
			Locale fromLocale) {
		return containsKey(fromClass.getName(), key, fromLocale);
	}

	public static boolean containsKey(String className, String key) {
		return containsKey(className, key, ENGLISH_LOCALE);
	}

	public static boolean containsKey(
			String className,
			String key,
			Locale fromLocale) {
		// True only when a candidate bundle holds the key; a loadable bundle without it counts as
		// absent.
		return findFormat(className, key, fromLocale) != null;
	}

	/**
	 * Get formatted message in English locale, looked up for the class name of
	 * source, without arguments.
	 * 
	 * @param source messages from
	 * @param key is formatter index associated with message to find, which is
	 *            already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @return message.
	 */
	public static String getEnglishMessage(Object source, String key) {
		// The class name goes on as a String, and getMessage takes a String source as the class
		// name itself.
		return getEnglishMessage(source.getClass().getName(), key, null);
	}

	/**
	 * Get formatted message in English locale. This is equivalent to:
	 * getMessage(source, key, args, Locale.ENGLISH)
	 * 
	 * @param source messages from
	 * @param key is formatter index associated with message to find, which is
	 *            already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param args which are filled into the formatter for the message find
	 *            (no args is may be input as (Object)null, or (Object[])null).
	 * @return message.
	 */
	public static String getEnglishMessage(Object source, String key, Object[] args) {
		return getMessage(source, key, args, ENGLISH_LOCALE);
	}

	/**
	 * Get formatted message in default locale. This is equivalent to:
	 * getMessage(source, key, (Object [])null)
	 * 
	 * @param source messages from
	 * @param key is formatter index associated with message to find, which is
	 *            already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @return  message.
	 */
	public static String getMessage(Object source, String key) {
		// The cast picks the Object[] overload. A bare null would match both the Locale and the
		// Object[] overloads and fail to compile.
		return getMessage(source, key, (Object[])null);
	}

	/**
	 * Get formatted message in 'desiredLocale'. This is equivalent to:
	 * getMessage(source, key, (Object [])null, desiredLocale)
	 * 
	 * @param source messages from
	 * @param key is formatter index associated with message to find, which is
	 *            already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param desiredLocale to translate message in to
	 * @return  message.
	 */
	public static String getMessage(Object source, String key, Locale desiredLocale) {
		return getMessage(source, key, (Object[])null, desiredLocale);
	}

	/**
	 * Get formatted message in default locale.
	 * 
	 * @param source messages from
	 * @param key is formatter index associated with message to find, which is
	 *            already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param args which are filled into the formatter for the message find
	 *            (no args is may be input as (Object)null, or (Object[])null).
	 * @return 'args' filled message.
	 */
	public static String getMessage(Object source, String key, Object[] args) {
		return getMessage(source, key, args, Locale.getDefault());
	}

	/**
	 * Get formatted message in 'desiredLocale'.
	 * 
	 * @param source messages from
	 * @param key is formatter index associated with message to find, which is
	 *            already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param args which are filled into the formatter for the message find
	 *            (no args is may be input as (Object)null, or (Object[])null).
	 * @param desiredLocale to translate message in to
	 * @return  message.
	 */
	public static String getMessage(Object source, String key, Object[] args, Locale desiredLocale) {
		String className;

		// Class and String sources name the bundle owner directly, and any other object uses its
		// runtime class. A null source throws NullPointerException.
		if (source instanceof Class<?>) {
			className = ((Class<?>)source).getName();
		} else if (source instanceof String) {
			className = (String)source;
		} else {
			className = source.getClass().getName();
		}

		return resolveMessage(className, key, args, desiredLocale);
	}

	/**
	 * Obtain name of resource bundle for the given class.
	 * 
	 * @param fromClass class to find resource for
	 * @return resource bundle name, null if not found
	 */
	public static String getResourceBundleName(Class<?> fromClass) {
		return getResourceBundleName(fromClass.getName());
	}

	/**
	 * Obtain name of the first resource bundle candidate for the class name
	 * that can be loaded in the default locale.
	 * 
	 * @param className class name to find resource for
	 * @return resource bundle name null if not found
	 */
	public static String getResourceBundleName(String className) {
		// Uses the default locale and checks for no key; candidates already recorded as missing
		// are not tried.
		for (String name : SccLocaleManager.getBundleNameCandidates(className)) {
			if (null != SccLocaleManager.getBundle(name)) {
				return name;
			}
		}

		return null;
	}

	/**
	 * Get formatted message in English locale.
	 * 
	 * @param className class to find resource for
	 * @param formatterIndex is formatter index associated with English message to
	 *            find, which is already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param args which are filled into the formatter for the message find. May
	 *            be null.
	 * @return String message with 'args' filled into the formatter unless a format
	 *         is not found for the index, in which case a String describing
	 *         this failure is returned.
	 */
	public static String resolveEnglishMessage(String className, String formatterIndex, Object[] args) {
		return resolveMessage(className, formatterIndex, args, ENGLISH_LOCALE);
	}

	/**
	 * Get formatted message in default locale.
	 * <p>
	 * A resource bundle is found and a message format is obtained out of that
	 * resource bundle (for key) using className and Locale.getDefault() <br>
	 * <p>
	 * 
	 * @param className class to find resource for
	 * @param formatterIndex is formatter index associated with Locale message to
	 *            find, which is already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param args which are filled into the formatter for the message find. May
	 *            be null.
	 * @return String message with 'args' filled into the formatter unless
	 *         a format is not found for the index, in which case a String
	 *         describing this failure is returned.
	 */
	public static String resolveMessage(String className, String formatterIndex, Object[] args) {
		return resolveMessage(className, formatterIndex, args, Locale.getDefault());
	}

	/**
	 * Get formatted message in desiredLocale.
	 * <p>
	 * A resource bundle is found and a message format is obtained out of that
	 * resource bundle (for key) using className and desiredLocale. Throwable
	 * arguments are replaced in the args array by their localized message, or
	 * by their class name if it has none.
	 * 
	 * @param className class to find resource for
	 * @param formatterIndex is formatter index associated with message to find,
	 *            which is already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param args which are filled into the formatter for the message find. May
	 *            be null.
	 * @param desiredLocale to translate message in to.
	 * @return String message with 'args' filled into the formatter unless
	 *         a format is not found for the index, in which case a String
	 *         describing this failure is returned.
	 */
	public static String resolveMessage(String className,
			String formatterIndex,
			Object[] args,
			Locale desiredLocale) {


		// A missing format or a failed format call comes back as descriptive text, not as an
		// exception.
		String resultNotFilled = SccLocaleManager.findFormat(className, formatterIndex, desiredLocale);

		if (resultNotFilled == null) {
			return "Could not find Resource Bundle containing index: " + formatterIndex
					+ ((args == null || args.length <= 0) ? "" : (" and args=" + arrayToString(args, ",")));
		}

		String resultFilled = null;

		if (args == null) {
			// Formatting still runs without args, so quoting in the pattern is handled as it is
			// with args. Placeholders stay as "{0}" and so on.
			resultFilled = MessageFormat.format(resultNotFilled, (Object[])null);
		} else {
			Exception exception;

			// Writes into the caller's array. Each Throwable becomes its localized message, or its
			// class name when that is null, so later calls see only strings.
			for (int index = 0; index < args.length; index++) {
				if (args[index] instanceof Throwable) {
					String newArg = ((Throwable)args[index]).getLocalizedMessage();

					if (newArg == null) {
						newArg = args[index].getClass().getName();
					}

					args[index] = newArg;
				}
			}

			exception = null;

			try {
				resultFilled = MessageFormat.format(resultNotFilled, args);
			} catch (Exception e) {
				exception = e;
			}

			// A result equal to the text "null" also counts as a failure.
			if ((exception != null) || (resultFilled == null) || resultFilled.equals("null")) {
				resultFilled = "Localization MessageFormat failed for locale " + desiredLocale + ","
						+ "\nfor message index " + formatterIndex + ","
						+ "\nwith args: ["
						+ ((args == null || args.length <= 0) ? "" : arrayToString(args, ","))
						+ "]"
						+ ",\nwith format: " + resultNotFilled
						+ ",\nfrom className " + className
						+ ",\nwith Exception " + exception
						+ ",\nCHECK format for correct arg #, correct type, # args passed, arg type passed";

			}
		}

		return resultFilled;
	}

	/**
	 * Gets the internationalized formatter for the 'formatterIndex'. This is done
	 * by finding the correct resource bundle file for the source, then getting the
	 * formatter for the target by its 'formatterIndex'. This formatter still needs
	 * to have arguments filled it.
	 * 
	 * @param className  class to find resource for.
	 * @param formatterIndex  is formatter index associated with message to find,
	 *            which is already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.) This is also provided in the format
	 *            string to translators.
	 * @param desiredLocale  locale to search for the formatter in.
	 * @return the corresponding message from the ResourceBundle, in the
	 *         specified language. Null, if the message format could not be found.
	 */
	protected static String findFormat(
			String className,
			String formatterIndex,
			Locale desiredLocale) {
		String resultMessage = null;

		// This already probes the key; the lookup below repeats it on the returned bundle.
		ResourceBundle resultResourceBundle = findResourceBundle(className, formatterIndex, desiredLocale);

		try {
			if (resultResourceBundle != null) {
				String message = resultResourceBundle.getString(formatterIndex);

				if (message != null) {
					resultMessage = message;
				}
			}
		} catch (MissingResourceException e) {
			// A missing key yields null, which containsKey reports as false.
			resultMessage = null;
		}

		return resultMessage;
	}

	/**
	 * Find the correct {@link ResourceBundle} to localize messages.
	 * <p>
	 * Searches the bundle candidates from the package specific to the class
	 * up to its parent packages and returns the first bundle that contains
	 * the key. Bundles that cannot be loaded are remembered as missing.
	 * 
	 * @param className  class to find resource for.
	 * @param formatterIndex is formatter index associated with message to find,
	 *            which is already specified by developer in ResourceBundle
	 *            (xxxInputResources, etc.)
	 * @param desiredLocale  locale to search for the resource bundle in.
	 * @return  a ResourceBundle for message localization, or null if none
	 *          contains the key.
	 */
	protected static ResourceBundle findResourceBundle(
			String className,
			String formatterIndex,
			Locale desiredLocale) {

		ResourceBundle resultBundle = null;

		// Candidates come deepest package first, so a key in a subpackage bundle wins over the
		// same key higher up.
		for (String bundleName : getBundleNameCandidates(className)) {
			/* look in this resource bundle */

			try {
				resultBundle = SccLocaleManager.getBundle(bundleName, desiredLocale);

				if (resultBundle == null) {
					// Only a bundle that cannot be loaded at all is recorded here. The set holds
					// names without a locale, so the name is skipped for every locale from then
					// on.
					MISSING_PACKAGE_RESOURCES.add(bundleName);
				} else {
					/*
					 * found the bundle, does it contain the key? if not find next bundle...
					 */
					resultBundle.getString(formatterIndex);
					// If no candidate holds the key, the loop ends with resultBundle null, because
					// a bundle lacking the key is reset in the catch.
					break; /* got correct resource bundle! */
				}
			} catch (MissingResourceException e) {
				resultBundle = null;
			}
		}

		return resultBundle;
	}

	/**
	 * Fast resource bundle retrieval in the default locale.
	 * 
	 * Instead of using the java.util.ResourceBundle call, this maintains a static
	 * table of already requested resource bundles.
	 * 
	 * @param baseName of the resource bundle
	 * @return previously loaded bundle from cache, or, if not found loaded fresh
	 *         from Java and added to cache; null if it cannot be loaded.
	 */
	protected static ResourceBundle getBundle(String baseName) {
		return getBundle(baseName, Locale.getDefault());
	}

	/**
	 * Fast resource bundle retrieval by locale.
	 * 
	 * Instead of using the java.util.ResourceBundle call, this maintains a static
	 * table of already requested resource bundles.
	 * 
	 * @param baseName of the resource bundle
	 * @param fromLocale is locale of bundle to access
	 * @return previously loaded bundle from cache, or, if not found loaded fresh
	 *         from Java and added to cache; null if it cannot be loaded.
	 */
	protected static ResourceBundle getBundle(String baseName, Locale fromLocale) {
		ResourceBundle bundle = null;

		// LOADED_BUNDLES is keyed by name and locale together, so a bundle loaded for one locale
		// is not reused for another. Nothing here removes entries, so the map gains one entry per
		// distinct name and locale loaded.
		BundleKey bundleKey = new BundleKey(baseName, fromLocale);

		bundle = LOADED_BUNDLES.containsKey(bundleKey) ?
				LOADED_BUNDLES.get(bundleKey) :
					null;

				if (bundle == null) {
					try {
						// Failures are not cached in LOADED_BUNDLES, so ResourceBundle.getBundle
						// is called again on every request for a missing bundle. Misses are
						// recorded in findResourceBundle instead.
						bundle = ResourceBundle.getBundle(baseName, fromLocale);

						if (bundle != null) {
							LOADED_BUNDLES.put(bundleKey, bundle);
						}
					} catch (MissingResourceException e) {
						bundle = null;
					}
				}

				return bundle;
	}

	/**
	 * Get a list of possible {@link ResourceBundle}'s base names.
	 * <p>
	 * For each package segment after "com.sybase.scc." one candidate is built
	 * from the product resource package, the segment in upper case and the
	 * "Resource" suffix. The deepest package comes first; candidates already
	 * known to be missing are skipped. Classes outside "com.sybase.scc." get
	 * an empty list.
	 * 
	 * @param className class name to find resource for
	 * @return possible resource bundle names.
	 */
	protected static List<String> getBundleNameCandidates(String className) {

		// find the package of the class
		String packageName = className.substring(0,
				className.lastIndexOf("."));

		// do not search for packages OUTSIDE of Sybase
		if (packageName.indexOf(SccLocaleManager.SYBPACKAGE) == -1) {
			// An empty list makes containsKey false, so exceptions named outside this prefix fall
			// back to their default message.
			return new LinkedList<String>();
		}

		// part of the package after "com.sybase.scc."
		String localPackageName =
				packageName.substring(SccLocaleManager.SYBPACKAGE.length());

		// Delimiters are dropped and empty segments are skipped.
		StringTokenizer tokenizer =
				new StringTokenizer(localPackageName, ".", false);

		List<String> resourceBundleNames = new LinkedList<String>();

		// "com.sybase.scc.<product>.resource."
		String productResourcePackageName = getProductResourcePackageName(className);

		// Example: for "com.sybase.scc.foo.bar.Baz" the local package is "foo.bar", and the
		// candidates are "com.sybase.scc.foo.resource.BARResource" then
		// "com.sybase.scc.foo.resource.FOOResource".
		while (tokenizer.hasMoreTokens()) {
			final String currentSubPackage = tokenizer.nextToken();

			// Upper-casing with the English locale keeps bundle names independent of the default
			// locale's case rules.
			String resourceBundleName =
					productResourcePackageName + currentSubPackage.toUpperCase(Locale.ENGLISH) +
					RESFILE_SUFFIX;

			// Inserting at index 0 reverses the token order, putting the deepest package first.
			if (!MISSING_PACKAGE_RESOURCES.contains(resourceBundleName)) {
				// this is a possible resource bundle to find, it is not in our missing
				// list.
				resourceBundleNames.add(0, resourceBundleName);
			}
		}

		return resourceBundleNames;
	}

	/**
	 * Obtain the resource package for a sybase product name.
	 * 
	 * @param className  class name to find resource for.
	 * @return the resource package for a sybase product name
	 */
	protected static String getProductResourcePackageName(String className) {
		return SccLocaleManager.SYBPACKAGE +
				getSybaseProductPackageName(className) + "." + RESOURCE_SUBPACKAGE + ".";
	}

	/**
	 * Obtain the sybase product name, the fourth dot-separated part of the
	 * class name (com.sybase.scc.&lt;product&gt;).
	 * 
	 * @param className class name to find resource for.
	 * @return the name of the sybase product.
	 */
	protected static String getSybaseProductPackageName(String className) {
		// Index 3 follows the three parts of "com.sybase.scc". A name with fewer than four parts
		// throws ArrayIndexOutOfBoundsException.
		return className.split("\\.")[3];
	}

	/**
	 * Converts an array into a single string, separated by the
	 * separator String
	 */
	private static final String arrayToString(Object[] array, String separator) {
		// Null gives an empty string, matching collectionToString.
		if (array == null) {
			return "";
		}

		return collectionToString(Arrays.asList(array), separator);
	}

	/**
	 * {@link BundleKey} is the map key for resource bundles.
	 * 
	 * The hash code is computed lazily.
	 */
	protected static class BundleKey {
		protected String _baseName;
		protected Locale _locale;
		protected int _hashCode;

		public BundleKey(String baseName, Locale fromLocale) {
			// -1 marks the hash as not yet computed. A key whose real hash is -1 just recomputes
			// it each time.
			_hashCode = -1;
			_baseName = baseName;
			_locale = fromLocale;
		}

		@Override
		public boolean equals(Object obj) {
			// The other object must be a BundleKey, or a ClassCastException is thrown. Neither
			// field may be null.
			return _baseName.equals(((BundleKey)obj)._baseName) &&
					_locale.equals(((BundleKey)obj)._locale);
		}

		@Override
		public int hashCode() {
			if (_hashCode == -1) {
				// The sum may overflow and wrap, which does no harm to hashing.
				_hashCode = _baseName.hashCode() + _locale.hashCode();
			}
			return _hashCode;
		}
	}
}
