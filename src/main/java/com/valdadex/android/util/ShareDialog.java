/*
 * Builds a list dialog from the items set beforehand and routes each tap by its row position. The
 * rows are the caller's items, then the extra items, then four ShareSDK platforms, then a
 * copy-link row. Each of the first two groups reports to its own listener with an index counted
 * from zero within that group. A platform row fills ShareSDK share parameters, including the
 * mini-program path held on the instance, and shows a toast on success or error. The setters must
 * run before showWithFlags, since the rows and the share text are built once when the dialog
 * opens.
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet: the caller's own items first, then the ShareSDK platforms (WeChat friends and
 * moments, QQ, Weibo) and "复制链接". An item's listener gets the item's index among the caller's
 * items.
 */
public class ShareDialog {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface ContentProvider {
        String getContent();
    }

    /**
     * Empty arrays by default, so showWithFlags can add their rows without null checks; the
     * setters also turn a null item array into an empty one.
     */
    private String[] items = new String[0];
    private int[] icons = new int[0];
    private OnItemClickListener itemListener;
    private String[] extraItems = new String[0];
    private OnItemClickListener extraListener;
    private ContentProvider contentProvider;
    private String miniProgramPath;

    public void setItems(String[] items, int[] icons, OnItemClickListener listener) {
        this.items = items == null ? new String[0] : items;
        this.icons = icons;
        this.itemListener = listener;
    }

    public void setExtraItems(String[] items, int[] icons, OnItemClickListener listener) {
        this.extraItems = items == null ? new String[0] : items;
        this.extraListener = listener;
    }

    public void setContentProvider(ContentProvider provider) {
        this.contentProvider = provider;
    }

    /** The mini-program page of the shared content, sent with a WeChat share. */
    public void setMiniProgramPath(String path) {
        this.miniProgramPath = path;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void show(Activity activity, String title, String desc, String image, String url) {
        showWithFlags(activity, title, desc, image, url, true, true);
    }

    /**
     * The listener is attached after the dialog is shown, and only when a dialog came back, which
     * a finishing activity prevents.
     */
    public void show(Activity activity, String title, String desc, String image, String url, boolean cancelable, final OnDismissListener onDismiss) {
        AlertDialog dialog = showWithFlags(activity, title, desc, image, url, cancelable, true);
        if (dialog != null && onDismiss != null) dialog.setOnDismissListener(d -> onDismiss.onDismiss());
    }

    public void showWithCancel(Activity activity, String title, String desc, String image, String url, boolean cancelable) {
        showWithFlags(activity, title, desc, image, url, cancelable, true);
    }

    public AlertDialog showWithFlags(final Activity activity, final String title, final String desc, final String image, final String url,
                              boolean cancelable, boolean vertical) {
        // A missing or finishing activity gives no dialog and null, which callers must allow for.
        if (activity == null || activity.isFinishing()) return null;
        final List<String> names = new ArrayList<>();
        for (String item : items) names.add(item);
        for (String item : extraItems) names.add(item);
        // Platform names in the same order as the four labels added below; a row maps to its
        // platform by its offset past the caller's rows.
        final String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME};
        names.add("微信好友");
        names.add("朋友圈");
        names.add("QQ");
        names.add("微博");
        names.add("复制链接");
        // Sent as the share text when desc is empty: the provider's content if one is set,
        // otherwise the title in 【】 brackets and a space before the url, or just the url when the
        // title is empty.
        final String text = contentProvider != null ? contentProvider.getContent()
                : (StringUtils.isEmpty(title) ? "" : "【" + title + "】 ") + StringUtils.nullToEmpty(url);
        return new AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // Example with 2 items and 1 extra item gives 8 rows: rows 0 and 1 go to
                    // itemListener as 0 and 1, row 2 to extraListener as 0, rows 3 to 6 to
                    // platforms 0 to 3, and row 7, the last, copies the link.
                    if (which < items.length) {
                        if (itemListener != null) itemListener.onItemClick(which);
                    } else if (which < items.length + extraItems.length) {
                        if (extraListener != null) extraListener.onItemClick(which - items.length);
                    } else if (which < names.size() - 1) {
                        share(activity, platforms[which - items.length - extraItems.length], title, desc, image, url, text);
                    } else {
                        // The clipboard gets the url alone, labelled with the title, not the built
                        // share text.
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(title, StringUtils.nullToEmpty(url)));
                        ToastUtil.showToast(activity, "链接已复制");
                    }
                })
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Returns quietly when ShareSDK has no platform of that name; the listener is set before share
     * so the result reaches the toasts.
     */
    private void share(final Activity activity, String platformName, String title, String desc, String image, String url, String text) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) return;
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(StringUtils.isEmpty(desc) ? text : desc);
        params.setImageUrl(image);
        params.setUrl(url);
        params.setWxPath(miniProgramPath);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                ToastUtil.showToast(activity, "分享成功");
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                ToastUtil.showToast(activity, "分享失败");
            }

            // A cancelled share shows nothing.
            @Override
            public void onCancel(Platform p, int action) {
            }
        });
        platform.share(params);
    }
}
