/*
 * Activity that turns off slide-back and handles title-back and clicks by doing nothing.
 */
package com.solvalor.activity;

import android.view.View;

public class SearchTipsWithUploadRecipe extends BaseActivity {

    @Override
    protected boolean isSlideBackEnabled() {
        return false;
    }

    @Override
    public void onTitleBack() {


    }

    @Override
    public void onClick(View view) {

    }
}
