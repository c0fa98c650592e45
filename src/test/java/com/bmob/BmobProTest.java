package com.bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bmob.btp.callback.CommonListener;

import client.BaseSocketClient;

import fileserver.FileServer;

import g.KeyGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import w.Connection;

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
		int port = server.start(0);
		KeyGenerator prefs = new KeyGenerator(app);
		prefs.putValue("extra_ip", "127.0.0.1");
		prefs.putValue("extra_port", String.valueOf(port));
		pro = BmobPro.getInstance(app);
		if (BaseSocketClient.mSocket != null) {
			BaseSocketClient.mSocket.close();
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits, idling the main looper, until the listener has answered. */
	static String await(List<String> answers) throws InterruptedException {
		for (int i = 0; i < 1500 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("an answer", answers.isEmpty() ? "no answer" : "an answer");
		return answers.get(0);
	}

	static CommonListener commonListener(final List<String> answers) {
		return new CommonListener() {
			@Override
			public void onSuccess() {
				answers.add("success");
			}

			@Override
			public void onError(int code, String msg) {
				answers.add("error " + code);
			}
		};
	}

	private String connect() throws InterruptedException {
		List<String> answers = new ArrayList<String>();
		pro.checkConnection(app, true, commonListener(answers));
		return await(answers);
	}

	@Test
	public void connectJobHandshakesAndStoresTheDeveloperConfig() throws Exception {
		assertEquals("success", connect());
		KeyGenerator prefs = new KeyGenerator(app);
		System.out.println("connected; userDns=" + prefs.getValue("userDns", null) + ", userFileLimit="
				+ prefs.getValue("userFileLimit", null) + ", userScaleModels=" + prefs.getValue("userScaleModels", null));
		assertEquals(storage.toURI().toString(), prefs.getValue("userDns", null));
		assertEquals("100x100,200x200", prefs.getValue("userScaleModels", null));

		Connection first = BaseSocketClient.mSocket;
		assertEquals("success", connect());
		assertSame(first, BaseSocketClient.mSocket);

		first.close();
		assertEquals("success", connect());
		assertNotSame(first, BaseSocketClient.mSocket);
	}

	@Test
	public void refusedSecondHandshakeReachesOnErrorAndDropsTheCachedAddress() throws Exception {
		server.setForgetTokens(true);
		assertEquals("error 30001", connect());
		KeyGenerator prefs = new KeyGenerator(app);
		assertEquals(null, prefs.getValue("extra_ip", null));
		assertEquals(null, prefs.getValue("extra_port", null));
	}
}
