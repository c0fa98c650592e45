/*
 * Unit tests that fix the expected results of StringUtils' object-to-text conversion, hash and
 * emptiness checks, and of FileTypeMap's mapping between file names, extensions and numeric codes.
 */
package com.ta.utdid2.android.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import s.FileTypeMap;

/** The name rules that uploads use: StringUtils and s.FileTypeMap. */
public class StringUtilsTest {

	@Test
	public void convertsObjectsToText() {
		assertEquals("", StringUtils.convertObjectToString(null));
		assertEquals("-7", StringUtils.convertObjectToString(-7));
		assertEquals("1.5", StringUtils.convertObjectToString(1.5));
		assertEquals("true", StringUtils.convertObjectToString(Boolean.TRUE));
		assertEquals("[a]", StringUtils.convertObjectToString(java.util.Collections.singletonList("a")));
	}

	@Test
	public void hashCodeAndEmptyFollowTheRules() {
		// 'a' * 31 + 'b' = 97 * 31 + 98 = 3105, the same as String.hashCode.
		assertEquals(3105, StringUtils.hashCode("ab"));
		// The text is long enough that the sum overflows int, so it must wrap exactly as
		// String.hashCode does.
		assertEquals("a long text that overflows".hashCode(), StringUtils.hashCode("a long text that overflows"));
		assertEquals(0, StringUtils.hashCode(""));
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty(" "));
	}

	@Test
	public void fileTypeComesFromTheLastExtension() {
		// Only the part after the last dot counts, so "a.tar.png" maps to code 2.
		assertEquals(2, FileTypeMap.fromFileName("a.tar.png").code);
		assertEquals(1, FileTypeMap.fromFileName("b.JPG").code);
		assertNull(FileTypeMap.fromFileName("c.PNG"));
		assertNull(FileTypeMap.fromFileName("noext"));
		assertEquals("png", FileTypeMap.getExtension(2));
		// Code 0 still has an extension, the empty text, though isValidCode(0) is false; only 1
		// and 2 pass.
		assertEquals("", FileTypeMap.getExtension(0));
		assertNull(FileTypeMap.getExtension(99));
		assertTrue(FileTypeMap.isValidCode(1) && FileTypeMap.isValidCode(2));
		assertFalse(FileTypeMap.isValidCode(0) || FileTypeMap.isValidCode(3));
	}
}
