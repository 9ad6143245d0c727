/*
 * Pairs a file with a flag that is true when it is listed as a folder.
 */
package kr.braberen.driveslite;

import java.io.File;

public class FileInfoItem
{
	public boolean type;
	public File file;

	public FileInfoItem(boolean type, File file)
	{
		this.type = type;
		this.file = file;
	}

}
