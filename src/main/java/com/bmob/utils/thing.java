package com.bmob.utils;

public final class thing {
	/** 字符集 */
	public static final String kv = "UTF-8";
}
