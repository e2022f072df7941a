/*
 * Pins the helper rules that sign-in, register and the lists depend on. MD5 gives a lowercase hex
 * digest even for the empty string. A null or whitespace-only string counts as empty. Dates are
 * formatted with a given pattern. A mobile number must be exactly eleven digits starting with 1.
 */
package com.jalvimex.yuqing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules sign-in, register and the lists rest on. */
public class CommonUtilsTest {

	@Test
	public void md5EmptinessAndDates() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", CommonUtils.MD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtils.MD5(""));
		assertTrue(CommonUtils.isEmptyString(null));
		assertTrue(CommonUtils.isEmptyString("  "));
		assertFalse(CommonUtils.isEmptyString(" a "));
		// GregorianCalendar months count from zero, so month 2 is March.
		assertEquals("2016-03-01 08:05",
				CommonUtils.date2Str(new GregorianCalendar(2016, 2, 1, 8, 5).getTime(), "yyyy-MM-dd HH:mm"));
	}

	@Test
	public void mobileIsElevenDigitsStartingWithOne() {
		assertTrue(PhoneUtilLj.isMobile("13800138000"));
		assertFalse(PhoneUtilLj.isMobile("1380013800"));
		assertFalse(PhoneUtilLj.isMobile("138001380001"));
		assertFalse(PhoneUtilLj.isMobile("23800138000"));
		assertFalse(PhoneUtilLj.isMobile("1380013800a"));
	}
}
