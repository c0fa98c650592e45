/*
 * Tests that ReceiveDataHandler rebuilds frames from chunks split or joined at any byte, and
 * passes each frame to the command registered for its type. A loopback socket pair gives the
 * handler a real Connection. RecordingCommand, registered for FrameType.Report, records "id:data"
 * for every frame it gets. feed() cuts one byte array into consecutive ByteSource chunks at the
 * given offsets, and the tests compare the recorded list with the frames they sent.
 */
package receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import j.BaseCommand;
import j.CommandFactory;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import frame.FramePacket;
import q.BaseTask;
import socket.ByteSource;
import socket.SocketConnector;
import types.FrameType;
import w.Connection;

@RunWith(RobolectricTestRunner.class)
public class ReceiveDataHandlerTest {

	/**
	 * Static because CommandFactory is given only the class, so the test never holds the command
	 * instance; setUp clears it.
	 */
	static final List<String> received = new ArrayList<String>();

	public static class RecordingCommand extends BaseCommand {
		@Override
		public void execute(Context context, Connection conn, BaseTask message) {
			// Recorded before the throw below, so a "boom" frame still shows up in the list.
			received.add(message.getResult().getCommandId() + ":" + new String(message.getResult().getBytes()));
			finished = true;
			if ("boom".equals(new String(message.getResult().getBytes()))) {
				throw new IllegalStateException("boom");
			}
		}
	}

	private ServerSocket server;
	private Socket peer;
	private ReceiveDataHandler handler;

	@Before
	public void setUp() throws Exception {
		received.clear();
		CommandFactory.register(FrameType.Report, RecordingCommand.class);
		// Port 0 picks a free port; accept completes the pair, and peer is kept only so tearDown
		// can close it.
		server = new ServerSocket(0);
		Socket socket = new Socket("127.0.0.1", server.getLocalPort());
		peer = server.accept();
		handler = new ReceiveDataHandler(RuntimeEnvironment.getApplication(),
				new Connection(SocketConnector.getInstance(), socket));
	}

	@After
	public void tearDown() throws Exception {
		peer.close();
		server.close();
	}

	/**
	 * Copies the remaining bytes of the packet's buffer, which are the exact wire bytes of one
	 * Report frame.
	 */
	private static byte[] frame(int id, String data) {
		ByteBuffer buffer = new FramePacket((short) id, FrameType.Report, data.getBytes()).toBuffer();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * Cuts are absolute, ascending offsets; for example, feed(x, 4, 9) sends [0,4), [4,9) and then
	 * [9,end).
	 */
	private void feed(byte[] all, int... cuts) {
		int from = 0;
		for (int cut : cuts) {
			handler.onData(new ByteSource(Arrays.copyOfRange(all, from, cut)));
			from = cut;
		}
		handler.onData(new ByteSource(Arrays.copyOfRange(all, from, all.length)));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void frameSplitOverChunksIsAssembled() {
		// The cuts at 4 and 9 split the frame into three chunks, so no single chunk holds the
		// whole frame.
		feed(frame(7, "hello world"), 4, 9);
		assertEquals(Arrays.asList("7:hello world"), received);
	}

	@Test
	public void twoFramesInOneChunkAreBothHandled() {
		feed(concat(frame(1, "one"), frame(2, "two")));
		assertEquals(Arrays.asList("1:one", "2:two"), received);
	}

	@Test
	public void oneByteLengthPrefixLeftOverIsJoinedWithTheNextChunk() {
		byte[] first = frame(3, "abc");
		byte[] all = concat(first, frame(4, "defgh"));
		// Cutting one byte past the first frame leaves a single byte of the second frame's length
		// prefix at the end of the first chunk.
		feed(all, first.length + 1);
		assertEquals(Arrays.asList("3:abc", "4:defgh"), received);
	}

	@Test
	public void frameTooShortOrFailingIsSkippedAndTheStreamGoesOn() {
		// These four bytes are not a valid frame, and the test expects them to be skipped without
		// a record.
		byte[] tooShort = { 0, 2, 0, 9 };
		byte[] all = concat(concat(tooShort, frame(1, "boom")), frame(2, "two"));
		// The last frame arrives split, 3 bytes short, after the "boom" command threw, so the test
		// shows reading goes on past both failures.
		feed(all, all.length - 3);
		assertEquals(Arrays.asList("1:boom", "2:two"), received);
	}
}
