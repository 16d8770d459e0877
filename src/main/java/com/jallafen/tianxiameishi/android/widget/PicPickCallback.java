/*
 * Handles removal of the picture attached to a comment: it clears picFile and sets the image
 * button back to its default drawable.
 */
package com.jallafen.tianxiameishi.android.widget;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.ChoosePictureUtils;

/** Removes the picture chosen for the comment. */
class PicPickCallback implements ChoosePictureUtils.Callback {

	private final CommentEditView view;

	PicPickCallback(CommentEditView view) {
		this.view = view;
	}

	@Override
	public void onRemove() {
		view.picFile = null;
		view.imageButton.setImageResource(R.drawable.pai_recipe_comment_edit_image);
	}
}
