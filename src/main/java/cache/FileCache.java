/*
 * Manages a cache directory given at construction. It builds the Download and Thumbnail subfolder
 * paths and creates each folder on first request. It also reports the total size of the cache
 * folder and empties it by deleting each entry recursively. getThumbnail only builds a path inside
 * the Thumbnail folder and does not check that the file exists.
 */
package cache;

import util.FileUtils;

import java.io.File;

public final class FileCache {

	private File cacheDir;
	
	public FileCache(File cacheDir) {
		
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		
		this.cacheDir = cacheDir;
	}

	public final String getCacheDirPath() {
		return cacheDir.getAbsolutePath();
	}

	public final String getDownloadDir() {
		File f = new File(cacheDir, "Download");
		if (!f.exists()) {
			// mkdir creates only this last level, so the cache directory itself must already exist
			// for the folder to appear.
			f.mkdir();
		}
		return f.getAbsolutePath();
	}
	
	/**
	 * 获得文件保存的缓存大小，失败时返回0
	 */
	public final long getCacheSize(){
		try {
			return FileUtils.getFolderSize(cacheDir);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 删除
	 * 
	 * @param file
	 */
	private void deleteRecursive(File file) {
		// Plain files and empty folders are deleted directly. A non-empty folder has each child
		// cleared before it is deleted, because File.delete cannot remove a folder that still has
		// contents.
		if (file.isFile() || file.list().length == 0) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			if (files.length > 0) {
				for (File deleteFile : files) {
					deleteRecursive(deleteFile);
					deleteFile.delete();
				}
			}
		}
	}

	/**
	 * 清空缓存目录
	 */
	public final void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files == null || files.length <= 0)
			return;
		// 清空文件
		for (File file : files) {
			deleteRecursive(file);
		}
	}

	/**
	 * 获取缩略图的缓存地址
	 */
	public final String getCacheThumbnailDir() {
		File f = new File(cacheDir, "Thumbnail");
		if (!f.exists()) {
			f.mkdir();
		}
		return f.getAbsolutePath();
	}

	/**
	 * 获取缩略图
	 * 
	 * @param fileName
	 */
	public final File getThumbnail(String fileName) {
		File thumbnail = new File(getCacheThumbnailDir());
		// 文件保存在此地址
		thumbnail = new File(thumbnail, fileName);
		return thumbnail;
	}

}
