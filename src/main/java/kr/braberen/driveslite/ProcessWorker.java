/*
 * Runs one background worker that turns queued client requests into file-server replies. Network
 * code hands each request to processData, which copies the body and appends it to a locked queue.
 * run takes events in arrival order and calls resultSendPacket for each one. resultSendPacket
 * checks the session's role, decodes the command body, gets a reply body and code from FileManager
 * or the XDrivePacketData builders, and sends one framed reply through NioServer. Login compares
 * the password the client sent with the lowercase hex SHA-1 of the configured admin password,
 * built by GetSHA1TXT, and stop ends the loop in run.
 */
package kr.braberen.driveslite;

import android.os.Environment;
import android.os.StatFs;

import com.belvatra.util.ByteData;
import com.belvatra.util.Log;

import java.nio.channels.SocketChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kr.braberen.driveslite.data.CreateFileArg;
import kr.braberen.driveslite.data.FileManager;
import kr.braberen.driveslite.data.PacketResult;
import kr.braberen.driveslite.data.XDrivePacketData;

/**
 * Credentials are fixed at construction. The queue and the running flag are the only state shared
 * between the threads that call processData or stop and the thread executing run.
 */
public class ProcessWorker implements Runnable{
    final static String TAG = "ProcessWorker";

    /**
     * Guarded by its own monitor, which also carries the wait/notify signalling. Producers add at
     * the tail in processData and the consumer removes index 0 in run, so requests are answered in
     * arrival order.
     */
    private List<ServerDataEvent> queue = new LinkedList<ServerDataEvent>();
    private String adminID = "";
    private String adminPW = "";
    private String guestID = "";
    /**
     * Volatile, so a stop from another thread is seen by the outer loop check in run without
     * holding the queue lock.
     */
    private volatile boolean continued = true;

    public ProcessWorker(String adminID, String adminPW, String guestID)
    {
        this.adminID = adminID;
        this.adminPW = adminPW;
        this.guestID = guestID;
    }

    /**
     * Clearing the flag alone would not wake a worker blocked in queue.wait. The notify under the
     * lock lets run re-check the flag and return when the queue is empty. Events still queued when
     * the loop next tests the flag are left unprocessed.
     */
    public void stop()
    {
        continued = false;
        synchronized (queue) {
            queue.notify();
        }
    }

    /**
     * Decodes one request body for Command and produces a reply body and result code. It then
     * frames them with packetID through setStoCPacket and sends the reply on the same socket.
     * sendBodyData and errorCode start as null and -1, meaning not set. A branch that sets
     * neither, such as an unknown command or a USER subcommand other than 1 to 3, ends with no
     * reply at all. nextIndex starts at 0 for every command and tracks the read position in the
     * body.
     */
    public void resultSendPacket(NioServer server, SocketChannel socket, int Command, int packetID, byte[] recvData)
    {
        byte[] sendBodyData = null;
        int errorCode = -1;

        int recvDataAllSize = 0;
        if(recvData != null)
            recvDataAllSize = recvData.length;
        Log.d(TAG, "Command In : "+Command + ", bodyLength: " + recvDataAllSize);

        XDrivePacketData packet =new XDrivePacketData();

        // The server's listening port doubles as the volume ID returned by GET_VOLUMEID.
        int ID = server.getPort();
        int nextIndex = 0;

        // Sessions are looked up by socket in NioServer's static map. The login branch sets the
        // admin flag on this same object, so later requests on the socket see the role it chose.
        DSSession session = NioServer.getSessionList().get(socket);

        if (session != null) {
            try {
                Log.d(TAG, "session.getAdmin() " + Boolean.toString(session.getAdmin()));
                Log.d(TAG, "session.getAdmin(),Commnad: " + Boolean.toString(session.getAdmin()) + "," + Integer.toString(Command));
                // guests may not use commands that modify files
                if (!session.getAdmin() && (Command == XDrivePacketData.WRITE ||
                        Command == XDrivePacketData.CREATE_DIR ||
                        Command == XDrivePacketData.CREATE_FILE ||
                        Command == XDrivePacketData.RENAME_FILE ||
                        Command == XDrivePacketData.MOVE_FILE ||
                        Command == XDrivePacketData.ALLOCATE_FILE ||
                        Command == XDrivePacketData.CHANGE_FILEATTRIBUTE ||
                        Command == XDrivePacketData.CLEAN_DIRECTORY ||
                        Command == XDrivePacketData.CLEAN_FILE ||
                        Command == XDrivePacketData.DELETE_FILE)) {
                    // The rejection carries no body and a zero length. It returns before the
                    // switch, so a denied command triggers no decoding and no FileManager work.
                    byte[] send = packet.setStoCPacket(Command, XDrivePacketData.ERROR_INVALID_ACCESS, sendBodyData, packetID, 0);

                    server.send(socket, send);

                    Log.e(TAG, "permission fail");
                    return;
                }
                else {
                    // Runs before the switch, so the requester's role is handed to FileManager
                    // before any FileManager call for this request.
                    FileManager.setFolder(session.getAdmin());
                }
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        PacketResult packetResult = null;
        String FileName;

        switch (Command) {

	/*-******************************************************
	 *-  Command : Command:0  -      HELLO                  */
            case XDrivePacketData.COMMAND_HELLO:
                // Body layout is a 4-byte protocol version followed by a session ID with a length
                // prefix. Only the sign of the prefix byte is used here, and the ID is taken as
                // everything after the one or two length bytes. So the version bytes followed by
                // 0x03 and "abc" yield "abc". A zero prefix leaves the ID empty.
                int ProtocolVersion = ByteData.byteToInt(ByteData.getbytes(recvData, 0, 4));
                String SessinID = "";
                if (recvData[4] != 0x00) {
                    if (recvData[4] > 0) {
                        SessinID = new String(recvData, 5, recvDataAllSize - 5);
                    }
                    else {
                        SessinID = new String(recvData, 6, recvDataAllSize - 6);
                    }
                }
                Log.d(TAG, "COMMAND_HELLO - ProtocolVersion: " + ProtocolVersion + ", SessinID: " + SessinID);

                sendBodyData = packet.setBodyHello(SessinID);
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;

	/*-******************************************************
	 *-  Command : Command:1  -  CRYTO SELECT               */
            case XDrivePacketData.CRYTO:
                // Body is one subcommand byte and then a 4-byte method. Both are only logged, and
                // the reply body does not depend on them.
                int CryptoSudcommand = recvData[0];
                int CryptoMethod = ByteData.byteToInt(ByteData.getbytes(recvData, 1, 4));

                Log.d(TAG, "COMMAND_CRYTO - CryptoSudcommand: " + CryptoSudcommand + ", CryptoMethod: " + CryptoMethod);

                sendBodyData = packet.setBodyCryptoSelect();
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;

	/*-******************************************************
	 *-  Command : Command:2  -  USER                       */
            case XDrivePacketData.COMMAND_USER:
                // The first body byte selects the USER subcommand: 1 is login, 2 is storage list
                // and 3 is select storage.
                int UserCommand = recvData[0];
                if(UserCommand == 1) // login
                {
                    // The user ID length is a single byte at offset 1, and the ID starts at offset
                    // 2. IDs therefore use only the one-byte form of the length prefix, unlike the
                    // password and key that follow.
                    int UserIDLength = recvData[1];
                    int UserEncodPwdLength = 0;
                    int UserKeyLength = 0;
                    String UserEncodPwdString = "";
                    String UserKeyString = "";
                    Log.d(TAG, "COMMAND_USER Login -- UserCommand: " + UserCommand);

                    String UserID = new String(recvData, 2, UserIDLength);
                    nextIndex = UserIDLength + 2;
                    Log.d(TAG, "COMMAND_USER Login -- nextIndex 1: " + nextIndex);
                    // The password uses the same length prefix that readString decodes. A zero
                    // byte means an empty password and moves past the prefix only. A positive byte
                    // is a length up to 127. A negative byte is followed by a second byte that
                    // counts multiples of 128.
                    if (recvData[nextIndex] == 0x00) {
                        nextIndex = nextIndex + 1; // an empty password
                    } else {
                        if (recvData[nextIndex] > 0) {
                            UserEncodPwdLength = recvData[nextIndex];
                            UserEncodPwdString = new String(recvData, nextIndex + 1, UserEncodPwdLength);
                            nextIndex = nextIndex + 1 + UserEncodPwdLength;
                        } else {
                            byte cal;
                            cal = (byte) (recvData[nextIndex] << 1);
                            cal = (byte) (cal >>> 1);
                            UserEncodPwdLength = (recvData[nextIndex + 1] * 128) + cal;
                            UserEncodPwdString = new String(recvData, nextIndex + 2, UserEncodPwdLength);
                            nextIndex = nextIndex + 2 + UserEncodPwdLength;
                        }
                    }

                    Log.d(TAG, "COMMAND_USER Login -- UserEncodPwdLength: " + UserEncodPwdLength);

			/*
			 * USER - ID / Password 확인
			 */
                    boolean login = false;
                    try {
                        Log.d(TAG, UserID);
                        // The client sends the password already hashed, so it must equal the
                        // 40-character lowercase hex SHA-1 of adminPW. An admin ID with a wrong
                        // password fails here and never reaches the guest branch. The guest ID
                        // succeeds only while ServerActivity.isFull is true.
                        if (UserID.equals(adminID) && GetSHA1TXT(adminPW).equals(UserEncodPwdString)) {
                            Log.w(TAG, "admin login success");
                            if(session != null)
                                session.setAdmin(true);
                            login = true;
                        } else if (UserID.equals(adminID) && !GetSHA1TXT(adminPW).equals(UserEncodPwdString)){
                            Log.w(TAG, "admin login fail");
                            login = false;
                        } else if (UserID.equals(guestID) && ServerActivity.isFull) {
                            Log.w(TAG, "guest login success");
                            if(session != null)
                                session.setAdmin(false);
                            login = true;
                        }
                        // An ID that matches neither branch leaves login false and yields
                        // RESULT_LOGIN_FAIL.
                        if(login)
                            errorCode = XDrivePacketData.RESULT_SUCESS;
                        else
                            errorCode = XDrivePacketData.RESULT_LOGIN_FAIL;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "=============================================");

                    // A key string follows in the same length-prefixed form. It is parsed only to
                    // move nextIndex forward and to be logged. A zero prefix matches neither
                    // branch, so nextIndex stays on that byte.
                    if (recvData[nextIndex] > 0) {
                        UserKeyLength = recvData[nextIndex];
                        UserKeyString = new String(recvData, nextIndex + 1, UserKeyLength);
                        nextIndex = nextIndex + 1 + UserKeyLength;
                    } else if (recvData[nextIndex] < 0) {
                        byte cal;
                        cal = (byte) (recvData[nextIndex] << 1);
                        cal = (byte) (cal >>> 1);
                        UserKeyLength = (recvData[nextIndex + 1] * 128) + cal;
                        UserKeyString = new String(recvData, nextIndex + 2, UserKeyLength);
                        nextIndex = nextIndex + 2 + UserKeyLength;
                    }

                    Log.d(TAG, "COMMAND_USER Login -- nextIndex 2: " + nextIndex);
                    Log.d(TAG, "COMMAND_USER Login -- UserKeyLength: " + UserKeyLength);
                    Log.d(TAG, "COMMAND_USER Login -- UserKeyString String: " + UserKeyString);
                    Log.d(TAG, "=============================================");
                    Log.d(TAG, "COMMAND_USER Login -- nextIndex 3: " + nextIndex);
                    Log.d(TAG, "=============================================");

                    // The reply body carries a status byte, 0x01 for success and 0x00 for failure,
                    // alongside errorCode.
                    if(login) {
                        sendBodyData = packet.setBodyLoginPacket((byte) 0x01);
                    }
                    else {
                        sendBodyData = packet.setBodyLoginPacket((byte) 0x00);
                    }

                    Log.d(TAG, "COMMAND_USER Login -- StoC make body.size : " + sendBodyData.length);

                } else if (UserCommand == 2) // storage list
                {
                    // A single fixed entry is advertised, named "Temp" and addressed with this
                    // server's IP and port.
                    ArrayList<XDrivePacketData.StorageListData> alStorageList = new ArrayList<XDrivePacketData.StorageListData>();

                    alStorageList.add(new XDrivePacketData.StorageListData(
                            "Temp"
                            , server.getServerIpAndPort()
                            , 3000L
                            , -1));

                    sendBodyData = packet.setBodyStorageListPacket(alStorageList);

                    Log.d(TAG, "COMMAND_USER StorageList - StoC Make StorageList , body.size : " + sendBodyData.length);
                    errorCode = XDrivePacketData.RESULT_SUCESS;

                } else if (UserCommand == 3) {
                    // The reply always selects index 1, whatever the request body holds.
                    byte StorageIndex = 0x01;
                    sendBodyData = packet.setBodySelectStoragePacket(StorageIndex);
                    Log.d(TAG, "COMMAND_USER Select Storage - StoC setBodySelectStoragePacket - body.size : " + sendBodyData.length);
                    errorCode = XDrivePacketData.RESULT_SUCESS;
                }

                break;

            case XDrivePacketData.READ:
                // Fixed layout: an 8-byte file context at 0, an 8-byte offset at 8, a 4-byte
                // length at 16 and a one-byte flag at 20. FileManager.read supplies both the reply
                // body and the result code.
                long readFileContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                nextIndex = nextIndex + 8;
                long readOffset = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                nextIndex = nextIndex + 8;
                int readLength = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;
                byte requestFileSize = recvData[nextIndex];
                nextIndex = nextIndex + 1;

                packetResult = FileManager.read(readFileContext, readOffset, readLength, requestFileSize);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.WRITE:
                // Uses the same header as READ but without the flag byte. nextIndex is 20 after
                // it, and that index is passed with the whole body to FileManager.Write, so the
                // bytes to write start at offset 20.
                long writeFileContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                nextIndex = nextIndex + 8;
                long writeOffset = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                nextIndex = nextIndex + 8;
                int writeLength = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;

                packetResult = FileManager.Write(writeFileContext, writeOffset, writeLength, nextIndex, recvData);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;

            case XDrivePacketData.CREATE_FILE:
                Log.w(TAG, "Create File");
                CreateFileArg arg;
                arg = new CreateFileArg();
                ReadStringResult ret;
                // Layout is a path string, then three 4-byte ints (attributes, desired access,
                // share mode), then a process name string. Each readString call returns the index
                // just past its string. That index must be carried forward, or the fields after it
                // would be read at the wrong offset.
                ret = readString(recvData, nextIndex);
                arg.FileNameWithPath = ret.getResult_str();
                nextIndex = ret.getResult_int();

                arg.FileAttributes = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;
                arg.DesiredAccess = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;
                arg.ShareMode = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;

                ret = readString(recvData, nextIndex);
                arg.ProcessName = ret.getResult_str();
                nextIndex = ret.getResult_int();

                packetResult = FileManager.CreateFile(arg);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();
                break;

            case XDrivePacketData.OPEN_FILE:
                // Has the same fields as CREATE_FILE minus the share mode, plus an 8-byte file
                // context at the end. The reply is built by XDrivePacketData.setBodyOpenFile
                // rather than FileManager, and the process name is only logged.
                nextIndex = 0;
                ret = readString(recvData, nextIndex);
                FileName = ret.getResult_str();
                nextIndex = ret.getResult_int();

                int FileAttributes = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;
                int DesiredAccess = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;

                ret = readString(recvData, nextIndex);
                String ProcessName = ret.getResult_str();
                nextIndex = ret.getResult_int();

                long FileContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));

                Log.d(TAG, "COMMAND_OPEN_FILE - FileName:" + FileName + " ,ProcessName: " + ProcessName);
                packetResult = packet.setBodyOpenFile(FileContext, FileName);
                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.CLOSE_FILE:
                // Only the 8-byte context at offset 0 is read, and the reply always reports
                // success.
                long closeFileContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                Log.d(TAG, "COMMAND_CLOSE_FILE - closeFileContext: " + closeFileContext);

                sendBodyData = packet.setBodyCloseFile(closeFileContext);
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.RENAME_FILE:
                // The body holds two consecutive length-prefixed strings: the source path and then
                // the new name.
                ret = readString(recvData, nextIndex);
                String sourceFile = ret.getResult_str();
                nextIndex = ret.getResult_int();
                ret = readString(recvData, nextIndex);
                String newFileName = ret.getResult_str();
                nextIndex = ret.getResult_int();
                packetResult = FileManager.RenameFile(sourceFile, newFileName);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.MOVE_FILE:
                Log.w(TAG, "Move File");
                // Uses the same two-string layout as RENAME_FILE, and the pair is handed to
                // FileManager.MoveFile.
                ret = readString(recvData, nextIndex);
                String sourceFile2 = ret.getResult_str();
                nextIndex = ret.getResult_int();
                ret = readString(recvData, nextIndex);
                String newFileName2 = ret.getResult_str();
                nextIndex = ret.getResult_int();
                packetResult = FileManager.MoveFile(sourceFile2, newFileName2);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.ALLOCATE_FILE:
                // Acknowledged with success and no body, and nothing else is done. A set errorCode
                // still gets a reply even without a body, framed with length 0.
                Log.d(TAG, "COMMAND_ALLOCATE_FILE");
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.CHANGE_FILEATTRIBUTE:
                Log.d(TAG, "COMMAND_CHANGE_FILEATTRIBUTE");
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.GET_FILEINFO:
                // The body is a single path string. Both the reply body and the code come from
                // setBodyGetFileInfo.
                ret = readString(recvData, nextIndex);
                FileName = ret.getResult_str();
                nextIndex = ret.getResult_int();
                Log.d(TAG, "COMMAND_GET_FILEINFO - FileName: " + FileName);
                packetResult = packet.setBodyGetFileInfo(FileName);
                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.FILE_LIST:
                // Holds an 8-byte listing context followed by a mask string. The mask uses the
                // length prefix that readString handles but is decoded inline here, and a zero
                // prefix leaves it empty.
                long FileListContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                nextIndex = nextIndex + 8;
                int FileListMaskLength = 0;
                String FileListMask = "";
                if (recvData[nextIndex] != 0x00) {
                    if (recvData[nextIndex] > 0) {
                        FileListMaskLength = recvData[nextIndex];
                        FileListMask = new String(recvData, nextIndex + 1, FileListMaskLength);
                        nextIndex = nextIndex + 1 + FileListMaskLength;
                    } else {
                        byte cal;
                        cal = (byte) (recvData[nextIndex] << 1);
                        cal = (byte) (cal >>> 1);
                        FileListMaskLength = (recvData[nextIndex + 1] * 128) + cal;
                        FileListMask = new String(recvData, nextIndex + 2, FileListMaskLength);
                        nextIndex = nextIndex + 2 + FileListMaskLength;
                    }
                }
                Log.d(TAG, "COMMAND_FILE_LIST - FileListContext: " + FileListContext + ", FileListMask: " + FileListMask);

                sendBodyData = packet.setBodyFileList(FileListContext, FileListMask);
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.CLEAN_DIRECTORY: // CLEAN_DIR
                // Reads only the 8-byte context. The reply reports success whatever
                // setBodyCleanDir builds.
                long cleanDirContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                Log.d(TAG, "COMMAND_CLOSE_FILE - closeFileContext: " + cleanDirContext);

                sendBodyData = packet.setBodyCleanDir(cleanDirContext);
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.CLEAN_FILE:
                long cleanFileContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                Log.d(TAG, "COMMAND_CLEAN_FILE - closeFileContext: " + cleanFileContext);

                sendBodyData = packet.setBodyCleanFile(cleanFileContext);
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.GET_VOLUMELABEL:
                // The label is a fixed string and is not read from the device.
                String label = "SDcard";
                sendBodyData = packet.setBodyVolumeLabel(label);
                Log.d(TAG, "COMMAND_GET_VOLUMELABEL - sendBodyData: " + new String(sendBodyData));
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.GET_VOLUMEID: // GET_VOLUME_ID
                sendBodyData = packet.setBodyVolumeID(ID);
                Log.d(TAG, "COMMAND_GET_VOLUME_ID - ID: " + ID);
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
            case XDrivePacketData.SetFileLength: // SET_FILE_LENGTH
                // Two 8-byte values: the file context at 0 and the new length at 8.
                long FileLengthfileContext = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                nextIndex = nextIndex + 8;
                long length = ByteData.byteToLong(ByteData.getbytes(recvData, nextIndex, 8));
                nextIndex = nextIndex + 8;
                packetResult = FileManager.SetFileLength(FileLengthfileContext, length);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.GET_VOLUMESIZE30:
                // The client names the sector size it wants the totals expressed in.
                int SectorSize = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));

                // StatFs measures the external storage root, so the reported sizes describe that
                // volume.
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                Log.d(TAG, "COMMAND_GET_VOLUMESIZE30 : " + stat.getBlockSize() +", " + stat.getBlockCount() + ", " + stat.getAvailableBlocks());
                // block counts are reported in units of the requested sector size
                int BlockRatio = stat.getBlockSize() / SectorSize;

                // Example: a 4096-byte block and a 512-byte requested sector give a ratio of 8, so
                // 1000 blocks are reported as 8000 sectors. The long casts keep the product from
                // overflowing int. A sector size of 0 throws ArithmeticException, which run
                // catches, and then no reply is sent.
                sendBodyData = packet.setBodyVolumesize30(SectorSize
                        , (long)stat.getBlockCount() * BlockRatio
                        , (long)stat.getAvailableBlocks() * BlockRatio
                );

                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;

            case XDrivePacketData.DELETE_FILE:
                // The body is a single path string, passed to FileManager.DeleteFile.
                ret = readString(recvData, nextIndex);
                String deleteFileName = ret.getResult_str();
                nextIndex = ret.getResult_int();
                Log.d(TAG, "COMMAND_DELETE_FILE - deleteFilename: " + deleteFileName);

                packetResult = FileManager.DeleteFile(deleteFileName);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.IsDirectoryEmpty: // IS_DIRECTORY_EMPTY
                // The emptiness answer travels in the body from FileManager.IsDirectoryEmpty,
                // while the reply code is always success.
                ret = readString(recvData, nextIndex);
                String directoryName = ret.getResult_str();
                nextIndex = ret.getResult_int();
                Log.d(TAG, "COMMAND IsDirectoryEmpty - : " + directoryName);

                packetResult = FileManager.IsDirectoryEmpty(directoryName);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = XDrivePacketData.RESULT_SUCESS;

                break;
            case XDrivePacketData.CREATE_DIR: // CREATE_DIRECTORY
                CreateFileArg arg_Dir;
                arg_Dir = new CreateFileArg();
                // Uses the same layout as CREATE_FILE, and the parsed fields are handed to
                // FileManager.CreateDirectory.
                ret = readString(recvData, nextIndex);
                arg_Dir.FileNameWithPath = ret.getResult_str();
                nextIndex = ret.getResult_int();

                arg_Dir.FileAttributes = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;
                arg_Dir.DesiredAccess = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;
                arg_Dir.ShareMode = ByteData.byteToInt(ByteData.getbytes(recvData, nextIndex, 4));
                nextIndex = nextIndex + 4;

                ret = readString(recvData, nextIndex);
                arg_Dir.ProcessName = ret.getResult_str();
                nextIndex = ret.getResult_int();

                packetResult = FileManager.CreateDirectory(arg_Dir);

                sendBodyData = packetResult.getResult_bytes();
                errorCode = packetResult.getResult_int();

                break;
            case XDrivePacketData.CHANGE_DIR_ATTR: // CHANGE_DIR_ATTRIBUTE
                // Acknowledged with success and no body, and nothing else is done.
                Log.d(TAG, "COMMAND_CHANGE_DIR_ATTRIBUTE");
                errorCode = XDrivePacketData.RESULT_SUCESS;
                break;
        }

        // Nothing is sent when no branch produced a body or a code. Otherwise an unset code of -1
        // together with a body counts as success, so cases that only build a body need not set
        // errorCode.
        if (sendBodyData == null && errorCode < 0) {
            Log.e(TAG, "NO SENT DATA HERE ###################################################");
        } else {
            int sendbodySize = 0;
            if (sendBodyData != null)
                sendbodySize = sendBodyData.length;
            if (errorCode == -1) {
                errorCode = XDrivePacketData.RESULT_SUCESS;
            }

            byte[] send = packet.setStoCPacket(Command, errorCode, sendBodyData, packetID, sendbodySize);

            // TotalLength is a running sum of reply bytes, headers included, across every reply
            // sent through this server object.
            server.TotalLength = server.TotalLength + send.length;
            Log.d(TAG, "TotalLength: " + Long.toString(server.TotalLength));

            server.send(socket, send);
            Log.d(TAG, "ResultSendPacket - StoC send send.size : " + send.length);
        }
    }

    /**
     * Decodes one length-prefixed string at nextIndex and returns it with the index of the byte
     * after it. A prefix of 5 followed by "hello" returns "hello" and nextIndex + 6. A zero prefix
     * moves past one byte and never sets the string, so the caller gets whatever ReadStringResult
     * holds by default.
     */
    public ReadStringResult readString(byte[] recvData, int nextIndex)
    {
        ReadStringResult readStringResult = new ReadStringResult();
        int StringLength = 0;
        String str = "";

        if(recvData[nextIndex] == 0x00)
        {
            nextIndex = nextIndex + 1;
        }
        else
        {
            if(recvData[nextIndex] > 0)
            {
                StringLength = recvData[nextIndex];
                // The bytes are decoded with the platform default charset.
                str = new String(recvData,nextIndex+1, StringLength);
                nextIndex = nextIndex + 1 + StringLength;
            }
            else
            {
                // A negative first byte marks a two-byte length. The first byte is doubled and
                // halved to give a partial value, and the second byte counts multiples of 128. For
                // the bytes 0x81 and 0x02 the partial value is 1, giving 2*128+1 = 257 bytes read
                // from nextIndex + 2.
                byte cal;
                cal=(byte) (recvData[nextIndex] << 1);
                cal=(byte) (cal >>> 1);
                StringLength = (recvData[nextIndex+1] * 128)+ cal;
                str = new String(recvData, nextIndex+2, StringLength);
                nextIndex = nextIndex + 2 + StringLength;
            }
            readStringResult.setResult_str(str);
        }

        readStringResult.setResult_int(nextIndex);
        return readStringResult;
    }

    /**
     * Copies the body so the queued event does not share the caller's array, then queues the event
     * and wakes the worker under the same lock. A null body is queued as null.
     */
    public void processData(NioServer server, SocketChannel socket, int command, int packetID, byte[] data) {
        byte[] dataCopy = null;

        if (data != null) {
            dataCopy = new byte[data.length];
            System.arraycopy(data, 0, dataCopy, 0, data.length);
        }

        synchronized (queue) {
            queue.add(new ServerDataEvent(server, socket, command, packetID, dataCopy));
            queue.notify();
        }
    }

    /**
     * Consumer loop. It blocks on the queue monitor until an event exists and removes the oldest
     * one. It handles the event after leaving the lock, so callers of processData are not blocked
     * while a reply is built and sent. An interrupt during wait is only logged, and the wait
     * resumes.
     */
    @Override
    public void run() {
        ServerDataEvent dataEvent;

        while (continued) {
            // Wait for data to become available
            synchronized (queue) {
                while (queue.isEmpty()) {
                    if (!continued)
                        return;
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                dataEvent = queue.remove(0);
            }

            // Return to sender; a request that fails to parse must not end the worker
            try {
                resultSendPacket(dataEvent.server, dataEvent.socket, dataEvent.command, dataEvent.packetID, dataEvent.data);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one SHA-1 MessageDigest per holder on first use. The second null check inside the
     * lock means two threads that both pass the first check create it only once. GetSHA1TXT builds
     * a new holder on each call, so calls do not share a digest instance.
     */
    static class MyMessageDigest {

        private MessageDigest md = null;

        public MessageDigest getInstance() throws Exception {

            if(md == null)
            {
                synchronized (this) {
                    //locking
                    if (md == null) {
                        md = MessageDigest.getInstance("SHA-1");
                    }
                }
            }
            return md;
        }
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first, and the do-while runs exactly
     * twice per byte. The 0x0F mask after the shift removes sign extension, so the byte 0xA5 gives
     * 'a' and then '5'. A 20-byte SHA-1 digest becomes 40 characters.
     */
    private static String convToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Hashes the bytes of pass in the platform default charset and returns the lowercase hex text.
     * This is the form the login branch compares with the password the client sent.
     */
    public static String GetSHA1TXT(String pass) {
        byte[] sha1hash;
        MessageDigest md = null;
        try {

            md = (new MyMessageDigest().getInstance());
            byte[] bytes = pass.getBytes();
            md.update(bytes, 0, bytes.length);
        } catch (Exception e) {

        }

        sha1hash = md.digest();
        return convToHex(sha1hash);
    }



}
