// The app's share panel: one list dialog offers the share platforms, the recipe card
// (RecipeDetailCardActivity, which reads the recipe from the "info" extra) and the screen's extra
// items, whose choice goes back to the screen's listener by position. Sharing goes through ShareSDK.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.solvalor.core.MSCApp;
import com.solvalor.sdk.utils.UiUtils;

public class ThirdPlatformUtils {
	private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
	private static final String[] PLATFORM_LABELS = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"};
	private static final String CARD_LABEL = "菜谱卡片";

	private final Context context;
	private String tongjiTip = "";
	private String wechatAppUrl;
	private String[] bottomNames = new String[0];
	private SharePopFactoryClickListener bottomListener;
	private Serializable recipeCard;

	public ThirdPlatformUtils(Context context) {
		this.context = context;
	}

	/** Prefix of the statistics event tracked for each choice, e.g. "菜谱_详情_分享_". */
	public void setTongjiTip(String tip) {
		tongjiTip = tip == null ? "" : tip;
	}

	/** Mini-program path sent with WeChat shares. */
	public void set_wechatAppUrl(String path) {
		wechatAppUrl = path;
	}

	/** The screen's own items, shown after the platforms; a choice calls listener.onClick(index). */
	public void setBottomLayoutData(String[] names, Integer[] icons, SharePopFactoryClickListener listener) {
		bottomNames = names == null ? new String[0] : names;
		bottomListener = listener;
	}

	/** Offers the recipe as a card in the panel. */
	public void addReipeCard(Activity activity, Serializable recipe) {
		recipeCard = recipe;
	}

	public void show_share_pop(final Activity activity, final String title, final String text, final String imageUrl,
			final String imagePath, final String url) {
		final List<String> labels = new ArrayList<>(Arrays.asList(PLATFORM_LABELS));
		if (recipeCard != null) labels.add(CARD_LABEL);
		labels.addAll(Arrays.asList(bottomNames));
		new AlertDialog.Builder(activity)
				.setItems(labels.toArray(new String[0]), (dialog, which) -> {
					MSCApp.trackEvent(tongjiTip + labels.get(which));
					if (which < PLATFORMS.length) {
						share(PLATFORMS[which], title, text, imageUrl, imagePath, url);
						return;
					}
					int position = which - PLATFORMS.length;
					if (recipeCard != null) {
						if (position == 0) {
							openCard(activity);
							return;
						}
						position--;
					}
					if (bottomListener != null) bottomListener.onClick(position);
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/** Shares to the named platform, or, with no platform, shows the panel when there is an activity. */
	public void thirdPlatformShare(boolean silent, String platform, String title, String text, String imageUrl,
			String imagePath, String url) {
		if (platform != null) {
			share(platform, title, text, imageUrl, imagePath, url);
		} else if (context instanceof Activity) {
			show_share_pop((Activity) context, title, text, imageUrl, imagePath, url);
		} else {
			// No activity to show the panel on: the share is reported as cancelled.
			UiUtils.showToast(context, "分享已取消");
		}
	}

	public void share(String platformName, String title, String text, String imageUrl, String imagePath, String url) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		if (platform == null) return;
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setImagePath(imagePath);
		params.setUrl(url);
		if (Wechat.NAME.equals(platformName)) params.setWxPath(wechatAppUrl);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform p, int action, HashMap<String, Object> data) {
				UiUtils.showToast(context, "分享成功");
			}

			@Override
			public void onError(Platform p, int action, Throwable t) {
				UiUtils.showToast(context, "分享失败");
			}

			@Override
			public void onCancel(Platform p, int action) {
				UiUtils.showToast(context, "分享已取消");
			}
		});
		platform.share(params);
	}

	private void openCard(Activity activity) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.solvalor.activity.RecipeDetailCardActivity");
		intent.putExtra("info", recipeCard);
		activity.startActivity(intent);
	}

	public interface SharePopFactoryClickListener {
		void onClick(int position);
	}
}
