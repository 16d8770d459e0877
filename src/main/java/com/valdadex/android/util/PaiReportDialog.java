/*
 * Shows a full-screen dialog of actions for a post, positioned next to a given anchor view. The
 * report action closes the dialog and opens an OptionPopupWindow of reasons; a chosen reason,
 * other than the trailing cancel entry, starts the report screen with the post id. The shield
 * action asks for confirmation, stores the post id through SharedPrefs and tells the listener
 * SHIELD_PAI. The shield-user row is always hidden.
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.PaiUpLoadActivity;
import com.valdadex.android.core.UserSession;

public class PaiReportDialog {

    /**
     * The last entry is the cancel choice; the reason picker ignores it by checking against length
     * - 1.
     */
    public static String[] reportReasons = new String[]{"涉嫌违法", "色情低俗", "垃圾广告", "恐怖恶心", "不友善行为", "涉嫌侵权", "其他", "取消"};

    /**
     * Of these values, showReportDialog only ever passes SHIELD_PAI to the listener.
     */
    public enum PaiListReportOption {
        REPORT, SHIELD_USER,
        SHIELD_PAI
    }

    public interface ReportOptionListener {

        void onOptionSelected(PaiListReportOption option);

    }

    // 底部菜单弹窗
    public static void showReportDialog(final Activity activity, View parentView, final String paiId, String userToken, boolean isVideoPai, final ReportOptionListener listener) {
        // A null activity, anchor or listener returns without showing anything.
        if (null == activity) {
            return;
        }
        if (null == parentView) {
            return;
        }
        if (null == listener) {
            return;
        }

        final Dialog dialog = new AlertDialog.Builder(activity, R.style.msc_dialog_bg).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_pailist_report, null);
        // The window fills the screen and outside touches do not cancel it, so tapping this empty
        // view is how the dialog closes.
        rootView.findViewById(R.id.pop_pailist_report_emptyview).setOnClickListener(view -> dialog.dismiss());

        // 举报
        rootView.findViewById(R.id.pop_pailist_report_report_lay).setOnClickListener(view -> {
            dialog.dismiss();
            OptionPopupWindow popupWindow = new OptionPopupWindow(activity, reportReasons, index -> {
                // Both -1 and the index of the trailing cancel entry do nothing.
                if (index < 0 || index >= (reportReasons.length - 1)) {
                    // 取消
                    return;
                }
                PaiUpLoadActivity.launchReport(activity, paiId, reportReasons[index]);
            });
            popupWindow.showPopup();
        });

        // 屏蔽该笔记
        rootView.findViewById(R.id.pop_pailist_report_shield_pai_lay).setOnClickListener(view -> {
            dialog.dismiss();
            DialogUtil.showConfirmDialog(activity, "提示", "确定屏蔽此笔记？", "确定", "取消", () -> {
                SharedPrefs.addToPaiReport(activity, paiId);
                listener.onOptionSelected(PaiListReportOption.SHIELD_PAI);
            }, null, null);
        });

        // 隐藏屏蔽此人的选项
        rootView.findViewById(R.id.pop_pailist_report_shield_user_lay).setVisibility(View.GONE);
        rootView.findViewById(R.id.pop_pailist_report_shield_user_line).setVisibility(View.GONE);

        final int[] location = new int[2];
        parentView.getLocationOnScreen(location);

        // Measuring with UNSPECIFIED gives the menu's natural height, which the placement below
        // needs before layout.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popmenuHeight = rootView.getMeasuredHeight();

        int top = 0;
        // If the space from the anchor's top to the screen bottom is less than the menu height,
        // the menu goes above the anchor. For example, a screen of 2000, an anchor at 1800 with
        // height 100 and a menu of 400 give top = 1800 - 100 - 400 = 1300.
        if ((UserSession.getScreenHeight() - location[1]) < popmenuHeight) {
            top = location[1] - parentView.getMeasuredHeight() - popmenuHeight;
        } else {
            top = location[1];
        }

        // Since the window is full-screen, the top padding is what moves the menu to the computed
        // y.
        rootView.setPadding(0, top, 0, 0);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.pop_alpha);
        dialogWindow.setContentView(rootView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

}
