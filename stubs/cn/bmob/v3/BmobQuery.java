// Stand-in for the cloud data service: the rows of table T are read from the local JSON file
// <dir>/<simple name of T>.json (a JSON array of objects), where <dir> is the system property
// "cloud.data.dir" or, when that is not set, the context's files dir. A missing file is an empty table.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.FindListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BmobQuery<T> {

	public static final String DATA_DIR_PROPERTY = "cloud.data.dir";
	/** The table file could not be read or parsed. */
	public static final int ERROR_DATA = 1;
	/** A row could not be turned into a bean. */
	public static final int ERROR_BEAN = 2;

	private final Map<String, Object> where = new LinkedHashMap<>();
	private int limit = -1;

	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		where.put(key, value);
		return this;
	}

	/** A negative limit (the default) means no limit. */
	public BmobQuery<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	/** Reads the table on the calling thread; the answer is posted to the main looper. */
	public void findObjects(Context context, final FindListener<T> listener) {
		Class<?> type = beanType(listener);
		if (type == null) {
			post(listener, null, ERROR_BEAN, "no bean type on " + listener.getClass().getName());
			return;
		}
		JSONArray rows;
		try {
			String dir = System.getProperty(DATA_DIR_PROPERTY);
			File file = new File(dir != null ? new File(dir) : context.getFilesDir(), type.getSimpleName() + ".json");
			rows = file.exists() ? new JSONArray(read(file)) : new JSONArray();
		} catch (Exception e) {
			post(listener, null, ERROR_DATA, String.valueOf(e));
			return;
		}
		List<T> result = new ArrayList<>();
		try {
			for (int i = 0; i < rows.length() && (limit < 0 || result.size() < limit); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (matches(row)) {
					result.add(toBean(type, row));
				}
			}
		} catch (Exception e) {
			post(listener, null, ERROR_BEAN, String.valueOf(e));
			return;
		}
		post(listener, result, 0, null);
	}

	private boolean matches(JSONObject row) {
		for (Map.Entry<String, Object> e : where.entrySet()) {
			if (!row.has(e.getKey()) || !String.valueOf(row.opt(e.getKey())).equals(String.valueOf(e.getValue()))) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private T toBean(Class<?> type, JSONObject row) throws Exception {
		Object bean = type.getDeclaredConstructor().newInstance();
		for (Field f : type.getDeclaredFields()) {
			String name = f.getName();
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || !row.has(name) || row.isNull(name)) {
				continue;
			}
			f.setAccessible(true);
			Class<?> ft = f.getType();
			if (ft == boolean.class) {
				f.setBoolean(bean, row.getBoolean(name));
			} else if (ft == int.class) {
				f.setInt(bean, row.getInt(name));
			} else if (ft == long.class) {
				f.setLong(bean, row.getLong(name));
			} else if (ft == double.class) {
				f.setDouble(bean, row.getDouble(name));
			} else if (ft == String.class) {
				f.set(bean, row.getString(name));
			} else {
				throw new IllegalArgumentException("unsupported type of field " + name + ": " + ft.getName());
			}
		}
		return (T) bean;
	}

	/** T, from the type argument that the listener's class gives FindListener. */
	private static Class<?> beanType(FindListener<?> listener) {
		for (Class<?> c = listener.getClass(); c != null && c != FindListener.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == FindListener.class) {
				Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
				return arg instanceof Class ? (Class<?>) arg : null;
			}
		}
		return null;
	}

	private static String read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void post(final FindListener<T> listener, final List<T> result, final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					listener.onSuccess(result);
				} else {
					listener.onError(code, msg);
				}
			}
		});
	}
}
