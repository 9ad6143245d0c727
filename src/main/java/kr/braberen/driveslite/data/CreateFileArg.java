/*
 * Groups a path, a process name and four ints, without behavior.
 */
package kr.braberen.driveslite.data;

public class CreateFileArg {
	public String FileNameWithPath;
	public int DesiredAccess;
	public int FileAttributes;
	public int ShareMode;
	public int ProcessID;
	public String ProcessName;
}
