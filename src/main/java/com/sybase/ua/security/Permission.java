package com.sybase.ua.security;

public interface Permission {

	public static final String READ = "read";

	public static final String WRITE = "write";

	public static final String EXECUTE = "execute";

	/**
	 * GRANT has no single-letter code among the PERMISSION_ constants below.
	 */
	public static final String GRANT = "grant";

	/**
	 * The combined codes keep read, write, execute order, so full access is "RWX" and not another
	 * ordering of the letters.
	 */
	public static final String PERMISSION_READ = "R";

	public static final String PERMISSION_WRITE = "W";

	public static final String PERMISSION_EXECUTE = "X";

	public static final String PERMISSION_READ_WRITE = "RW";

	public static final String PERMISSION_WRITE_EXECUTE = "WX";

	public static final String PERMISSION_READ_EXECUTE = "RX";

	public static final String PERMISSION_FULL = "RWX";

	public abstract void setPermissionId(int permissionId);

	public abstract int getPermissionId();

	public abstract void setPermissionName(String permissionName);

	public abstract String getPermissionName();

	/**
	 * Indicates if another Permission will satisfy ACL requirements for this Permission.
	 * 
	 * Returns true if other and current Permission are the same or if the Permission is a
	 * superPermission to the Permission specified in "other".
	 * 
	 * @param other
	 * @return
	 */
	public abstract boolean satisfies(Permission other);
	
}
