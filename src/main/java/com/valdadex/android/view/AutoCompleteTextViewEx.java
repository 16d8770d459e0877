/*
 * Wraps an AutoCompleteTextView in a FrameLayout and sets its input type, length limit and hint
 * from the chosen type. After every edit it tells the listener whether the trimmed text is valid
 * for that type. Completions come from a per-type list kept as a JSON array in the input_history
 * preferences. setAutoCompleteType loads that list into the adapter, so it must be called before
 * any completion can show, and saveHistory adds the current text to it.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The input of the login screens: it checks its text by type (an 11-digit phone number, a
 * 4-to-6-digit code, or any user name or phone) and reports validity to its listener, and it
 * offers the last entries saved with saveHistory as completions.
 */
public class AutoCompleteTextViewEx extends FrameLayout {

    /**
     * Each name is also the preferences key of that type's history.
     */
    public enum AutoCompleteTypes {
        phone, sendcode, usernameOrPhone
    }

    public interface TextChangeListener {
        void textChange(boolean validate);
    }

    public interface PasswordValidityListener {
        void onValidityChanged(boolean valid);
    }

    /**
     * Most entries kept per type; older ones are dropped from the end.
     */
    private static final int HISTORY_SIZE = 5;

    private final AutoCompleteTextView editText;
    private AutoCompleteTypes type = AutoCompleteTypes.usernameOrPhone;
    private TextChangeListener listener;

    public AutoCompleteTextViewEx(Context context) {
        this(context, null);
    }

    public AutoCompleteTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new AutoCompleteTextView(context);
        editText.setSingleLine(true);
        // Completions appear from the first typed character.
        editText.setThreshold(1);
        editText.setBackground(null);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validity is reported after every change, setText included, so the listener can
                // fire before the user types.
                if (listener != null) listener.textChange(isValid());
            }
        });
    }

    public void setAutoCompleteType(AutoCompleteTypes type) {
        this.type = type;
        switch (type) {
            case phone:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                editText.setHint("请输入手机号");
                break;
            case sendcode:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                editText.setHint("请输入验证码");
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setHint("用户名/手机号");
                break;
        }
        // The adapter gets the history as stored now; entries saved later are read on the next
        // call.
        editText.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, loadHistory()));
    }

    public void set_listener(TextChangeListener listener) {
        this.listener = listener;
    }

    public AutoCompleteTextView getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus goes to the inner field, the one that takes input.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Checks the trimmed text: phone needs 1 and then 10 digits, sendcode 4 to 6 digits, any other
     * type any non-empty text; for example "12345" passes as a code but not as a phone.
     */
    public boolean isValid() {
        String text = getText();
        switch (type) {
            case phone:
                return text.matches("1\\d{10}");
            case sendcode:
                return text.matches("\\d{4,6}");
            default:
                return text.length() > 0;
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("input_history", Context.MODE_PRIVATE);
    }

    private List<String> loadHistory() {
        // With no stored key the string is null; a null result is replaced by an empty list, so
        // callers can always add to it.
        List<String> history = JSON.parseArray(prefs().getString(type.name(), null), String.class);
        return history == null ? new ArrayList<String>() : history;
    }

    /** Keeps the current text first among the last entries of this type; codes are not kept. */
    public void saveHistory() {
        String text = getText();
        if (text.isEmpty() || type == AutoCompleteTypes.sendcode) return;
        List<String> history = loadHistory();
        // Removing first keeps each entry once. Example: with [a, b, c, d, e], saving "c" gives
        // [c, a, b, d, e], and saving "f" gives [f, a, b, c, d], dropping e.
        history.remove(text);
        history.add(0, text);
        while (history.size() > HISTORY_SIZE) history.remove(history.size() - 1);
        prefs().edit().putString(type.name(), JSON.toJSONString(history)).apply();
    }
}
