/*
 * Robolectric tests of YPPurchase's order and getPayInfo calls and of ConfigLoader.parseConfig,
 * steered through static settings on OrderRequest, ConfigReader, PurchaseCode and Global. order()
 * places one order and blocks on a latch until the listener answers. reset() puts every static
 * back after each test, and through reflection it quits the singleton's responseThread and clears
 * the instance, so the next getInstance builds a fresh one.
 */
package pay.purchasesdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.HandlerThread;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mm.yp.purchasesdk.auth.OrderRequest;
import mm.yp.purchasesdk.config.ConfigReader;
import mm.yp.purchasesdk.util.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YPPurchaseTest {

	/**
	 * Maps paycode 30000001 to the alias paycode ALIAS1 and the put channel ch1 to 42; the
	 * parseConfig tests depend on exactly these entries.
	 */
	static final String XML = "<mmpay><ProgramId>P1</ProgramId><ChannelCode>C1</ChannelCode><APPID>A1</APPID>"
			+ "<aliasName><alias name=\"30000001\" paycode=\"ALIAS1\"/></aliasName>"
			+ "<aliasChannel><alias name=\"ch1\" putchannel=\"42\"/></aliasChannel></mmpay>";

	/**
	 * A real activity, because orderRejectsBadArguments expects a plain application context to be
	 * refused.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Written by the listener on another thread and read after await; the latch's countDown/await
	 * pair makes these writes visible to the test thread.
	 */
	int code = -1;
	HashMap map;

	/** Orders paycode 30000001 and waits (10 s at most) for the listener's answer. */
	void order() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		YPPurchase.getInstance().order(activity, "30000001", new OnSMSPurchaseListener() {
			public void onBillingFinish(int c, HashMap m) {
				code = c;
				map = m;
				done.countDown();
			}
		}, "order-1", "user");
		// await returns false on timeout, so a missing answer fails with this message instead of
		// hanging the run.
		assertTrue("no answer within 10 s", done.await(10, TimeUnit.SECONDS));
	}

	@After
	public void reset() throws Exception {
		OrderRequest.setPaid(false);
		ConfigReader.setConfig(null);
		PurchaseCode.setStatusCode(0);
		Global.setContext(null);
		Global.setPaycode(null);
		Global.setAliasPaycode(null);
		Global.setPutChannel(null);
		Global.setOrderPaycode(null);
		Global.setTradeId(null);
		Global.orderMode = 0;
		// The singleton lives in a private static field; tests that never call getInstance leave
		// it null, hence the check below.
		Field instance = YPPurchase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		YPPurchase p = (YPPurchase) instance.get(null);
		if (p != null) {
			Field thread = YPPurchase.class.getDeclaredField("responseThread");
			thread.setAccessible(true);
			((HandlerThread) thread.get(p)).quit();
			instance.set(null, null);
		}
	}

	@Test
	public void orderAnsweredUnpaid() throws Exception {
		order();
		System.out.println("order answered: " + code + " " + YPPurchase.getReason(code));
		// An unpaid order is expected to answer 1202 with no result map.
		assertEquals(1202, code);
		assertNull(map);
	}

	@Test
	public void orderPaidGivesPaycodeAndTradeId() throws Exception {
		OrderRequest.setPaid(true);
		order();
		assertEquals(1001, code);
		assertEquals("30000001", map.get("Paycode"));
		assertNotNull(map.get("TradeID"));
	}

	@Test
	public void nextOrderEndsThePreviousOrdersTaskThread() throws Exception {
		order();
		// Reflection reads the thread of the first order's task, so the test can watch it after
		// the second order is placed.
		Field task = YPPurchase.class.getDeclaredField("purchaseTask");
		task.setAccessible(true);
		Field thread = PurchaseTask.class.getDeclaredField("taskThread");
		thread.setAccessible(true);
		Thread first = (Thread) thread.get(task.get(YPPurchase.getInstance()));
		order();
		// join waits 5 s at most; a thread still alive after that fails the test.
		first.join(5000);
		assertFalse(first.isAlive());
	}

	@Test
	public void orderRejectsBadArguments() {
		final YPPurchase p = YPPurchase.getInstance();
		final OnSMSPurchaseListener l = (c, m) -> { };
		// Three refusals: an application context instead of an activity, a blank paycode, and a
		// 17-character last argument.
		assertThrows(Exception.class, () -> p.order(activity.getApplicationContext(), "30000001", l, null, null));
		assertThrows(Exception.class, () -> p.order(activity, " ", l, null, null));
		assertThrows(Exception.class, () -> p.order(activity, "30000001", l, null, "12345678901234567"));
	}

	@Test
	public void getPayInfoReadyWhenConfigLoads() throws Exception {
		PayInfo info = YPPurchase.getInstance().getPayInfo(activity, "30000001");
		assertEquals(1000, info.getStatusCode());
	}

	@Test
	public void getPayInfoNullWhenConfigDoesNotParse() throws Exception {
		// Unclosed XML is expected to make getPayInfo return null rather than throw.
		ConfigReader.setConfig("<mmpay><unclosed>");
		assertNull(YPPurchase.getInstance().getPayInfo(activity, "30000001"));
	}

	@Test
	public void parseConfigStoresMatchingAlias() throws Exception {
		// Both values are set before parsing because parseConfig looks them up in the alias
		// tables; the asserts then show ch1 replaced by 42.
		Global.setPaycode("30000001");
		Global.setPutChannel("ch1");
		assertEquals(0, ConfigLoader.parseConfig(XML));
		assertEquals("ALIAS1", Global.getAliasPaycode());
		assertEquals("42", Global.getPutChannel());
	}

	@Test
	public void parseConfigUnknownPaycodeIs1210() throws Exception {
		// A paycode that is missing from aliasName gives 1210 and leaves the alias unset.
		Global.setPaycode("39999999");
		assertEquals(1210, ConfigLoader.parseConfig(XML));
		assertNull(Global.getAliasPaycode());
	}
}
