/*
 * Lets the user preview and save one of three font-size modes. The saved mode is read once into
 * fontMode, and each tap on the left, center or right area changes only that in-memory value and
 * re-renders the preview through applyFontMode. Nothing is written until the OK button, which
 * stores the mode through FontPrefs and closes the screen. The layout must be inflated and every
 * view looked up before the first applyFontMode call, since that method uses all seven view
 * fields.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.util.FontPrefs;
import com.valdadex.android.util.ToastUtil;

public class FontChooseActivity extends MscBaseActivity {

    /**
     * Launches with a bare intent and no extras, because the screen reads its starting state from
     * FontPrefs rather than from the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FontChooseActivity.class);
        context.startActivity(intent);
    }

    // 1：大号，2：标准，3：小号
    private int fontMode = 0;

    private View thumb01View;
    private View thumb02View;
    private View thumb03View;

    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView messageView;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_fontchoose);
        setBannerTitle("字体大小");

        // Seeds the preview with the stored mode. A value outside 1 to 3, including the field's
        // initial 0, falls to the default branch and leaves the layout's own sizes and
        // visibilities untouched.
        fontMode = FontPrefs.getFontMode();

        thumb01View = findViewById(R.id.lay_fontchoose_thumb01);
        thumb02View = findViewById(R.id.lay_fontchoose_thumb02);
        thumb03View = findViewById(R.id.lay_fontchoose_thumb03);

        titleTextView = (TextView) findViewById(R.id.lay_fontchoose_title);
        subtitleTextView = (TextView) findViewById(R.id.lay_fontchoose_title02);
        tipView = (TextView) findViewById(R.id.lay_fontchoose_tip);
        messageView = (TextView) findViewById(R.id.lay_fontchoose_message);

        applyFontMode();
    }

    /**
     * Shows exactly one of the three thumb views and sets the four text sizes in sp, the unit of
     * TextView.setTextSize(float). For example, mode 1 shows thumb03 and sets title and subtitle
     * to 20, message to 14 and tip to 12. Mode 3 shows thumb01 at 16, 16, 12 and 10.
     */
    private void applyFontMode() {
        switch (fontMode) {
            case 2:
                thumb01View.setVisibility(View.GONE);
                thumb02View.setVisibility(View.VISIBLE);
                thumb03View.setVisibility(View.GONE);

                titleTextView.setTextSize(18);
                subtitleTextView.setTextSize(18);
                messageView.setTextSize(14);
                tipView.setTextSize(12);
                break;
            case 1:
                thumb01View.setVisibility(View.GONE);
                thumb02View.setVisibility(View.GONE);
                thumb03View.setVisibility(View.VISIBLE);

                titleTextView.setTextSize(20);
                subtitleTextView.setTextSize(20);
                messageView.setTextSize(14);
                tipView.setTextSize(12);
                break;
            case 3:
                thumb01View.setVisibility(View.VISIBLE);
                thumb02View.setVisibility(View.GONE);
                thumb03View.setVisibility(View.GONE);

                titleTextView.setTextSize(16);
                subtitleTextView.setTextSize(16);
                messageView.setTextSize(12);
                tipView.setTextSize(10);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Left picks mode 3, center picks mode 2 and right picks mode 1. Each case returns early
        // when that mode is already active, so a repeated tap does not re-apply the same sizes.
        switch (v.getId()) {
            case R.id.lay_fontchoose_view_left:
                if (fontMode == 3) {
                    return;
                }
                fontMode = 3;
                applyFontMode();
                break;
            case R.id.lay_fontchoose_view_center:
                if (fontMode == 2) {
                    return;
                }
                fontMode = 2;
                applyFontMode();
                break;

            case R.id.lay_fontchoose_view_right:
                if (fontMode == 1) {
                    return;
                }
                fontMode = 1;
                applyFontMode();
                break;
            case R.id.lay_fontchoose_ok:
                // Compares against the stored value read now, not the one loaded in onCreate. When
                // they match, nothing is saved, no toast is shown and the screen stays open.
                if (fontMode == FontPrefs.getFontMode()) {
                    return;
                }
                // Persists the mode before the toast and finish, so the new value is in FontPrefs
                // by the time this screen closes.
                FontPrefs.setFontMode(this, fontMode);
                ToastUtil.show(this, "已保存");
                finish();
                break;
        }
    }
}
