/*
 * Wrapper over the private SharedPreferences file "btp_config". Every write uses commit, which is
 * synchronous, so it blocks until the value is stored.
 */
package g;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储
 */
public final class Preferences {

	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = context.getSharedPreferences("btp_config", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putValue(String key, String value) {
		// commit rather than apply, so a value written here is on disk before the method returns.
		preferences.edit().putString(key, value).commit();
	}

	public void setLongValue(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
