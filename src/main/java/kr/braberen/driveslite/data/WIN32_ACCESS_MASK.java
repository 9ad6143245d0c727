package kr.braberen.driveslite.data;

public class WIN32_ACCESS_MASK {
	static final int SPECIFIC_RIGHTS_ALL	= 0x0000FFFF;
	static final int STANDARD_RIGHTS_ALL	= 0x001F0000;
	static final int GENERIC_ALL			= 0x10000000;
	static final int GENERIC_EXECUTE		= 0x20000000;
	static final int GENERIC_WRITE		= 0x40000000;
	/**
	 * The sign bit, so this constant is negative as a Java int.
	 */
	static final int GENERIC_READ			= 0x80000000;
	static final int ACCESS_SYSTEM_SECURITY	= 0x01000000;
	static final int MAXIMUM_ALLOWED		= 0x02000000;
}
