/*
 * Robolectric tests that start AppActivity against JSON tables in a temporary folder and then
 * check the static fields of DataManager. Each test writes its tables with table(), which also
 * points the cloud.data.dir property at that folder. The activity is then launched, and the test
 * asserts which values it expects AppActivity to leave behind. setUp resets the shared statics and
 * remembers the caller's property, and tearDown restores that property, so tests do not leak state
 * into each other or into the JVM.
 */
package com.callatra.wxr.egame;

import static org.junit.Assert.*;

import com.data.bean.DataManager;
import com.data.bean.PicInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity: AppActivity asks the cloud stand-in (rows from cloud.data.dir/Table.json) for state and pictures. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/**
	 * The same key that BmobQuery reads as DATA_DIR_PROPERTY, so the tables written here are the
	 * ones the query finds.
	 */
	private static final String DIR = "cloud.data.dir";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The value the JVM was started with, or null; tearDown restores it and printsStateAndPictures
	 * uses it to read the caller's own tables.
	 */
	private String callerDir;

	@Before
	public void setUp() {
		callerDir = System.getProperty(DIR);
		// The statics outlive each test in one JVM, so each starts from false/true/0/null; the
		// tests below then preset the opposite where they need to prove a value was written.
		DataManager._state = false;
		DataManager._runstate = true;
		DataManager._showpersion = 0;
		DataManager._piclist = null;
		Cocos2dxActivity._SIN = null;
	}

	@After
	public void tearDown() {
		// System.setProperty throws on a null value, so an unset property has to be cleared
		// instead.
		if (callerDir == null) {
			System.clearProperty(DIR);
		} else {
			System.setProperty(DIR, callerDir);
		}
	}

	/**
	 * The name must be the bean class's simple name, because the query reads <dir>/<simple
	 * name>.json; calling it twice sets the same folder both times.
	 */
	private void table(String name, String json) throws Exception {
		Files.write(new File(tmp.getRoot(), name + ".json").toPath(), json.getBytes("UTF-8"));
		System.setProperty(DIR, tmp.getRoot().getPath());
	}

	private static AppActivity start() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Keys are matched to the bean's declared field names, so they must be spelled exactly as the
	 * fields are.
	 */
	private static String row(String changid, boolean state, boolean run, int persion) {
		return "{\"changid\":\"" + changid + "\",\"state\":" + state + ",\"runstate\":" + run
				+ ",\"showadspersion\":" + persion + "}";
	}

	@Test
	public void stateComesFromFirstRowOfThisVenue() throws Exception {
		// The "other" row is filtered out by venue, and of the two venue01 rows the test expects
		// the first (42), not the second (9).
		table("StateBean", "[" + row("other", false, true, 7) + "," + row("venue01", true, true, 42) + ","
				+ row("venue01", false, true, 9) + "]");
		AppActivity activity = start();
		assertTrue(DataManager._state);
		assertTrue(DataManager._runstate);
		assertEquals(42, DataManager._showpersion);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noRowForThisVenueGivesDefaultsWith100() throws Exception {
		table("StateBean", "[" + row("other", true, false, 7) + "]");
		// Preset to the opposite of the expected defaults, so the asserts prove AppActivity writes
		// false/true/100 rather than leaving the fields alone.
		DataManager._state = true;
		DataManager._runstate = false;
		AppActivity activity = start();
		assertFalse(DataManager._state);
		assertTrue(DataManager._runstate);
		assertEquals(100, DataManager._showpersion);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void runstateFalseFinishesTheActivity() throws Exception {
		// With runstate false the activity is expected to be finishing right after setup.
		table("StateBean", "[" + row("venue01", true, false, 5) + "]");
		AppActivity activity = start();
		assertFalse(DataManager._runstate);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pictureListFilledUpTo50Rows() throws Exception {
		StringBuilder rows = new StringBuilder("[");
		// 51 rows, img0..img50; the asserts expect only the first 50 kept, in table order, so the
		// row with index 50 is left out.
		for (int i = 0; i < 51; i++) {
			rows.append(i == 0 ? "" : ",").append("{\"inageurl\":\"img").append(i).append("\",\"conurl\":\"url").append(i).append("\"}");
		}
		table("PicInfo", rows.append("]").toString());
		start();
		assertEquals(50, DataManager._piclist.size());
		assertEquals("img0", DataManager._piclist.get(0).getInageurl());
		assertEquals("url49", DataManager._piclist.get(49).getConurl());
	}

	@Test
	public void emptyTableKeepsPreviousPictureList() throws Exception {
		table("PicInfo", "[]");
		// assertSame proves the field still holds this very list, not a new empty one.
		List<PicInfo> previous = new ArrayList<>();
		previous.add(new PicInfo());
		DataManager._piclist = previous;
		start();
		assertSame(previous, DataManager._piclist);
	}

	@Test
	public void failedQueryTurnsStateOffAndKeepsTheRest() throws Exception {
		// "not json" makes the query's JSONArray parse throw, so the listener is answered through
		// onError instead of onSuccess.
		table("StateBean", "not json");
		table("PicInfo", "not json");
		DataManager._state = true;
		// Preset to 3 so the assert shows a failed query leaves showpersion unchanged while state
		// is still turned off.
		DataManager._showpersion = 3;
		List<PicInfo> previous = new ArrayList<>();
		DataManager._piclist = previous;
		AppActivity activity = start();
		assertFalse(DataManager._state);
		assertTrue(DataManager._runstate);
		assertEquals(3, DataManager._showpersion);
		assertSame(previous, DataManager._piclist);
		assertFalse(activity.isFinishing());
	}

	/** README example: -Dcloud.data.dir=examples/cloud reads those tables, else a small table of its own. */
	@Test
	public void printsStateAndPictures() throws Exception {
		// Tables are written only when the caller gave no directory; otherwise the caller's folder
		// is read as it is.
		if (callerDir == null) {
			table("StateBean", "[" + row("venue01", true, true, 30) + "]");
			table("PicInfo", "[{\"inageurl\":\"a.png\",\"conurl\":\"http://a\"}]");
		}
		// The property is set here in both cases, either by the caller or by table(), so the File
		// constructor does not get null.
		System.out.println("tables: " + new File(System.getProperty(DIR)).getAbsolutePath());
		start();
		System.out.println("state=" + DataManager._state + " runstate=" + DataManager._runstate
				+ " showpersion=" + DataManager._showpersion);
		assertNotNull(DataManager._piclist);
		for (PicInfo p : DataManager._piclist) {
			System.out.println("picture " + p.getInageurl() + " -> " + p.getConurl());
		}
	}
}
