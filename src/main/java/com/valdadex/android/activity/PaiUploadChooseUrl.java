/*
 * Lets the user type or paste a web link and hands it back to the caller as the "url" extra with
 * RESULT_OK. The activity is started for result with request code 2 and can be prefilled from a
 * "url" extra. A text watcher keeps the delete icon and the banner's add button in step with the
 * input. Each resume schedules a clipboard check, and any URL found there is offered as a tappable
 * tip that copies into the input.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.util.StringUtils;

public class PaiUploadChooseUrl extends MscBaseActivity {

    // Checks the clipboard for a URL shortly after the activity resumes
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what value is never inspected, so any message sent to this handler
            // runs the check.
            checkClipboard();
        }
    };

    private EditText inputView;
    private View deleteButton;
    private TextView tipText;
    private View tipParent;
    private TextView addButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paiupload_chooseurl);
        setBannerTitle(null);

        addButton = (TextView) findViewById(R.id.base_banner_righttext);
        addButton.setText("添加");
        addButton.setTextColor(0xff777777);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(v -> submitUrl());
        // setOnClickListener makes the view clickable, so disabling has to come after it or the
        // button would start enabled.
        addButton.setClickable(false);

        inputView = (EditText) findViewById(R.id.activity_paiupload_chooseurl_input);

        deleteButton = findViewById(R.id.activity_paiupload_chooseurl_input_delete);
        deleteButton.setOnClickListener(v -> inputView.setText(""));

        tipText = (TextView) findViewById(R.id.activity_paiupload_chooseurl_tip);
        tipParent = findViewById(R.id.activity_paiupload_chooseurl_tipparent);
        // Setting the input text here runs the text watcher, which refreshes the add button before
        // the tip is cleared and hidden.
        tipParent.setOnClickListener(v -> {
            inputView.setText(tipText.getText());
            inputView.setSelection(inputView.getText().length());
            tipText.setText("");
            tipParent.setVisibility(View.GONE);
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                if (s.length() == 0) {
                    deleteButton.setVisibility(View.INVISIBLE);

                } else if (deleteButton.getVisibility() != View.VISIBLE) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                updateAddButton();
            }
        });

        // The watcher is already registered, so a prefilled link passes through updateAddButton
        // and can enable adding right away.
        String initUrl = getIntent().getStringExtra("url");
        if (!StringUtils.isEmpty(initUrl)) {
            inputView.setText(initUrl);
            inputView.setSelection(inputView.getText().length());
        }

        inputView.requestFocus();

    }

    /**
     * Returns false only when activity is null.
     */
    public static boolean launch(Activity activity) {
        return launchWithUrl(activity, null);
    }

    public static boolean launchWithUrl(Activity activity, String url) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, PaiUploadChooseUrl.class);
        if (!StringUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        // The caller's onActivityResult has to match request code 2 to receive the chosen link.
        activity.startActivityForResult(intent, 2);
        return true;
    }

    // Only enables adding once the input looks like an http(s) URL with something after the scheme
    private void updateAddButton() {
        String url = inputView.getText().toString();

        if (StringUtils.isEmpty(url)
                || !((url.startsWith("http://")&&url.length() > 10) || (url.startsWith("https://")&&url.length() > 11))) {
            addButton.setTextColor(0xff777777);
            addButton.setClickable(false);
        } else {
            addButton.setTextColor(0xffff6767);
            addButton.setClickable(true);
        }
    }

    private void checkClipboard() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String text = null;
        // A null clip or a non-text first item throws inside the try, is printed, and leaves text
        // null. An empty clip returns without touching the tip.
        try {
            ClipData clipData = cmb.getPrimaryClip();
            int itemCount = clipData.getItemCount();
            if (itemCount == 0) {
                return;
            }
            text = clipData.getItemAt(0).getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = PaiUpLoadActivity.extractUrl(text);
        // When no link is extracted, the tip keeps whatever state it already had.
        if (!StringUtils.isEmpty(url)) {
            tipText.setText(url);
            tipParent.setVisibility(View.VISIBLE);
        }

    }

    private void submitUrl() {
        Intent intent = new Intent();
        // The raw input is returned untrimmed; the button is only clickable once the check in
        // updateAddButton has passed.
        intent.putExtra("url", inputView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a fresh check after 200 ms, so a link copied in another app is offered
        // on return.
        handler.sendEmptyMessageDelayed(1, 200);
    }
}
