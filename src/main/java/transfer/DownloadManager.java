/*
 * Tracks one file download at a time through a shared instance. It preallocates the target file in
 * the download cache directory, works out how many fixed-size chunks remain, and records progress
 * in DatabaseManager. Callers set the DownloadRequest and DownloadConfig, call prepareFile, call
 * advance per received chunk until isComplete, then saveToCache; buildHeader encodes a sign and
 * chunk index.
 */
package transfer;

import android.content.Context;

import db.DatabaseManager;

import com.bmob.BmobPro;

import util.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import model.DownloadConfig;
import o.DownloadRequest;

public final class DownloadManager {

	private static volatile DownloadManager instance = null;
	/**
	 * 创建singleton的静态对象
	 */
	private static Object lock = new Object();
	// 下载时使用
	private int remaining;
	private DownloadRequest fileSpec;
	private DownloadConfig config;
	//当前下载的块索引
	private int index;

	private int getMode() {
		if (this.config != null) {
			return this.config.getIndexMode();
		}
		return 0;
	}

	/**
	 * Rounds the file size up to whole chunks, at least one: 20000 bytes in 8192-byte chunks is 2
	 * with 3616 left over, so 3; a size of 0 gives 1.
	 */
	private int countChunks() {
		int numChunks = 1;

		long size = getFileSize();
		int bufferSize = getBufferSize();

		if (size > bufferSize) {

			numChunks = (int) (size / bufferSize);

			if ((int) (size % bufferSize) != 0) {
				numChunks++;
			}
		}
		return numChunks;
	}

	private int countCachedChunks() {
		return DatabaseManager.getInstance(context).getCachedChunkCount(getFilePath());
	}

	public int getBufferSize() {
		if (config != null) {
			return config.getBufferSize();
		}
		return 1024 * 8;
	}

	public void setConfig(DownloadConfig config) {
		this.config = config;
	}

	public void setFileSpec(DownloadRequest fileSpec) {
		this.fileSpec = fileSpec;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The last index reports 100; any other index reports the bytes before that chunk as a share
	 * of the file size. With 20000 bytes, 8192-byte chunks and index 1: 8192 / 20000 = 0.4096, so
	 * 40.
	 */
	public int getProgress(int index) {

		double progress = 0;
		int count;
		int total = countChunks();
		if ((index + 1) == total) {
			progress = 1.0f;
		} else {
			count = index * getBufferSize();
			progress = (double) count / (double) getFileSize();
		}

		return (int) (progress * 100);

	}

	private long getFileSize() {
		if (config != null) {
			return config.getFileSize();
		}
		return 0;
	}

	public DownloadConfig getConfig() {
		return config;
	}

	// 获取最终下载到本地后的缓存文件路径
	public String getFilePath() {
		String filePath = null;
		String fileName = this.fileSpec.getFileName();
		String cacheDir = BmobPro.getInstance(context).getCacheDownloadDir();
		File fullFile = resolveInDir(cacheDir, fileName);
		filePath = fullFile.getPath();
		return filePath;
	}

	// 在下载目录中定位文件，文件名不得指向目录之外
	private static File resolveInDir(String dir, String fileName) {
		File file = new File(dir, fileName);
		try {
			// Canonical paths resolve segments such as '..'; the trailing separator keeps a
			// sibling directory like dl2 from matching dl, and a name that resolves to the
			// directory itself is rejected.
			String basePath = new File(dir, "").getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!file.getCanonicalPath().startsWith(prefix)) {
				throw new IllegalArgumentException("Invalid file name: " + fileName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file name: " + fileName, e);
		}
		return file;
	}

	public int getCachedChunks() {
		return countCachedChunks();
	}

	public int getState() {
		return this.config.getState();
	}

	private Context context;

	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DownloadManager();
				}
				instance.context = context;
			}
		}
		return instance;
	}

	public void prepareFile() {
		int count = 0;
		//取得当前文件名
		String fileName = this.fileSpec.getFileName();
		String fullPath = BmobPro.getInstance(context)
				.getCacheDownloadDir();
		RandomAccessFile file = null;
		try {
			// Errors creating, opening or sizing the file are ignored here, and chunk counting
			// below still runs; a new file is set to the full download size.
			File fullFile = resolveInDir(fullPath, fileName);
			if (!(fullFile.exists())) {
				fullFile.createNewFile();
				//新生成的文件
				file = new RandomAccessFile(fullFile, "rw");
				// 设置与下载文件大小相同的空间
				file.setLength(getFileSize());
				file.close();
				file = null;
			}
		} catch (Exception ex) {
			// Ignore
		} finally {
			if (file != null) {
				try {
					file.close();
					file = null;
				} catch (IOException e) {
				}
			}
		}
		count = countChunks();
		//检查文件缓存记录中是否有
		boolean hasDownloaded = DatabaseManager.getInstance(context).hasDownloadRecord(this.fileSpec.getFileName());
		// A file with a saved record only needs the chunks not yet cached; otherwise its record is
		// saved and all chunks remain.
		if(hasDownloaded){
			//如果当前文件已经有缓存了
			count -=countCachedChunks();
		}else{
			//如果是第一次下载，保存当前下载信息到缓存中
			DatabaseManager.getInstance(context).saveDownloadRecord(fileSpec, this.config);
		}
		remaining = count;
	}

	public boolean isComplete() {
		return (remaining == 0);
	}

	public void saveToCache() {
		// 删除任务记录
		DatabaseManager.getInstance(context).removeDownloadRecord(fileSpec.getFileName());
		// 保存至已下载列表
		DatabaseManager.getInstance(context).saveDownloadedFile(fileSpec.getFileName(), getFilePath());
	}

	/**
	 * Produces one sign byte followed by the index, encoded by ByteUtils.shortToBytes in index
	 * mode 0 or intToBytes in mode 1; with any other mode the exception is swallowed and null is
	 * returned.
	 */
	public byte[] buildHeader(int sign, int index) {
		int byteLength = 1;
		byte[] content = null;
		try {
			byte[] src = null;
			byte sing = (byte) sign;
			if (getMode() == 0) {
				src = ByteUtils.shortToBytes(index);
			} else if (getMode() == 1) {
				src = ByteUtils.intToBytes(index);
			}

			int srcLength = src.length;

			content = new byte[byteLength + srcLength];
			content[0] = sing;
			// 索引
			for (int j = 0; j < srcLength; j++) {
				content[j + byteLength] = src[j];
			}

		} catch (Exception excp) {

		}
		return content;
	}

	/**
	 * Counts one chunk as done and stores its index; always returns true.
	 */
	public boolean advance(int index) {
		remaining--;
		this.index = index;
		return true;
	}

	// 更新文件下载进度
	public void updateProgress(int index) {
		DatabaseManager.getInstance(context).updateDownloadProgress(fileSpec.getFileName(), index);
	}
}
