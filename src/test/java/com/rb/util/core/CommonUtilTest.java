/*
 * Pins the static string, array and number helpers with one sample each, including their quiet
 * fallbacks: null, -1 or 0 instead of exceptions on missing delimiters, bad numbers and division
 * by zero.
 */
package com.rb.util.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** C8: CommonUtil string, array and number helpers. */
class CommonUtilTest {

	@Test
	void stringHelpers() {
		assertEquals("b", CommonUtil.extract("a[b]c", "[", "]"));
		assertNull(CommonUtil.extract("abc", "[", "]"));
		assertEquals("X", CommonUtil.extractIgnoreCase("<B>X</b>", "<b>", "</B>"));
		assertEquals("1-1-1", CommonUtil.replaceToken("a-a-a", "a", "1"));
		// A null replacement deletes each occurrence, so "xaax" becomes "xx".
		assertEquals("xx", CommonUtil.replaceToken("xaax", "a", null));
		// Tokens are trimmed and empty ones dropped, so ",," and the trailing comma add nothing.
		assertArrayEquals(new String[] { "a", "b" }, CommonUtil.tokenize(" a,, b ,", ','));
		assertArrayEquals(new String[] { "a", "B" }, CommonUtil.tokenizeUnique("B,a,B", ',', true));
		// A token that is not a number becomes -1 rather than failing the whole list.
		assertArrayEquals(new int[] { 1, -1, 3 }, CommonUtil.tokenizeInt("1,x,3", ','));
		assertEquals("a;b", CommonUtil.converge(new String[] { "a", "b" }, ';'));
		// Case is ignored, and the newline in the text matches the space in the pattern.
		assertTrue(CommonUtil.match("Hello\nWorld", "^hello world"));
		// An empty token must give 0; the preemptive timeout turns a loop that never ends into a
		// test failure.
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> CommonUtil.countToken("abc", "")));
		assertTrue(CommonUtil.equals(new String[] { "a", null }, new String[] { "a", null }));
		assertTrue(CommonUtil.match("Hello", "ell"));
		assertTrue(CommonUtil.isEmailAddress("a.b@example.com"));
		assertFalse(CommonUtil.isEmailAddress("a.b@"));
		// A '#' slot takes only a digit, so "1x" fails, while '*' slots accept letters.
		assertTrue(CommonUtil.matchInputMask("12-ab", "##-**"));
		assertFalse(CommonUtil.matchInputMask("1x-ab", "##-**"));
		// The source's digits fill the '#' slots in order, and its dots are dropped.
		assertEquals("(555) 123-4567", CommonUtil.formatUsingMask("555.123.4567", "(###) ###-####"));
		assertEquals("Account", CommonUtil.removeNumber("Account (2)"));
		assertEquals("x", CommonUtil.decodeBase64String(CommonUtil.encodeBase64String("x", "UTF-8"), "UTF-8"));
	}

	@Test
	void arrayAndNumberHelpers() {
		long[] arr = CommonUtil.add(5, null, true);
		// The two-argument add leaves an array that already holds 5 unchanged, so the result is
		// {5, 7}, not {5, 5, 7}.
		arr = CommonUtil.add(7, CommonUtil.add(5, arr));
		assertArrayEquals(new long[] { 5, 7 }, arr);
		assertArrayEquals(new long[] { 7 }, CommonUtil.remove(5, arr));
		// Every copy of the value is removed, not just the first.
		assertArrayEquals(new long[] { 3 }, CommonUtil.remove(5, new long[] { 5, 5, 3 }));
		// The merge keeps a single 7.
		assertArrayEquals(new long[] { 5, 7, 9 }, CommonUtil.merge(arr, new long[] { 7, 9 }));
		assertTrue(CommonUtil.haveCommonValue(arr, new long[] { 1, 7 }));
		assertEquals(3, CommonUtil.ceilDiv(5, 2));
		assertEquals(0, CommonUtil.div(5, 0));
		// A decimal string is not a long and gives -1.
		assertEquals(-1, CommonUtil.toLong("1.5"));
		assertEquals(12L, CommonUtil.toLong("12"));
		assertEquals(-1, CommonUtil.toInt("abc"));
		assertEquals(0.0, CommonUtil.toDouble("x"));
		assertTrue(CommonUtil.toBool("true"));
		assertTrue(CommonUtil.isNull(""));
		assertTrue(CommonUtil.isEmpty(new Object[] { null }));
		assertFalse(CommonUtil.isEmpty("text"));
		// Three values in chunks of at most two give two chunks.
		assertEquals(2, CommonUtil.splitArrayWithFixedSizes(new long[] { 1, 2, 3 }, 2).length);
	}
}
