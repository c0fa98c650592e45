/*
 * Computes the installed APK's MD5 as lowercase hex: getApkFile resolves the package's source path
 * through PackageManager, getApkMd5 streams that file through a MessageDigest, and toHex formats
 * the 16-byte digest.
 */
package com.chinaMobile.udata.charge.mini.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Apk文件Md5值计算工具
 * 
 */
public final class ApkMd5Util {
	private static char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 获取APK的MD5值
	 */
	public static String getApkMd5(Context ctx) {
		// A null file from a failed lookup makes the FileInputStream constructor throw, which the
		// catch below turns into a null result.
		File file = getApkFile(ctx);//获取APK的源文件
		FileInputStream in = null;
		String MD5Str = null;

		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] bytes = new byte[2048];
			int byteCount;

			// Only the first byteCount bytes of the buffer are fed, since the last read may fill
			// it only partly.
			while ((byteCount = in.read(bytes)) != -1) {
				digester.update(bytes, 0, byteCount);
			}

			MD5Str = toHex(digester.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return MD5Str;
	}

	private static String toHex(byte[] bytes) {
		char str[] = new char[16 * 2];
		int k = 0;

		for (int i = 0; i < 16; i++) {
			byte byte0 = bytes[i];
			// The byte is sign-extended to int, so masking after the shift keeps just the high
			// nibble: 0xA3 gives 0xA, then the low mask gives 3, producing "a3".
			str[k++] = hexChars[byte0 >>> 4 & 0xf];
			str[k++] = hexChars[byte0 & 0xf];
		}

		return new String(str);
	}

	private static File getApkFile(Context ctx) {
		String apkSource = null;
		File apkFile = null;

		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			apkSource = applicationInfo.sourceDir;
			Log.i("MainActivity", apkSource);
			apkFile = new File(apkSource);
		} catch (Exception e) {
			e.printStackTrace();
			apkFile = null;
		}

		return apkFile;
	}

}
