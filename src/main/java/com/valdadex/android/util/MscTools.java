/*
 * Holds static helpers shared across the app. They cover dp and sp to pixel conversion, parsing
 * and formatting timestamps (including a relative "today / yesterday / date" label), showing and
 * hiding the soft keyboard, encoding a numeric token with a shuffled digit table, an EditText
 * length limit that shows a toast, RecyclerView scrolling, window dimming, removing nulls from a
 * list, the night-mode check and the current process name. Every method is independent and keeps
 * no state between calls. The methods at the end are other names that pass straight through to the
 * ones above.
 */
package com.valdadex.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valdadex.android.core.MscApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class MscTools {

    /**
     * Math.random() lies in [0, 1), so the cast gives min to max inclusive. For example, min 3 and
     * max 5 give 3 plus the floor of r times 3, which is 3, 4 or 5.
     */
    public static int randomInt(int min, int max) {
        return (int) (Math.random() * (max - min + 1) + min);
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        // A null context returns 0 instead of throwing.
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 10
        // dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * sp转px
     */
    public static int dpToSp(Context context, float dpVal) {
        // Multiplies by scaledDensity, which includes the user's font scale, and rounds as dpToPx
        // does. The context must be non-null.
        return (int) (dpVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * @param time       time
     * @param formatTime 时间格式
     * @return 毫秒
     */
    public static long parseTimeMillis(String time, String formatTime) {
        // The pattern uses the default locale and time zone. If parsing fails, date keeps its new
        // Date() value, so the result is the current time and not an error.
        SimpleDateFormat sdfTime = new SimpleDateFormat(formatTime);
        Date date = new Date();
        try {
            date = sdfTime.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private static String padTwoDigits(int value) {
        // For example, 7 becomes "07" and 12 stays "12". Negative values would get a "0" prefix
        // too.
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * 格式化时间
     */
    public static String formatTimestampString(String time, String formatTime) {
        // Empty text, a value of zero or less, and a null format all give "". Text that is not a
        // number throws NumberFormatException from Long.parseLong.
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        long timeSeconds = Long.parseLong(time);
        if (timeSeconds <= 0) {
            return "";
        }
        if (null == formatTime) {
            return "";
        }

        // 毫秒
        long timeMillis = (timeSeconds < 1000000000000L) ? timeSeconds * 1000 : timeSeconds;

        Date date = new Date(timeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(formatTime);
        return sdf.format(date);
    }

    public static String formatRelativeTimeText(long timestamp) {
        return formatRelativeTime(timestamp);
    }

    /**
     * Unlike the formatters above, the input is always taken as seconds.
     */
    public static String formatRelativeTime(long timeSeconds) {
        Calendar calendar = Calendar.getInstance();
        long timeMillis = timeSeconds * 1000;
        calendar.setTimeInMillis(timeMillis);

        int tYear = calendar.get(Calendar.YEAR);
        int tMonth = calendar.get(Calendar.MONTH) + 1;
        int tDay = calendar.get(Calendar.DATE);
        int tHour = calendar.get(Calendar.HOUR_OF_DAY);
        int tMinute = calendar.get(Calendar.MINUTE);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);

        long currentTimeMillis = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curTime = sdf.format(new Date(currentTimeMillis));
        String paramTime = sdf.format(new Date(timeMillis));

        // Both instants are formatted to yyyy-MM-dd and parsed back to local midnight, so the
        // difference counts calendar days. Rounding the division absorbs 23-hour or 25-hour days.
        // A future time gives a negative distance and falls into the date branch.
        int distanceDay = (int) Math.round((parseTimeMillis(curTime, "yyyy-MM-dd") - parseTimeMillis(paramTime, "yyyy-MM-dd")) / 86400000.0);
        String time;
        if (distanceDay == 0) {
            time = padTwoDigits(tHour) + ":" + padTwoDigits(tMinute);
        } else if (distanceDay == 1) {
            time = "昨天" + " " + padTwoDigits(tHour) + ":" + padTwoDigits(tMinute);
        } else {
            // The year is shown only when it differs from the current year.
            if (tYear != currentYear) {
                time = tYear + "年" + padTwoDigits(tMonth) + "月" + padTwoDigits(tDay) + "日" + " " + padTwoDigits(tHour) + ":" + padTwoDigits(tMinute);
            } else {
                time = padTwoDigits(tMonth) + "月" + padTwoDigits(tDay) + "日" + " " + padTwoDigits(tHour) + ":" + padTwoDigits(tMinute);
            }
        }
        return time;
    }

    /**
     * 格式化时间
     */
    public static String formatTimestamp(long timeSeconds, String formatTime) {
        // A value of zero or less returns null, while a null format returns "". Callers must
        // handle both.
        if (timeSeconds <= 0) {
            return null;
        }

        if (null == formatTime) {
            return "";
        }

        // 毫秒
        long timeMillis = (timeSeconds < 1000000000000L) ? timeSeconds * 1000 : timeSeconds;

        Date date = new Date(timeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(formatTime);
        return sdf.format(date);
    }

    /**
     * Any exception is printed and swallowed, so a failure to show the keyboard is silent.
     */
    public static void showKeyboard(View view, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(View view, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null == imm) {
                return;
            }
            // The keyboard is hidden only when the input method is active; the view's application
            // window token decides which window it is hidden from.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 用打乱后的数字表给token编码，结果为数字表加编码后的串
    public static String buildToken(String token) {
        String str = "";
        Random random = new Random();
        final ArrayList<String> codeList = new ArrayList<String>() {
            {
                add("0");
                add("1");
                add("2");
                add("3");
                add("4");
                add("5");
                add("6");
                add("7");
                add("8");
                add("9");
            }
        };
        // 交换10次
        for (int i = 0; i < 10; i++) {
            String remove = codeList.get(random.nextInt(10));
            codeList.remove(remove);
            codeList.add(remove);
        }

        String token1;
        try {
            // nextInt(10) % 9 maps 0 to 8 onto themselves and 9 onto 0, so i ranges from 1 to 9.
            int i = random.nextInt(10) % 9 + 1;

            // Tokens shorter than 12 characters get random padding up to 12; longer tokens get
            // none.
            int ss = 12 - token.length();
            String padding = "";
            for (int j = 0; j < ss; j++) {
                padding += random.nextInt(10);
            }

            // An odd i puts the padding before the token and an even i puts it after, and i is
            // appended either way. For example, token "123" with i = 4 gives "123", then 9 random
            // digits, then "4".
            token1 = (i % 2 == 1) ? (padding + token + i) : (token + padding + i);

            token1 += ((token.length() * 9) + i);

            int kktotal = 0;
            for (int j = 0; j < token.length(); j++) {
                kktotal += StringUtils.parseInt(Character.toString(token.charAt(j)), 0);
            }
            // Continuing the example, the code appends 3 * 9 + 4 = 31, then the digit sum 6 times
            // (31 + 4) = 210. Characters are parsed with 0 as the fallback.
            token1 += kktotal * (((token.length() * 9) + i) + i);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }

        String result = "";
        try {
            // Each digit d of token1 is replaced by codeList[d].
            for (int j = 0; j < token1.length(); j++) {
                int digit = StringUtils.parseInt(Character.toString(token1.charAt(j)), 0);
                result += codeList.get(digit);
            }

            for (String cc : codeList) {
                str += cc;
            }
            return str + result;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    public static void limitInputLength(final Context context, EditText et, final int limitLength, final String limitLengthString) {
        InputFilter[] inputFilters = et.getFilters();
        List<InputFilter> filterList = new ArrayList<>();
        if (inputFilters != null) {
            filterList.addAll(Arrays.asList(inputFilters));
        }
        // The existing filters are kept and this one is added after them. It only adds a toast;
        // the truncation itself is done by LengthFilter.
        filterList.add(new InputFilter.LengthFilter(limitLength) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
                // The resulting length is the inserted text plus the existing text minus the
                // replaced range. For example, with a limit of 10, 10 existing characters and one
                // typed character, 1 + 10 - 0 = 11, which shows the toast.
                if (source.length() + dest.length() - Math.abs(dStart - dEnd) > limitLength) {
                    ToastUtil.showToast(context, limitLengthString);
                }
                return super.filter(source, start, end, dest, dStart, dEnd);
            }
        });
        et.setFilters(filterList.toArray(new InputFilter[filterList.size()]));
    }

    // 颜色值正则，编译结果未被使用
    static {
        Pattern.compile("#[0-9a-fA-F]*");
    }

    public static void scrollToItem(LinearLayoutManager layoutManager, RecyclerView recyclerView, final int itemPosition) {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        // Targets at or above the first visible row, or below the last one, use scrollToPosition.
        // A visible target is scrolled by its child's top offset so that it lines up with the top
        // of the list.
        if (itemPosition <= firstItemPosition) {
            recyclerView.scrollToPosition(itemPosition);
        } else if (itemPosition <= lastItemPosition) {
            // getChildAt takes an index among the attached children, so the adapter position is
            // shifted by the first visible position.
            int top = recyclerView.getChildAt(itemPosition - firstItemPosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(itemPosition);
        }
    }

    public static void setWindowAlpha(Window window, final float alpha) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        // The same value sets both window alpha and the dimming behind it. Exactly 1.0 removes the
        // dim flag, and any other value keeps it.
        params.dimAmount = alpha;
        if (alpha == 1.0f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }

    public static <T> void removeNullElements(List<T> list) {
        // Null or empty lists are left as they are.
        if (list != null && !list.isEmpty()) {
            List<Integer> nullIndex = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    nullIndex.add(i);
                }
            }

            if (nullIndex.isEmpty()) {
                return;
            }

            // Indices are removed from the highest down so that earlier indices still point at the
            // right elements. intValue() makes the call remove(int index) and not remove(Object).
            for (int i = nullIndex.size() - 1; i >= 0; i--) {
                list.remove(nullIndex.get(i).intValue());
            }
        }
    }

    /**
     * @return true 夜间模式
     */
    public static boolean isNightMode() {
        // Reads the application resources' configuration, not any one Activity's.
        return (MscApp.instance.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 获得当前进程的名字
     * <p>
     * 获得进程号 获得ActivityManager 获得进程列表 轮询 匹配进程号
     */
    public static String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        int currentPID = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when no running process matches this pid.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == currentPID) {
                currentProcessName = processInfo.processName;
                break;
            }
        }
        return currentProcessName;
    }

    /**
     * This method and the ones after it only delegate; note that sp2px goes to dpToSp and
     * formatTime goes to formatTimestampString.
     */
    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return dpToSp(context, sp);
    }

    public static String formatTime(String time, String formatTime) {
        return formatTimestampString(time, formatTime);
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void showSoftKeyboard(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void hideSoftKeyboard(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void setMaxLength(Context context, EditText et, int limitLength, String limitLengthString) {
        limitInputLength(context, et, limitLength, limitLengthString);
    }
}
