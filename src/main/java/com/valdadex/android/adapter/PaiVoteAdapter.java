/*
 * Renders each option in a PaiDetailVoteModle's optionlist as one list row, in one of two modes
 * taken from the model. Result mode, used when userSelectAble is false or isdeadtime() is true,
 * shows the progress bar, percentage and vote count; otherwise a selectable checkbox is shown. Row
 * clicks are passed to the model's checkBoxClick, which holds the selection. The adapter redraws
 * only when that call returns true, and it recolors submitView by whether useroption is empty. The
 * row count is optionlist.size(); getItem returns null and getItemId returns 0.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.modle.PaiDetailVoteModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

public class PaiVoteAdapter extends BaseAdapter {
    private PaiDetailVoteModle voteModle;
    private Activity activity;
    private TextView submitView;

    public PaiVoteAdapter(PaiDetailVoteModle voteModle, Activity activity, TextView submitView) {
        this.voteModle = voteModle;
        this.activity = activity;
        this.submitView = submitView;
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return voteModle.optionlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            // A view is inflated only when no recycled view is offered. The holder caches the
            // child lookups and is stored as the view's tag for later reuse.
            view = activity.getLayoutInflater().inflate(R.layout.item_paidetails_vote, null);
            holder = new ViewHolder(activity, view, voteModle);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(voteModle, position);
        // The click listener is attached only in selectable mode and only while the checkbox is
        // still visible, so result-mode rows get no listener from this call.
        if (voteModle.userSelectAble && holder.checkBox.getVisibility() == View.VISIBLE) {
            view.setOnClickListener(clicked -> {
                if (voteModle.checkBoxClick(activity, position)) {
                    refresh();
                }
                // grey while nothing is chosen, highlighted once an option is picked
                submitView.setTextColor(voteModle.useroption.isEmpty() ? -8947849 : -39065);
            });
        }
        return view;
    }

    private class ViewHolder {
        public ImageView checkBox;
        public TextView message;
        public View progressLayout;
        public ProgressBar progressBar;
        public TextView voteNum;
        public TextView percentage;

        /**
         * The layout choices made here depend on the model's state at inflation time. The icon is
         * the radio drawable when getChooseNum() is 1 and the checkbox drawable otherwise.
         */
        public ViewHolder(Context context, View view, PaiDetailVoteModle modle) {
            checkBox = (ImageView) view.findViewById(R.id.item_pai_vote_checkbox);
            message = (TextView) view.findViewById(R.id.item_pai_vote_message);
            progressLayout = view.findViewById(R.id.item_pai_vote_progressbar_lay);
            progressBar = (ProgressBar) view.findViewById(R.id.item_pai_vote_progressbar);
            voteNum = (TextView) view.findViewById(R.id.item_pai_vote_num);
            percentage = (TextView) view.findViewById(R.id.item_pai_vote_percentage);
            checkBox.setImageResource(modle.getChooseNum() == 1 ? R.drawable.selector_radio_vote
                    : R.drawable.selector_checkbox_vote);
            if (!modle.userSelectAble) {
                progressLayout.setVisibility(View.VISIBLE);
            } else if (modle.isdeadtime()) {
                progressLayout.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.leftMargin = MscTools.dip2px(context, 10.0F);
                progressBar.setLayoutParams(layoutParams);
            }
        }

        /**
         * Adds result details to a row that already has its title. A correct option gets a space
         * and a check mark appended, styled on the last character only. The same getProgress value
         * drives both the bar and the label, so 35 shows as "35%".
         */
        private void showResult(PaiDetailVoteModle modle, PaiDetailVoteModle.VoteChild child) {
            if (child.istrue()) {
                SpannableString string = new SpannableString(message.getText().toString() + " \u221a");
                string.setSpan(new StyleSpan(1), string.length() - 1, string.length(), 33);
                string.setSpan(new ForegroundColorSpan(-29299), string.length() - 1, string.length(), 33);
                message.setText(string);
            }
            int progress = modle.getProgress(child.num);
            progressBar.setProgress(progress);
            percentage.setText(String.valueOf(progress) + "%");
            // The count is formatted by StringUtils.formatNum and followed by a fixed suffix
            // character.
            voteNum.setText(StringUtils.formatNum(child.num) + "\u7968");
        }

        /**
         * The title must be set before showResult runs, because the check mark is appended to the
         * current text. The selection state is applied only while the checkbox is visible.
         */
        public void bind(PaiDetailVoteModle modle, int position) {
            message.setText(modle.optionlist.get(position).title);
            if (!modle.userSelectAble) {
                showResult(modle, modle.optionlist.get(position));
            } else if (modle.isdeadtime()) {
                showResult(modle, modle.optionlist.get(position));
                checkBox.setVisibility(View.GONE);
            }
            if (checkBox.getVisibility() == View.VISIBLE) {
                checkBox.setSelected(modle.isSelected(position));
            }
        }
    }
}
