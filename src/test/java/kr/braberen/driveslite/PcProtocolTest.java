/*
 * Runs a PC-side client against the TCP file server that DriveSService starts under Robolectric,
 * with one test per job. Before each test, start() writes the settings, picks a random free port,
 * fills a SmartShare folder under external storage and starts the service. stop() closes every
 * client made through connect() and then destroys the service. Tests send a command number and a
 * Body through PcClient.call, then check the Answer's result and read its body buffer in order.
 * open(), names() and create() wrap the commands that several tests repeat.
 */
package kr.braberen.driveslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

import kr.braberen.driveslite.PcClient.Answer;
import kr.braberen.driveslite.PcClient.Body;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Jobs 4 to 9: a PC talks the file protocol over TCP to the server that DriveSService starts. */
@RunWith(RobolectricTestRunner.class)
public class PcProtocolTest {
	AppHost host;
	ServiceController<DriveSService> service;
	int port;
	File share;
	/**
	 * Every client opened through connect() is added here, so stop() can close them all even when
	 * a test fails midway.
	 */
	final List<PcClient> clients = new ArrayList<PcClient>();

	/** A free port that fits the UPnP Port argument, a signed 16-bit number. */
	static int freePort() throws Exception {
		// Starts at a random port in 20000..29999 and walks upward until a ServerSocket binds; for
		// example, if 23456 is busy, 23457 is tried next. Try-with-resources closes the probe
		// socket before the port is returned, so the server can bind it. Starting below 30000
		// keeps the port under 32767 unless thousands of ports in a row are busy.
		for (int port = 20000 + new Random().nextInt(10000);; port++) {
			try (ServerSocket s = new ServerSocket(port)) {
				return port;
			} catch (IOException busy) {
			}
		}
	}

	/** The admin settings, a share folder with docs/a.txt and Public, and the service started. */
	static ServiceController<DriveSService> startService(AppHost host, int port) throws Exception {
		// commit() writes synchronously, so the service created below already sees these values;
		// the port is stored as a string. The device_id shows up again in UPnPTest as the DeviceID
		// the phone reports.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("admin_id", "admin").putString("admin_pw", "secret")
				.putString("guest_id", "guest").putString("port", "" + port).putString("device_id", "phone-uuid").commit();
		// The share root; paths such as \docs\a.txt in the tests land below it, as job7 confirms
		// by checking files on disk.
		File share = new File(Environment.getExternalStorageDirectory(), "SmartShare");
		new File(share, "Public").mkdirs();
		new File(share, "docs").mkdirs();
		// Ten known bytes give fixed expectations: job5 expects size 10, and job6 reads 23456 from
		// offset 2.
		Files.write(new File(share, "docs/a.txt").toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
		// startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, after create().
		return Robolectric.buildService(DriveSService.class).create().startCommand(0, 1);
	}

	/**
	 * Each test gets its own port, preferences and service, so tests do not share a server.
	 */
	@Before
	public void start() throws Exception {
		host = new AppHost();
		port = freePort();
		service = startService(host, port);
		share = new File(Environment.getExternalStorageDirectory(), "SmartShare");
	}

	@After
	public void stop() throws Exception {
		for (PcClient c : clients) {
			c.close();
		}
		service.destroy();
	}

	/**
	 * The address given lets one test appear as several PCs; job8 depends on this to fill and free
	 * connection slots.
	 */
	PcClient connect(String from) throws Exception {
		PcClient c = new PcClient(from, port);
		clients.add(c);
		return c;
	}

	/**
	 * Login result 0 means success; tests that change files or open handles start from this
	 * session.
	 */
	PcClient admin() throws Exception {
		PcClient c = connect("127.0.0.1");
		assertEquals(0, c.login("admin", "secret").result);
		return c;
	}

	static long open(PcClient pc, String name) throws Exception {
		// Command 6 takes the path, two zero ints, a program name and a zero long. On result 0 the
		// body starts with the handle as a long, which the read, write, list and close commands
		// take; job6 shows that the file size follows it. The path is used as the assertion
		// message, so a failure names it.
		Answer a = pc.call(6, new Body().s(name).i(0).i(0).s("explorer.exe").l(0));
		assertEquals(name, 0, a.result);
		return a.body.getLong();
	}

	static List<String> names(Answer list) {
		List<String> names = new ArrayList<String>();
		// The answer's leading byte is read and dropped before the entry count.
		list.body.get();
		for (int n = list.body.getInt(); n > 0; n--) {
			names.add(list.string());
			// For each entry, the name string is followed by 52 bytes that this helper skips
			// unread; a count of 0 gives an empty list.
			list.body.position(list.body.position() + 52);
		}
		return names;
	}

	static Answer create(PcClient pc, int command, String name) throws Exception {
		// Serves command 5, which creates a file and answers a handle first, and command 25, which
		// creates a folder. The body is the name, three zero ints and a program name.
		return pc.call(command, new Body().s(name).i(0).i(0).i(0).s("explorer.exe"));
	}

	@Test
	public void job4_sessionLogsInAndSelectsTheStorage() throws Exception {
		PcClient pc = connect("127.0.0.1");
		// Command 0 echoes: the answer body holds a byte 1 and then the same string that was sent.
		Answer hello = pc.call(0, new Body().i(1).s("abc"));
		assertEquals(1, hello.body.get());
		assertEquals("abc", hello.string());
		Answer crypto = pc.call(1, new Body().b(1).i(0));
		assertEquals(0, crypto.result);
		assertEquals(1, crypto.body.getInt());
		// Command 2 picks its action by its first byte: 1 logs in with the id, the password as
		// ProcessWorker's SHA-1 text and a trailing byte; 2 lists storages; 3 selects one.
		Answer login = pc.call(2, new Body().b(1).s("admin").s(ProcessWorker.GetSHA1TXT("secret")).b(0));
		assertEquals(0, login.result);
		// There is a single storage, named Temp, whose second string is the loopback address and
		// this test's port.
		Answer storages = pc.call(2, new Body().b(2));
		assertEquals(1, storages.body.get());
		assertEquals(1, storages.body.getShort());
		assertEquals("Temp", storages.string());
		assertEquals("127.0.0.1:" + port, storages.string());
		Answer select = pc.call(2, new Body().b(3).b(1));
		assertEquals(0, select.result);
		assertEquals(1, select.body.get());
	}

	@Test
	public void job4_wrongPasswordAndGuestLoginAreRefusedInLite() throws Exception {
		// Result 6 is what each refused login gets here: a wrong password, the guest id from
		// another address, and an admin login with a single zero byte where the hashed password
		// goes.
		assertEquals(6, connect("127.0.0.1").login("admin", "wrong").result);
		assertEquals(6, connect("127.0.0.2").login("guest", "").result);
		PcClient empty = connect("127.0.0.1");
		empty.call(0, new Body().i(1).s("s"));
		empty.call(1, new Body().b(1).i(0));
		assertEquals(6, empty.call(2, new Body().b(1).s("admin").b(0).b(0)).result);
	}

	@Test
	public void job4_aPasswordBeyondAsciiIsHashedWhole() throws Exception {
		// The service is destroyed first, so that the new one starts from the changed preference.
		service.destroy();
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("admin_pw", "비밀번호").commit();
		service = Robolectric.buildService(DriveSService.class).create().startCommand(0, 1);
		PcClient pc = connect("127.0.0.1");
		pc.call(0, new Body().i(1).s("s"));
		pc.call(1, new Body().b(1).i(0));
		// The expected hash is the SHA-1 of the password's UTF-8 bytes, as lowercase hex from
		// HexFormat. Login succeeds only if the server hashes every byte of the non-ASCII text.
		String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest("비밀번호".getBytes(StandardCharsets.UTF_8)));
		assertEquals(0, pc.call(2, new Body().b(1).s("admin").s(sha1).b(0)).result);
	}

	@Test
	public void job4_aSplitHeaderABrokenRequestAndAGoneClientLeaveTheServerServing() throws Exception {
		PcClient pc = admin();
		// A raw frame: two bytes, 16 zero bytes, the ints 9, 6 and 1, then the string. It is
		// written as 10 bytes, a pause, then the rest, so the server must join a header that
		// arrives across reads.
		byte[] hello = new Body().b(0).b(0).raw(new byte[16]).i(9).i(6).i(1).s("x").out.toByteArray();
		// Disabling Nagle's delay makes the two writes leave as separate segments.
		pc.socket.setTcpNoDelay(true);
		pc.socket.getOutputStream().write(hello, 0, 10);
		Thread.sleep(300);
		pc.socket.getOutputStream().write(hello, 10, hello.length - 10);
		Answer split = pc.read();
		assertEquals(1, split.body.get());
		assertEquals("x", split.string());

		// 26 zero bytes the server cannot use as a request; a fresh connection must still get
		// result 0 for command 0.
		pc.socket.getOutputStream().write(new byte[26]);
		assertEquals(0, connect("127.0.0.1").call(0, new Body().i(1).s("y")).result);

		// 20,000,000 zero bytes, so the answer to the read below is far larger than a socket
		// buffer.
		Files.write(new File(share, "docs/big.bin").toPath(), new byte[20000000]);
		for (int i = 0; i < 3; i++) {
			PcClient gone = admin();
			long big = open(gone, "\\docs\\big.bin");
			// A raw request laid out like job6's command 3 body: the handle, offset 0 and length
			// 20,000,000. The socket is then closed without reading the answer. After three such
			// rounds with 300 ms pauses, a new login must still succeed.
			gone.socket.getOutputStream().write(new Body().b(3).b(0).raw(new byte[16]).i(1).i(21).l(big).l(0).i(20000000).b(0).out.toByteArray());
			gone.close();
			Thread.sleep(300);
		}
		assertEquals(0, connect("127.0.0.1").login("admin", "secret").result);
	}

	@Test
	public void job5_pcBrowsesTheShare() throws Exception {
		PcClient pc = admin();
		long root = open(pc, "\\");
		// Command 13 lists a folder handle with a pattern. The * pattern returns docs and Public,
		// plus the three media folder names, which do not exist in the share.
		List<String> all = names(pc.call(13, new Body().l(root).s("*")));
		assertTrue(all.toString(), all.containsAll(List.of("docs", "Public", "My Picture", "My Music", "My Video")));
		new File(share, "My Pictures").mkdir();
		// open() asserts result 0 for a real folder whose name begins with a media folder's name.
		open(pc, "\\My Pictures");
		// A pattern without wildcards returns only the entry of that name.
		assertEquals(List.of("docs"), names(pc.call(13, new Body().l(root).s("docs"))));

		// Command 12 describes a path. From position 9 it holds an int that is 0x80 for this file,
		// then 24 bytes skipped here, then the size 10. A missing path gives result 2.
		Answer info = pc.call(12, new Body().s("\\docs\\a.txt"));
		assertEquals(0, info.result);
		info.body.position(9);
		assertEquals(0x80, info.body.getInt());
		info.body.position(info.body.position() + 24);
		assertEquals(10, info.body.getLong());
		assertEquals(2, pc.call(12, new Body().s("\\docs\\missing.txt")).result);

		// Command 24 answers 1 for Public and 0 for docs.
		assertEquals(1, pc.call(24, new Body().s("\\Public")).body.get());
		assertEquals(0, pc.call(24, new Body().s("\\docs")).body.get());
		assertEquals("SDcard", pc.call(16, new Body()).string());
		assertEquals(port, pc.call(19, new Body()).body.getInt());
		// Command 27 takes a unit of 512 and echoes it, then gives total and free space in those
		// units. For example, 1000 blocks of 4096 bytes give 8000.
		Answer size = pc.call(27, new Body().i(512));
		assertEquals(0, size.result);
		assertEquals(512, size.body.getInt());
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Zero counts would make both expected values 0 and prove nothing, so they are ruled out
		// first.
		assertTrue(stat.getBlockCount() > 0 && stat.getAvailableBlocks() > 0);
		// The cast applies to the block count before multiplying, so the product is computed in
		// long and does not overflow int.
		assertEquals((long) stat.getBlockCount() * stat.getBlockSize() / 512, size.body.getLong());
		assertEquals((long) stat.getAvailableBlocks() * stat.getBlockSize() / 512, size.body.getLong());
	}

	@Test
	public void job6_pcReadsAFileAtAnOffset() throws Exception {
		PcClient pc = admin();
		Answer opened = pc.call(6, new Body().s("\\docs\\a.txt").i(0).i(0).s("explorer.exe").l(0));
		long file = opened.body.getLong();
		assertEquals(10, opened.body.getLong());
		// A read of 5 bytes at offset 2 of 0123456789 gives 23456; the answer body begins with the
		// number of bytes read.
		Answer read = pc.call(3, new Body().l(file).l(2).i(5).b(1));
		assertEquals(5, read.body.getInt());
		byte[] data = new byte[5];
		read.body.get(data);
		assertEquals("23456", new String(data, StandardCharsets.UTF_8));
		// Commands 7 and then 15 both answer 0. After 15, a read on the same handle gets result 2.
		assertEquals(0, pc.call(7, new Body().l(file)).result);
		assertEquals(0, pc.call(15, new Body().l(file)).result);
		assertEquals(2, pc.call(3, new Body().l(file).l(0).i(5).b(1)).result);
	}

	@Test
	public void job7_adminChangesFiles() throws Exception {
		PcClient pc = admin();
		Answer created = create(pc, 5, "\\new.txt");
		assertEquals(0, created.result);
		long file = created.body.getLong();
		// Command 4 writes at an offset; the body gives the byte count, then the data, and the
		// answer repeats the count written.
		Answer written = pc.call(4, new Body().l(file).l(0).i(5).raw("hello".getBytes(StandardCharsets.UTF_8)));
		assertEquals(5, written.body.getInt());
		// Command 21 with length 3 cuts the file to hel, which the next line checks on disk.
		assertEquals(0, pc.call(21, new Body().l(file).l(3)).result);
		assertEquals("hel", new String(Files.readAllBytes(new File(share, "new.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(0, pc.call(15, new Body().l(file)).result);
		// After command 15, a write to the same handle gets result 2.
		assertEquals(2, pc.call(4, new Body().l(file).l(0).i(1).b('x')).result);

		assertEquals(0, create(pc, 25, "\\dir").result);
		// Command 8 renames using only the new name, and command 9 moves using a full target path;
		// both answer a byte 1. Command 23 then deletes the file, which is checked on disk.
		assertEquals(1, pc.call(8, new Body().s("\\new.txt").s("renamed.txt")).body.get());
		assertEquals(1, pc.call(9, new Body().s("\\renamed.txt").s("\\dir\\moved.txt")).body.get());
		assertTrue(new File(share, "dir/moved.txt").exists());
		assertEquals(0, pc.call(23, new Body().s("\\dir\\moved.txt")).result);
		assertFalse(new File(share, "dir/moved.txt").exists());

		// Creating over an existing file gets result 12. Renaming it with a full target path still
		// works and leaves docs/b.txt.
		assertEquals(12, create(pc, 5, "\\docs\\a.txt").result);
		assertEquals(1, pc.call(8, new Body().s("\\docs\\a.txt").s("\\docs\\b.txt")).body.get());
		assertTrue(new File(share, "docs/b.txt").exists());
	}

	@Test
	public void job7_aSessionThatIsNotAdminMayChangeNothing() throws Exception {
		PcClient pc = connect("127.0.0.2");
		// A failed login leaves the session without admin rights. Every change after it gets
		// result 12, including a write to handle 1, which was never opened. The disk checks show
		// nothing was created or removed.
		assertEquals(6, pc.login("admin", "wrong").result);
		assertEquals(12, create(pc, 5, "\\new.txt").result);
		assertEquals(12, create(pc, 25, "\\dir").result);
		assertEquals(12, pc.call(8, new Body().s("\\docs\\a.txt").s("b.txt")).result);
		assertEquals(12, pc.call(9, new Body().s("\\docs\\a.txt").s("\\a.txt")).result);
		assertEquals(12, pc.call(23, new Body().s("\\docs\\a.txt")).result);
		assertEquals(12, pc.call(4, new Body().l(1).l(0).i(1).b('x')).result);
		assertFalse(new File(share, "new.txt").exists());
		assertTrue(new File(share, "docs/a.txt").exists());
	}

	@Test
	public void job8_aThirdAddressIsRefusedWhileTwoAreConnected() throws Exception {
		admin();
		assertEquals(0, connect("127.0.0.2").call(0, new Body().i(1).s("s")).result);
		Answer refused = connect("127.0.0.3").read();
		assertEquals(7, refused.result);
	}

	@Test
	public void job8_aClientThatSendsABadHeaderOrBreaksOffNoLongerCounts() throws Exception {
		admin();
		PcClient bad = connect("127.0.0.2");
		// A header whose second byte is 5 makes the server close the socket, so read() sees -1 at
		// end of stream.
		bad.socket.getOutputStream().write(new Body().b(0).b(5).raw(new byte[24]).out.toByteArray());
		assertEquals(-1, bad.in.read());
		PcClient broken = connect("127.0.0.3");
		// This frame claims a 100-byte body but sends only 10 before the close. A fourth address
		// is then served, which would get result 7 if either bad client still held a slot.
		broken.socket.getOutputStream().write(new Body().b(0).b(0).raw(new byte[16]).i(1).i(100).raw(new byte[10]).out.toByteArray());
		Thread.sleep(300);
		broken.close();
		Thread.sleep(300);
		assertEquals(0, connect("127.0.0.4").call(0, new Body().i(1).s("s")).result);
	}

	@Test
	public void job9_mediaFoldersListAndReadWhatMediaStoreHolds() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// Each entry pairs a media folder name with a file placed under storage; the file's
		// content is the folder name, so a read shows which file came back.
		String[][] media = { { "My Picture", "DCIM/photo.jpg" }, { "My Music", "Music/song.mp3" }, { "My Video", "Movies/clip.mp4" } };
		for (String[] m : media) {
			File f = new File(storage, m[1]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), m[0].getBytes(StandardCharsets.UTF_8));
		}
		PcClient pc = admin();
		for (String[] m : media) {
			String name = new File(m[1]).getName();
			long folder = open(pc, "\\" + m[0]);
			// Each media folder lists exactly the one file that MediaStore reports for its type.
			assertEquals(List.of(name), names(pc.call(13, new Body().l(folder).s("*"))));
			long file = open(pc, "\\" + m[0] + "\\" + name);
			// Asking for 64 bytes of a shorter file returns only its length, and that count sizes
			// the array.
			Answer read = pc.call(3, new Body().l(file).l(0).i(64).b(0));
			byte[] data = new byte[read.body.getInt()];
			read.body.get(data);
			assertEquals(m[0], new String(data, StandardCharsets.UTF_8));
		}
	}
}
