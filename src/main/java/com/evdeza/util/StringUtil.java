/*
 * String helpers: a null-or-empty test and two-decimal number formatting.
 */
package com.evdeza.util;

import java.util.Locale;

/* 描述:字符串工具 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 金额保留两位小数,不是数字时原样返回 */
	public static String getDouble(String str) {
		try {
			// Locale.ENGLISH keeps the dot as decimal separator. "3.456" becomes "3.46", while
			// null or "abc" throw inside and come back unchanged.
			return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(str));
		} catch (RuntimeException e) {
			return str;
		}
	}
}
