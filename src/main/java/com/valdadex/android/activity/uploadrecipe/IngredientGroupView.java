/*
 * Builds one ingredient group of the recipe editor: an inflated layout with a title, a hint that
 * asks for a group name, and a container of IngredientItemView rows. Rows come from a server group
 * or a preset name, or start empty, and construction always leaves at least one row. Every row
 * action passes through the lambda in addIngredientRow, which first moves focus to the next row
 * (appending one at the end) and then forwards the action to the group's listener without payload.
 * toJsonString reads the current row views back and writes the group as JSON text escaped for
 * embedding inside another JSON string.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class IngredientGroupView {

    private View rootView;
    private TextView titleView;
    private TextView hintView;
    private LinearLayout itemContainer;

    private MscBaseActivity activity;
    private String presetName;
    private String hint;

    /**
     * Set through setListener after construction; rows and the hint call it without a null check,
     * so it must be set before the user can interact.
     */
    private IngredientActionListener listener;
    private RecipeDetailBeanIngredientgroupsItem group;

    public IngredientGroupView(MscBaseActivity activity, RecipeDetailBeanIngredientgroupsItem group,
                               String hint) {
        this.activity = activity;
        this.group = group;
        this.hint = hint;
        initViews();
    }

    public IngredientGroupView(MscBaseActivity activity, String name, String hint) {
        this.activity = activity;
        this.presetName = name;
        this.hint = hint;
        initViews();
    }

    /**
     * The row's root view becomes the container child, which is what lets the focus-next payload
     * be found with indexOfChild.
     */
    private void addIngredientRow(String initialName, String initialAmount) {
        IngredientItemView item = new IngredientItemView(
                initialName,
                initialAmount,
                activity,
                hint,
                (action, payload) -> {
                    if (action == IngredientActionListener.ACTION_REQUEST_FOCUS_NEXT && payload instanceof View) {
                        View currentRow = (View) payload;
                        int position = itemContainer.indexOfChild(currentRow);
                        if (position >= 0) {
                            // When the current row is the last child, an empty row is appended
                            // first so a next row always exists; e.g. confirming row 2 of 3
                            // focuses row 3, while confirming row 3 of 3 adds row 4 and focuses
                            // it.
                            if (position == itemContainer.getChildCount() - 1) {
                                addIngredientRow(null, null);
                            }
                            View nextRow = itemContainer.getChildAt(position + 1);
                            if (nextRow != null) {
                                EditText nextName = nextRow.findViewById(R.id.item_recipeupload_ingredient_name);
                                if (nextName != null) {
                                    // Focus is requested directly only when the field accepts it;
                                    // otherwise a click is performed so the field's click listener
                                    // can react.
                                    if (nextName.isFocusable()) {
                                        nextName.requestFocus();
                                    } else {
                                        nextName.performClick();
                                    }
                                }
                            }
                        }
                    }
                    // Every row action reaches the group listener, focus-next included, but the
                    // payload is dropped, so the owner cannot tell which row sent it.
                    listener.onAction(action, null);
                    return 0;
                }
        );
        itemContainer.addView(item.getRootView());
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.item_recipeupload_ingredient_group, null);
        titleView = rootView.findViewById(R.id.item_recipeupload_ingredient_group_name);
        hintView = rootView.findViewById(R.id.item_recipeupload_ingredient_group_namehinttext);
        itemContainer = rootView.findViewById(R.id.item_recipeupload_ingredient_group_itemparent);
        rootView.findViewById(R.id.item_recipeupload_ingredient_group_additem).setOnClickListener(v -> addIngredientRow(null, null));
        rootView.findViewById(R.id.item_recipeupload_ingredient_group_additem_icon).setOnClickListener(v -> addIngredientRow(null, null));
        hintView.setOnClickListener(v -> listener.onAction(IngredientActionListener.ACTION_REQUEST_GROUP_NAME, null));
        // A preset name wins over the group data: the title is set and one empty row is added.
        if (StringUtils.isEmpty(presetName)) {
            if (group == null) {
                addIngredientRow(null, null);
                return;
            }
            if (!StringUtils.isEmpty(group.group_name)) {
                titleView.setText(group.group_name);
            }
            if (group.ingredients != null && !group.ingredients.isEmpty()) {
                for (HashMap<String, String> hashMap : group.ingredients) {
                    if (hashMap == null || hashMap.isEmpty()) {
                        continue;
                    }
                    // Each map is read as one name-to-amount pair, and only its first entry in
                    // HashMap iteration order becomes a row.
                    Map.Entry<String, String> firstEntry = hashMap.entrySet().iterator().next();
                    addIngredientRow(firstEntry.getKey(), firstEntry.getValue());
                }
                // If every map was null or empty, no row was added, and control falls through to
                // add one empty row.
                if (itemContainer.getChildCount() != 0) {
                    return;
                }
            }
        } else {
            titleView.setText(presetName);
        }
        addIngredientRow(null, null);
    }

    /**
     * Example: title Main with rows (salt, 5g) and one empty row gives
     * {\"group_name\":\"Main\",\"ingredients\":{\"salt\":\"5g\"}}, with the backslashes present in
     * the returned text.
     */
    public String toJsonString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\\\"group_name\\\":\\\"" + escapeNested(titleView.getText().toString()) + "\\\",\\\"ingredients\\\":{");
        if (itemContainer.getChildCount() > 0) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                EditText nameTextView = itemContainer.getChildAt(i).findViewById(R.id.item_recipeupload_ingredient_name);
                if (nameTextView != null) {
                    String name = nameTextView.getText().toString();
                    EditText amountTextView = itemContainer.getChildAt(i).findViewById(R.id.item_recipeupload_ingredient_num);
                    String amount = amountTextView == null ? "" : amountTextView.getText().toString();
                    // Rows with both fields empty are left out of the output.
                    if (StringUtils.isEmpty(name) && StringUtils.isEmpty(amount)) {
                        continue;
                    }
                    // rows with only an amount get a placeholder key, stripped again when loaded
                    if (StringUtils.isEmpty(name)) {
                        // Using the row index keeps several amount-only rows on distinct keys,
                        // e.g. rows 0 and 2 give InGrEdIeNtNaMe0 and InGrEdIeNtNaMe2.
                        name = "InGrEdIeNtNaMe" + i;
                    }
                    if (sb.length() == 0) {
                        sb.append('{');
                    }
                    sb.append( "\\\"" + escapeNested(name) + "\\\":\\\""+ escapeNested(amount) + "\\\",");
                }
            }
            // A trailing comma is turned into the brace closing ingredients; if no row was
            // written, the text still ends with '{' and gets '}', so ingredients is {}.
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.setCharAt(sb.length() - 1, '}');
            } else if (sb.charAt(sb.length() - 1) == '{') {
                sb.append('}');
            }
        } else {
            sb.append('}');
        }
        sb.append('}');
        return sb.toString();
    }

    // Escapes for the inner JSON, then again for the enclosing JSON string.
    private static String escapeNested(String s) {
        // Backslashes are doubled before quotes are escaped in each pass, so the backslashes added
        // for quotes are not doubled again in the same pass; e.g. a"b becomes a\"b, then a\\\"b.
        String inner = s.replace("\\", "\\\\").replace("\"", "\\\"");
        return inner.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void setListener(IngredientActionListener listener) {
        this.listener = listener;
    }

    /**
     * getTitle reads the view, so it returns whatever was set here or loaded from the group.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
        this.presetName = title;
    }

    public String getTitle(){
        return this.titleView.getText().toString();
    }

    public View getRootView() {
        return rootView;
    }
}
