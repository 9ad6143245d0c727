/*
 * Serializes the messages of a request/response protocol: single-byte command codes, integer
 * result codes, permission bit masks and size limits, plus methods that turn server-side data into
 * reply bodies. The setBody methods build a body in a ByteArrayOutputStream, and several of them
 * first query or update FileManager state such as file info, listings and file contexts.
 * setStoCPacket then wraps a body in a header and places a SHA-1-derived value in the header's
 * hash field. Each call to setStoCPacket overwrites mHeaderCommand and mHeaderPacketID.
 */
package kr.braberen.driveslite.data;

import com.belvatra.util.ByteData;
import com.belvatra.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class XDrivePacketData {

	/**
	 * Log tag used by setBodyGetFileInfo and setBodyFileList.
	 */
	static final String TAG = "XDrivePacketData"; 

	/**
	 * Command codes are written as the first header byte by setStoCPacket. The values are not
	 * contiguous, for example 17, 18, 20 and 22 are not defined here, and BYE sits apart at 100.
	 */
	public static final byte COMMAND_HELLO = 0;
	public static final byte CRYTO = 1;
	public static final byte COMMAND_USER = 2;

	public static final byte READ = 3;
	public static final byte WRITE = 4;
	public static final byte CREATE_FILE = 5;
	public static final byte OPEN_FILE = 6;
	public static final byte CLOSE_FILE = 7;
	public static final byte RENAME_FILE = 8;
	public static final byte MOVE_FILE = 9;
	public static final byte ALLOCATE_FILE = 10;
	public static final byte CHANGE_FILEATTRIBUTE = 11;
	public static final byte GET_FILEINFO = 12;
	public static final byte FILE_LIST = 13;
	public static final byte CLEAN_DIRECTORY = 14;
	public static final byte CLEAN_FILE = 15;
	public static final byte GET_VOLUMELABEL = 16;
	public static final byte DELETE_FILE = 23;
	public static final byte SetFileLength = 21;
	public static final byte GET_VOLUMEID = 19;	
	
	public static final byte CREATE_DIR = 25;
	public static final byte IsDirectoryEmpty = 24;
	public static final byte CHANGE_DIR_ATTR = 26;
	public static final byte GET_VOLUMESIZE30 = 27;

	public static final byte BYE = 100;

	//[ error

	public static final int RESULT_SUCESS = 0;
	/** file not found */
	public static final int ERROR_FILE_NOT_FOUND = 2 ;
	/**
	 * Result codes travel in the 4-byte result field that setStoCPacket writes after the header.
	 */
	public static final int ERROR_PATH_NOT_FOUND = 3 ;
	public static final int ERROR_INVALID_ACCESS = 12;
	public static final int ERROR_DISK_FULL = 112;
	public static final int RESULT_ERROR_WRITE_FAULT = 29;
	public static final int RESULT_ERROR_READ_FAULT = 30;
	
	
	public static final int ERROR_NOT_AUTHENTICATED = 1244	;

	public static final int ERROR_PATH_TOO_LONG = 100002	;

	/**
	 * Permission flags are single bits combined with OR: GENERIC_READ is 0x3, GENERIC_WRITE is
	 * 0x5, GENERIC_CREATEWIRTE is 0x5 | 0x8 = 0xD, and CHANGE is 0x08 | 0x10 | 0x20 | 0x40 = 0x78.
	 */
	public static final int STORAGE_PERMISSION_NONE = 0x0;
	public static final int STORAGE_PERMISSION_LIST = 0x1;
	public static final int STORAGE_PERMISSION_READ = 0x2;
	public static final int STORAGE_PERMISSION_WRITE = 0x4;
	public static final int STORAGE_PERMISSION_GENERIC_READ = (STORAGE_PERMISSION_LIST | STORAGE_PERMISSION_READ);
	public static final int STORAGE_PERMISSION_GENERIC_WRITE = (STORAGE_PERMISSION_LIST | STORAGE_PERMISSION_WRITE);	
	public static final int STORAGE_PERMISSION_CREATE = 0x08;
	public static final int STORAGE_PERMISSION_DELETE = 0x10;
	public static final int STORAGE_PERMISSION_GENERIC_CREATEWIRTE = (STORAGE_PERMISSION_GENERIC_WRITE | STORAGE_PERMISSION_CREATE);
	
	public static final int STORAGE_PERMISSION_RENAME = 0x20;
	public static final int STORAGE_PERMISSION_MOVE = 0x40;
	public static final int STORAGE_PERMISSION_CHANGE = (STORAGE_PERMISSION_CREATE | STORAGE_PERMISSION_DELETE | STORAGE_PERMISSION_RENAME | STORAGE_PERMISSION_MOVE);	
	/**
	 * As a Java int, 0xFFFFFFFF is -1, so every bit is set and any flag test against it succeeds.
	 */
	public static final int STORAGE_PERMISSION_ALL = 0xFFFFFFFF;

	//]
	
	public static final int RESULT_DRM = 9999 ;
	public static final int RESULT_PROTOCOLEXCEPTION = 999999 ;
	public static final int RESULT_LOGIN_FAIL = 6;

	public static final int RESULT_ERROR_ACCESS_DENIED = 5;
	public static final int ERROR_LITE_CONNECTION_OVER = 7;
	
	
	public static final int BODY_SUCCESS  = RESULT_SUCESS;
	/**
	 * Adding to RESULT_SUCESS (0) leaves the value at 100002.
	 */
	public static final int BODY_PATH_TOO_LONG = RESULT_SUCESS +  ERROR_PATH_TOO_LONG; 
	public static final int BODY_PROTOCOL_EXCEPTION = RESULT_PROTOCOLEXCEPTION;

	/**
	 * 26 bytes are the command byte, the reserved byte, the 16-byte hash field and two 4-byte ints
	 * for packet id and length. The 4-byte result field is counted as body, not header.
	 */
	public static final int PACKET_HEADER = 26;

	private int packetAllSendSize = 256;
	private int packetAllRcvSize = 256;


	public static final int packetSendAllSize = 256;
	/**
	 * 256 - 26 = 230 bytes are left for a body in one send packet.
	 */
	public static final int packetSendBodySize = packetSendAllSize - PACKET_HEADER;
	public static final int packetRcvAllSize = 1024;
	
	/**
	 * Server-to-client packets also spend 4 bytes on the result field, leaving 256 - 26 - 4 = 226
	 * bytes of body.
	 */
	public static final int packetSendStoC_BodySize = packetSendAllSize - PACKET_HEADER - 4;
	public static final int packetSendStoC_BodyResult	= 4;

	public static final int CREATEDIR_PATHSIZE = 64;
	public static final int CREATEDIR_PROCESSNAME = 64;
	
	public static final int FILE_NAME_SIZE = 64;

	public static final String FILE_LIST_DEFAULTPATH = "default";

	/**
	 * Twice FILE_NAME_SIZE, so 128.
	 */
	public static final int FILE_LIST_PATHSIZE = FILE_NAME_SIZE * 2;
	public static final int FILE_LIST_MASKSIZE = 64;
	
	int mHeaderBodyLength;
	byte mHeaderCommand;

	byte mHeaderReserved = 0x00;
	/**
	 * Only copies 16 bytes into the packet before digesting. The digest is written into the output
	 * array and never back into this field.
	 */
	byte[] mHeaderHash = new byte[16];
	int mHeaderPacketID = 0;

	int cnt = 0;

	/**
	 * Writes command, reserved byte, hash placeholder, packet id, length and result, then appends
	 * the body if it is not null. The length field is AllBodySize + 4 so that it covers the result
	 * int. For a 3-byte body with AllBodySize 3, the length field is 7 and the returned array is
	 * 26 + 4 + 3 = 33 bytes. AllBodySize is taken as given and is not compared with
	 * mBodyData.length. Returns null on an IOException or when SHA-1 is unavailable.
	 */
	public byte[] setStoCPacket(int mCommand, int mResult, byte[] mBodyData,int mPacketID,int AllBodySize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		mHeaderCommand = (byte) mCommand;
		mHeaderPacketID = mPacketID;

		try {
			// The digest object is obtained before any bytes are written, so a missing algorithm
			// returns null without building anything.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			baos.write(mHeaderCommand);
			baos.write(mHeaderReserved);
			baos.write(mHeaderHash);
			baos.write(ByteData.intToByteArray(mHeaderPacketID));
			baos.write(ByteData.intToByteArray(AllBodySize+4));
			baos.write(ByteData.intToByteArray(mResult));
			if (mBodyData != null) {
				baos.write(mBodyData);
			}

			byte[] ret = baos.toByteArray();
			// The digest covers the whole packet, including the 16 placeholder bytes that are
			// overwritten next.
			md.update(ret);

			// the first 16 digest bytes go into the hash field, after the command and reserved bytes
			System.arraycopy(md.digest(),0, ret,2, 16);

			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Builds a fixed 3-byte body of 0x01, 1 and 123.
	 */
	public byte[] setBodyLoginPacket(int result) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {
			baos.write(0x01);
			baos.write(1);
			baos.write(123);
			
			buff = baos.toByteArray();
			
			baos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return buff;

	}
	
	/**
	 * Body layout is a status byte of 1, the entry count as a short, then for each entry name,
	 * address, quota as a long and permission as an int. The count is cast to short, so more than
	 * 32767 entries wraps. An empty list gives just the status byte and a zero count. A null list
	 * throws NullPointerException, which the IOException catch does not handle.
	 */
	public byte[] setBodyStorageListPacket(ArrayList<StorageListData> storageList) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {
			baos.write(1);//result
			
			int storageSize = storageList.size();
			
			baos.write(ByteData.shortToByteArray((short)storageSize));
			
			for(int i =0; i < storageSize; ++i)
			{				
				baos.write(ByteData.stringToByteArray_sizePlus(storageList.get(i).name));
				baos.write(ByteData.stringToByteArray_sizePlus(storageList.get(i).address));
				
				baos.write(ByteData.longToByteArray(storageList.get(i).diskQuota));
				
				baos.write(ByteData.intToByteArray(storageList.get(i).permmssion));
				
			}			

			buff = baos.toByteArray();
			
			baos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return buff;

	}	
	
	/**
	 * One-byte body holding the caller's result value unchanged.
	 */
	public byte[] setBodySelectStoragePacket(byte result) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {

			baos.write(result);

			buff = baos.toByteArray();

			baos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return buff;
	}	
	
	
	/**
	 * Status byte 1 followed by the session string in stringToByteArray_sizePlus form. Any
	 * exception leaves the return value null.
	 */
	public byte[] setBodyHello(String Session) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {
			

			baos.write(1);//result
			
			baos.write(ByteData.stringToByteArray_sizePlus(Session));

			buff = baos.toByteArray();

			baos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buff;
	}

	/**
	 * Fixed 4-byte body: 1 followed by three zero bytes.
	 */
	public byte[] setBodyCryptoSelect()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {
			
			baos.write(1);	
			
			baos.write(0);
			baos.write(0);
			baos.write(0);
			
			buff = baos.toByteArray();

			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buff;
	}
	
	/**
	 * No leading status byte here, unlike most bodies. The layout is sector size as an int, then
	 * total and free sector counts as longs.
	 */
	public byte[] setBodyVolumesize30(int sectorSize ,long totalSector ,long freeSector)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {
			
			baos.write(ByteData.intToByteArray(sectorSize));
			baos.write(ByteData.longToByteArray(totalSector));
			baos.write(ByteData.longToByteArray(freeSector));
			
			buff = baos.toByteArray();

			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buff;
	} 
	
	/**
	 * The body is only the encoded label string, with no status byte.
	 */
	public byte[] setBodyVolumeLabel(String name)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {
			
			baos.write(ByteData.stringToByteArray_sizePlus(name));
			
			buff = baos.toByteArray();

			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buff;
	}
	
	/**
	 * The body is only the volume id int.
	 */
	public byte[] setBodyVolumeID(int volumeid)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		try {
			
			baos.write(ByteData.intToByteArray(volumeid));
			
			buff = baos.toByteArray();

			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buff;
	}

	/**
	 * Returns a PacketResult so the caller gets a result code along with the body. On success the
	 * body is status 1, FileId, attributes as an int, creation, access and write times, EndOfFile
	 * and AllocationSize. If the lookup returns null or any write throws, the result is
	 * ERROR_FILE_NOT_FOUND and no bytes are set.
	 */
	public PacketResult setBodyGetFileInfo(String fileName) {
		PacketResult ret = new PacketResult();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();		
		// A new FileManager is created for each lookup.
		FileManager.FileInfoArg fileInfo = new FileManager().GetFileInfo(fileName);

		if(fileInfo != null){
				try {
					baos.write(0x01);
					baos.write(ByteData.longToByteArray(fileInfo.FileId));
					baos.write(ByteData.intToByteArray(fileInfo.intAttributes));
					baos.write(ByteData.longToByteArray(fileInfo.CreationTime));
					baos.write(ByteData.longToByteArray(fileInfo.LastAccessTime));
					baos.write(ByteData.longToByteArray(fileInfo.LastWriteTime));
					baos.write(ByteData.longToByteArray(fileInfo.EndOfFile));
					baos.write(ByteData.longToByteArray(fileInfo.AllocationSize));

					ret.setResult_bytes(baos.toByteArray());
					Log.w(TAG, "setBodyGetFileInfo : success");
					ret.setResult_int(XDrivePacketData.RESULT_SUCESS);
					baos.close();
				} catch (Exception e) {
					ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
					Log.w(TAG, "setBodyGetFileInfo : not found 1");
					e.printStackTrace();
				}
		}else{
			Log.w(TAG, "setBodyGetFileInfo : not found 2");
			ret.setResult_int(XDrivePacketData.ERROR_FILE_NOT_FOUND);
		}
		return ret;
	}
	
	/**
	 * Decrements the open count of the matching file context. An unknown context is skipped, and
	 * the reply is still the single success byte 0x01.
	 */
	public byte[] setBodyCloseFile(long closeFileContext)
	{
		FileContext filecontext = FileManager.getFileContext(closeFileContext);
		
		if(filecontext != null)
		{
			filecontext.OpenCountDecrese();
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		
		try {
			baos.write(0x01);

			buff = baos.toByteArray(); 
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buff;
		
	}	
	
	public byte[] setBodyCleanDir(long cleanFileContext) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		
		try
		{
			// Any exception from removing the context is swallowed, so the reply is 0x01 whether
			// or not a context was removed.
			FileManager.removeFileContext(cleanFileContext);
		}
		catch(Exception e)
		{
		}
		
		try {
			baos.write(0x01);

			buff = baos.toByteArray();
			baos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return buff;
	}
	
	public byte[] setBodyCleanFile(long cleanFileContext)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		
		try
		{
			// As in setBodyCleanDir, a removal failure is ignored and the body still reports 0x01.
			FileManager.removeFileContext(cleanFileContext);
		}
		catch(Exception e)
		{
		}
		
		try {
			baos.write(0x01);

			buff = baos.toByteArray();
			
			baos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return buff;
	}
	
	/**
	 * Package-private fields are read directly by setBodyStorageListPacket when it serializes each
	 * entry.
	 */
	public static class StorageListData
	{
		String name;
		String address;
		long diskQuota;
		int permmssion;

		public StorageListData(String n, String a, long d, int p )
		{
			name = n;
			address = a;
			diskQuota = d;
			permmssion = p;
		}		
	}
	
		/**
		 * Body is status 1, the file count as an int, then one record per file. Each record has
		 * the name string, FileId, attributes and the same six longs as setBodyGetFileInfo. A null
		 * list from FileManager gives count 0 and a 5-byte body.
		 */
		public byte[] setBodyFileList(long fileListContext, String fileListMask) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = null;
			
			try {
				Log.e(TAG, "setBodyFileList - fileListPath: " + fileListContext + ", fileListMask: " + fileListMask);
				ArrayList<FileManager.FileInfoArg> fileInfoArrayList = new FileManager().FileList(fileListContext,fileListMask);
		
				int filecount = 0;
				if(fileInfoArrayList != null){
					filecount = fileInfoArrayList.size();
				}
				Log.e(TAG, "setBodyFileList - fileInfoArrayList.size(): " + filecount);
				
				baos.write(0x01);
				
				baos.write(ByteData.intToByteArray(filecount));
				
				// Iterates from the last index down, so entries go out in reverse list order. For
				// a list [a, b, c], the records are written c, b, a.
				for(int i=filecount-1;i>=0;i--)
				{
					FileManager.FileInfoArg fileInfo = fileInfoArrayList.get(i);
	
					Log.d(TAG,"file list : " +fileInfo.FileName );
					baos.write(ByteData.stringToByteArray_sizePlus(fileInfo.FileName)); 
					baos.write(ByteData.longToByteArray(fileInfo.FileId));
					baos.write(ByteData.intToByteArray(fileInfo.intAttributes));
					baos.write(ByteData.longToByteArray(fileInfo.CreationTime));
					baos.write(ByteData.longToByteArray(fileInfo.LastAccessTime));
					baos.write(ByteData.longToByteArray(fileInfo.LastWriteTime));
					baos.write(ByteData.longToByteArray(fileInfo.EndOfFile));
					baos.write(ByteData.longToByteArray(fileInfo.AllocationSize));
				}
					
				buff = baos.toByteArray();

				baos.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return buff;
		}

		/**
		 * Delegates entirely to the static FileManager.setBodyOpenFile, which produces both the
		 * result code and the body.
		 */
		public PacketResult setBodyOpenFile(long fileContext, String fileName) {
			return FileManager.setBodyOpenFile(fileContext, fileName);
		}
}
