/*
 * Builds the list of entries shown for one folder, with folders first and then files. When the
 * folder is the default root, it adds three virtual media folders. Entries whose names match those
 * folders count as folders even if they aren't directories.
 */
package kr.braberen.driveslite;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FileListDirectory
{
	File listFile;
	Context mContext;
	private ProgressDialog dialog;

	ArrayList<FileInfoItem> mFileInofiList;
	ArrayList<FileInfoItem> trueFileList;
	
	/**
	 * Not a constructor, because it declares a return type. Each call resets both lists and
	 * returns a new combined list.
	 */
	public ArrayList<FileInfoItem> FileListDirectory(Context context, File file)
	{
		mContext = context;
		listFile = file;

		mFileInofiList = new ArrayList<FileInfoItem>();
		trueFileList = new ArrayList<FileInfoItem>();
		File[] tempFiles = listFile.listFiles();
		// listFiles returns null for an unreadable folder or a non-directory, and the result is
		// then an empty list.
		File[] files = tempFiles != null ? tempFiles : new File[0]; // an unreadable folder lists as empty
		
		if(tempFiles != null)
		{
			if(listFile.getPath().equals(ServerActivity.mFileDefault.getAbsolutePath()))
			{
				// Compares the raw path with the absolute default path, so a relative path to the
				// same folder doesn't get the virtual folders.
				files = new File[tempFiles.length + 3];//3 is virtual Folder (Photo, music, video)
				for(int i = 0; i < tempFiles.length; i++)
					files[i] = tempFiles[i];

				files[tempFiles.length] = ServerActivity.mPhotoFolder; // add Photo folder
				files[tempFiles.length + 1] = ServerActivity.mMusicFolder; // add Music folder
				files[tempFiles.length + 2] = ServerActivity.mVideoFolder; // add Video folder
			}
		}

		for (File f : files)
		{
			Log.e("setFileListsetFileSetting","Name "+f.getName() + "= isDirec " + f.isDirectory() + " : isFile "+f.isFile());

			if (f.isDirectory())
				mFileInofiList.add(new FileInfoItem(f.isDirectory(), f));
			else
			{
                // Treats these names as folders so the virtual media entries group with the real
                // directories.
                if (f.getName().equals("My Music")|| f.getName().equals("My Picture") ||
                    f.getName().equals("My Video")){
                    mFileInofiList.add(new FileInfoItem(true, f));
                }else{
                    trueFileList.add(new FileInfoItem(f.isDirectory(), f));
                }
			}
		}

		// Folders come before files; within each group the order is whatever listFiles returned.
		mFileInofiList.addAll(trueFileList);
		return mFileInofiList;
	}
}
