package com.sybase.ua.util;

import java.util.Comparator;

/////////////////////////////////////////////////////////////////////
// VersionNumber
//
//  Simplifies comparing versions of something.  This class can
//  handle up to 4 level version numbers: <major>.<minor>.<micro>.<buildnum>.   The
//  buildnum, micro, and minor values are optional.
//
//  Invoking scripts must ensure versions are specified consistently for the same
//  component, ie, the buildnum or micro or minor need to be set consistently in
//  all related specified numbers across multiple VersionNumbers in order for any
//  comparisons to be meaningful for the missing level of version details.
//
/////////////////////////////////////////////////////////////////////
public class VersionNumber implements Comparable<VersionNumber> {

    //--------------------------------------------------------------------------------
    // Static Methods

    /**
     * Orders version strings by their version numbers, so that 9.0 comes before 10.0;
     *  strings of the same version number are ordered by their text.
     */
    public static final Comparator<String> VERSION_STRING_ORDER = new Comparator<String>() {
        public int compare(String version1, String version2) {
            // A string that fails to parse throws IllegalArgumentException. Example: "9.0" against
            // "10.0" compares 9 with 10, so 9.0 sorts first even though it is greater as text.
            int d = createVersion(version1).compareTo(createVersion(version2));
            // Equal versions written differently, such as "1.0" and "1.0.0", fall back to text
            // order, so distinct strings are never reported equal.
            return (d != 0) ? d : version1.compareTo(version2);
        }
    };

    /**
     * Compare version number components to an existing version number.
     *
     * Returns a negative integer, zero, or positive integer if this VersionNumber is
     *  respectively less than, equal to, or greater than the specified VersionNumber.
     * @param version
     * @param major
     * @param versionNumbers optional minor, micro and build numbers
     * @return
     */
    public static final int compareVersions(VersionNumber version, Integer major, Integer... versionNumbers) {
        // Omitted parts count as 0, so compareVersions(v, 2) compares v with 2.0.0.0.
        VersionNumber cmpV = VersionNumber.createVersion(major,versionNumbers);
        return version.compareTo(cmpV);
    }

    /**
     * Compare a version number string to an existing version number.
     *
     * Returns a negative integer, zero, or positive integer if this VersionNumber is
     *  respectively less than, equal to, or greater than the specified VersionNumber.
     *
     * @param version
     * @param versionString
     * @return
     */
    public static final int compareVersions(VersionNumber version, String versionString) {
        VersionNumber cmpV = VersionNumber.createVersion(versionString);
        return version.compareTo(cmpV);
    }

    /**
     * Creates a new VersionNumber object from a major number and optional
     * minor, micro and build numbers; missing ones default to 0.
     *
     * @param major
     * @param versionNumbers
     * @return
     */
    public static final VersionNumber createVersion(Integer major,Integer ... versionNumbers) {
        // Numbers beyond the third are ignored. Supplied entries are unboxed to int, so each must
        // be non-null.
        int minor = versionNumbers.length > 0 ? versionNumbers[0] : 0;
        int micro = versionNumbers.length > 1 ? versionNumbers[1] : 0;
        int build = versionNumbers.length > 2 ? versionNumbers[2] : 0;
        return VersionNumber.createVersion(major, minor,micro,build);
    }
    /**
     * Creates a new VersionNumber object from a version string parts.
     *
     * @param major
     * @param minor
     * @param micro
     * @param build
     * @return
     */
    public static final VersionNumber createVersion(Integer major,Integer minor,Integer micro, Integer build) throws IllegalArgumentException {
        return new VersionNumber(major,minor,micro,build);
    }

    /**
     * Creates a new VersionNumber object from a version string.
     *
     * Version number string format must be the form major.minor.micro.buildNum or
     *  some subset of this.
     *
     * @param versionString
     * @return
     */
    public static final VersionNumber createVersion(String versionString) throws IllegalArgumentException {
        return new VersionNumber(versionString);
    }

    /**
     * Returns VersionNumber from an array containing [major,minor,micro,buildNum]
     * @param version
     * @return
     */
    public static final VersionNumber createVersion(int[] version) {
        // Exactly four entries are required; a shorter or longer array is rejected rather than
        // padded.
        if (version.length != 4) throw new IllegalArgumentException("Incorrect array size");
        int major = version[0];
        int minor = version[1];
        int micro = version[2];
        int build = version[3];
        return new VersionNumber(major,minor,micro,build);
    }
    //------------------------------------------------------------------------------------
    // Constructors

    /**
     * Create new VersionNumber object
     *
     * @param major Major version number
     * @param minor Minor version number
     * @param micro Micro version number
     * @param build Build version number
     */
    public VersionNumber(Integer major, Integer minor, Integer micro, Integer build) {
        // Only major has no default; a null major fails when unboxed, while a null minor, micro or
        // build becomes 0.
        _major = major;
        _minor = (minor != null) ? minor : 0;
        _micro = (micro != null) ? micro : 0;
        _build = (build != null) ? build : 0;

        // Both strings are built once here; the fields are final, so an instance never changes
        // after construction. The short form drops the build number.
        _fullVersionString  = String.format("%d.%d.%d.%d", _major, _minor, _micro, _build);
        _shortVersionString = String.format("%d.%d.%d", _major, _minor, _micro);
    }

    /**
     * Create new VersionNumber object
     *
     * Version number must be the form major.minor.micro.buildNum or some subset of this.
     *
     * @param versionString Version number string
     */
    public VersionNumber(String versionString) throws IllegalArgumentException {
        String toks[] = versionString.split("\\.");

        try {
            _major = Integer.valueOf(toks[0].trim());  // Required component, so thrown NFE is OK
            // Optional parts are parsed with required false, so a non-numeric part becomes 0:
            // "1.x.3" gives 1.0.3.0. Only a bad major reaches the catch below.
            _minor = (toks.length >= 2) ? parseVersionNumberComponent(toks[1], false, 0).intValue() : 0;
            _micro = (toks.length >= 3) ? parseVersionNumberComponent(toks[2], false, 0).intValue() : 0;
            _build = (toks.length >= 4) ? parseVersionNumberComponent(toks[3], false, 0).intValue() : 0;

            _fullVersionString  = String.format("%d.%d.%d.%d", _major, _minor, _micro, _build);
            _shortVersionString = String.format("%d.%d.%d", _major, _minor, _micro);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Failed to parse version string '" +
                        versionString + "'.  Expected format is major.minor.micro.buildnum");
        }
    }

    /**
     * Returns negative integer, zero, or positive integer if this VersionNumber is
     *  respectively less than, equal to, or greater than the specified VersionNumber.
     *
     * @param version VerionNumber to which compare
     * @return int Negative integer, zero, or positive integer
     */
    public int compareBuildNumber(VersionNumber version) { return this.getBuild() - version.getBuild(); }

    /**
     * Returns negative integer, zero, or positive integer if this VersionNumber is
     *  respectively less than, equal to, or greater than the specified VersionNumber.
     *
     * @param version VerionNumber to which compare
     * @return int Negative integer, zero, or positive integer
     */
    public int compareMajor(VersionNumber version) { return this.getMajor() - version.getMajor(); }

    /**
     * Returns negative integer, zero, or positive integer if this VersionNumber is
     *  respectively less than, equal to, or greater than the specified VersionNumber.
     *
     * @param version VerionNumber to which compare
     * @return int Negative integer, zero, or positive integer
     */
    public int compareMicro(VersionNumber version) {
        int d;

        // Compare major
        if ((d = this.getMajor() - version.getMajor()) != 0) return d;

        // Compare minor
        if ((d = this.getMinor() - version.getMinor()) != 0) return d;

        // Okay, compare micro
        return this.getMicro() - version.getMicro();
    }

    /**
     * Returns negative integer, zero, or positive integer if this VersionNumber is
     *  respectively less than, equal to, or greater than the specified VersionNumber.
     *
     * @param version
     * @return
     */
    public int compareMinor(VersionNumber version) {
        // Micro and build are ignored, so 1.2.3 and 1.2.9 compare as equal.
        int d;

        // Compare major
        if ((d = this.getMajor() - version.getMajor()) != 0) return d;

        // Compare minor
        return this.getMinor() - version.getMinor();
    }

    /**
     * Returns negative integer, zero, or positive integer if this VersionNumber is
     *  respectively less than, equal to, or greater than the specified VersionNumber.
     *
     * @param version VerionNumber to which compare
     * @return int Negative integer, zero, or positive integer
     */
    public int compareTo(VersionNumber version) {
        // Parts are compared most significant first and the first difference decides; zero is
        // returned exactly when all four parts match, in step with equals.
        int d;

        // Compare major
        if ((d = this.getMajor() - version.getMajor()) != 0) return d;

        // Compare minor
        if ((d = this.getMinor() - version.getMinor()) != 0) return d;

        // Compare micro
        if ((d = this.getMicro() - version.getMicro()) != 0) return d;

        // Okay, compare build number
        return this.getBuild() - version.getBuild();
    }

    /**
     * Indicates whether another object is equal to this VersionNumber.
     * @param obj Object to compare
     * @return True if object is equal to this VersionNumber, else false
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The exact class is required, so an instance of a subclass never equals a plain
        // VersionNumber.
        if (getClass() != obj.getClass()) return false;

        VersionNumber other = (VersionNumber) obj;

        if (_major != other._major) return false;
        if (_minor != other._minor) return false;
        if (_micro != other._micro) return false;
        if (_build != other._build) return false;

        return true;
    }

    /**
     * @return the _build
     */
    public int getBuild() { return _build; }

    /**
     * @return the _fullVersionString
     */
    public String getFullVersionString() { return _fullVersionString; }

    /**
     * @return the _major
     */
    public int getMajor() { return _major; }

    /**
     * @return the _micro
     */
    public int getMicro() { return _micro; }

    /**
     * @return the _minor
     */
    public int getMinor() { return _minor; }

    /**
     * @return the _shortVersionString
     */
    public String getShortVersionString() { return _shortVersionString; }

    /**
     * Returns hash code for this version number.
     * @return int Hash code
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime*result + _major;
        result = prime*result + _minor;
        result = prime*result + _micro;
        result = prime*result + _build;

        return result;
    }

    /**
     * Converts this version the int[] format <major, minor, micro, build>
     *
     * @return int[]
     */
    public int[] toArray() { return new int[] { _major, _minor, _micro, _build }; }

    /**
     * Returns string representation of this version number.
     * @return String Full version number string
     */
    public String toString() { return _fullVersionString; }


    //----------------------------------------------------------------------
    // Implementation

    protected Integer parseVersionNumberComponent(String tok) { return parseVersionNumberComponent(tok, false, 0); }
    protected Integer parseVersionNumberComponent(String tok, boolean required, Integer defaultValue) {
        Integer val = defaultValue;

        try {
            if (tok == null) {
                if (required) {
                    throw new NullPointerException("token required");
                } else {
                    return defaultValue;
                }
            }

            // Surrounding whitespace is allowed, so " 2 " parses as 2.
            val = Integer.valueOf(tok.trim());
        } catch (NumberFormatException nfe) {
            // A bad number is rethrown only when required; otherwise the default is returned. A
            // missing required token throws NullPointerException, which this catch does not
            // handle.
            if (required) throw nfe;
        }

        return val;
    }
    //----------------------------------------------------------------------
    // Member Variables

    private final int    _major;
    private final int    _minor;
    private final int    _micro;
    private final int    _build;

    private final String _fullVersionString;
    private final String _shortVersionString;
}
