/*
 * Static helpers used across the library: local address lookup, time text, device id, timeouts,
 * ping counts, and thumbnail saving. It also has thin wrappers over BitmapFactory, Preferences and
 * DatabaseManager, and none of its members keep state of their own.
 */
package com.bmob.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cache.FileCache;
import common.DeviceUtils;
import db.DatabaseManager;
import g.Preferences;
import o.SessionInfo;
import r.PingTask;

/**
 * 公共工具
 */
public final class CommonUtils {

	/**
	 * 本机IP地址(非回环)，没有时为127.0.0.1
	 */
	public static String getLocalIpAddress(boolean useIPv4) {
		// Returns the first matching address found in interface enumeration order, so devices with
		// several interfaces may give different results as networks change.
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Comparing instanceof with useIPv4 means true selects IPv4 addresses and
					// false selects any non-IPv4 (IPv6) address.
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						String host = address.getHostAddress();
						// Strips an IPv6 scope suffix, for example "fe80::1%wlan0" becomes
						// "fe80::1".
						int scope = host.indexOf('%');
						return scope < 0 ? host : host.substring(0, scope);
					}
				}
			}
		} catch (Exception e) {
			BmobLog.i("获取IP地址失败：" + e);
		}
		// Also reached when no interface qualifies, not only after an exception.
		return useIPv4 ? "127.0.0.1" : "::1";
	}

	/**
	 * 时间文本
	 */
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * 探测目标的网络信息
	 */
	public static SessionInfo getSessionInfo(Context context, String ip) {
		// Port is 0 and position empty; version is "6" when the ip contains a colon, else "4";
		// network type is 1 on Wi-Fi, otherwise 2.
		return new SessionInfo(ip, 0, "ICMP", ip.contains(":") ? "6" : "4", DeviceUtils.isWifi(context) ? 1 : 2, "");
	}

	/**
	 * 设备ID: ANDROID_ID，没有时为首次生成并保存的随机ID
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is absent, the generated id is stored under "device_id", so later calls
		// return the same value.
		if (id == null || id.length() == 0) {
			Preferences preferences = new Preferences(context);
			id = preferences.getValue("device_id", "");
			if (id.length() == 0) {
				id = newFileName();
				preferences.putValue("device_id", id);
			}
		}
		return id;
	}

	/**
	 * 当前时间戳(秒)
	 */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 新的随机文件名
	 */
	public static String newFileName() {
		// A UUID without dashes, 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 当前时间文本
	 */
	public static String formatCurrentTime() {
		return formatTime(System.currentTimeMillis());
	}

	/**
	 * Example: ["a","b"] gives "a,b"; an empty list gives an empty string.
	 */
	public static String joinModels(List<String> models) {
		StringBuilder sb = new StringBuilder();
		for (String model : models) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(model);
		}
		return sb.toString();
	}

	/**
	 * 任务超时(毫秒)，时长以秒计
	 */
	public static long toTimeoutMillis(int duration) {
		// Multiplying by a long avoids int overflow: 3,000,000 seconds would exceed the int range
		// as milliseconds.
		return duration * 1000L;
	}

	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 时长(秒)内按间隔(毫秒)探测的次数，至少1次
	 */
	public static int countPings(int interval, int duration) {
		// A zero or negative interval would divide by zero or yield a negative count, so it gives
		// 1.
		if (interval <= 0) {
			return 1;
		}
		// Example: interval 500 ms over 10 s gives 10000/500 = 20; a duration of 0 gives max(1, 0)
		// = 1.
		return (int) Math.max(1, duration * 1000L / interval);
	}

	/**
	 * 保存缩略图，相对路径存入缓存的缩略图目录；.png存为PNG，其余存为JPEG
	 * @return 保存的文件路径，失败时为null
	 */
	public static String saveThumbnail(Context context, String thumbPath, Bitmap bitmap, int quality) {
		File file = new File(thumbPath);
		// A relative path is placed under the cache thumbnail directory; an absolute path is used
		// as is.
		if (!file.isAbsolute()) {
			file = new File(new FileCache(context.getCacheDir()).getCacheThumbnailDir(), thumbPath);
		}
		// Creates missing parent directories so the stream can open in a new folder.
		file.getParentFile().mkdirs();
		// The suffix check ignores case, so "A.PNG" is written as PNG.
		Bitmap.CompressFormat format = thumbPath.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A false return from compress is reported as null, the same as an exception.
			if (!bitmap.compress(format, quality, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			// Close errors are ignored because the result has already been decided.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 数据库中保存的探测任务
	 * @param finished true为已完成的任务，false为未完成的任务
	 */
	public static List<PingTask> getPingTasks(Context context, boolean finished) {
		return DatabaseManager.getInstance(context).getTasks(finished);
	}
}
