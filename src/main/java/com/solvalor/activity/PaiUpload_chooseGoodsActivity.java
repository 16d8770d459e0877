/*
 * Shows one product passed in as the "goods_info" extra, with its name, price and picture, and a
 * delete button that hides it. Saving returns RESULT_OK only if the product was removed.
 * Cancelling or going back finishes with no result set.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.sdk.utils.UiUtils;

/**
 * 显示已选择的商品，可将其移除
 */
public class PaiUpload_chooseGoodsActivity extends BaseActivity {

    /**
     * Set only by the delete button; read when 保存 is pressed to decide whether the caller gets
     * RESULT_OK.
     */
    private boolean goodsRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shopping_detail_info info = (Shopping_detail_info) getIntent().getSerializableExtra("goods_info");
        // Without the extra the screen finishes before any layout is set, so initBanner and
        // showGoods never run.
        if (info == null) {
            finish();
            return;
        }
        setContentView(R.layout.lay_pai_choose_goods);
        initBanner();
        showGoods(info);
    }

    private void showGoods(Shopping_detail_info info) {
        TextView title = (TextView) findViewById(R.id.lay_pai_choose_goods_title);
        title.setText(info.cname);
        TextView price = (TextView) findViewById(R.id.lay_pai_choose_goods_price);
        // Shown as the yuan sign followed by cprice as given, with no formatting.
        price.setText("￥" + info.cprice);
        ImageView img = (ImageView) findViewById(R.id.lay_pai_choose_goods_img);
        ImageLoader.display(img, info.cpicurl, 0);
        findViewById(R.id.lay_pai_choose_goods_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal only hides the product block and sets the flag; nothing reaches the
                // caller until 保存 is pressed.
                findViewById(R.id.lay_pai_choose_goods_lay).setVisibility(View.GONE);
                goodsRemoved = true;
            }
        });
    }

    public void initBanner() {
        TextView center = (TextView) findViewById(R.id.base_banner_text_title);
        TextView left = (TextView) findViewById(R.id.base_banner_left_text);
        TextView rightText = (TextView) findViewById(R.id.base_banner_text_right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setTextSize(16);
        rightText.setText("保存");
        left.setVisibility(View.VISIBLE);
        left.setPadding(UiUtils.dip2px(this, 10), 0, 0, 0);
        center.setVisibility(View.VISIBLE);
        left.setTextSize(16);
        left.setText("取消");
        center.setText("发表话题");
        rightText.setOnClickListener(this);
        left.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.base_banner_left_text:
                finish();
                break;
            case R.id.base_banner_text_right:
                // The caller learns of a removal only through RESULT_OK; with nothing removed, 保存
                // ends the screen just as 取消 does.
                if (goodsRemoved) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }
}
