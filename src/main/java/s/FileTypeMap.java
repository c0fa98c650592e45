/*
 * Maps file extensions to numeric type codes and back, using two static tables filled once by the
 * static block. Lookups by name go through the extension of the path; lookups by code return the
 * extension registered last for that code.
 */
package s;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

import java.util.HashMap;

@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
@TargetApi(12)
public final class FileTypeMap {

	private static HashMap<String, TypeInfo> extensionMap = new HashMap<String, TypeInfo>();
	private static HashMap<Integer, String> codeMap = new HashMap<Integer, String>();

	// A later call with the same extension or code overwrites the earlier entry: "ogg" and "oga"
	// both use 16, so code 16 gives "oga", and the second "aac" replaces the first.
	private static void register(String extension, int code, String mimeType) {
		extensionMap.put(extension, new TypeInfo(code, mimeType));
		codeMap.put(code, extension);
	}

	public static final class TypeInfo {
		public final int code;
		TypeInfo(int code, String name){
			this.code = code;
		}
	}
	
	public static TypeInfo fromFileName(String path) {
		// Lookup is case-sensitive on the text after the last dot: "a.tar.gz" gives 55, and
		// "photo.JPG" gives 1 because "JPG" is registered. "photo.Png" and a name with no dot give
		// null.
		int lastIndexOfDot = path.lastIndexOf(".");
		if (lastIndexOfDot < 0) {
			return null;
		}
		return extensionMap.get(path.substring(lastIndexOfDot + 1));
	}

	public static boolean isValidCode(int code) {
		// Only codes 1 and 2, the jpg/JPG and png entries, pass.
		return code > 0 && code <= 2;
	}
	
	/**
	 * 根据文件的code获取后缀
	 */
	public static String getExtension(int typeCode){
		// Code 0 gives an empty string; any other unregistered code gives null from the map.
		return typeCode==0?"": codeMap.get(typeCode);
	}
	
	static {
		// Audio
		register("mp3", 10, "audio/mpeg");
		register("m4a", 11, "audio/mp4");
		register("wav", 12, "audio/x-wav");
		register("amr", 13, "audio/amr");
		register("awb", 14, "audio/amr-wb");
		register("ogg", 16, "application/ogg");
		register("oga", 16, "application/ogg");
		register("aac", 17, "audio/aac");
		register("aac", 17, "audio/aac-adts");
		register("mka", 18, "audio/x-matroska");
		register("mpga", 19, "audio/mpeg");
		// Video
		register("mp4", 30, "video/mp4");
		register("mpeg", 34, "video/mpeg");
		register("mpg", 33, "video/mpeg");
		register("m4v", 31, "video/mp4");
		register("3gp", 32, "video/3gpp");
		register("mkv", 37, "video/x-matroska");
		register("ts", 38, "video/mp2ts");
		register("avi", 39, "video/avi");
		register("webm", 40, "video/webm");
		register("rmvb", 41, "audio/x-pn-realaudio");
		// Doc
		register("txt", 20, "text/plain");
		register("cpp", 22, "text/plain");
		register("doc", 21, "application/msword");
		register("html", 23, "text/html");
		register("pdf", 24, "application/pdf");
		register("ppt", 25, "application/vnd.ms-powerpoint");
		register("xls", 26, "");
		// Image
		register("jpg", 1, "image/jpeg");
		register("JPG", 1, "image/jpeg");
		register("jpeg", 4, "image/jpeg");
		register("gif", 5, "image/gif");
		register("png", 2, "image/png");
		register("bmp", 3, "image/x-ms-bmp");
		register("wbmp", 6, "image/vnd.wap.wbmp");
		register("webp", 7, "image/webp");
		// application or others
		register("apk", 50, "");
		register("ipa", 51, "");
		register("tar", 52, "application/x-tar");
		register("zip", 53, "application/zip");
		register("rar", 54, "application/x-rar-compressed");
		register("gz", 55, "application/x-gzip");
		register("log", 60, "text/plain");
		register("exe", 61, "application/octet-stream"); //windows可执行文件		
		register("xml", 62, "text/plain");
	}	
}
