package com.solvalor.sdk.common.util;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Text helpers: empty checks, numbers read with a default, counts shown in 万, and text cleaned for display.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	public static boolean isNumeric(String s) {
		if (isEmpty(s))
			return false;
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** The text escaped for use inside a JSON string: quotes, backslashes and control characters. Null stays null. */
	public static String escapeJson(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String nonNull(String s) {
		return nullToEmpty(s);
	}

	public static String valueOrEmpty(String s) {
		return nullToEmpty(s);
	}

	public static int toInt(String s, int def) {
		if (isEmpty(s))
			return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static int parseInt(String s, int def) {
		return toInt(s, def);
	}

	public static int toIntOrDefault(String s, int def) {
		return toInt(s, def);
	}

	public static int getIntOrDefault(String s, int def) {
		return toInt(s, def);
	}

	public static int stringToInt(String s, int def) {
		return toInt(s, def);
	}

	public static long toLong(String s, long def) {
		if (isEmpty(s))
			return def;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A count of 10000 or more in 万 with one decimal ("12345" gives "1.2万"); others as given, "0" when empty. */
	public static String formatCount(String count) {
		if (isEmpty(count))
			return "0";
		long n = toLong(count, -1);
		if (n < 10000)
			return n < 0 ? count : String.valueOf(n);
		String text = String.format(Locale.US, "%.1f", n / 10000.0);
		text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
		return text + "万";
	}

	public static String formatNum(String num) {
		return formatCount(num);
	}

	public static String toNumberString(String num) {
		return formatCount(num);
	}

	public static String toCountString(String num) {
		return formatCount(num);
	}

	public static String toDisplayString(String num) {
		return formatCount(num);
	}

	public static String normalizeNumber(String num) {
		return formatCount(num);
	}

	/** Null gives "", other text is trimmed. */
	public static String formatText(String s) {
		return s == null ? "" : s.trim();
	}

	public static String toText(String s) {
		return formatText(s);
	}

	/** Text from the server as shown: HTML line breaks as new lines, tags and entities removed. */
	public static String normalize(String s) {
		return removeHtml(s);
	}

	public static String removeHtml(String s) {
		if (s == null)
			return "";
		return s.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
	}

	public static String getMD5String(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(nullToEmpty(s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
