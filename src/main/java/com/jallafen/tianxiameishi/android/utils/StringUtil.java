package com.jallafen.tianxiameishi.android.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** Lower-case hex MD5 of the UTF-8 bytes; "" for null. */
	public static String md5(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	public static String getMD5String(String text) {
		return md5(text);
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** Tags dropped, common entities and &nbsp; turned back into text, trimmed. */
	public static String removeHtml(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&").trim();
	}

	/** A number with thousands separators ("12345" gives "12,345"); other text as it is. */
	public static String fmtMicrometer(String number) {
		if (number == null || number.length() == 0) {
			return "0";
		}
		try {
			return new DecimalFormat("#,###").format(Double.parseDouble(number));
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/**
	 * The text of the first element of each given name in the XML; a name not present is left out.
	 * null when the text is not XML.
	 */
	public static HashMap<String, String> parserXml(String xml, String[] elements) {
		if (xml == null) {
			return null;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String current = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					current = parser.getName();
				} else if (type == XmlPullParser.TEXT && current != null) {
					for (String name : elements) {
						if (name.equals(current) && !result.containsKey(name)) {
							result.put(name, parser.getText().trim());
						}
					}
				} else if (type == XmlPullParser.END_TAG) {
					for (String name : elements) {
						if (name.equals(parser.getName()) && !result.containsKey(name)) {
							result.put(name, "");
						}
					}
					current = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
