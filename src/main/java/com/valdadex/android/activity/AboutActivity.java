/*
 * Shows an about page with the app version, an update status line, a contact dialog and a
 * full-screen licence image. onCreate fills the version text, wires the two underlined links to
 * onClick, and calls loadUpdateStatus. loadUpdateStatus shows any disk-cached update JSON first,
 * then asks the network, caching and showing each successful response through updateVersionView.
 * When the server's versionCode is higher than the installed one, the status becomes clickable and
 * leads to launchMarket. launchMarket tries an installed store app, then any handler of the market
 * scheme, then a web page.
 */
package com.valdadex.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.util.CacheStore;

import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;

public class AboutActivity extends MscBaseActivity {

    /**
     * Key pair under which CacheStore keeps the last update response; the read and the write in
     * loadUpdateStatus use the same two values, so the read finds what the last successful request
     * wrote.
     */
    private static final String UPDATE_CACHE_FUNCATION = "home_event_getEventShow";
    private static final String UPDATE_CACHE_CONTENT_TYPE = "json";

    /**
     * Returns false and starts nothing when context is null; otherwise launches the page and
     * returns true.
     */
    public static boolean start(Context context) {
        if (context == null) return false;
        context.startActivity(new Intent(context, AboutActivity.class));
        return true;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; only the contact and licence ids are handled here, and any
        // other id passes through untouched.
        super.onClick(v);
        final int viewId = v.getId();
        if (viewId == R.id.activity_about_contact) {
            showContactDialog();
        } else if (viewId == R.id.activity_about_license) {
            showLicenseImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The grey background is applied to the window before the content view is attached, and
        // again below to the base root and banner, so all three match.
        getWindow().setBackgroundDrawableResource(R.color.b_F1F1F1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // 公共Banner设置
        setBannerTitle("");

        // 底色设置
        final View baseRootView = findViewById(R.id.base_rootview);
        // The base root and banner are null-checked because the layout may lack them; the contact
        // and licence views further down are used without a check.
        if (baseRootView != null) {
            baseRootView.setBackgroundColor(getResources().getColor(R.color.b_F1F1F1));
        }
        final View baseBanner = findViewById(R.id.base_banner);
        if (baseBanner != null) {
            baseBanner.setBackgroundColor(getResources().getColor(R.color.b_F1F1F1));
        }
        // The banner title is forced visible but given empty text, so the title area stays in the
        // layout with nothing shown.
        final TextView bannerTitle = (TextView) findViewById(R.id.base_banner_title);
        if (bannerTitle != null) {
            bannerTitle.setVisibility(View.VISIBLE);
            bannerTitle.setText("");
        }

        // 版本信息
        final TextView versionDesc = (TextView) findViewById(R.id.activity_about_version);
        versionDesc.setText(UserSession.getVersionName());

        // 检查更新
        loadUpdateStatus();

        // 联系我们
        final TextView contactView = (TextView) findViewById(R.id.activity_about_contact);
        // 下划线
        contactView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // setFlags replaces every existing paint flag, which is why the anti-alias flag is
        // included in the same mask along with the underline.
        contactView.getPaint().setAntiAlias(true);
        contactView.setOnClickListener(this);

        // 营业执照
        final TextView licenseView = (TextView) findViewById(R.id.activity_about_license);
        // 下划线
        licenseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        licenseView.getPaint().setAntiAlias(true);
        licenseView.setOnClickListener(this);

    }

    /**
     * 加载更新状态（有缓存时先显示缓存，再走网络请求）
     */
    private void loadUpdateStatus() {
        final TextView updateStatus = (TextView) findViewById(R.id.activity_about_update_status);
        // Without the status view in the layout, nothing is read from cache and no request is
        // sent.
        if (updateStatus == null) return;

        // Captured as a final local so the failure callback can tell whether a cached copy is
        // already on screen.
        final String diskCache = CacheStore.read(this, UPDATE_CACHE_FUNCATION, UPDATE_CACHE_CONTENT_TYPE);
        // A cached copy is shown at once, and the network is still asked on every open so a newer
        // response replaces it.
        if (!TextUtils.isEmpty(diskCache)) {
            updateVersionView(diskCache, updateStatus);
        }
        MscHttp.postKeyed(this, "https://static.foodapp.example/app/api/bestEvent_V2.json", "event_getEventShow", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                CacheStore.write(
                        AboutActivity.this,
                        UPDATE_CACHE_FUNCATION,
                        UPDATE_CACHE_CONTENT_TYPE,
                        response);
                // Each call to updateVersionView resets the text, colour, visibility and
                // clickability, so a network response fully replaces whatever the cached copy
                // showed.
                updateVersionView(response, updateStatus);
            }

            @Override
            public void onFailure(String message, int code) {
                // A failed request keeps a cached copy shown; without one the status is hidden.
                if (TextUtils.isEmpty(diskCache)) updateStatus.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 解析版本 JSON 并更新 UI
     */
    private void updateVersionView(String json, final TextView updateStatus) {
        // A null parse result or a body without versionCode hides the status; malformed JSON
        // throws, and the catch hides it too.
        try {
            final JSONObject object = JSON.parseObject(json);
            if (object != null && object.containsKey("versionCode")) {
                final int serverVersion = object.getIntValue("versionCode");
                final int currentVersion = UserSession.getVersionCode();
                // Example: a server code of 12 against an installed 11 shows the clickable upgrade
                // text, while 11 against 11 or 10 against 11 shows the grey up-to-date text.
                if (serverVersion > currentVersion) {
                    updateStatus.setText("升级到最新版本");
                    updateStatus.setTextColor(getResources().getColor(R.color.T_primary));
                    updateStatus.setVisibility(View.VISIBLE);
                    updateStatus.setClickable(true);
                    updateStatus.setOnClickListener(this::onUpdateClicked);
                } else {
                    updateStatus.setText("当前已是最新版本");
                    updateStatus.setTextColor(getResources().getColor(R.color.T_gray));
                    updateStatus.setVisibility(View.VISIBLE);
                    updateStatus.setClickable(false);
                }
            } else {
                updateStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateStatus.setVisibility(View.GONE);
        }
    }

    /**
     * 查找设备上安装的应用市场包名
     */
    private String findMarketPackage() {
        // 常见应用市场包名列表（按检查顺序排列）
        final String[] marketPackages = {
            "com.android.vending",           // Google Play
            "com.huawei.appmarket",          // 华为应用市场
            "com.xiaomi.market",             // 小米应用商店
            "com.qihoo.appstore",            // 360手机助手
            "com.tencent.android.qqdownloader", // 应用宝
            "com.wandoujia.phoenix2",        // 豌豆荚
            "com.bj.es.android.sp",          // 安智市场
            "com.lenovo.leos.appstore",      // 联想应用商店
            "zte.com.cn.market",             // 中兴应用商店
            "com.gionee.aora.market",        // 金立应用商店
            "com.meizu.mstore",              // 魅族应用商店
        };

        final Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.android.browser"));

        // Returns the first package in list order that PackageManager reports as installed, so the
        // order is the priority. getPackageInfo throws for an absent package, and the catch moves
        // on to the next; null is returned when none is installed.
        for (String pkg : marketPackages) {
            try {
                // 先通过 PackageManager 检查包是否已安装
                if (getPackageManager().getPackageInfo(pkg, 0) != null) {
                    return pkg;
                }
            } catch (Exception e) {
                // 未安装，继续检查下一个
            }
        }
        return null;
    }

    /**
     * 处理更新按钮点击事件
     */
    private void onUpdateClicked(View v) {
        launchMarket();
    }

    /**
     * 跳转到应用市场，按优先级尝试：
     * 1. 已知应用市场 App → 准确包名跳转
     * 2. 系统默认 market:// 协议（PackageManager 能解析的）
     * 3. 腾讯应用宝网页
     */
    private void launchMarket() {
        // The market URI names this app's own package, so whichever store opens shows this app's
        // listing.
        final String pkgName = getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + pkgName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 方式1：优先使用已安装的应用市场
        final String marketPkg = findMarketPackage();
        // Step one pins the intent to the store found above; if starting it throws, control falls
        // through to step two.
        if (marketPkg != null && !marketPkg.isEmpty()) {
            intent.setPackage(marketPkg);
            try {
                startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 方式2：系统默认 market:// 协议（通过 PackageManager 解析）
        try {
            // The pin from step one is cleared so any app handling the market scheme can take the
            // intent; startActivity runs only if resolveActivity finds one.
            intent.setPackage(null);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 方式3：腾讯应用宝网页
        try {
            // Last resort: a web page for this package, opened only if something resolves it;
            // otherwise the click does nothing.
            final Intent yybIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=" + pkgName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (yybIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(yybIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContactDialog() {
        // show() comes before setContentView, so the custom layout replaces the content the
        // AlertDialog sets up when first shown, and the view lookups below run against that
        // layout.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // Touches outside are ignored, so the OK button or back closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setContentView(R.layout.lay_util_dialog);

        // Message
        final TextView messageView = (TextView) dialog.findViewById(R.id.lay_dialog_message);
        messageView.setLineSpacing(0, 1.4f);
        // The flags overload of Html.fromHtml exists only from API 24; older devices use the
        // one-argument form.
        messageView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml("<b>联系方式</b><br/><br/>广告与合作：marketing@foodapp.example", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("<b>联系方式</b><br/><br/>广告与合作：marketing@foodapp.example"));

        // OK
        final TextView okView = (TextView) dialog.findViewById(R.id.lay_dialog_ok);
        okView.setText("确定");
        okView.setOnClickListener(v -> dismissContactDialog(dialog, v));
    }

    private static void dismissContactDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showLicenseImage() {
        // A full-screen dialog with no title; a tap outside or on the image itself dismisses it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCanceledOnTouchOutside(true);

        final ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dismissLicenseDialog(dialog, v));

        // Glide loads asynchronously into the view tied to this activity, so the dialog appears at
        // once and the image fills in once loaded.
        Glide.with(this)
                .load("https://static.foodapp.example/app/img/zz_company.jpg")
                .into(imageView);
        dialog.setContentView(imageView);

        dialog.show();
    }

    private static void dismissLicenseDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
