/*
 * Shows the comments on one recipe, whose id arrives as the "recipe_id" intent extra, in a paged
 * pull-to-refresh list sorted by hot, ascending or descending order. Each of the three sort tabs
 * resets the list and calls loadComments for page 1, which also refreshes the total count shown in
 * the banner. Later pages come from RefreshListView through onRefresh and onLoadMore. The activity
 * and its adapter share the comments list: the adapter replaces it on page 1 and extends it on
 * later pages, and deleteComment edits it in place. Tapping a row opens a reply screen, or a
 * delete popup for the signed-in user's own comment.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeCommentListActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
	/**
	 * Set to this in onCreate so anonymous listeners and the holder can pass the activity as a
	 * context.
	 */
	private BaseActivity activity;
	private String recipeId;
	private RefreshListView listView;
	private TextView countText;
	private View hotView, ascView, descView;
	/**
	 * Shared by the adapter (getCount, getView) and the activity (onItemClick, deleteComment);
	 * replaceComments swaps in the list object returned by the API.
	 */
	private List<CommentListItemBean> comments = new ArrayList<CommentListItemBean>();
	private CommentAdapter adapter = new CommentAdapter();
	/**
	 * True until the first non-null page arrives, so the full-screen loading view appears only for
	 * the first request.
	 */
	private boolean firstLoad = true;
	/**
	 * Takes one of "hot", "asc" or "desc"; it is sent with every page request and also changes how
	 * each row's date line is built.
	 */
	private String order = "desc";
	private boolean isSuccessed = false;
	private PopupWindow popupWindow;
	/**
	 * Inflated once and reused by every popup; only the PopupWindow around it is rebuilt.
	 */
	private View popupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a recipe id there is nothing to load, so the activity closes before any layout
		// is set.
		recipeId = getIntent().getStringExtra("recipe_id");
		if (StringUtils.isEmpty(recipeId)) {
			finish();
			return;
		}
		setContentView(R.layout.lay_recipe_comment_list);
		activity = this;
		initView();
		// performClick runs the tab's own listener, which also makes the first request. No tab is
		// selected yet, so its early return does not fire.
		if (getIntent().getBooleanExtra("isHot", false)) {
			order = "hot";
			hotView.performClick();
		} else {
			descView.performClick();
		}
	}

	private void initBanner() {
		countText = (TextView) findViewById(R.id.lay_recipe_comment_list_banner_num);
		hotView = findViewById(R.id.lay_recipe_comment_list_banner_hot_lay);
		ascView = findViewById(R.id.lay_recipe_comment_list_banner_asc_lay);
		descView = findViewById(R.id.lay_recipe_comment_list_banner_desc_lay);

		hotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the already selected tab is ignored, so the list is not reloaded. The
				// asc and desc tabs below follow the same steps with their own order value.
				if (hotView.isSelected()) {
					return;
				}
				listView.hideScrollToTop();
				// Resets the list before the new order is set, so a page from the new request does
				// not merge with rows sorted the old way.
				resetListState(listView);
				hotView.setSelected(true);
				ascView.setSelected(false);
				descView.setSelected(false);
				order = "hot";
				// Always restarts at page 1 with 20 rows, which also reloads the comment count.
				loadComments(1, 20);
			}
		});

		ascView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ascView.isSelected()) {
					return;
				}
				listView.hideScrollToTop();
				resetListState(listView);
				ascView.setSelected(true);
				hotView.setSelected(false);
				descView.setSelected(false);
				order = "asc";
				loadComments(1, 20);
			}
		});

		descView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (descView.isSelected()) {
					return;
				}
				listView.hideScrollToTop();
				resetListState(listView);
				descView.setSelected(true);
				hotView.setSelected(false);
				ascView.setSelected(false);
				order = "desc";
				loadComments(1, 20);
			}
		});
	}

	private void initView() {
		initBanner();
		listView = (RefreshListView) findViewById(R.id.lay_recipe_comment_listview);
		listView.setOnRefreshListener(this);
		// Places the scroll-to-top button 20dp left of the screen's horizontal centre and 120dp
		// above its bottom edge, using the shared shadeView as its anchor.
		listView.setScrollToTopAnchor(shadeView, screenWidth / 2 - UiUtils.dip2px(this, 20),
				screenHeight - UiUtils.dip2px(this, 120));
		listView.setAdapter(adapter);
		listView.setPadding(0, 0, 0, UiUtils.dip2px(activity, 50));
		// The comment entry opens login for a signed-out user. A signed-in user gets the comment
		// screen under request code 10001, whose RESULT_OK reloads page 1 in onActivityResult.
		findViewById(R.id.lay_recipe_comment_list_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserSession.isLoggedIn()) {
					startActivity(new Intent(activity, LoginActivity.class));
				} else {
					Intent intent = new Intent(activity, RecipeCommentActivity.class);
					intent.putExtra("recipe_id", recipeId);
					startActivityForResult(intent, 10001);
				}
			}
		});
	}

	/**
	 * The count arrives as a String and is formatted into the banner label; a failure leaves the
	 * label as it was.
	 */
	private void loadCommentCount() {
		ApiClient.getCommentCount(this, recipeId, "recipe",
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						countText.setText("共" + StringUtils.formatCount((String) result) + "条");
					}

					@Override
					public void onFailure(int code) {
					}
				});
	}

	/**
	 * Called for page 1 by the tabs and onActivityResult, and for any page by RefreshListView;
	 * count is the page size.
	 */
	public void loadComments(final int page, final int count) {
		if (firstLoad) {
			showLoadingView(STATE_LOADING);
		}
		if (page == 1) {
			loadCommentCount();
		}
		ApiClient.getRecipeComments(activity, recipeId, String.valueOf(page),
				String.valueOf(count), order, "0",
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result) {
						ArrayList<CommentListItemBean> list = (ArrayList<CommentListItemBean>) result;
						// A null result is treated as a failure with a local code of -99, so the
						// list shows the same failure state as a network error.
						if (list == null) {
							onFailure(-99);
							return;
						}
						if (firstLoad) {
							firstLoad = false;
							hideLoadingView();
						}
						// An empty page sets a result of 0 rows; only page 1 passes a no-comments
						// message, and later pages pass null.
						if (list.isEmpty()) {
							listView.setPageResult(0, page == 1 ? "暂无评论"
									: null);
							return;
						}
						// Page 1 replaces the shared list, and any other page appends to it;
						// setListCount then reports how many rows this page added.
						if (page == 1) {
							adapter.replaceComments(list);
						} else {
							adapter.appendComments(list);
						}
						listView.setListCount(list.size());
					}

					@Override
					public void onFailure(int code) {
						// The loading view is hidden on every failure; the failure message is
						// shown as the page result only while no page has loaded yet.
						hideLoadingView();
						if (firstLoad) {
							listView.setPageResult(0, "加载失败");
						}
						listView.loadFailed();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 10001 is the code used for both new comments and replies, so a returned RESULT_OK
			// from either refreshes from page 1.
			if (requestCode == 10001) {
				listView.showLoadingFooter();
				loadComments(1, 20);
			}
		}
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onRefresh(int page, int count) {
		loadComments(page, count);
	}

	@Override
	public void onLoadMore(int page, int count) {
		loadComments(page, count);
	}

	@Override
	public void onClick(View v) {
	}

    /**
     * Does nothing for a signed-out user or an out-of-range position. Otherwise the signed-in
     * user's own comment opens the delete popup, and another user's comment opens
     * RecipeCommentActivity with the comment as "_comment_item" for a reply.
     */
    public void onItemClick(final int position) {
    	if (!UserSession.isLoggedIn()) {
    		return;
    	}
        if (comments == null || comments.isEmpty()) {
            return;
        }
        if (position < 0 || position >= comments.size()) {
            return;
        }
        final CommentListItemBean bean = comments.get(position);
        String currentUserId = UserSession.getUid();
        // The author id is compared with the session uid by string equality, so both must use the
        // same text form of the id.
        if (bean.authorid.equals(currentUserId)) {
        	showPopup(bean, position);
        } else {
            Intent intent = new Intent(this, RecipeCommentActivity.class);
            Bundle bundle = new Bundle();
            if (bean != null) {
                bundle.putSerializable("_comment_item", bean);
            }
            bundle.putString("recipe_id", recipeId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 10001);
        }
    }

	@Override
	public void onItemPress(int position) {
	}

    /**
     * Any earlier popup is dismissed and dropped before a new one is built, so at most one
     * PopupWindow is referenced at a time.
     */
    private void showPopup(final CommentListItemBean bean, final int position) {
        if (null == popupView) {
            popupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        final TextView albumView = (TextView) popupView.findViewById(R.id.pop_upload_pai);
        final TextView recipeView = (TextView) popupView.findViewById(R.id.pop_upload_recipe);
        TextView cancelView = (TextView) popupView.findViewById(R.id.pop_upload_cancel);
        final TextView shiView = (TextView) popupView.findViewById(R.id.pop_upload_expand);

        // The final true makes the window focusable, so it takes key events such as back.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives the window a transparent background drawable, which PopupWindow uses to handle
        // back presses and touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.AnimationPop);
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.main, null), Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The shade is shown with the popup, and the dismiss listener hides it again whichever way
        // the popup closes.
        shadeView.setVisibility(View.VISIBLE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadeView.setVisibility(View.GONE);
            }
        });
        // The shared layout has four entries; here only the first, relabelled as delete, and
        // cancel remain visible.
        recipeView.setVisibility(View.GONE);
        shiView.setVisibility(View.GONE);
        albumView.setText("删除");
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                // bean and position are captured when the popup opens; deleteComment finds the row
                // again by cid.
                deleteComment(UserSession.getUid(), bean.cid, position);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * Safe to call when nothing is showing; it also clears the reference so showPopup starts
     * fresh.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    private void deleteComment(String userId, final String cid, final int position) {
        showProgressDialog(this, null, "正在删除评论,请稍后...");
        ApiClient.deleteComment(this, cid, userId, "recipeid", recipeId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Stays -1 when the result is not a number, so that case falls into the last
                // branch below along with any other code.
                int res = -1;
                try {
                    res = Integer.valueOf(result.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // 1 means deleted and 0 means refused. Any other value is shown with the code
                // appended to the timeout message, for example a non-numeric reply shows it with
                // -1.
                if (res == 1) {
                    UiUtils.showToast(activity, "删除成功");
                    // The row is looked up by its comment id, since the list may have changed
                    // while the request was pending.
                    for (int i = 0; i < comments.size(); i++) {
                        if (cid.equals(comments.get(i).cid)) {
                            comments.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The banner count is fetched again, since the server total changed.
                    loadCommentCount();
                } else if (res == 0){
                    UiUtils.showToast(activity, "删除失败");
                } else {
                    UiUtils.showToast(activity, "网络超时，请稍后再试..." + res);
                }
                // The progress dialog is closed on every path, success or failure.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int code) {
                UiUtils.showToast(activity, "网络超时，请稍后再试...");
                dismissProgressDialog();
            }
        });
    }

	/**
	 * Sets the title, makes the back arrow finish the activity and returns true.
	 */
	protected boolean initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backView = (ImageView) findViewById(R.id.base_banner_back_left);
		titleView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
		titleView.setText("评论");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public void onTitleBack() {
		finish();
	}

	@Override
	public void finish() {
		// The caller receives RESULT_OK with "_isSuccessed" only while isSuccessed is true;
		// otherwise the result is left as set elsewhere.
		if (isSuccessed) {
			Intent intent = new Intent();
			intent.putExtra("_isSuccessed", true);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

    /**
     * Reads and writes the activity's comments field directly instead of holding its own list.
     */
    class CommentAdapter extends BaseAdapter {
    	@Override
        public int getCount() {
            // Returns 0 when the field is null, so the list shows no rows.
            if (comments != null) {
                return comments.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // New row views get a holder stored as their tag; recycled views reuse the holder and
            // only rebind.
            if (convertView == null) {
                convertView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_comment_list, null);
                holder = new CommentViewHolder((ViewGroup) convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.bind(comments.get(position), position, this);
            // The click listeners are set again on each bind because a recycled view now shows a
            // different position.
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            return convertView;
        }

        /**
         * Empties the old list object before the field points at the new one, then invalidates the
         * list so rows are rebuilt.
         */
        public boolean replaceComments(List<CommentListItemBean> infos) {
            if (comments != null) {
            	comments.clear();
            }
            comments = infos;
            this.notifyDataSetInvalidated();
            return true;
        }

        /**
         * A null page returns false and changes nothing; a null field is replaced by a new list
         * before the rows are added.
         */
        public boolean appendComments(List<CommentListItemBean> infos) {
            if (infos == null) {
                return false;
            }
            if (comments == null) {
            	comments = new ArrayList<CommentListItemBean>();
            }
            for (int i = 0; i < infos.size(); i++) {
                CommentListItemBean comment = infos.get(i);
                comments.add(comment);
            }
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Holds one row's child views; the reference line starts hidden and bind shows it only when
     * the row quotes another comment.
     */
    public class CommentViewHolder {
        View itemView;
        UserAvatarView avatarView;
        TextView nameText;
        TextView dateText;
        TextView referenceText;
        RelativeLayout replyImageLayout;
        ImageView replyImage;
        TextView replyText;

        public CommentViewHolder(ViewGroup view) {
            itemView = view;
            avatarView = (UserAvatarView) view.findViewById(R.id.item_comment_list_photo);
            nameText = (TextView) view.findViewById(R.id.item_comment_list_name);
            dateText = (TextView) view.findViewById(R.id.item_comment_list_date);
            referenceText = (TextView) view.findViewById(R.id.item_comment_list_reference_control);
            referenceText.setLineSpacing(0, 1.4f);
            replyImage = (ImageView) view.findViewById(R.id.item_comment_list_reply_image);
            replyText = (TextView) view.findViewById(R.id.item_comment_list_reply_msg);
            replyText.setLineSpacing(0, 1.4f);
            replyImageLayout = (RelativeLayout) view.findViewById(R.id.item_comment_list_reply_image_lay);
            referenceText.setVisibility(View.GONE);
        }

        public void bind(final CommentListItemBean bean, final int position, final BaseAdapter adapter) {
        	avatarView.setUser(activity, bean.avatar, bean.authorid);
        	avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), UserCenterActivity.class);
					intent.putExtra("uid", "" + bean.authorid);
					startActivity(intent);
				}
			});
            // A null or empty pic hides the image and removes its click handler, so a recycled row
            // does not keep the last row's preview.
            if (bean.pic == null || "".equals(bean.pic)) {
            	replyImage.setVisibility(View.GONE);
            	replyImage.setOnClickListener(null);
            } else {
            	final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) replyImage
                        .getLayoutParams();
            	// Starts as a 125dp square until the bitmap loads; the callback then resizes the
            	// same params object.
            	layoutParams.height = UiUtils.dip2px(activity, 125);
            	layoutParams.width = UiUtils.dip2px(activity, 125);
            	replyImage.setLayoutParams(layoutParams);
                replyImage.setVisibility(View.VISIBLE);
                // The loaded image fills the screen width less 99dp at the bitmap's aspect ratio.
                // For example, at 1080px width and density 3, imageWidth is 1080 − 297 = 783; a
                // 400×300 bitmap gives ratio 1.9575 and a height of 587 after truncation.
                final int imageWidth = screenWidth - UiUtils.dip2px(activity, 99);
                ImageLoader.load(replyImage, bean.pic, 0, new ImageLoadListener() {
					@Override
					public void onLoaded(ImageView imageView, Bitmap bitmap,
							String imagePath, boolean isWifi) {
						if (bitmap == null) {
                            return;
                        }
                        if (imageView == null) {
                            return;
                        }
                        float w = bitmap.getWidth();
                        float h = bitmap.getHeight();
                        float ratio = imageWidth / w;
                        float imageHeight = h * ratio;
                        layoutParams.height = (int) imageHeight;
                        layoutParams.width = imageWidth;
                        imageView.setLayoutParams(layoutParams);
					}
				});
                replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImagePreviewActivity.openSingle(activity, bean.pic);
                    }
                });
            }
            nameText.setText(bean.author);
            // Floor numbers are left out in hot order and when floors is empty or the text "null",
            // since only dateline is shown then.
            if (order.equals("hot")
                    || StringUtils.isEmpty(bean.floors)
                    || bean.floors.equals("null")) {
            	dateText.setText(bean.dateline);
            } else {
            	dateText.setText(bean.floors + "#，" + bean.dateline);
            }
            //判断@功能
            bindAboutUsers(bean);
            //判断 评论者
            if (bean.ccid != null && !"".equals(bean.ccid) && bean.cuname != null && !"".equals(bean.cuname)) {
            	SpannableString spStr = UiUtils.toSpannable(activity, bean.cuname + ": "
						+ bean.cmessage);
            	referenceText.setText(spStr);
            	referenceText.setVisibility(View.VISIBLE);
            } else {
            	referenceText.setVisibility(View.GONE);
            }
        }

        private void bindAboutUsers(final CommentListItemBean bean) {
        	SpannableString spStr;
        	if (bean.aboutusers != null && !bean.aboutusers.isEmpty()) {
        		ArrayList<HashMap<String, Integer>> templist = new ArrayList<HashMap<String, Integer>>();
        		String texttemp = bean.message;
        		HashMap<String, Integer> map;
        		int uid;
        		// append " @username" for each mentioned user and remember its span
        		for(CommentListItemBean.AboutuserDeta user : bean.aboutusers){
        			map = new HashMap<String, Integer>();
        			// A uid that cannot be parsed becomes 0, and the link then opens the profile
        			// for "0".
        			uid = StringUtils.toInt(user.uid, 0);
                    map.put("uid", uid);
                    // The span starts before the added space and ends after the name. For message
                    // "Nice" and user "amy", start is 4, the text becomes "Nice @amy" and end is
                    // 9.
                    map.put("start_index", texttemp.length());
                    texttemp = texttemp + " @" + user.username;
                    map.put("end_index", texttemp.length());
                    templist.add(map);
        		}
                spStr = UiUtils.toSpannable(activity, texttemp);
                for (final HashMap<String, Integer> item : templist) {
                	spStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(activity, UserCenterActivity.class);
                            intent.putExtra("uid", String.valueOf(item.get("uid")));
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Mentions are drawn in a fixed red tone with no underline, in place
                            // of the default link style.
                            ds.setColor(0xffff6767);
                            ds.setUnderlineText(false);
                        }
                    }, item.get("start_index"), item.get("end_index"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
                // LinkMovementMethod is needed for taps on the ClickableSpans to reach their
                // onClick.
                replyText.setMovementMethod(LinkMovementMethod.getInstance());
                replyText.setText(spStr, TextView.BufferType.SPANNABLE);
        	} else {
                spStr = UiUtils.toSpannable(activity, bean.message);
                replyText.setText(spStr);
        	}
        }
    }
}
