package com.bmob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.video.BmobSliceTask;

import client.BaseSocketClient;

import fileserver.FileServer;

import db.DatabaseManager;

import g.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import message.UploadRequest;

import o.DownloadRequest;
import o.TransferInfo;
import o.VideoPlayResponse;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p.EncryptedPacket;
import q.BaseTask;
import q.TaskManager;
import r.TaskPool;
import transfer.DownloadManager;
import transfer.UploadManager;
import w.Connection;

/**
 * Each case runs against a local FileServer that stores files in a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BmobProTest {

	private FileServer server;
	private File storage;
	private Application app;
	private BmobPro pro;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		storage = Files.createTempDirectory("store").toFile();
		server = new FileServer(storage);
		// Port 0 lets the system pick a free port. Writing it to the preferences points the client
		// at this server.
		int port = server.start(0);
		Preferences prefs = new Preferences(app);
		prefs.putValue("extra_ip", "127.0.0.1");
		prefs.putValue("extra_port", String.valueOf(port));
		// each test has a new application whose folders the singletons must use
		for (Class<?> c : new Class<?>[] { BmobPro.class, DatabaseManager.class, TaskManager.class,
				DownloadManager.class, UploadManager.class, TaskPool.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// The old database is closed before its singleton is dropped.
			if (instance.get(null) instanceof DatabaseManager) {
				((DatabaseManager) instance.get(null)).close();
			}
			instance.set(null, null);
		}
		pro = BmobPro.getInstance(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Records every answer of a job, printing it. */
	static class Recorder implements CommonListener, UploadListener, DownloadListener, ThumbnailListener,
			SubmitListener, VideoPlayListener {
		/**
		 * Callbacks can arrive on other threads while the test thread reads, hence copy-on-write
		 * lists.
		 */
		final List<String> progress = new CopyOnWriteArrayList<String>();
		final List<String> answers = new CopyOnWriteArrayList<String>();
		private final String job;

		Recorder(String job) {
			this.job = job;
		}

		/**
		 * Only answers end await; progress does not.
		 */
		private void answer(String text) {
			System.out.println(job + " -> " + text);
			answers.add(text);
		}

		public void onProgress(int p) {
			progress.add(String.valueOf(p));
		}

		public void onProgress(String path, int p) {
			progress.add(String.valueOf(p));
		}

		public void onSuccess() {
			answer("success");
		}

		public void onSuccess(String path) {
			answer(path);
		}

		public void onSuccess(String name, String url) {
			answer(name + " " + url);
		}

		public void onSuccess(boolean cached, VideoPlayResponse response) {
			answer(response.getUrl());
		}

		public void onError(int code, String msg) {
			answer("error " + code);
		}

		/** Waits, idling the main looper, for the answer. */
		String await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !answers.isEmpty();
				}
			});
			// Only the first answer is returned.
			return answers.get(0);
		}
	}

	/**
	 * Up to 2000 rounds of 10 ms, about 20 s. The main looper is idled each round so posted
	 * callbacks run.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	private String connect() throws Exception {
		Recorder recorder = new Recorder("connect");
		pro.checkConnection(app, true, recorder);
		return recorder.await();
	}

	/**
	 * Upload and thumbnail URLs are expected to be this prefix plus the stored name.
	 */
	private String dns() {
		return storage.toURI().toString();
	}

	private File store(String name, byte[] bytes) throws Exception {
		File file = new File(storage, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static byte[] random(int size) {
		byte[] bytes = new byte[size];
		// Seeded with the size, so the same size gives the same bytes on every run.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void connectJobHandshakesAndStoresTheDeveloperConfig() throws Exception {
		assertEquals("success", connect());
		Preferences prefs = new Preferences(app);
		System.out.println("connected; userDns=" + prefs.getValue("userDns", null) + ", userFileLimit="
				+ prefs.getValue("userFileLimit", null) + ", userScaleModels=" + prefs.getValue("userScaleModels", null));
		assertEquals(dns(), prefs.getValue("userDns", null));
		assertEquals("100x100,200x200", prefs.getValue("userScaleModels", null));

		// A connect while the socket is open keeps the same Connection; after a close a new one is
		// made.
		Connection first = BaseSocketClient.mSocket;
		assertEquals("success", connect());
		assertSame(first, BaseSocketClient.mSocket);

		first.close();
		assertEquals("success", connect());
		assertNotSame(first, BaseSocketClient.mSocket);
	}

	@Test
	public void refusedSecondHandshakeReachesOnErrorAndDropsTheCachedAddress() throws Exception {
		// A refused second handshake reports status 1 as 30001 and removes the cached extra
		// address.
		server.setForgetTokens(true);
		assertEquals("error 30001", connect());
		Preferences prefs = new Preferences(app);
		assertEquals(null, prefs.getValue("extra_ip", null));
		assertEquals(null, prefs.getValue("extra_port", null));
	}

	@Test
	public void unreachableServerReachesOnError() throws Exception {
		server.stop();
		// With nothing listening, the socket failure 9001 is expected.
		assertEquals("error 9001", connect());
	}

	@Test
	public void handshakePacketWithoutPayloadIsSerialized() {
		// A null payload must serialize without throwing.
		assertEquals(17, new EncryptedPacket(null, new byte[16], (byte) 1).toBytes().length);
	}

	/** With -Dupload.file=<path> it uploads that file and downloads it back. */
	@Test
	public void uploadAndDownloadRoundTripWithAndWithoutCompression() throws Exception {
		String own = System.getProperty("upload.file");
		// Three whole 8192-byte blocks plus 500 bytes, so the last block is partial.
		byte[] bytes = own != null ? Files.readAllBytes(new File(own).toPath()) : random(3 * 8192 + 500);
		String name = null;
		File source = null;
		// Round trip once with compressMode 0 and once with 1.
		for (int compress = 0; compress <= 1; compress++) {
			server.setCompressMode(compress);
			source = new File(Files.createTempDirectory("up").toFile(), own != null ? new File(own).getName() : "data.bin");
			Files.write(source.toPath(), bytes);
			Recorder up = new Recorder("upload" + (compress == 1 ? " (gzip)" : ""));
			pro.upload(source.getPath(), up);
			// A successful upload answers "name url", and the url must be dns() + name.
			String[] answer = up.await().split(" ");
			name = answer[0];
			assertEquals(dns() + name, answer[1]);
			assertEquals("100", up.progress.get(up.progress.size() - 1));
			assertArrayEquals(bytes, Files.readAllBytes(new File(storage, name).toPath()));

			Recorder down = new Recorder("download" + (compress == 1 ? " (gzip)" : ""));
			pro.download(name, down);
			assertArrayEquals(bytes, Files.readAllBytes(new File(down.await()).toPath()));
			System.out.println("downloaded " + bytes.length + " bytes, equal to the upload");
		}
		// Uploading the same file again must return the same stored name.
		Recorder again = new Recorder("upload again");
		pro.upload(source.getPath(), again);
		assertEquals(name, again.await().split(" ")[0]);
	}

	@Test
	public void cutOffDownloadResumesFromTheCachedBlocks() throws Exception {
		// 5 * 8192 - 100 = 40860 bytes: five blocks, the last one 100 bytes short.
		byte[] bytes = random(5 * 8192 - 100);
		store("movie.bin", bytes);
		assertEquals("success", connect());
		final Connection socket = BaseSocketClient.mSocket;
		// The server drops the connection after two blocks. The wait ends once the socket is
		// closed and two progress reports have arrived.
		server.setStopAfterBlocks(2);
		final Recorder first = new Recorder("download cut off");
		pro.download("movie.bin", first);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !socket.isOpen() && first.progress.size() == 2;
			}
		});
		server.setStopAfterBlocks(-1);
		Recorder second = new Recorder("download resumed");
		pro.download("movie.bin", second);
		assertArrayEquals(bytes, Files.readAllBytes(new File(second.await()).toPath()));
		// Only the three blocks not already cached report progress.
		assertEquals(3, second.progress.size());
	}

	@Test
	public void uploadAnsweredWithAnErrorStatusReachesOnError() throws Exception {
		// Server status 5 reaches onError as 30005.
		server.setFailNextUpload(5);
		Recorder up = new Recorder("upload refused");
		pro.upload(store("x.txt", random(10)).getPath(), up);
		assertEquals("error 30005", up.await());
	}

	@Test
	public void uploadOfAMissingFileFailsAndCreatesNothing() throws Exception {
		File missing = new File(Files.createTempDirectory("up").toFile(), "missing.txt");
		Recorder up = new Recorder("upload missing");
		pro.upload(missing.getPath(), up);
		assertTrue(up.await().startsWith("error"));
		// The failed upload must not create the file.
		assertFalse(missing.exists());
	}

	@Test
	public void uploadChunkPast2GiBIsReadFromItsOffset() throws Exception {
		File big = new File(Files.createTempDirectory("big").toFile(), "big.bin");
		// 262145 * 8192 = 2147491840, past the largest int 2147483647, so the offset must be a
		// long.
		long offset = 262145L * 8192;
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		raf.setLength(offset + 8192);
		raf.seek(offset);
		raf.write("chunk".getBytes());
		raf.close();
		UploadManager manager = UploadManager.getInstance(app);
		manager.setFileSpec(new UploadRequest("big.bin", big.length(), 0, big.getPath()));
		// bufferSize 8192, packetCount 0, compressMode 0.
		manager.setTransferInfo(new TransferInfo(new JSONObject("{\"s\":0,\"im\":1,\"pc\":0,\"bz\":8192,\"cm\":0}")));
		try {
			// Block 262144 of 262146 reports 99, not 100.
			assertEquals(99, manager.getProgress(262144));
			byte[] content = manager.createUploadContent(262145);
			// The bytes written at the offset appear from the sixth byte of the content.
			assertEquals("chunk", new String(content, 5, 5));
		} finally {
			big.delete();
		}
	}

	@Test
	public void taskSearchMatchesAnEqualFileName() throws Exception {
		TaskManager tasks = TaskManager.getInstance(app);
		BaseTask down = tasks.newDownloadTask("movie.bin", null);
		down.buildRequest();
		// new String gives a distinct instance, so the search must compare names with equals, not
		// ==.
		assertSame(down, tasks.findDownloadTask(new String("movie.bin")));
		BaseTask up = tasks.newUploadTask(store("x.txt", random(10)).getPath(), null);
		up.buildRequest();
		UploadRequest spec = (UploadRequest) up.getData();
		assertSame(up, tasks.findUploadTask(new String(spec.getFileName()), spec.getFileSize()));
	}

	@Test
	public void downloadNameLeadingOutOfTheFolderIsRefused() {
		DownloadManager manager = DownloadManager.getInstance(app);
		// A name climbing out with ../ must make getFilePath throw IllegalArgumentException.
		manager.setFileSpec(new DownloadRequest("../escape.bin", 0));
		try {
			manager.getFilePath();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void serverThumbnailOfAStoredImageAndOfAFileThatIsNone() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(storage, "pic.png"));
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Recorder ok = new Recorder("thumbnail");
		pro.getThumbnail("pic.png", 100, ok);
		// The thumbnail URL is dns() + "thumb_100_" + name; a file that is no image gives 9007.
		assertEquals("pic.png " + dns() + "thumb_100_pic.png", ok.await());
		store("notes.txt", random(10));
		Recorder none = new Recorder("thumbnail of no image");
		pro.getThumbnail("notes.txt", 100, none);
		assertEquals("error 9007", none.await());
	}

	@Test
	public void videoPlayAddressOfAStoredAndAMissingFile() throws Exception {
		store("clip.mp4", random(100));
		Recorder ok = new Recorder("video play");
		pro.getVideoPlayUrl("clip.mp4", ok);
		// Success answers with the url; a file that does not exist gives 9008.
		assertEquals("clip.mp4", ok.await());
		Recorder missing = new Recorder("video play, missing");
		pro.getVideoPlayUrl("none.mp4", missing);
		assertEquals("error 9008", missing.await());
	}

	@Test
	public void videoSliceTaskGivesProgressThenTheResult() throws Exception {
		store("clip.mp4", random(100));
		Recorder ok = new Recorder("video slice");
		pro.submitSliceTask(new BmobSliceTask("clip.mp4", 64, 44100, 320, 240, 500, 25, 0), ok);
		assertEquals("slice_clip.mp4", ok.await());
		// Exactly one progress report of 50 comes before the result.
		assertEquals("[50]", ok.progress.toString());
		Recorder missing = new Recorder("video slice, missing");
		pro.submitSliceTask(new BmobSliceTask("none.mp4", 64, 44100, 320, 240, 500, 25, 0), missing);
		assertEquals("error 9009", missing.await());
	}

	@Test
	public void playStatisticsAreStoredOrRefused() throws Exception {
		store("clip.mp4", random(100));
		Recorder ok = new Recorder("play statistics");
		pro.reportPlay("clip.mp4", 30, ok);
		assertEquals("success", ok.await());
		// The reported play time arrives as "pt".
		assertEquals(30, server.getPlayStatistics().get(0).getLong("pt"));
		Recorder refused = new Recorder("play statistics, missing");
		pro.reportPlay("none.mp4", 30, refused);
		// Play statistics for a file that does not exist are refused with 9005.
		assertEquals("error 9005", refused.await());
	}

	private int count(String table) {
		// The table name is concatenated into the query; here it is only called with fixed names.
		Cursor cursor = DatabaseManager.getInstance(app).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	@Test
	public void probeReportsReachTheServerAndLeaveTheDatabase() throws Exception {
		server.setProbe(2, 500, 1);
		assertEquals("success", connect());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until a report has arrived and one task is left in the database.
				return !server.getReports().isEmpty() && DatabaseManager.getInstance(app).getTasks(true).size() == 1;
			}
		});
		List<JSONObject> reports = server.getReports();
		// the reports of the finished probe not sent yet go out after the next handshake
		final Connection previous = BaseSocketClient.mSocket;
		server.stop();
		// the client sees the close once its reader meets the end of the stream
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !previous.isOpen();
			}
		});
		server = new FileServer(storage);
		// Only extra_port changes; the new server also runs on 127.0.0.1.
		new Preferences(app).putValue("extra_port", String.valueOf(server.start(0)));
		assertEquals("success", connect());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both tables empty means everything left over was sent after the reconnect.
				return count("ping_report") + count("ping_task") == 0;
			}
		});
		reports.addAll(server.getReports());
		System.out.println("probe reports received: " + reports.size() + ", first " + reports.get(0));
		// Each report entry carries the probed IP.
		assertEquals("127.0.0.1", reports.get(0).getJSONArray("rs").getJSONObject(0).getString("ip"));
	}
}
