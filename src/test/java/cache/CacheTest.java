package cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.bmob.btp.callback.LocalThumbnailListener;
import com.chinaMobile.udata.charge.mini.util.ApkMd5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import s.StatusCode;

/**
 * Robolectric; the main looper is idled by hand so callbacks posted to it run.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> saved = new ArrayList<>();
	private final List<Integer> errors = new ArrayList<>();
	private final LocalThumbnailListener listener = new LocalThumbnailListener() {
		public void onSuccess(String path) { saved.add(path); }
		public void onError(int code, String msg) { errors.add(code); }
	};

	/** A 300x200 PNG. */
	private String source() throws Exception {
		// Rewritten on every call, replacing the earlier source.
		File f = new File(context.getFilesDir(), "src.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			assertTrue(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		return f.getPath();
	}

	/**
	 * Asserts exactly one saved path and returns that file decoded. flag, method, w and h go to
	 * generate unchanged.
	 */
	private Bitmap thumb(boolean flag, int method, int w, int h, String name) throws Exception {
		LocalThumbnail.create(source(), listener).generate(flag, method, w, h).save(context, name, 90);
		// Without this, callbacks posted to the main looper have not run yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("errors " + errors, 1, saved.size());
		return BitmapFactory.decodeFile(saved.get(0));
	}

	@Test
	public void scaleByWidthSavesJpegInThumbnailFolder() throws Exception {
		// Method 1 scales by width: 300x200 at width 150 keeps the ratio and gives height 100,
		// ignoring 999. A bare name is saved in the thumbnail folder.
		Bitmap b = thumb(false, 1, 150, 999, "t.jpg");
		assertEquals(new File(new FileCache(context.getCacheDir()).getCacheThumbnailDir(), "t.jpg").getPath(), saved.get(0));
		byte[] head = Files.readAllBytes(new File(saved.get(0)).toPath());
		// A JPEG file starts with FF D8.
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xD8, head[1] & 0xFF);
		assertEquals(150, b.getWidth());
		assertEquals(100, b.getHeight());
	}

	@Test
	public void scaleByHeightWithFlagUsesWidthAsHeight() throws Exception {
		// With the flag, 50 is taken as the height: 200/50 = 4, so the width is 300/4 = 75.
		Bitmap b = thumb(true, 2, 50, 999, "t.png");
		assertEquals(75, b.getWidth());
		assertEquals(50, b.getHeight());
	}

	@Test
	public void keepRatioFollowsTheLargerRatio() throws Exception {
		// 300/150 = 2 and 200/40 = 5; the larger ratio 5 wins, giving 60x40.
		Bitmap b = thumb(false, 5, 150, 40, "t.png");
		assertEquals(60, b.getWidth());
		assertEquals(40, b.getHeight());
	}

	@Test
	public void cropGivesTheTargetCanvasWithPngMagic() throws Exception {
		// An absolute path is saved exactly where it points.
		String path = new File(context.getFilesDir(), "c.png").getPath();
		Bitmap b = thumb(false, 6, 100, 100, path); // scaled to 150x100, centre 100x100 cut out
		assertEquals(path, saved.get(0));
		// 0x89 is the first byte of the PNG signature.
		assertEquals(0x89, Files.readAllBytes(new File(path).toPath())[0] & 0xFF);
		assertEquals(100, b.getWidth());
		assertEquals(100, b.getHeight());
		// Cleared because thumb asserts exactly one saved path.
		saved.clear();
		b = thumb(false, 6, 400, 350, "big.png"); // smaller source: centred on the canvas
		assertEquals(400, b.getWidth());
		assertEquals(350, b.getHeight());
	}

	@Test
	public void fileThatIsNoImageFails() throws Exception {
		File f = new File(context.getFilesDir(), "note.png");
		Files.write(f.toPath(), "no image".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false); // legacy graphics: else any file decodes to 100x100
		LocalThumbnail.create(f.getPath(), listener).generate(false, 1, 10, 10).save(context, "x.png", 90);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saved.isEmpty());
		assertFalse(errors.isEmpty());
		// Every reported error, if there are several, must carry 9006.
		for (int code : errors) assertEquals(StatusCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL.getValue(), code);
	}

	@Test
	public void cacheSizeCountsAllFilesAndClearEmptiesIt() throws Exception {
		// 10 + 20 + 300 = 330 bytes, spread over the top level, the thumbnail folder and a folder
		// nested under the download folder.
		File dir = new File(context.getCacheDir(), "fc");
		FileCache cache = new FileCache(dir);
		dir.mkdirs();
		Files.write(new File(dir, "top.bin").toPath(), new byte[10]);
		Files.write(cache.getThumbnail("a.png").toPath(), new byte[20]);
		File sub = new File(cache.getDownloadDir(), "sub");
		sub.mkdirs();
		Files.write(new File(sub, "b.bin").toPath(), new byte[300]);
		assertEquals(330, cache.getCacheSize());
		cache.clearCache();
		assertEquals(0, cache.getCacheSize());
		assertFalse(new File(dir, "top.bin").exists());
		assertFalse(sub.exists());
		assertFalse(cache.getThumbnail("a.png").exists());
		File one = new File(dir, "one");
		FileCache single = new FileCache(one);
		// Clearing a folder that does not exist must not throw.
		single.clearCache(); // missing folder
		assertEquals(0, single.getCacheSize());
		one.mkdir();
		Files.write(new File(one, "only.bin").toPath(), new byte[5]);
		single.clearCache(); // a single entry
		assertEquals(0, single.getCacheSize());
	}

	@Test
	public void apkMd5IsDigestOfSourceApk() throws Exception {
		// The expected value is the MD5 of the installed APK as 32 lowercase hex digits.
		// BigInteger(1, ...) keeps it positive and %032x keeps leading zeros.
		String apk = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(apk).toPath()));
		assertEquals(String.format("%032x", new BigInteger(1, digest)), ApkMd5Util.getApkMd5(context));
	}
}
