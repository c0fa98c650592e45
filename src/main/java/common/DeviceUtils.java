/*
 * Static device and app helpers: the manifest app key, an OS version text, and whether the active
 * network is Wi-Fi.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class DeviceUtils {

	/**
	 * 应用的AppKey，来自清单的meta-data "app_key"
	 */
	public static String getAppKey(Context context) {
		// Any failure, including a manifest with no meta-data bundle, which throws inside the try,
		// returns an empty string.
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("app_key");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOsInfo(Context context) {
		// The context is not used; the result is like "Android 10".
		return "Android " + Build.VERSION.RELEASE;
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both yield false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
