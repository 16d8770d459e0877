/*
 * One editable ingredient row: an inflated name field, amount field and delete button, whose
 * events are reported as action codes to the listener supplied by its group. Changes are detected
 * on focus loss by comparing with the text captured on focus gain, so only real edits send
 * ACTION_DATA_CHANGED. Confirming the name moves into the amount field. Confirming the amount
 * sends ACTION_REQUEST_FOCUS_NEXT with the row view, so the group can move to the next row.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

public class IngredientItemView {

    private MscBaseActivity activity;
    private IngredientActionListener listener;

    private String initialName;
    private String initialAmount;
    /**
     * Text captured when the field gains focus; null until the first focus.
     */
    private String lastName;
    private String lastAmount;

    private View rootView;
    private EditText nameEdit;
    private EditText amountEdit;

    public IngredientItemView(String initialName, String initialAmount, MscBaseActivity activity,
            String hint, IngredientActionListener listener) {
        // Names carrying the placeholder prefix that IngredientGroupView.toJsonString writes for
        // amount-only rows are blanked, e.g. InGrEdIeNtNaMe3 becomes an empty name.
        this.initialName =
                StringUtils.isEmpty(initialName) || !initialName.startsWith("InGrEdIeNtNaMe") ?
                        initialName : "";
        this.initialAmount = initialAmount;
        this.activity = activity;
        this.listener = listener;
        initViews();
    }

    /**
     * Only a row still attached to a parent is removed and reported; a second call finds no parent
     * and does nothing.
     */
    private void onDelete() {
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
            listener.onAction(IngredientActionListener.ACTION_DATA_CHANGED, null);
        }
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.item_recipeupload_ingredient, null);
        nameEdit = rootView.findViewById(R.id.item_recipeupload_ingredient_name);
        amountEdit = rootView.findViewById(R.id.item_recipeupload_ingredient_num);
        rootView.findViewById(R.id.item_recipeupload_ingredient_delete).setOnClickListener(v -> onDelete());
        RecipeUploadActivity.bindFocusOnClick(activity, nameEdit);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        nameEdit.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                lastName = nameEdit.getText().toString();
            } else {
                // A focus loss without a recorded gain compares against an empty string, so an
                // untouched empty field reports nothing.
                if (lastName == null) {
                    lastName = "";
                }
                if (lastName.equals(nameEdit.getText().toString())) {
                    return;
                }
                listener.onAction(IngredientActionListener.ACTION_DATA_CHANGED, null);
            }
        });
        nameEdit.setOnEditorActionListener((view, actionId, event) -> {
            // Any confirming IME action counts, and a hardware Enter counts only on key-down, so
            // one press moves focus once rather than on both down and up.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Clearing focus here runs the name field's focus-loss change check before the
                // amount field is entered.
                nameEdit.clearFocus();
                if (amountEdit.isFocusable()) {
                    amountEdit.requestFocus();
                } else {
                    // If the amount field is not focusable yet, its click listener makes it
                    // focusable, focuses it and shows the keyboard.
                    amountEdit.performClick();
                }
                return true;
            }
            return false;
        });
        // The first click on a field that is not focusable enables focus and opens the keyboard; a
        // click once it is focusable removes this listener, leaving later taps to default EditText
        // handling.
        amountEdit.setOnClickListener(v -> {
            if (amountEdit.isFocusable()) {
                amountEdit.setOnClickListener(null);
            } else {
                amountEdit.setFocusable(true);
                amountEdit.setFocusableInTouchMode(true);
                amountEdit.requestFocus();
                MscTools.showKeyboard(amountEdit, activity);
            }
        });
        amountEdit.setOnFocusChangeListener((view, focused) -> {
            // Sent on every focus change, gain or loss, before the change check; the group
            // forwards it without payload.
            listener.onAction(IngredientActionListener.ACTION_REQUEST_OPEN_AMOUNT_PANEL, null);
            if (focused) {
                lastAmount = amountEdit.getText().toString();
            } else {
                if (lastAmount == null) {
                    lastAmount = "";
                }
                if (lastAmount.equals(amountEdit.getText().toString())) {
                    return;
                }
                listener.onAction(IngredientActionListener.ACTION_DATA_CHANGED, null);
            }
        });
        amountEdit.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                amountEdit.clearFocus();
                // The row view is the payload because the group finds this row's position with
                // indexOfChild on its container.
                listener.onAction(IngredientActionListener.ACTION_REQUEST_FOCUS_NEXT, rootView);
                return true;
            }
            return false;
        });
        // Initial text is set after the listeners are installed, with the cursor placed at the end
        // of each field.
        if (!StringUtils.isEmpty(initialName)) {
            nameEdit.setText(initialName);
            nameEdit.setSelection(nameEdit.getText().length());
        }
        if (!StringUtils.isEmpty(initialAmount)) {
            amountEdit.setText(initialAmount);
            amountEdit.setSelection(amountEdit.getText().length());
        }
    }

    public View getRootView() {
        return rootView;
    }
}
