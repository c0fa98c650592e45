/*
 * Stands in for the file-transfer library's FILE SERVER, which is not rebuilt here. It is a small
 * plain-JVM server (java.*, javax.crypto, javax.imageio and org.json only), listening on 127.0.0.1
 * only, that speaks the wire protocol of the client in src/main/java, worked out from that client's
 * code. It is both the entry server (handshake one) and the job server (everything else). All
 * answers come from its own state: the issued tokens, the files in its storage folder and the
 * per-connection transfer state. AES and DES ("X/ECB/PKCS5Padding") are done with javax.crypto
 * directly, not with the client's classes, so the client is checked independently.
 *
 * Frame: [length:2 BE][id:2 BE][type:1][data], length = 3 + data length. Every answer carries the
 * id and type of its request; data starts with a 2-byte status (code - 30000), 0 = success. An
 * error answer is just the status: 1 = unknown token, 2 = malformed request, 3 = file not found.
 *
 * Run: mvn -q exec:java -Dexec.mainClass=fileserver.FileServer -Dexec.classpathScope=compile
 *      -Dexec.args="20007 /tmp/store [--compress] [--probe]"
 */
package fileserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileServer {

	static final int SHAKE_ONE = 11, SHAKE_TWO = 12, READY = 13, ADDRESS = 15, UPLOAD = 16, DOWNLOAD = 17, BUSI = 18;
	static final int NONE = 0, SINGLE = 1, BATCH = 2, RESUME = 3, ACTIVE = 4; // transfer signs
	static final int BAD_TOKEN = 1, MALFORMED = 2, NOT_FOUND = 3; // error statuses (code - 30000)
	static final int BZ = 8192; // chunk size: frames stay below the client's signed-short limit
	static final long FILE_LIMIT = 100L * 1024 * 1024;

	private final File storage;
	private final SecureRandom random = new SecureRandom();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, Partial> partials = new HashMap<>(); // guarded by itself
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
	private final List<JSONObject> playStatistics = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger failNextUpload = new AtomicInteger();
	private volatile ServerSocket listener;
	private volatile Thread acceptor;
	private volatile int port;
	private volatile int compressMode;
	private volatile int stopAfterBlocks = -1;
	private volatile boolean forgetTokens = false;
	private volatile JSONObject probe;

	public FileServer(File storageDir) {
		this.storage = storageDir.getAbsoluteFile();
	}

	// ---------------------------------------------------------------- life cycle and settings

	/** Binds 127.0.0.1:port (0 = any free port), starts the accept loop, returns the bound port. */
	public int start(int port) throws IOException {
		if (!storage.isDirectory() && !storage.mkdirs()) {
			throw new IOException("cannot create storage folder " + storage);
		}
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
		listener = ss;
		this.port = ss.getLocalPort();
		acceptor = daemon("fileserver-accept", () -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					sockets.add(s);
					daemon("fileserver-conn-" + s.getPort(), new Connection(s));
				} catch (IOException e) {
					if (!ss.isClosed()) log("accept failed: " + e);
				}
			}
		});
		return this.port;
	}

	/**
	 * Closes the listener and every open connection. The port is free only once the accept thread
	 * has left accept, which until then can still take a connection, so stop waits for it.
	 */
	public void stop() {
		closeQuietly(listener);
		try {
			if (acceptor != null) acceptor.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Socket s : sockets) closeQuietly(s);
		sockets.clear();
	}

	public void setCompressMode(int mode) {
		compressMode = mode == 1 ? 1 : 0;
	}

	/** Adds the NETWORK_CHANGE (t = 1) entry to the address-tracker answer. */
	public void setProbe(int durationSeconds, int intervalMillis, int reportIntervalSeconds) {
		try {
			probe = new JSONObject().put("t", 1).put("ip", "127.0.0.1").put("tid", "probe-" + hex(4))
					.put("fn", "probe.dat").put("d", durationSeconds).put("i", intervalMillis)
					.put("ri", reportIntervalSeconds);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** After n blocks of one download, its connection is closed; -1 = never. */
	public void setStopAfterBlocks(int n) {
		stopAfterBlocks = n;
	}

	/** Issued tokens are not remembered, so the second handshake is refused as an unknown token. */
	public void setForgetTokens(boolean forget) {
		forgetTokens = forget;
	}

	/** The next upload handshake is answered with this status (code - 30000; a full code is reduced). */
	public void setFailNextUpload(int status) {
		failNextUpload.set(status >= 30000 ? status - 30000 : status);
	}

	/** Bodies of the probe reports (busi 2) received so far. */
	public List<JSONObject> getReports() {
		return new ArrayList<>(reports);
	}

	/** Bodies of the play statistics (busi 6) received so far. */
	public List<JSONObject> getPlayStatistics() {
		return new ArrayList<>(playStatistics);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: FileServer <port> <storage folder> [--compress] [--probe]");
			System.exit(2);
		}
		FileServer server = new FileServer(new File(args[1]));
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("--compress")) server.setCompressMode(1);
			else if (args[i].equals("--probe")) server.setProbe(30, 1000, 10);
			else throw new IllegalArgumentException("unknown flag " + args[i]);
		}
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("FileServer listening on 127.0.0.1:" + port + ", storage " + server.storage
				+ ", compress " + server.compressMode + (server.probe != null ? ", probe on" : ""));
		Thread.currentThread().join(); // the server threads are daemons
	}

	// ---------------------------------------------------------------- one connection

	/** A request that is answered with an error status. */
	private static final class Refused extends Exception {
		final int status;

		Refused(int status, String why) {
			super(why);
			this.status = status;
		}
	}

	/** Shared state of an upload in progress: data goes to storage/<name>.part until all chunks are in. */
	private static final class Partial {
		final String name;
		final long size;
		final int chunks;
		final File file;
		final BitSet got = new BitSet();
		volatile boolean done;

		Partial(String name, long size, int chunks, File file) {
			this.name = name;
			this.size = size;
			this.chunks = chunks;
			this.file = file;
		}

		int prefix() { // the client resumes at pc and sends on to the end
			return got.nextClearBit(0);
		}
	}

	private record Upload(Partial partial, int indexMode, int compress) {
	}

	/** One download of a connection; sent counts its blocks for setStopAfterBlocks. */
	private record Download(File file, long size, int chunks, int indexMode, int compress, int[] sent) {
	}

	private final class Connection implements Runnable {
		private final Socket socket;
		private final String peer;
		private final Map<Integer, Upload> uploads = new HashMap<>();
		private final Map<Integer, Download> downloads = new HashMap<>();
		private OutputStream out;

		Connection(Socket socket) {
			this.socket = socket;
			this.peer = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				out = new BufferedOutputStream(s.getOutputStream());
				// DataInputStream.readFully gathers a frame however the stream splits or joins them.
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					int length;
					try {
						length = in.readUnsignedShort();
					} catch (EOFException e) {
						break;
					}
					if (length < 3) throw new IOException("frame length " + length + " below 3");
					int id = in.readUnsignedShort();
					int type = in.readUnsignedByte();
					byte[] data = new byte[length - 3];
					in.readFully(data);
					handle(id, type, data);
				}
			} catch (IOException e) {
				if (!socket.isClosed() || !(e instanceof SocketException)) log(peer + " closed: " + e.getMessage());
			} finally {
				sockets.remove(socket);
			}
		}

		private void handle(int id, int type, byte[] data) throws IOException {
			try {
				switch (type) {
				case SHAKE_ONE -> shakeOne(id, data);
				case SHAKE_TWO -> shakeTwo(id, data);
				case READY -> log(peer + " #" + id + " ready (third handshake)");
				case ADDRESS -> address(id);
				case BUSI -> busi(id, data);
				case UPLOAD -> upload(id, data);
				case DOWNLOAD -> download(id, data);
				default -> throw new Refused(MALFORMED, "unknown frame type " + type);
				}
			} catch (Refused e) {
				error(id, type, e.status, e.getMessage());
			} catch (SocketException e) {
				throw e; // the connection is gone
			} catch (Exception e) { // malformed JSON, bad cipher text, a failed file operation ...
				error(id, type, MALFORMED, e.toString());
			}
		}

		private void error(int id, int type, int status, String why) throws IOException {
			log(peer + " #" + id + " type " + type + " -> status " + status + " (" + why + ")");
			// the client reads the upload and download answers' byte 2 before their status
			if (type == UPLOAD || type == DOWNLOAD) send(id, type, status(status), new byte[1]);
			else send(id, type, status(status));
		}

		private synchronized void send(int id, int type, byte[]... parts) throws IOException {
			int n = 0;
			for (byte[] p : parts) n += p.length;
			if (n + 3 > 0xFFFF) throw new IOException("answer too long: " + n);
			out.write(new byte[] { (byte) ((n + 3) >> 8), (byte) (n + 3), (byte) (id >> 8), (byte) id, (byte) type });
			for (byte[] p : parts) out.write(p);
			out.flush();
		}

		// ------------------------------------------------------------ handshakes and addresses

		private void shakeOne(int id, byte[] d) throws Exception {
			if (d.length < 18) throw new Refused(MALFORMED, "handshake one too short");
			byte[] k1 = { (byte) (id >> 8), (byte) id, SHAKE_ONE, 1, 1, 1, 1, 1 };
			JSONObject req;
			try {
				req = new JSONObject(utf8(decrypt(d, k1)));
			} catch (GeneralSecurityException | JSONException e) {
				throw new Refused(MALFORMED, "handshake one does not decrypt: " + e);
			}
			String appKey = req.getString("ak"), ip = req.getString("is");
			byte[] address;
			try {
				address = InetAddress.getByName(ip).getAddress();
			} catch (UnknownHostException e) {
				throw new Refused(MALFORMED, "bad address " + ip);
			}
			byte[] ak = appKey.getBytes(StandardCharsets.UTF_8), k2 = new byte[8];
			for (int i = 0; i < 8; i++) {
				int j = i - address.length;
				k2[i] = i < address.length ? address[i] : j < ak.length ? ak[j] : 0;
			}
			String token = hex(16);
			if (!forgetTokens) tokens.add(token);
			JSONObject answer = new JSONObject().put("jser", "127.0.0.1:" + port).put("tk", token)
					.put("cn", "fileserver").put("ct", String.valueOf(now()));
			byte[] randomId = new byte[16];
			random.nextBytes(randomId);
			byte[] body = crypt("AES", Cipher.ENCRYPT_MODE, randomId,
					crypt("DES", Cipher.ENCRYPT_MODE, k2, bytes(answer)));
			log(peer + " #" + id + " handshake one ak=" + appKey + " is=" + ip + " -> token " + token);
			send(id, SHAKE_ONE, status(0), new byte[] { 1 }, randomId, body);
		}

		private void shakeTwo(int id, byte[] d) throws Exception {
			if (d.length < 18) throw new Refused(MALFORMED, "handshake two too short");
			byte[] k = { (byte) (id >> 8), (byte) id, SHAKE_TWO, d[0], d[1], d[2], d[3], d[4] };
			String token;
			try {
				token = new JSONObject(utf8(decrypt(d, k))).getString("tk");
			} catch (GeneralSecurityException | JSONException e) {
				throw new Refused(MALFORMED, "handshake two does not decrypt: " + e);
			}
			if (!tokens.contains(token)) throw new Refused(BAD_TOKEN, "unknown token " + token);
			log(peer + " #" + id + " handshake two, token " + token + " accepted");
			send(id, SHAKE_TWO, status(0));
		}

		/** data = [version][aesKey:16][AES(aesKey)(DES(desKey)(json))] */
		private byte[] decrypt(byte[] d, byte[] desKey) throws GeneralSecurityException {
			byte[] aesKey = Arrays.copyOfRange(d, 1, 17);
			byte[] inner = crypt("AES", Cipher.DECRYPT_MODE, aesKey, Arrays.copyOfRange(d, 17, d.length));
			return crypt("DES", Cipher.DECRYPT_MODE, desKey, inner);
		}

		private void address(int id) throws Exception {
			JSONArray list = new JSONArray().put(new JSONObject().put("t", 0).put("ip", "127.0.0.1").put("p", "" + port));
			JSONObject p = probe;
			if (p != null) list.put(new JSONObject(p.toString()).put("p", "" + port));
			log(peer + " #" + id + " address tracker -> " + list.length() + " entries");
			send(id, ADDRESS, status(0), list.toString().getBytes(StandardCharsets.UTF_8));
		}

		// ------------------------------------------------------------ business requests

		private void busi(int id, byte[] d) throws Exception {
			if (d.length < 2) throw new Refused(MALFORMED, "busi request without a code");
			int code = u16(d, 0);
			String text = new String(d, 2, d.length - 2, StandardCharsets.UTF_8).trim();
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			JSONObject answer = switch (code) {
			case 0 -> new JSONObject().put("userDns", dns()).put("userFileLimit", FILE_LIMIT)
					.put("userScaleModels", new JSONArray().put("100x100").put("200x200")).put("st", now());
			case 1 -> thumbnail(body.getString("fn"), body.getInt("ts"));
			case 2 -> {
				body.getJSONArray("rs");
				reports.add(body);
				yield new JSONObject().put("r", 1);
			}
			case 3 -> new JSONObject().put("ip", socket.getInetAddress().getHostAddress()).put("st", now());
			case 4 -> slice(id, body.getString("sfn"));
			case 5 -> {
				String fn = body.getString("fn");
				yield stored(fn) != null ? new JSONObject().put("s", 1).put("url", fn) : new JSONObject().put("s", 2);
			}
			case 6 -> {
				// statistics of a file that is not stored are not kept: r 0
				body.getLong("pt");
				if (stored(body.getString("fn")) == null) yield new JSONObject().put("r", 0);
				playStatistics.add(body);
				yield new JSONObject().put("r", 1);
			}
			default -> throw new Refused(MALFORMED, "unknown busi code " + code);
			};
			log(peer + " #" + id + " busi " + code + " " + text + " -> " + answer);
			sendBusi(id, code, answer);
		}

		private void sendBusi(int id, int code, JSONObject answer) throws IOException {
			send(id, BUSI, status(0), new byte[] { (byte) (code >> 8), (byte) code }, bytes(answer));
		}

		private JSONObject thumbnail(String name, int size) throws Exception {
			File source = stored(name);
			if (source == null || size <= 0) return new JSONObject().put("s", 0);
			BufferedImage image;
			try {
				image = ImageIO.read(source);
			} catch (IOException e) {
				image = null;
			}
			if (image == null) return new JSONObject().put("s", 0);
			double scale = Math.min(1.0, Math.min((double) size / image.getWidth(), (double) size / image.getHeight()));
			int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
			BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = thumb.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			String thumbName = "thumb_" + size + "_" + name;
			if (!ImageIO.write(thumb, "png", new File(storage, thumbName))) return new JSONObject().put("s", 0);
			return new JSONObject().put("s", 1).put("url", thumbName).put("fn", name);
		}

		/** No transcoder: the "slice" is a copy of the source, reported at 50% and then done. */
		private JSONObject slice(int id, String name) throws Exception {
			File source = stored(name);
			if (source == null) return new JSONObject().put("s", 5);
			sendBusi(id, 4, new JSONObject().put("s", 9).put("p", 50));
			Files.copy(source.toPath(), new File(storage, "slice_" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new JSONObject().put("s", 3).put("p", 100).put("url", "slice_" + name);
		}

		// ------------------------------------------------------------ upload

		private void upload(int id, byte[] d) throws Exception {
			if (d.length == 0) throw new Refused(MALFORMED, "empty upload frame");
			if (d[0] == NONE) uploadStart(id, d);
			else uploadChunk(id, d);
		}

		private void uploadStart(int id, byte[] d) throws Exception {
			JSONObject req = new JSONObject(new String(d, 1, d.length - 1, StandardCharsets.UTF_8));
			String name = req.getString("fn");
			long size = req.getLong("fs");
			if (!validName(name) || size < 0) throw new Refused(MALFORMED, "bad upload name or size: " + req);
			int fail = failNextUpload.getAndSet(0);
			if (fail != 0) throw new Refused(fail, "upload failed on request");
			long count = Math.max(1, (size + BZ - 1) / BZ);
			if (count > Integer.MAX_VALUE) throw new Refused(MALFORMED, "file too large");
			int chunks = (int) count, indexMode = chunks > 0xFFFF ? 1 : 0, compress = compressMode;
			int sign, stored;
			synchronized (partials) {
				Partial p = partials.get(name);
				if (p != null && p.size == size && !p.done) {
					stored = p.prefix();
					sign = stored > 0 ? ACTIVE : SINGLE;
				} else if (p == null && new File(storage, name).isFile()) {
					stored = chunks;
					sign = BATCH;
				} else {
					p = new Partial(name, size, chunks, new File(storage, name + ".part"));
					try (RandomAccessFile raf = new RandomAccessFile(p.file, "rw")) {
						raf.setLength(size);
					}
					partials.put(name, p);
					stored = 0;
					sign = SINGLE;
				}
				if (sign != BATCH) uploads.put(id, new Upload(p, indexMode, compress));
			}
			JSONObject answer = new JSONObject().put("s", sign).put("un", name).put("im", indexMode)
					.put("pc", stored).put("bz", BZ).put("cm", compress);
			log(peer + " #" + id + " upload " + req + " -> " + answer);
			send(id, UPLOAD, status(0), new byte[] { 0 }, bytes(answer));
		}

		private void uploadChunk(int id, byte[] d) throws Exception {
			Upload u = uploads.get(id);
			if (u == null) throw new Refused(MALFORMED, "chunk without an upload handshake");
			int il = u.indexMode() == 1 ? 4 : 2;
			if (d.length < 1 + il) throw new Refused(MALFORMED, "chunk too short");
			int index = index(d, 1, il);
			byte[] chunk = Arrays.copyOfRange(d, 1 + il, d.length);
			if (u.compress() == 1) chunk = gunzip(chunk);
			Partial p = u.partial();
			synchronized (p) {
				if (p.done) throw new Refused(MALFORMED, "upload of " + p.name + " already complete");
				long offset = (long) index * BZ;
				if (index < 0 || index >= p.chunks || chunk.length != Math.min(BZ, p.size - offset)) {
					throw new Refused(MALFORMED, "chunk " + index + " of " + chunk.length + " bytes does not fit " + p.name);
				}
				try (RandomAccessFile raf = new RandomAccessFile(p.file, "rw")) {
					raf.seek(offset);
					raf.write(chunk);
				}
				p.got.set(index);
				if (p.got.cardinality() < p.chunks) return; // chunks are not answered one by one
				p.done = true;
				Files.move(p.file.toPath(), new File(storage, p.name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			synchronized (partials) {
				partials.remove(p.name, p);
				uploads.remove(id);
			}
			log(peer + " #" + id + " upload of " + p.name + " complete: " + p.size + " bytes in " + p.chunks + " chunks");
			send(id, UPLOAD, status(0), new byte[] { 1, BATCH }, indexBytes(p.chunks - 1, u.indexMode()),
					bytes(new JSONObject().put("un", p.name)));
		}

		// ------------------------------------------------------------ download

		private void download(int id, byte[] d) throws Exception {
			Download dl = downloads.get(id);
			if (dl != null && d.length == 1 + (dl.indexMode() == 1 ? 4 : 2)) {
				downloadControl(id, dl, d[0], index(d, 1, d.length - 1));
				return;
			}
			if (d.length < 2 || d[0] != NONE) throw new Refused(MALFORMED, "bad download request");
			JSONObject req = new JSONObject(new String(d, 1, d.length - 1, StandardCharsets.UTF_8));
			File file = stored(req.getString("fn"));
			if (file == null) throw new Refused(NOT_FOUND, "no file " + req.optString("fn"));
			long size = file.length();
			int chunks = (int) Math.max(1, (size + BZ - 1) / BZ), indexMode = chunks > 0xFFFF ? 1 : 0;
			dl = new Download(file, size, chunks, indexMode, compressMode, new int[1]);
			downloads.put(id, dl);
			JSONObject answer = new JSONObject().put("im", indexMode).put("bz", BZ).put("fs", size).put("s", 0)
					.put("cm", dl.compress());
			log(peer + " #" + id + " download " + req + " -> " + answer);
			send(id, DOWNLOAD, status(0), new byte[] { 0 }, bytes(answer));
		}

		private void downloadControl(int id, Download dl, int sign, int index) throws Exception {
			if (sign == BATCH) {
				downloads.remove(id);
				log(peer + " #" + id + " download of " + dl.file().getName() + " finished by the client (last block " + index + ")");
				return;
			}
			int last = sign == NONE ? dl.chunks() - 1 : index;
			if ((sign != NONE && sign != RESUME) || index < 0 || index > dl.chunks() || (sign == RESUME && index == dl.chunks())) {
				throw new Refused(MALFORMED, "bad download control sign " + sign + " index " + index);
			}
			log(peer + " #" + id + " download " + dl.file().getName() + " blocks " + index + ".." + last);
			try (RandomAccessFile raf = new RandomAccessFile(dl.file(), "r")) {
				for (int i = index; i <= last; i++) {
					byte[] block = new byte[(int) Math.min(BZ, dl.size() - (long) i * BZ)];
					raf.seek((long) i * BZ);
					raf.readFully(block);
					if (dl.compress() == 1) block = gzip(block);
					cutIfDue(id, dl);
					send(id, DOWNLOAD, status(0), new byte[] { 1 }, indexBytes(i, dl.indexMode()), block);
					dl.sent[0]++;
					cutIfDue(id, dl);
				}
			}
		}

		/** setStopAfterBlocks: once a download has sent that many blocks, its connection is closed. */
		private void cutIfDue(int id, Download dl) throws IOException {
			int limit = stopAfterBlocks;
			if (limit >= 0 && dl.sent[0] >= limit) {
				log(peer + " #" + id + " cutting the connection after " + dl.sent[0] + " blocks");
				socket.close();
				throw new SocketException("download cut off");
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A stored file of this plain name inside storage, or null. */
	private File stored(String name) {
		if (!validName(name)) return null;
		File f = new File(storage, name);
		try {
			return f.isFile() && f.getCanonicalFile().getParentFile().equals(storage.getCanonicalFile()) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean validName(String name) {
		return name != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..")
				&& name.indexOf('\0') < 0;
	}

	private String dns() {
		String uri = storage.toURI().toString();
		return uri.endsWith("/") ? uri : uri + "/";
	}

	private static byte[] crypt(String algorithm, int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, algorithm));
		return cipher.doFinal(data);
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(data);
		}
		return bytes.toByteArray();
	}

	/** Inflates one chunk; more than one chunk's worth of output is refused. */
	private static byte[] gunzip(byte[] data) throws Refused {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			byte[] out = in.readNBytes(BZ + 1);
			if (out.length > BZ) throw new Refused(MALFORMED, "chunk inflates past " + BZ + " bytes");
			return out;
		} catch (IOException e) {
			throw new Refused(MALFORMED, "chunk does not inflate: " + e.getMessage());
		}
	}

	private static byte[] status(int code) {
		return new byte[] { (byte) (code >> 8), (byte) code };
	}

	private static byte[] indexBytes(int index, int indexMode) {
		return indexMode == 1 ? new byte[] { (byte) (index >> 24), (byte) (index >> 16), (byte) (index >> 8), (byte) index }
				: new byte[] { (byte) (index >> 8), (byte) index };
	}

	private static int index(byte[] d, int from, int length) {
		int v = 0;
		for (int i = from; i < from + length; i++) v = (v << 8) | (d[i] & 0xff);
		return v;
	}

	private static int u16(byte[] d, int from) {
		return index(d, from, 2);
	}

	private static byte[] bytes(JSONObject json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String utf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	private String hex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException ignored) {
		}
	}

	private static void log(String line) {
		System.out.println("[fileserver] " + line);
	}
}
