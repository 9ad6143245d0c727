/*
 * Maps client paths, written with backslashes or slashes, onto a share folder on external storage
 * or onto three virtual media folders ("/My Music", "/My Picture", "/My Video") that are backed by
 * MediaStore queries, and answers file operations as PacketResult replies. Opening or creating a
 * path registers a FileContext in a shared map, keyed by an id from a counter. Later read, Write,
 * SetFileLength and FileList calls look that context up by id, so one of those calls must come
 * first. Media lookups refill the static mediaIDList and mediaDataList pair, whose entries line up
 * row by row. setFolder changes the root that GetAndroidStyleFileName puts in front of client
 * paths.
 */
package kr.braberen.driveslite.data;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.belvatra.util.ByteData;
import com.belvatra.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kr.braberen.driveslite.ServerActivity;

import org.apache.commons.io.FileUtils;

public class FileManager {
	private	static final String TAG = "FileManager";
	/**
	 * Paths from the DATA column of the last media query. Entry i comes from the same cursor row
	 * as entry i of mediaIDList, because the query methods append both together. Each caller
	 * clears both lists before it refills them.
	 */
	public static ArrayList<String> mediaDataList = new ArrayList<String>();
	public static ArrayList<String> mediaIDList = new ArrayList<String>();
	/**
	 * Last id handed out. It starts at 0, so the first id is 1, and setBodyOpenFile can use 0 to
	 * mean "no context yet".
	 */
	public static int FileContextCounter = 0;
	/**
	 * Keys are the id converted to a decimal string, so id 7 is stored under "7". Every access
	 * below synchronizes on this map.
	 */
	public static Map<String, FileContext> mFileHandleList = new HashMap<String, FileContext>();
	/**
	 * Bit flags for FileInfoArg.intAttributes. The shown code only ever assigns DIRECTORY or
	 * NORMAL, one flag at a time.
	 */
	public static final int FILEATTRIBUTE_READONLY = 0x1;
	public static final int FILEATTRIBUTE_HIDDEN = 0x2;
	public static final int FILEATTRIBUTE_SYSTEM = 0x4;
	public static final int FILEATTRIBUTE_DIRECTORY = 0x10;
	public static final int FILEATTRIBUTE_ARCHIVE = 0x20;
	public static final int FILEATTRIBUTE_DEVICE = 0x40;
	public static final int FILEATTRIBUTE_NORMAL = 0x80;
	
	/**
	 * Root that client paths resolve under. It starts as the whole SmartShare folder, the same
	 * value setFolder(true) sets.
	 */
	static File mFileDefault = new File(Environment.getExternalStorageDirectory() + "/SmartShare");
	/**
	 * A non-admin root is the Public subfolder, so every non-media path for such a caller resolves
	 * inside it. The "public" to "Public" rewrite in GetAndroidStyleFileName only matches while
	 * the root is the SmartShare folder itself.
	 */
	public static void setFolder(boolean admin){
		if(admin)
			mFileDefault = new File(Environment.getExternalStorageDirectory() + "/SmartShare");
		else
			mFileDefault = new File(Environment.getExternalStorageDirectory() + "/SmartShare/Public");
			
	}
	/**
	 * Opens a path, either creating a context when FileContextID is 0 or raising the open count of
	 * the existing one. The reply holds two longs from ByteData.longToByteArray: the context id,
	 * then either the byte size or, for a media root, the number of media entries. For an unknown
	 * nonzero id on a disk path, the null context throws inside the try and the result becomes
	 * ERROR_FILE_NOT_FOUND.
	 */
	public static PacketResult setBodyOpenFile(long FileContextID, String FileName) {
		PacketResult ret = new PacketResult();
		long filesize = -1;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		
		String myFileName = GetAndroidStyleFileName(FileName);
		
		Log.d(TAG, "setBodyOpenFile : " + FileName +", " + myFileName);
		File file = new File(myFileName);

		// Anything that exists on disk takes this branch. Every other path is tried as a media
		// name, because GetAndroidStyleFileName leaves media paths without the storage prefix.
		if(file != null && file.exists() && (file.isFile() || file.isDirectory())) {
			
			try {
				// FileUtils.sizeOf sums the sizes of everything under a directory, while
				// File.length gives the size of a single file.
				if (file.isDirectory()) {
					filesize = FileUtils.sizeOf(file);
				}
				else {
					filesize = file.length();	
				}
				
				FileContext filecontext;
				// Id 0 asks for a new context. The counter never hands out 0, so this can't clash
				// with a stored id.
				if (FileContextID ==0) {
					filecontext = new FileContext();
					filecontext.setFileName(myFileName);
					FileContextID = OpenCountIncrease();
					
					putFileContext(FileContextID, filecontext);
				}
				else {
					filecontext = getFileContext(FileContextID);
				}
				filecontext.OpenCountIncrese();

				// The id goes first and the size second; the caller reads the two longs in that
				// order.
				baos.write(ByteData.longToByteArray(FileContextID));
				baos.write(ByteData.longToByteArray(filesize));
				buff = baos.toByteArray();
				baos.close();
				ret.setResult_bytes(buff);
				ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
			} catch (Exception e) {
				e.printStackTrace();
				ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
			}
		} 
		else {
			// A media root doesn't exist as a disk path, so it falls through to here. Its second
			// reply long is the entry count, which tells the client how many items FileList will
			// return for "*".
			if (myFileName.equals("/My Music") || myFileName.equals("/My Video") || myFileName.equals("/My Picture")) {
				// The query methods only append, so both lists are cleared first. Without this,
				// entries from an earlier query would stay and shift the indices.
				mediaIDList.clear();
				mediaDataList.clear();

				if (myFileName.equals("/My Music")) {
					getMusicInfo(mediaIDList, mediaDataList);
				}
				else if (myFileName.equals("/My Picture")) {
					getThumbInfo(mediaIDList, mediaDataList);
				}
				else if (myFileName.equals("/My Video")) {
					getVideoInfo(mediaIDList, mediaDataList);
				}
				
				FileContext filecontext;
				if (FileContextID ==0) {
					filecontext = new FileContext();
					filecontext.setFileName(myFileName);
					FileContextID = OpenCountIncrease();
					
					putFileContext(FileContextID, filecontext);
				}
				else {
					filecontext = getFileContext(FileContextID);
				}
				filecontext.OpenCountIncrese();

				try {
					baos.write(ByteData.longToByteArray(FileContextID));
					// For example, 42 images in MediaStore with a display name give 42 here.
					baos.write(ByteData.longToByteArray(mediaDataList.size()));
					buff = baos.toByteArray();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// success
				ret.setResult_bytes(buff);
				ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
				
			}
			else if (myFileName.contains("/My Music/")) {
				String temp[] = myFileName.split("/");
				// At least one segment must follow the folder name. String.split drops trailing
				// empty strings, so "/My Music/" gives only two parts and is rejected.
				if (temp.length > 2) {
					myFileName = temp[temp.length-1];
					mediaIDList.clear();
					mediaDataList.clear();
					getMusicInfo(mediaIDList, mediaDataList);
					if (mediaDataList.size() > 0 && mediaIDList.size() > 0) {
						int index = -1;

						for (int i=0; i<mediaDataList.size(); i++) {
							if (mediaDataList.get(i).toLowerCase().contains(myFileName.toLowerCase())) {
								index = i;
								break;
							}
						}
						if (index >= 0) {
							// The matching row's id is looked up again to get its real path. The
							// context stores that path, so read and Write later open the actual
							// media file.
							myFileName = getAudioInfo(null, null, mediaIDList.get(index));
							Log.d(TAG, "[Music] get file : " + myFileName);
							if (myFileName != null) {
								filesize = new File(myFileName).length();
								FileContext filecontext;
								if (FileContextID ==0) {
									filecontext = new FileContext();
									filecontext.setFileName(myFileName);
									FileContextID = OpenCountIncrease();
									
									putFileContext(FileContextID, filecontext);
								}
								else {
									filecontext = getFileContext(FileContextID);
								}
								filecontext.OpenCountIncrese();

								try {
									baos.write(ByteData.longToByteArray(FileContextID));
									baos.write(ByteData.longToByteArray(filesize));
									buff = baos.toByteArray();
									baos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ret.setResult_bytes(buff);
								ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
							} else {
								ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
							}
						} else {
							ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
						}
					} else {
						ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
					}
				} else {
					ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
				}
			} 
			else if (myFileName.contains("/My Picture/")) {
				String temp[] = myFileName.split("/");
				Log.d(TAG, "[Picture] temp : " + temp.length + ", " + mediaDataList.size() + ", " + mediaIDList.size());
				if (temp.length > 2) {
					myFileName = temp[temp.length-1];
					mediaIDList.clear();
					mediaDataList.clear();
					getThumbInfo(mediaIDList, mediaDataList);
					if (mediaDataList.size() > 0 && mediaIDList.size() > 0) {
						int index = -1;
						for (int i=0; i<mediaDataList.size(); i++) {
							Log.d(TAG, "[Picture] get file : " + mediaDataList.get(i)+  ", " + myFileName);
							if (mediaDataList.get(i).toLowerCase().contains(myFileName.toLowerCase())) {
								index = i;
								break;
							}
						}
						Log.d(TAG, "[Picture] index : " + index);
						if (index >= 0) {
							myFileName = getImageInfo(null, null, mediaIDList.get(index));
							Log.d(TAG, "[Picture] get file : " + myFileName);
							if (myFileName != null) {
								filesize = new File(myFileName).length();
								FileContext filecontext;
								if (FileContextID ==0) {
									filecontext = new FileContext();
									filecontext.setFileName(myFileName);
									FileContextID = OpenCountIncrease();
									
									putFileContext(FileContextID, filecontext);
								}
								else {
									filecontext = getFileContext(FileContextID);
								}
								filecontext.OpenCountIncrese();

								try {
									baos.write(ByteData.longToByteArray(FileContextID));
									baos.write(ByteData.longToByteArray(filesize));
									buff = baos.toByteArray();
									baos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ret.setResult_bytes(buff);
								ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
							} else {
								ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
							}
						} else {
							ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
						}
					} else {
						ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
					}
				} else {
					ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
				}
			} 
			else if (myFileName.contains("/My Video/")) {
				String temp[] = myFileName.split("/");
				if (temp.length > 2) {
					myFileName = temp[temp.length-1];
					mediaIDList.clear();
					mediaDataList.clear();
					getVideoInfo(mediaIDList, mediaDataList);
					if (mediaDataList.size() > 0 && mediaIDList.size() > 0) {
						int index = -1;
						for (int i=0; i<mediaDataList.size(); i++) {
							if (mediaDataList.get(i).toLowerCase().contains(myFileName.toLowerCase())) {
								index = i;
								break;
							}
						}
						if (index >= 0) {
							// The three-argument overload returns a single path by id; the
							// two-list overload above fills the lists.
							myFileName = getVideoInfo(null, null, mediaIDList.get(index));
							Log.d(TAG, "[Video] get file : " + myFileName);
							if (myFileName != null) {
								filesize = new File(myFileName).length();
								FileContext filecontext;
								if (FileContextID ==0) {
									filecontext = new FileContext();
									filecontext.setFileName(myFileName);
									FileContextID = OpenCountIncrease();
									
									putFileContext(FileContextID, filecontext);
								}
								else {
									filecontext = getFileContext(FileContextID);
								}
								filecontext.OpenCountIncrese();
								
								try {
									baos.write(ByteData.longToByteArray(FileContextID));
									baos.write(ByteData.longToByteArray(filesize));
									buff = baos.toByteArray();
									baos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ret.setResult_bytes(buff);
								ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
							} else {
								ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
							}
						} else {
							ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
						}
					} else {
						ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
					}
				} else {
					ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
				}
			}
			else {
				ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
			}
		}
		return ret;
	}
	
	/**
	 * Reads up to length bytes at offset through the file behind the context, opening and closing
	 * it on each call. The reply holds an int count, the bytes read, the requestFileSize byte
	 * echoed back, then the file's current length. For example, a 150-byte file read at offset 100
	 * with length 80 gives a count of 50. At or past the end, read returns -1, so no payload is
	 * built and this method sets no result code.
	 */
	public static PacketResult read(long fileContext, long offset, int length, byte requestFileSize) {
		
		// The buffer takes the requested size before any lookup, so length must not be negative.
		byte[] buffer = new byte[length];
		int readBytes = -1;
		PacketResult pr = new PacketResult();

		FileContext fc = getFileContext(fileContext);
		if (fc != null) {
			// The lock belongs to the context object. Calls on the same handle run one at a time,
			// while two contexts on the same path each hold their own lock.
			synchronized (fc) {
				RandomAccessFile rfile = null;
				try {
					rfile = new RandomAccessFile(fc.getFileName(),
							"r");
				} catch (java.io.FileNotFoundException e) {
					e.printStackTrace();
					pr.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
				} 
				// If opening fails, rfile stays null and the not-found code set above is the
				// result.
				if (rfile != null) {
					try {
						rfile.seek(offset);
						readBytes = rfile.read(buffer, 0, length);
					} catch (IOException e) {
						pr.setResult_int(XDrivePacketData.RESULT_ERROR_ACCESS_DENIED);
						e.printStackTrace();
					}
					
					try {
						rfile.close();
					} catch (IOException e) {
						pr.setResult_int(XDrivePacketData.RESULT_ERROR_ACCESS_DENIED);
						e.printStackTrace();
					}
				}
			}
		} else {
			pr.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
		}

		// A count of 0, which comes from a zero length, still builds a reply with no data bytes.
		if (readBytes >= 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				baos.write(ByteData.intToByteArray(readBytes));
				baos.write(buffer, 0, readBytes);
				
				// ByteArrayOutputStream.write(int) keeps only the low byte, so exactly one byte is
				// echoed.
				baos.write(requestFileSize);
				// The length is read from the path after the read, so it reflects writes made
				// through other handles.
				File file = new File(fc.getFileName());
				long length01 = file.length();
				baos.write(ByteData.longToByteArray(length01));
				pr.setResult_bytes(baos.toByteArray());
				pr.setResult_int(XDrivePacketData.RESULT_SUCESS);
				baos.close();
			} catch (IOException e) {
				pr.setResult_int(XDrivePacketData.RESULT_ERROR_ACCESS_DENIED);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				pr.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
			}
		}
	
		return pr;
	}
	
	/**
	 * Stores the key inside the context as well, so the holder knows its own id. A second put
	 * under the same key replaces the earlier context.
	 */
	public static void putFileContext(long key, FileContext filecontext) {
		synchronized (mFileHandleList) {
			filecontext.myKey = key;
			mFileHandleList.put(key + "", filecontext);
			Log.d(TAG, "FileContext put : " + key + "  -  " + filecontext.getFileName());
		}
	}
	
	/**
	 * Returns null for ids that were never stored or have been removed.
	 */
	public static FileContext getFileContext(long key) {
		FileContext ret;
		synchronized (mFileHandleList) {
			ret = mFileHandleList.get(key + "");
		}
		return ret;
	}
	
	/**
	 * Removing a key that is missing does nothing except log a null name. Contexts leave the map
	 * only through this method.
	 */
	public static void removeFileContext(long key) {
		synchronized (mFileHandleList) {
			FileContext filecontext = mFileHandleList.get(key+"");
			Log.d(TAG, "FileContext remove : "+key + "  -  " + (filecontext != null ? filecontext.getFileName() : null));
			mFileHandleList.remove(key + "");
		}
	}
	
	/**
	 * A static synchronized method locks the class, so concurrent opens always get distinct ids.
	 * The counter is an int, so after 2147483647 ids it wraps to negative values.
	 */
	static synchronized long OpenCountIncrease() {
		FileContextCounter++;
		
		return FileContextCounter;
	}
	
	/**
	 * One directory entry or stat result. type records isDirectory at construction, and
	 * intAttributes holds one flag. As a non-static inner class it can only be created from
	 * instance code such as FileList and GetFileInfo.
	 */
	public class FileInfoArg {
		boolean type;
		File file;
		public String FileName = "";
		public long FileId = 0;
		int intAttributes = 0;
		public long CreationTime = 0;
		public long LastAccessTime = 0;
		public long LastWriteTime = 0;
		public long EndOfFile = 0;
		public long AllocationSize = 0;
		
		FileInfoArg(boolean type, File file) {
			this.type = type;
			this.file = file;
		}
	}
	
	/**
	 * Lists what lies behind an open context. Mask "*" lists everything, and any other mask looks
	 * up one name. Returns null for an unknown context, a missing target or a failed match. Media
	 * folders list MediaStore rows, and disk folders list their children.
	 */
	public ArrayList<FileInfoArg> FileList(long fileContext, String mask) {
		FileContext fc = null;
		fc = getFileContext(fileContext);
		if (fc == null) {
			return null;
		}
		String path = fc.getFileName();
		Log.d(TAG, "FileList - Path: "+path+", fileListMask: " + mask);
		ArrayList<FileInfoArg> fileList = new ArrayList<FileInfoArg>();
		File file = null;
		boolean mMedia = false;
		
		// The match is by substring, so any stored path containing one of these names takes the
		// media branch. The first name found decides which table is queried.
		if (path.contains("My Music") || path.contains("My Picture") || path.contains("My Video")) {
			mediaIDList.clear();
			mediaDataList.clear();
			
			if (path.contains("My Music"))
				getMusicInfo(mediaIDList, mediaDataList);
			else if (path.contains("My Picture"))
				getThumbInfo(mediaIDList, mediaDataList);
			else if (path.contains("My Video"))
				getVideoInfo(mediaIDList, mediaDataList);
			
			// Setting file to null skips the disk listing below and selects one of the mMedia
			// branches.
			mMedia = true;
			file = null;
		}
		else if (mask.equals("*")) {
			file = new File(path);
		}
		else {
			if (mask.equals("*")) 
				file = null;
			else { 
				// The mask is treated as a name relative to the context path. It is normalized
				// first, so "../a/./b" becomes "/a/b", and only that one entry is returned.
				file = new File(path + normalizeClientPath(mask));
				if (file.exists()) {	
					FileInfoArg fileInfo = new FileInfoArg(file.isDirectory(), file);
					Log.d(TAG + "setFileSetting", "Name " +file.getName()+"= isDirec "+file.isDirectory()+" : isFile " + file.isFile() + ", lastModifiedTime : " + file.lastModified());
					
					fileInfo.FileName = file.getName();
					fileInfo.FileId = 0;
					fileInfo.CreationTime = file.lastModified();
					fileInfo.LastAccessTime = file.lastModified();
					fileInfo.LastWriteTime = file.lastModified();
					if(file.isDirectory()){
						fileInfo.intAttributes = FILEATTRIBUTE_DIRECTORY;
					} else {
						fileInfo.intAttributes = FILEATTRIBUTE_NORMAL;
						fileInfo.EndOfFile = file.length();
						fileInfo.AllocationSize = file.length();
					}
					
					fileList.add(fileInfo);
					return fileList;
				} else {
					return null;
				}
			}
		}
				
		// isAbsolute and isDirectory limit the listing to real directories. An open file context
		// with mask "*" therefore gets null.
		if (file != null && file.exists() && file.isAbsolute() && file.isDirectory()) {
			File[] tempFiles = file.listFiles();
			
			if (tempFiles != null) {
				// the root folder also lists the special media folders
				if (file.getAbsolutePath().equals(mFileDefault.getAbsolutePath())) {
					// Three extra slots after the real children take the folders from
					// ServerActivity. These entries are then sorted together with the real ones.
					File[] temp_file = new File[tempFiles.length + 3];
					for (int i=0; i<tempFiles.length; i++)
						temp_file[i] = tempFiles[i];
					temp_file[tempFiles.length] = ServerActivity.mPhotoFolder;
					temp_file[tempFiles.length+1] = ServerActivity.mMusicFolder;
					temp_file[tempFiles.length+2] = ServerActivity.mVideoFolder;
					tempFiles = temp_file;
				}
			}
			
			// Sorts case-insensitively by name, so "b.txt" and "A.txt" come out as "A.txt" then
			// "b.txt".
			Arrays.sort(tempFiles, new Comparator<File>()
			{
			    public int compare(File o1, File o2) {
			        
			    	String name1 = o1.getName().toLowerCase();
			    	String name2 = o2.getName().toLowerCase();
			        
			        return name1.compareTo(name2);
			    }
			});
			
			// directories first, plain files after them
			ArrayList<FileInfoArg> trueFileList = new ArrayList<FileInfoArg>();
			// Directories are added to fileList straight away, while plain files gather in
			// trueFileList and are appended after the loop. The result is sorted directories
			// followed by sorted files.
			for(int i = 0; i < tempFiles.length; i++) {
				File f = tempFiles[i];
				FileInfoArg fileInfo = new FileInfoArg(f.isDirectory(), f);
				Log.d(TAG + "setFileSetting", "Name " +f.getName()+"= isDirec "+f.isDirectory()+" : isFile " + f.isFile()+ ", lastModifiedTime : " + f.lastModified());
				
				fileInfo.FileName = f.getName();
				fileInfo.FileId = 0;
				fileInfo.CreationTime = f.lastModified();
				fileInfo.LastAccessTime = f.lastModified();
				fileInfo.LastWriteTime = f.lastModified();
				if(f.isDirectory()){
					fileInfo.intAttributes = FILEATTRIBUTE_DIRECTORY;
					fileList.add(fileInfo);
				} else {
					// The three media folder names are reported as directories even when they
					// aren't directories on disk, so the client can browse into them.
					if (f.getName().equals("My Music") || f.getName().equals("My Picture") || f.getName().equals("My Video")) {
						fileInfo.intAttributes = FILEATTRIBUTE_DIRECTORY;
						fileList.add(fileInfo);
					} else {
						fileInfo.intAttributes = FILEATTRIBUTE_NORMAL;
						fileInfo.EndOfFile = f.length();
						fileInfo.AllocationSize = f.length();
						trueFileList.add(fileInfo);
					}
				}
				
				
			}
			fileList.addAll(trueFileList);
		}
		else if (mMedia && mask.equals("*")) {
			File[] tempFiles = new File[mediaDataList.size()];
			
			for (int i=0; i<mediaDataList.size(); i++)
				tempFiles[i] = new File(mediaDataList.get(i));
			
			for(int i = 0; i < tempFiles.length; i++) {
				File f = tempFiles[i];
				FileInfoArg fileInfo = new FileInfoArg(f.isDirectory(), f);
				Log.d(TAG + "setFileSetting", "Name " +f.getName()+"= isDirec "+f.isDirectory()+" : isFile " + f.isFile()+ ", lastModifiedTime : " + f.lastModified());
				
				fileInfo.FileName = f.getName();
				fileInfo.FileId = 0;
				fileInfo.CreationTime = f.lastModified();
				fileInfo.LastAccessTime = f.lastModified();
				fileInfo.LastWriteTime = f.lastModified();
				fileInfo.intAttributes = FILEATTRIBUTE_NORMAL;
				fileInfo.EndOfFile = f.length();
				fileInfo.AllocationSize = f.length();
					
				fileList.add(fileInfo);
			}
		}
		else if (mMedia && !mask.equals("*")) {
			Log.w(TAG, "fileList : get file");
			int index = -1;
			for (int i=0; i<mediaDataList.size(); i++) {
				if (mediaDataList.get(i).contains(mask))
					index = i;
			}

			if (index >= 0) {
				// These checks need the path to equal the root exactly, while the branch above
				// only needed it to contain the name. If none is equal, file stays null and the
				// method returns null.
				if (path.equals("/My Music")) {
					file = new File(getAudioInfo(null, null, mediaIDList.get(index)));
				}
				else if (path.equals("/My Picture")) {
					file = new File(getImageInfo(null, null, mediaIDList.get(index)));
				}
				else if (path.equals("/My Video")) {
					file = new File(getVideoInfo(null, null, mediaIDList.get(index)));
				}
				
				if (file != null) {
					Log.w(TAG, "fileList : " + file.getAbsolutePath());
					FileInfoArg fileInfo = new FileInfoArg(file.isDirectory(), file);
					fileInfo.FileName = file.getName();
					fileInfo.FileId = 0;
					fileInfo.CreationTime = file.lastModified();
					fileInfo.LastAccessTime = file.lastModified();
					fileInfo.LastWriteTime = file.lastModified();
					if(file.isDirectory()){
						fileInfo.intAttributes = FILEATTRIBUTE_DIRECTORY;
					} else {
						fileInfo.intAttributes = FILEATTRIBUTE_NORMAL;
						fileInfo.EndOfFile = file.length();
						fileInfo.AllocationSize = file.length();
					}

					fileList.add(fileInfo);
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
		
		return fileList;
	}
	
	/**
	 * Stats a client path without needing a context. Each media root gives a made-up directory
	 * entry. A media file is found by a case-sensitive substring match, taking the first hit. Any
	 * other path resolves under mFileDefault. An existing target gets its real attributes, and a
	 * missing disk target returns null.
	 */
	public FileInfoArg GetFileInfo(String fileName) {
		File file = null;
		String temp = fileName;
		FileInfoArg fileInfo = null;
		
		// Backslashes become slashes before any comparison, so "\My Music" matches "/My Music".
		temp = temp.replace("\\", "/");
		
		if (temp.equals("/My Picture")) {
			mediaIDList.clear();
			mediaDataList.clear();
			getThumbInfo(mediaIDList, mediaDataList);
		}
		else if (temp.equals("/My Music")) {
			mediaIDList.clear();
			mediaDataList.clear();
			getMusicInfo(mediaIDList, mediaDataList);
		}
		else if (temp.equals("/My Video")) {
			mediaIDList.clear();
			mediaDataList.clear();
			getVideoInfo(mediaIDList, mediaDataList);
		}
		else if (temp.contains("/My Picture")) {
			String temp2[] = temp.split("/");
			if (temp2.length > 2) {
				temp = temp2[temp2.length-1];
				mediaIDList.clear();
				mediaDataList.clear();
				getThumbInfo(mediaIDList, mediaDataList);
				int index = -1;
				
				if (mediaDataList.size() > 0 && mediaIDList.size() > 0) {
					for (int i=0; i<mediaDataList.size(); i++) {
						if (mediaDataList.get(i).contains(temp)) {
							index = i;
							break;
						}
					}
					
					if (index >= 0) {
						temp = getImageInfo(null, null, mediaIDList.get(index));
						if (temp != null)
							file = new File(temp);
					}
				}
			}
		}
		else if (temp.contains("/My Music")) {
			String temp2[] = temp.split("/");
			if (temp2.length > 2) {
				temp = temp2[temp2.length-1];
				mediaIDList.clear();
				mediaDataList.clear();
				getMusicInfo(mediaIDList, mediaDataList);
				// The extracted name is logged so the match against stored paths can be followed.
				Log.w(TAG, temp);
				int index = -1;
				
				if (mediaDataList.size() > 0 && mediaIDList.size() > 0) {
					for (int i=0; i<mediaDataList.size(); i++) {
						if (mediaDataList.get(i).contains(temp)) {
							index = i;
							break;
						}
					}
					
					if (index >= 0) {
						temp = getAudioInfo(null, null, mediaIDList.get(index));
						if (temp != null)
							file = new File(temp);
					}
				}
			}
		}
		else if (temp.contains("/My Video")) {
			String temp2[] = temp.split("/");
			if (temp2.length > 2) {
				temp = temp2[temp2.length-1];
				mediaIDList.clear();
				mediaDataList.clear();
				getVideoInfo(mediaIDList, mediaDataList);
				int index = -1;
				
				if (mediaDataList.size() > 0 && mediaIDList.size() > 0) {
					for (int i=0; i<mediaDataList.size(); i++) {
						if (mediaDataList.get(i).contains(temp)) {
							index = i;
							break;
						}
					}
					
					if (index >= 0) {
						temp = getVideoInfo(null, null, mediaIDList.get(index));
						if (temp != null)
							file = new File(temp);
					}
				}
			}
		}
		else {
			Log.e(TAG, "1. "+temp);
			// A leading "/public/" is rewritten to "/Public/". For example, "/public/a.txt"
			// becomes "/Public/a.txt", and it is then normalized and appended to the root.
			if(temp.matches("^/public/.*")){
				temp = temp.replaceAll("^/public/", "/Public/");  
				Log.e(TAG, "2. "+temp);
			}		
			file = new File(mFileDefault.getAbsolutePath() + normalizeClientPath(temp));
		}
		
		if (file != null) {
			Log.d(TAG, "GetFileInfo - file.getPath: " + file.getPath());
			fileInfo = new FileInfoArg(file.isDirectory(), file);

			if (file.exists()) {
				Log.d(TAG,"GetFileInfo - Name " + file.getName()+ "= isDirec " + file.isDirectory() + " : isFile "+ file.isFile());
				fileInfo.FileName = file.getName();
				fileInfo.FileId = 0;
				fileInfo.CreationTime = file.lastModified();
				fileInfo.LastAccessTime = file.lastModified();
				fileInfo.LastWriteTime = file.lastModified();
				if(!file.isDirectory()){
					fileInfo.intAttributes = FILEATTRIBUTE_NORMAL;
					fileInfo.EndOfFile = file.length();
					fileInfo.AllocationSize = file.length();
				}
				else {
					fileInfo.intAttributes = FILEATTRIBUTE_DIRECTORY;
				}
			} else {
				fileInfo = null;
			}
		}
		else {
			
			// This entry is reached for the three media roots. It is also reached when a media
			// file can't be resolved, in which case FileName is the last segment, or null if the
			// id lookup found nothing. It has no File, zero times and the directory flag.
			fileInfo = new FileInfoArg(true,null);
			fileInfo.FileName = temp;
			fileInfo.FileId = 0;
			fileInfo.CreationTime = 0;
			fileInfo.LastAccessTime = 0;
			fileInfo.LastWriteTime = 0;

			fileInfo.intAttributes = FILEATTRIBUTE_DIRECTORY;
		}
		
		return fileInfo;
	}
	
	/**
	 * Splits on "/" and drops empty, "." and ".." segments, putting a slash before each one kept.
	 * For example, "/a//b/../c" becomes "/a/b/c". A ".." is discarded rather than resolved to the
	 * parent, and empty input gives "".
	 */
	private static String normalizeClientPath(String path) {
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.length() == 0 || part.equals(".") || part.equals(".."))
				continue;
			sb.append('/').append(part);
		}
		return sb.toString();
	}
	
	public static String GetAndroidStyleFileName(String fileAndPath){
		// For example, "\Docs\x.txt" becomes "/Docs/x.txt".
		String fileName = normalizeClientPath(fileAndPath.replace("\\", "/"));
	
		// only the special media folders themselves stand outside the share folder
		if (!fileName.matches("/My (Picture|Video|Music)(/.*)?")) {
			// Concatenation uses the File's path string, giving for instance
			// "<storage>/SmartShare/Docs/x.txt".
			fileName = mFileDefault + fileName;
			
			// Under the admin root, a lowercase "public" folder is mapped to the actual "Public"
			// folder.
			if(fileName.contains(Environment.getExternalStorageDirectory() + "/SmartShare/public") ){
				fileName = fileName.replace(Environment.getExternalStorageDirectory() + "/SmartShare/public", Environment.getExternalStorageDirectory() + "/SmartShare/Public");
			}
		}

		return fileName;

	}
	
	/**
	 * Creates an empty file and opens it in one step. createNewFile returns false if the file
	 * already exists, and a missing parent throws; both give ERROR_INVALID_ACCESS. On success, the
	 * new context starts with an open count of 1, and the reply is the id followed by size 0.
	 */
	public static PacketResult CreateFile(CreateFileArg arg)
	{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketResult ret = new PacketResult();
		String myFileName = GetAndroidStyleFileName(arg.FileNameWithPath);
	
		File newFile = new File(myFileName);
	
		Log.w(TAG, "CreateFile " + myFileName);
		
		try {
			if(newFile.createNewFile()){
				Log.w(TAG, "Create File create new file");
				
				FileContext filecontext = new FileContext();
				filecontext.setFileName(myFileName);
				long FileContextID = OpenCountIncrease();

				putFileContext(FileContextID, filecontext);
				filecontext.OpenCountIncrese();

				baos.write(ByteData.longToByteArray(FileContextID));
				baos.write(ByteData.longToByteArray(0));
				
				byte[] buff = baos.toByteArray();
				baos.close();
				ret.setResult_bytes(buff);
				ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
			}
			else{
				ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
			}
		} catch (IOException e) {
			ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * mkdir creates only the last level, so a missing parent makes it fail. The context is
	 * registered without raising its open count, which differs from CreateFile. Only the stream
	 * writes inside the try can throw IOException.
	 */
	public static PacketResult CreateDirectory(CreateFileArg arg)
	{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketResult ret = new PacketResult();
		String myFileName = GetAndroidStyleFileName(arg.FileNameWithPath);
	
		File newFile = new File(myFileName);
		
		try {
			if(newFile.mkdir()){
				FileContext filecontext = new FileContext();
				filecontext.setFileName(myFileName);
				long FileContextID = OpenCountIncrease();

				putFileContext(FileContextID, filecontext);

				baos.write(ByteData.longToByteArray(FileContextID));
				baos.write(ByteData.longToByteArray(0));
				
				byte[] buff = baos.toByteArray();
				baos.close();
				ret.setResult_bytes(buff);
				ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
			}
			else{
				ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
			}
		} catch (IOException e) {
			ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * File.delete removes files and empty directories only, so a non-empty directory gives
	 * ERROR_INVALID_ACCESS. Any contexts on the path stay in the map.
	 */
	public static PacketResult DeleteFile(String deleteFileName)
	{
		String myFileName = GetAndroidStyleFileName(deleteFileName);
		PacketResult ret = new PacketResult();
		File deleteFile = new File(myFileName);
		
		if(deleteFile.exists()){
			if(deleteFile.delete()){
				ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
			}
			else{
				ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
			}
		}
		else{
			ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
		}
		return ret;
	}
	
	/**
	 * Replies with one byte: 1 if the directory is empty or can't be listed, 0 otherwise. A
	 * missing path or a plain file gives ERROR_INVALID_ACCESS.
	 */
	public static PacketResult IsDirectoryEmpty(String directoryName)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketResult ret = new PacketResult();
		String myFileName = GetAndroidStyleFileName(directoryName);
		File dir = new File(myFileName);

		if(dir.isDirectory()){
			String[] tmp = dir.list();
			
			if(tmp == null || tmp.length == 0){
				baos.write(1);
			}
			else{
				baos.write(0);
			}
			
			try {
				byte[] buff = baos.toByteArray();
				baos.close();
				ret.setResult_bytes(buff);
				ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
			} catch (IOException e) {
				ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
				e.printStackTrace();
			}
		}
		else{
			ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
		}
		
		return ret;
	}
	
	/**
	 * Only the final name of the new path is used, and the parent stays the source's. For example,
	 * "/a/x.txt" renamed with "/b/y.txt" becomes "<root>/a/y.txt". The result code is success even
	 * when renameTo fails, and the reply byte of 1 or 0 carries the outcome.
	 */
	public static PacketResult RenameFile(String sourceFile, String newFileName)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketResult ret = new PacketResult();
		String myFileName1 = GetAndroidStyleFileName(sourceFile);
		String myFileName2 = GetAndroidStyleFileName(newFileName);

		File f1 = new File(myFileName1);
		File f2 = new File(f1.getParent(), new File(myFileName2).getName());
		
		if(f1.renameTo(f2)) {
			baos.write(1);
		} else {
			baos.write(0);
		}

		try {
			byte[] buff = baos.toByteArray();
			baos.close();
			ret.setResult_bytes(buff);
			ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
		} catch (IOException e) {
			ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
			e.printStackTrace();
		}
			
		return ret;
	}
	
	/**
	 * Unlike RenameFile, this uses the full destination path, so the entry can change directory.
	 * The reply byte of 1 or 0 carries the outcome of renameTo.
	 */
	public static PacketResult MoveFile(String sourceFile, String destination)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketResult ret = new PacketResult();
		String myFileName1 = GetAndroidStyleFileName(sourceFile);
		String myFileName2 = GetAndroidStyleFileName(destination);
		
		Log.w(TAG, "MoveFile " + myFileName1 + ", " + myFileName2);
				
		File f1 = new File(myFileName1);
		File f2 = new File(myFileName2);
		
		if(f1.renameTo(f2)) {
			baos.write(1);
		} else {
			baos.write(0);
		}

		try {
			Log.w(TAG, "MoveFile success");
			byte[] buff = baos.toByteArray();
			baos.close();
			ret.setResult_bytes(buff);
			ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
		} catch (IOException e) {
			Log.w(TAG, "MoveFile error");
			ret.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Writes writeLength bytes of recvData, starting at startIndexInRecvData, into the file at
	 * offset. Mode "rw" creates a missing file, and writing past the end extends it. The reply
	 * holds the int writeLength, then the new file length. For example, a 10-byte file written at
	 * offset 8 with 5 bytes grows to 13.
	 */
	public static PacketResult Write(long fileContext, long offset, int writeLength, int startIndexInRecvData, byte[] recvData) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketResult pr = new PacketResult();
		
		FileContext fc = getFileContext(fileContext);
		if (fc == null) {
			pr.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
			return pr;
		}
		synchronized(fc) {	
			RandomAccessFile rfile = null;
			try {
				rfile = new RandomAccessFile(fc.getFileName(), "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				pr.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
			}
			
			if (rfile != null) {
				try {
					rfile.seek(offset);
					rfile.write(recvData, startIndexInRecvData, writeLength);
					long fileLength = rfile.length();
					
					baos.write(ByteData.intToByteArray(writeLength));
					baos.write(ByteData.longToByteArray(fileLength));
					pr.setResult_bytes(baos.toByteArray());
					pr.setResult_int(XDrivePacketData.RESULT_SUCESS);
					baos.close();
				} catch (IOException e) {
					pr.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
					e.printStackTrace();
				}
				try {
					rfile.close();
				} catch (IOException e) {
					pr.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
					e.printStackTrace();
				}
			}
		}
		
		return pr;
	}
	
	/**
	 * Truncates the file or extends it to fileLength. When the file is extended, the content of
	 * the new part isn't defined by RandomAccessFile. The reply holds the byte 1, then the
	 * requested length.
	 */
	public static PacketResult SetFileLength(long fileContext, long fileLength) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketResult pr = new PacketResult();
		
		FileContext fc = getFileContext(fileContext);
		if (fc == null) {
			pr.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
			return pr;
		}
		synchronized(fc) {	
			RandomAccessFile rfile = null;
			try {
				rfile = new RandomAccessFile(fc.getFileName(), "rw");
				Log.e(TAG, "recv file length : "+fileLength);
				
				rfile.setLength(fileLength);
				Log.e(TAG, rfile.length() +"");
				
				baos.write(1);
				baos.write(ByteData.longToByteArray(fileLength));
				pr.setResult_bytes(baos.toByteArray());
				pr.setResult_int(XDrivePacketData.RESULT_SUCESS);
				baos.close();
				rfile.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				pr.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
			} catch (IOException e) {
				pr.setResult_int(XDrivePacketData.ERROR_INVALID_ACCESS);
				e.printStackTrace();
				try {
					rfile.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}
		
		return pr;
	}
	 
	/**
	 * Queries every row of the external image table and appends the id and DATA path of each row
	 * with a non-null display name, in the cursor's default order. It appends rather than
	 * replaces, so callers clear the lists first, and an empty result adds nothing.
	 */
	public static void getThumbInfo(ArrayList<String> thumbsIDs, ArrayList<String> thumbsDatas) {

		String[] proj = { MediaStore.Images.Media._ID,
		                  MediaStore.Images.Media.DATA,
		                  MediaStore.Images.Media.DISPLAY_NAME,
		                  MediaStore.Images.Media.SIZE};
		Cursor imageCursor = ServerActivity.mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                           proj, 
		                           null,
		                           null, 
		                           null);
		// moveToFirst returns false when there are no rows, which skips the do-while that would
		// otherwise read a row that isn't there.
		if (imageCursor != null && imageCursor.moveToFirst()) {
		     int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
		     int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
		     int thumbsDisplayNameCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
		     int thumbsSizeCol = imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
		     
		     int num = 0;
		     do {
		    	 String thumbsID = imageCursor.getString(thumbsIDCol);
		    	 String thumbsData = imageCursor.getString(thumbsDataCol);
		    	 String thumbsDisplayName = imageCursor.getString(thumbsDisplayNameCol);
		    	 String size = imageCursor.getString(thumbsSizeCol);
		    	 
		    	 num++;
		    	 if (thumbsDisplayName != null) {
		    		 thumbsIDs.add(thumbsID);
					 thumbsDatas.add(thumbsData);
		    	 }
		     }while (imageCursor.moveToNext());
		}
	
		if (imageCursor != null)
			imageCursor.close();
	}
	
	/**
	 * Same as getThumbInfo, but it queries the external video table.
	 */
	public static void getVideoInfo(ArrayList<String> thumbsIDs, ArrayList<String> thumbsDatas) {
	 
		String[] proj = { MediaStore.Video.Media._ID,
		                  MediaStore.Video.Media.DATA,
		                  MediaStore.Video.Media.DISPLAY_NAME,
		                  MediaStore.Video.Media.SIZE};
		Cursor imageCursor = ServerActivity.mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		                           proj, 
		                           null,
		                           null, 
		                           null);
		if (imageCursor != null && imageCursor.moveToFirst()) {
		     int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Video.Media._ID);
		     int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Video.Media.DATA);
		     int thumbsDisplayNameCol = imageCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
		     int thumbsSizeCol = imageCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
		     
		     int num = 0;
		     do {
		    	 String thumbsID = imageCursor.getString(thumbsIDCol);
		    	 String thumbsData = imageCursor.getString(thumbsDataCol);
		    	 String thumbsDisplayName = imageCursor.getString(thumbsDisplayNameCol);
		    	 String size = imageCursor.getString(thumbsSizeCol);
		    	 
		    	 num++;
		    	 if (thumbsDisplayName != null) {
		    		 thumbsIDs.add(thumbsID);
					 thumbsDatas.add(thumbsData);
		    	 }
		     }while (imageCursor.moveToNext());
		}
	
		if (imageCursor != null)
			imageCursor.close();
	}
	
	/**
	 * Same as getThumbInfo, but it queries the external audio table.
	 */
	public static void getMusicInfo(ArrayList<String> thumbsIDs, ArrayList<String> thumbsDatas) {
		 
		String[] proj = { MediaStore.Audio.Media._ID,
		                  MediaStore.Audio.Media.DATA,
		                  MediaStore.Audio.Media.DISPLAY_NAME,
		                  MediaStore.Audio.Media.SIZE};
		Cursor imageCursor = ServerActivity.mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
		                           proj, 
		                           null,
		                           null, 
		                           null);
		if (imageCursor != null && imageCursor.moveToFirst()) {
		     int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Audio.Media._ID);
		     int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		     int thumbsDisplayNameCol = imageCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
		     int thumbsSizeCol = imageCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
		     
		     int num = 0;
		     do {
		    	 String thumbsID = imageCursor.getString(thumbsIDCol);
		    	 String thumbsData = imageCursor.getString(thumbsDataCol);
		    	 String thumbsDisplayName = imageCursor.getString(thumbsDisplayNameCol);
		    	 String size = imageCursor.getString(thumbsSizeCol);
		    	 
		    	 num++;
		    	 if (thumbsDisplayName != null) {
		    		 thumbsIDs.add(thumbsID);
					 thumbsDatas.add(thumbsData);
		    	 }
		     }while (imageCursor.moveToNext());
		}
	
		if (imageCursor != null)
			imageCursor.close();
	}
	
	/**
	 * Returns the DATA path of the audio row whose _ID equals thumbData, or null if there is no
	 * such row or the cursor is null. The first two parameters aren't read, and thumbData is
	 * placed in the selection inside single quotes.
	 */
	public static String getAudioInfo(String ImageData, String Location, String thumbData)
	{
	    String imageDataPath = null;
	    String[] proj = { MediaStore.Audio.Media._ID,
        			MediaStore.Audio.Media.DATA,
        			MediaStore.Audio.Media.DISPLAY_NAME,
        			MediaStore.Audio.Media.SIZE};
	    Cursor imageCursor = ServerActivity.mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	                               proj, 
	                               "_ID" + "=" + "'"+thumbData+"'",
	                               null, 
	                               null);
	    if (imageCursor != null && imageCursor.moveToFirst() && imageCursor.getCount()>0) {
	        int imgData = imageCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
	        imageDataPath = imageCursor.getString(imgData);
	    }
	    
	    if (imageCursor != null)
	    	imageCursor.close();
	    return imageDataPath; 
	}
	
	/**
	 * Same lookup by _ID as getAudioInfo, but in the external video table.
	 */
	public static String getVideoInfo(String ImageData, String Location, String thumbData)
	{
	    String imageDataPath = null;
	    String[] proj = { MediaStore.Video.Media._ID,
        			MediaStore.Video.Media.DATA,
        			MediaStore.Video.Media.DISPLAY_NAME,
        			MediaStore.Video.Media.SIZE};
	    Cursor imageCursor = ServerActivity.mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	                               proj, 
	                               "_ID" + "=" + "'"+thumbData+"'",
	                               null, 
	                               null);
	    if (imageCursor != null && imageCursor.moveToFirst() && imageCursor.getCount()>0) {
	        int imgData = imageCursor.getColumnIndex(MediaStore.Video.Media.DATA);
	        imageDataPath = imageCursor.getString(imgData);
	    }
	    
	    if (imageCursor != null)
	    	imageCursor.close();
	    return imageDataPath; 
	}
	
	/**
	 * Same lookup by _ID as getAudioInfo, but in the external image table.
	 */
	public static String getImageInfo(String ImageData, String Location, String thumbData)
	{
	    String imageDataPath = null;
	    String[] proj = { MediaStore.Images.Media._ID,
        			MediaStore.Images.Media.DATA,
        			MediaStore.Images.Media.DISPLAY_NAME,
        			MediaStore.Images.Media.SIZE};
	    Cursor imageCursor = ServerActivity.mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                               proj, 
	                               "_ID" + "=" + "'"+thumbData+"'",
	                               null, 
	                               null);
	    if (imageCursor != null && imageCursor.moveToFirst() && imageCursor.getCount()>0) {
	        int imgData = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        imageDataPath = imageCursor.getString(imgData);
	    }
	    
	    if (imageCursor != null)
	    	imageCursor.close();
	    return imageDataPath; 
	}
	
}
