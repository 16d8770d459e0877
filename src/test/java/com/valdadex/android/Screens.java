package com.valdadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts screens as Android does and reads what they show (tests and the start program). */
public final class Screens {
    private Screens() {
    }

    /** The manifest's MAIN/LAUNCHER activity, started with the launcher's Intent. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /**
     * The program's start as a new user: the launcher activity, its first-run agreement accepted,
     * then the screen it opens (MainActivity).
     */
    public static Activity startAsNewUser() throws ClassNotFoundException {
        SharedPrefs.putStringToFile(RuntimeEnvironment.getApplication(), "CheckAgreement", "agreeVersion", ""); // agreed to nothing yet
        Activity welcome = launch().get();
        View agree = welcome.findViewById(com.jallafen.tianxiameishi.android.R.id.activity_checkagreement_btn_right);
        tap(agree);
        waitUntil(welcome::isFinishing);
        return follow(welcome).get();
    }

    /** Starts the activity an Intent names, through its whole creation. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Follows the next Intent the activity started. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        return start(next);
    }

    /** How long a wait allows for an answer or a background task, with room for a loaded machine. */
    public static final long WAIT_MILLIS = 30_000;

    /**
     * Runs the main looper (and the HTTP threads' answers), a frame at a time so that scrolls and
     * layouts settle, until the condition holds, at most WAIT_MILLIS.
     */
    public static boolean waitUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs a pager's scroll to its current page, which the host, drawing no frames, leaves undone; whether it got there. */
    public static boolean pageScrolled(ViewPager pages) {
        return waitUntil(() -> { pages.computeScroll(); return pages.getScrollX() == pages.getCurrentItem() * pages.getWidth(); });
    }

    /**
     * Lets the requests still out finish and their answers reach the screens of this test, so that
     * none is delivered into the next test's fresh application.
     */
    public static void settle() {
        okhttp3.Dispatcher dispatcher = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At a test's end: settles, then closes the test's windows, so that a later answer (an image,
     * another tree's request) lays out no screen while Robolectric sets up the next test.
     */
    public static void endTest() {
        settle();
        android.view.WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view as a finger would: it must be shown with a size and lie in its window, once the
     * scrolling parents have brought it in as a user's swipe does; then it is clicked (a list row
     * that takes no click itself, by its list).
     */
    public static void tap(View view) {
        reach(view);
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners() && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** Taps the row of the dialog shown last (its list of items) that shows the text. */
    public static void tapDialogRow(String text) {
        View[] row = new View[1];
        if (!waitUntil(() -> (row[0] = row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null)) {
            throw new AssertionError("the dialog shows no row " + text);
        }
        tap(row[0]);
    }

    /** Picks 复制链接 in the share dialog shown last: the text it put on the screen's clipboard. */
    public static String copyLink(Activity screen) {
        tapDialogRow("复制链接");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The list row under view that shows the text, or null. */
    private static View row(View view, String text) {
        if (view.getParent() instanceof AdapterView && texts(view).contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The view, when a user can reach it (see tap); else the test fails. */
    public static View reach(View view) {
        if (view == null) throw new AssertionError("no such view");
        if (!reachable(view)) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
            throw new AssertionError(name + " is not shown with a size in the window's reach");
        }
        return view;
    }

    /** Shown with a size, and in its window once its scrolling parents have scrolled to it. */
    public static boolean reachable(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame, so that a new window is laid out
        // and what drawing the frame does: scrolls under way (a pager turning to its page) move on
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) ((View) parent).computeScroll();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible) && !visible.isEmpty();
    }

    /** Signs in through the server's login, as the login screen does. */
    public static void login(String username, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        String body = MscHttp.requestSync(RuntimeEnvironment.getApplication(), "user_userLogin", params);
        UserSession.login(JSON.parseObject(JSON.parseObject(body).getJSONObject("user_userLogin").getString("data"), UserInfoModle.class));
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && onScreen(view)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Shown and not on a pager page beside the current one. */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && at[0] >= 0 && at[0] < view.getRootView().getWidth();
    }

    /** How many rows the shown lists (RecyclerViews) hold from their adapters. */
    public static int listRows(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return 0;
        int rows = 0;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            rows += ((RecyclerView) view).getAdapter().getItemCount();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) rows += listRows(group.getChildAt(i));
        }
        return rows;
    }

    /** Drags a wheel picker up by a row and a half (its rows are 32dp high), which moves it on by one item. */
    public static void scrollOneRow(View wheel) {
        float step = 48 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, step, 0));
    }

    /** Taps twice within 200 ms on a row of a list, as a user's double tap does. */
    public static void doubleTap(View list, View row) {
        int[] at = new int[2], origin = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + 5, y = at[1] - origin[1] + 5;
        for (long t = 0; t < 200; t += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
