/*
 * Shows, fills and submits the vote of a topic page. bind loads the vote over ApiClient, builds a
 * single-choice list of option titles with their counts and wires the submit view to post the
 * checked option. After a successful vote it calls bind again, which reloads the vote so the
 * counts refresh and the submit listener is replaced. The shared instance holds no fields; all
 * views come in as arguments and are captured by the callbacks.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalor.bean.ItemPaiVote;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;

import java.util.ArrayList;

/**
 * The part of a topic's page that depends on its type: a vote topic (type "3") shows its question
 * and options, the user picks one and submits; other topics hide that part.
 */
public class PaiTypeHelper {

	/**
	 * Created on first use; since the object has no fields, callers share only its methods.
	 */
	private static PaiTypeHelper instance;

	public static PaiTypeHelper getInstance() {
		if (instance == null)
			instance = new PaiTypeHelper();
		return instance;
	}

	public void bind(final Activity activity, String type, final String paiId, final View voteLayout, final TextView voteTitle,
			final ListView voteList, final TextView voteSubmit) {
		if (voteLayout == null)
			return;
		if (!"3".equals(type)) {
			voteLayout.setVisibility(View.GONE);
			return;
		}
		ApiClient.post(activity, "pai_getVoteInfo", new Object[] { "id", paiId }, ApiClient.OBJ, ItemPaiVote.class,
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						final ItemPaiVote vote = (ItemPaiVote) result;
						// A finishing screen also hides the section so that a closing page is not
						// filled; a missing option list counts as no vote.
						if (vote == null || vote.optionlist == null || activity.isFinishing()) {
							voteLayout.setVisibility(View.GONE);
							return;
						}
						voteLayout.setVisibility(View.VISIBLE);
						voteTitle.setText(vote.title);
						final ArrayList<String> options = new ArrayList<String>();
						for (ItemPaiVote.VoteChild c : vote.optionlist)
							options.add(c.title + (c.num == null ? "" : "  " + c.num + "票"));
						voteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						voteList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, options));
						voteSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Positions match vote.optionlist because options was built from
								// it in the same order; -1 means nothing is checked.
								int chosen = voteList.getCheckedItemPosition();
								if (chosen < 0) {
									UiUtils.showToast(activity, "请选择一项");
									return;
								}
								// The checked option's id is sent as a one-element list together
								// with the topic id, vote id and the signed-in uid.
								ApiClient.post(activity, "pai_addVoteLog", new Object[] { "pid", paiId, "vid", vote.id, "options",
										java.util.Collections.singletonList(vote.optionlist.get(chosen).id), "uid", UserSession.getUid() }, ApiClient.DATA, null,
										new ResultCallback() {
											@Override
											public void onSuccess(Object r) {
												UiUtils.showToast(activity, "投票成功");
												// Binding again with type "3" fetches fresh counts
												// and resets the list's adapter.
												bind(activity, "3", paiId, voteLayout, voteTitle, voteList, voteSubmit);
											}

											@Override
											public void onFailure(int error) {
												UiUtils.showToast(activity, "投票失败");
											}
										});
							}
						});
					}

					@Override
					public void onFailure(int error) {
						// A failed load hides the section instead of leaving old options on
						// screen.
						voteLayout.setVisibility(View.GONE);
					}
				});
	}
}
