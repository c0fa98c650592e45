/*
 * SQLite-backed singleton for the database "btp.db", version 1, with five tables. Download records
 * are keyed by file name and track size, packet size and chunks written. Upload records are keyed
 * by local path and keep the name and url. Ping tasks are keyed by start time and hold remaining,
 * count, status and the config JSON. Ping reports link to a task by start time and carry a sent
 * flag: they are marked before delivery, then deleted. Lookups return 0, false, null or an empty
 * list when nothing matches.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import message.UploadRequest;
import model.DownloadConfig;
import o.AddressInfo;
import o.DownloadRequest;
import o.SessionInfo;
import o.TransferReport;

import org.json.JSONObject;

import r.PingBase;
import r.PingTask;
import transfer.DownloadManager;

/**
 * 本地记录: 下载与上传记录、已下载文件、探测任务及其上报结果
 */
public final class DatabaseManager extends SQLiteOpenHelper {

	/**
	 * Volatile so double-checked locking in getInstance publishes a fully built helper.
	 */
	private static volatile DatabaseManager instance = null;
	private final Context context;

	private DatabaseManager(Context context) {
		super(context, "btp.db", null, 1);
		this.context = context;
	}

	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					// Uses the application context so the singleton never holds an activity.
					instance = new DatabaseManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only for a new database, so these statements define the schema for fresh
		// installs only.
		db.execSQL("CREATE TABLE download_record (name TEXT PRIMARY KEY, path TEXT, size INTEGER, buffer_size INTEGER, chunks INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE downloaded_file (name TEXT PRIMARY KEY, path TEXT)");
		db.execSQL("CREATE TABLE upload_record (path TEXT PRIMARY KEY, name TEXT, size INTEGER, buffer_size INTEGER, url TEXT)");
		db.execSQL("CREATE TABLE ping_task (start_time INTEGER PRIMARY KEY, remaining INTEGER, count INTEGER, status INTEGER DEFAULT 0, config TEXT)");
		db.execSQL("CREATE TABLE ping_report (id INTEGER PRIMARY KEY AUTOINCREMENT, start_time INTEGER, report TEXT, sent INTEGER DEFAULT 0)");
	}

	/**
	 * With version 1 and an empty onUpgrade, a schema change needs a version bump and matching
	 * statements here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void execute(String sql, Object... args) {
		getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * True when at least one row matches; the cursor is closed either way.
	 */
	private boolean exists(String sql, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads the first column of the first row, or 0 when no row matches.
	 */
	private int queryInt(String sql, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	// 下载记录

	public boolean hasDownloadRecord(String name) {
		return exists("SELECT 1 FROM download_record WHERE name = ?", name);
	}

	/**
	 * 记录的包大小，没有记录时为0
	 */
	public int getBufferSize(String name) {
		return queryInt("SELECT buffer_size FROM download_record WHERE name = ?", name);
	}

	public void saveDownloadRecord(DownloadRequest fileSpec, DownloadConfig config) {
		// Replace resets chunks to 0 even if a record already existed; the path is
		// DownloadManager's current file path, not a parameter.
		execute("INSERT OR REPLACE INTO download_record (name, path, size, buffer_size, chunks) VALUES (?, ?, ?, ?, 0)",
				fileSpec.getFileName(), DownloadManager.getInstance(context).getFilePath(), config.getFileSize(),
				config.getBufferSize());
	}

	/**
	 * 已缓存的块数
	 */
	public int getCachedChunkCount(String path) {
		// Looks up by path, not name; returns 0 when there is no record.
		return queryInt("SELECT chunks FROM download_record WHERE path = ?", path);
	}

	public void updateDownloadProgress(String name, int index) {
		// MAX keeps the count from moving back when chunks finish out of order: index 4 sets
		// chunks to at least 5, and a later index 2 leaves it at 5.
		execute("UPDATE download_record SET chunks = MAX(chunks, ?) WHERE name = ?", index + 1, name);
	}

	public void removeDownloadRecord(String name) {
		execute("DELETE FROM download_record WHERE name = ?", name);
	}

	public void saveDownloadedFile(String name, String path) {
		execute("INSERT OR REPLACE INTO downloaded_file (name, path) VALUES (?, ?)", name, path);
	}

	// 上传记录

	public boolean hasUploadRecord(String path) {
		return exists("SELECT 1 FROM upload_record WHERE path = ?", path);
	}

	public void saveUploadRecord(UploadRequest fileSpec, int bufferSize) {
		// The url column is not listed, so replacing an existing row leaves url NULL until
		// resetUploadRecord sets it.
		execute("INSERT OR REPLACE INTO upload_record (path, name, size, buffer_size) VALUES (?, ?, ?, ?)",
				fileSpec.getFilePath(), fileSpec.getFileName(), fileSpec.getFileSize(), bufferSize);
	}

	/**
	 * 上传完成，记下地址；文件名保留，再次上传同一文件时沿用
	 */
	public void resetUploadRecord(String path, String url) {
		execute("UPDATE upload_record SET url = ? WHERE path = ?", url, path);
	}

	/**
	 * 该路径上次上传使用的文件名，没有记录时为null
	 */
	public String findName(String path) {
		// Null when this path has no upload record.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM upload_record WHERE path = ?",
				new String[] { path });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// 探测任务与上报结果

	public void saveTask(PingBase task) {
		AddressInfo config = task.getConfig();
		// Status is reset to 0, unfinished; count comes from countPings, e.g. interval 1000 ms
		// over 60 s gives 60.
		execute("INSERT OR REPLACE INTO ping_task (start_time, remaining, count, status, config) VALUES (?, ?, ?, 0, ?)",
				task.getStartTime(), task.getRemaining(),
				com.bmob.utils.CommonUtils.countPings(config.getInterval(), config.getDuration()), config.toString());
	}

	public void updateCount(long startTime, int count) {
		execute("UPDATE ping_task SET count = ? WHERE start_time = ?", count, startTime);
	}

	public void updateStatus(long startTime, int status) {
		execute("UPDATE ping_task SET status = ? WHERE start_time = ?", status, startTime);
	}

	public void deleteTask(long startTime) {
		execute("DELETE FROM ping_task WHERE start_time = ?", startTime);
	}

	/**
	 * @param finished true为已完成(status 1)的任务，false为未完成的任务
	 */
	public List<PingTask> getTasks(boolean finished) {
		List<PingTask> list = new ArrayList<PingTask>();
		// The status is bound as the string "1" or "0" because rawQuery takes string arguments.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT start_time, remaining, count, config FROM ping_task WHERE status = ?",
				new String[] { finished ? "1" : "0" });
		try {
			while (cursor.moveToNext()) {
				// A row whose config fails to parse ends the loop, so the rows read before it are
				// still returned.
				AddressInfo config = new AddressInfo(new JSONObject(cursor.getString(3)));
				list.add(new PingTask(context, cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), config));
			}
		} catch (Exception e) {
			com.bmob.utils.BmobLog.i("读取探测任务出错：" + e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void saveReport(long startTime, TransferReport report) {
		// The report is stored as JSON text; getReports reads the same keys back.
		execute("INSERT INTO ping_report (start_time, report) VALUES (?, ?)", startTime, report.toJson().toString());
	}

	public List<TransferReport> getReports(long startTime) {
		List<TransferReport> list = new ArrayList<TransferReport>();
		// Ordered by id so reports come back in insertion order.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT report FROM ping_report WHERE start_time = ? ORDER BY id",
				new String[] { String.valueOf(startTime) });
		try {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject(cursor.getString(0));
				SessionInfo info = new SessionInfo(json.getString("ip"), json.getInt("p"), json.getString("pt"),
						json.getString("pv"), json.getInt("nt"), json.getString("pos"));
				// A row missing any of these keys throws, ending the loop with the earlier rows
				// kept.
				list.add(new TransferReport(info, json.getString("est"), json.getString("eet"), json.getString("er"),
						json.getInt("rs"), json.getInt("rt"), json.getLong("eds")));
			}
		} catch (Exception e) {
			com.bmob.utils.BmobLog.i("读取探测结果出错：" + e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 标记这些结果已发出，上报成功后由deleteReports删除
	 */
	public void updateReports(long startTime, List<TransferReport> reports) {
		for (TransferReport report : reports) {
			// Rows are matched by exact JSON text, so every saved copy with identical text is
			// marked, and one whose text differs is not.
			execute("UPDATE ping_report SET sent = 1 WHERE start_time = ? AND report = ?", startTime,
					report.toJson().toString());
		}
	}

	public void deleteReports(long startTime) {
		// Only rows marked sent are removed; reports saved after updateReports stay for the next
		// round.
		execute("DELETE FROM ping_report WHERE start_time = ? AND sent = 1", startTime);
	}
}
