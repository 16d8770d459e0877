/*
 * Parses a recipe detail answer into the calling screen's info object, then binds it to the
 * portrait or the landscape screen. Only one of port and land is set, depending on which
 * constructor was used.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.domain.PaiRecipeDetailInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/** The detail answer of ?ac=osrecipe&op=findone, shown by the portrait or the landscape screen. */
class DetailLoadCallback extends AsyncHttpResponseHandler {

	private RecipeDetailPortActivity port;
	private RecipeDetailLandActivity land;

	DetailLoadCallback(RecipeDetailPortActivity activity) {
		this.port = activity;
	}

	DetailLoadCallback(RecipeDetailLandActivity activity) {
		this.land = activity;
	}

	@Override
	public void onSuccess(String content) {
		// Picks whichever screen was passed in; the other field stays null.
		TempletActivity screen = port != null ? port : land;
		PaiRecipeDetailInfo info = port != null ? port.recipeInfo : land.detailInfo;
		try {
			// A parse exception is handled the same way as a network failure.
			CommentParser.parseDetail(info, content);
		} catch (Exception e) {
			onFailure(e, content);
			return;
		}
		// An error_code of zero or less means failure: its description, or "加载失败" when there is
		// none, is shown and nothing is bound.
		if (info.getError_code() <= 0) {
			ToastUtil.showTextToast(screen, info.getError_descr() == null ? "加载失败" : info.getError_descr());
			return;
		}
		if (port != null) {
			// Marks the portrait screen as loaded before binding.
			port.hasLoaded = true;
			port.bindDetail();
		} else {
			land.showContentView();
			land.bindDetailPage();
			land.addStepViews();
			// An empty or missing name falls back to "详情".
			land.setTitle(info.getName() == null || info.getName().equals("") ? "详情" : info.getName());
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.showTextToast(port != null ? port : land, "网络异常，请稍后再试!");
	}
}
