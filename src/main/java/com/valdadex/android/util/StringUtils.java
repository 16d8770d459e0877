package com.valdadex.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.valdadex.android.core.UserSession;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: empty checks, number parsing with defaults, count formatting
 * and the emoji text of comments ("[a]" ... "[ag]", one code per key of the emoji keyboard).
 */
public class StringUtils {

    /** The drawable names of the emoji keyboard (KeyboardPagerAdapter), in key order. */
    public static final List<String> EMOJI_NAMES = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "aa", "ab", "ac", "ad",
            "ae", "af", "ag");

    private static final Pattern EMOJI = Pattern.compile("\\[([a-z]{1,2})\\]");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    public static boolean isValidPhone(String s) {
        return isPhoneNumber(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String defaultIfEmpty(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    public static String nullToDefault(String s, String def) {
        return defaultIfEmpty(s, def);
    }

    public static String orDefault(String s, String def) {
        return defaultIfEmpty(s, def);
    }

    public static String stringOrDefault(String s, String def) {
        return defaultIfEmpty(s, def);
    }

    public static int parseInt(String s, int def) {
        if (isEmpty(s)) return def;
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

    public static int parseIntOrDefault(String s, int def) {
        return parseInt(s, def);
    }

    public static int toInt(String s, int def) {
        return parseInt(s, def);
    }

    public static long parseLong(String s, long def) {
        if (isEmpty(s)) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(String s, long def) {
        return parseLong(s, def);
    }

    public static float parseNumber(String s, float def) {
        if (isEmpty(s)) return def;
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float toNumber(String s, float def) {
        return parseNumber(s, def);
    }

    public static float parseFloatOrDefault(String s, float def) {
        return parseNumber(s, def);
    }

    public static long parseTimeMillis(String time, String format) {
        return MscTools.parseTimeMillis(time, format);
    }

    /** A count of 10000 or more in 万 with one decimal ("12345" gives "1.2万"); others as given, "0" when empty. */
    public static String formatCount(String count) {
        return formatCount(count, 1, "0");
    }

    /** As formatCount, with the given number of decimals for 万 and the text shown for an empty count. */
    public static String formatCount(String count, int decimals, String def) {
        if (isEmpty(count)) return def;
        long n = parseLong(count, -1);
        if (n < 10000) return n < 0 ? count : String.valueOf(n);
        String text = String.format(java.util.Locale.US, "%." + decimals + "f", n / 10000.0);
        if (text.contains(".")) {
            text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return text + "万";
    }

    public static String formatNum(String num) {
        return formatCount(num);
    }

    /** Null gives "", other text is trimmed. */
    public static String formatText(String s) {
        return s == null ? "" : s.trim();
    }

    /** A username as sent URL-encoded; text that is not encoded stays as it is. */
    public static String decodeName(String name) {
        if (isEmpty(name)) return "";
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    /** A process name as a WebView data directory suffix: every character but letters, digits, '.', '_' becomes '_'. */
    public static String toDirSuffix(String processName) {
        return nullToEmpty(processName).replaceAll("[^A-Za-z0-9._]", "_");
    }

    /** Logs a long text in 3000-character pieces, in debug mode only. */
    public static void logLong(String text) {
        if (text == null || !UserSession.isDebugMode()) return;
        for (int i = 0; i < text.length(); i += 3000) {
            Log.d("msc_http", text.substring(i, Math.min(text.length(), i + 3000)));
        }
    }

    /** The text with each emoji code drawn as its image. */
    public static SpannableString toSpannable(Context context, String text) {
        SpannableString spannable = new SpannableString(nullToEmpty(text));
        if (context == null) return spannable;
        Matcher matcher = EMOJI.matcher(spannable);
        int size = MscTools.dpToPx(context, 18);
        while (matcher.find()) {
            Drawable drawable = emojiDrawable(context, matcher.group(1));
            if (drawable == null) continue;
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static SpannableString buildEmojiText(Context context, String text) {
        return toSpannable(context, text);
    }

    public static SpannableString buildSpannable(Context context, String text) {
        return toSpannable(context, text);
    }

    public static SpannableString toEmojiText(Context context, String text) {
        return toSpannable(context, text);
    }

    public static SpannableString toDisplayText(Context context, String text) {
        return toSpannable(context, text);
    }

    /** The code of an emoji drawable id ("[a]"), or null when the id is no emoji. */
    public static String emojiCode(Context context, int drawableId) {
        try {
            String name = context.getResources().getResourceEntryName(drawableId);
            return EMOJI_NAMES.contains(name) ? "[" + name + "]" : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Drawable emojiDrawable(Context context, String name) {
        if (!EMOJI_NAMES.contains(name)) return null;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
