/*
 * Lets the user answer a duty, given as a DutyDetailBean in the "info" extra, with text, images or
 * both, as its ismessage value dictates, then packs and uploads the answer. Setup waits for
 * storage permission 10001: on grant, initViews builds the form and initSavePath creates a fresh
 * backup folder and attaches the image grid adapter, in that order, since the second uses what the
 * first creates. The submit button runs upload on a background thread, which checks input, writes
 * a JSON manifest, zips it with the chosen images and hands the zip to ApiClient on the UI thread.
 * Picker and preview results replace imagePaths through setImagePaths.
 */
package com.solvalor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.DragSortBaseAdapter;
import com.solvalor.bean.DutyDetailBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.widget.DragSortGridView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DutySubmit extends BaseActivity {

	/**
	 * Required: onCreate finishes without it. Its ismessage value decides which input sections
	 * show and which are mandatory.
	 */
	private DutyDetailBean detailBean;
	private BaseActivity activity;
	
	private EditText inputEdit;
	private View inputLayout , imgLayout;
	private TextView countText, imgMsgText;
	private DragSortGridView imgGrid;
	private ImageGridAdapter imageAdapter;
	
	/**
	 * Request codes for the image picker and the full-screen preview, matched in onActivityResult.
	 */
	private final int pickRequestCode = 4001, previewRequestCode = 4002;
	
	//上传文件相关
	private String savePath = null;
	private File zipFile = null;
	/**
	 * Ordered local paths of the chosen images; this order is the grid order and the order of the
	 * manifest's steps list.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				hideLoadingView();
				imageAdapter.notifyDataSetChanged();
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		detailBean = (DutyDetailBean) getIntent().getSerializableExtra("info");
		if(detailBean == null) {
			// Returning before setContentView means no views or permission request exist for a
			// screen without a bean.
			finish();
			return;
		}
		setContentView(R.layout.lay_duty_submit);
		
		activity = this;
		
		// No views are built yet; MPermissions later calls the method annotated for 10001 through
		// DutySubmit$$PermissionProxy.
		MPermissions.requestPermissions(activity, 10001, "android.permission.READ_EXTERNAL_STORAGE");
	}
	@PermissionGrant(10001)
	public void onStoragePermissionGranted() {
		initViews();
		initSavePath();
	}
	@PermissionDenied(10001)
	public void onPermissionDenied() {
		// Both buttons and dismissal end in finish or a trip to settings, so the screen never
		// stays open without its views.
		DialogUtils.showTitledDialogWithDismiss(
				this,
				PermissionUtils.permissionDialogTexts[0],
				PermissionUtils.permissionDialogTexts[1],
				PermissionUtils.permissionDialogTexts[2],
				PermissionUtils.permissionDialogTexts[3],
				new DialogUtils.DialogClickListener() {

					@Override
					public void onClick() {
						PermissionUtils.openAppSettings(activity);
					}
				}, new DialogUtils.DialogClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
	}

	private void initSavePath(){
		// A random UUID folder per screen keeps this screen's manifest and zips apart from other
		// submissions.
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recipehub/recipehub/backup/" + UUID.randomUUID().toString() + "/";
		File dir = new File(savePath);
		if(!dir.exists()){
			dir.mkdirs();
		}

		// For ismessage "1" the image section stays hidden, so the grid is left without an
		// adapter.
		if(detailBean.ismessage.equals("1")){
			return;
		}
		imgGrid.setAdapter(imageAdapter);
	}

	private void initViews() {
		inputEdit = (EditText) findViewById(R.id.lay_duty_submit_input);
		inputLayout = findViewById(R.id.lay_duty_submit_input_lay);
		imgLayout = findViewById(R.id.lay_duty_submit_img_lay);
		countText = (TextView) findViewById(R.id.lay_duty_submit_inputcount);
		imgMsgText = (TextView) findViewById(R.id.lay_duty_submit_img_msg);
		imgGrid = (DragSortGridView) findViewById(R.id.lay_duty_submit_img_gridview);
		imgGrid.setDragModel(1);
		imageAdapter = new ImageGridAdapter();
		
		// For example, "1" shows only the text box, "2" only the images, and "3" or any other
		// value shows both.
		if(!detailBean.ismessage.equals("1")){ //图片可以输入
			imgLayout.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(detailBean.imagetitle)){
				imgMsgText.setText(detailBean.imagetitle);
			}
		}

		if(!detailBean.ismessage.equals("2")){ //文字可以输入
			inputLayout.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(detailBean.texttitle)){
				inputEdit.setHint(detailBean.texttitle);
			}
			inputEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Shows the live length out of 500, e.g. 12 characters displays 12/500.
					countText.setText(s.length() + "/500");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}
	
	private class ImageGridAdapter extends DragSortBaseAdapter {

		@Override
		public int getCount() {
			// Below nine images an extra add tile is appended and marked as one fixed footer item,
			// e.g. 3 images give 4 cells with the tile at index 3; at nine the tile is dropped.
			if (imagePaths == null) {
				return 0;
			} else if (imagePaths.size() < 9) {
				imgGrid.setFootNoPositionChangeItemCount(1);
				return imagePaths.size() + 1;
			} else {
				imgGrid.setFootNoPositionChangeItemCount(0);
				return imagePaths.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ImageViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_uploadpai_img, null);
				holder = new ImageViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// Positions inside imagePaths are images; the one extra position is the add tile.
			if (position < imagePaths.size()) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.defaultLayout.setVisibility(View.GONE);
				Glide.with(activity)
		                .load(imagePaths.get(position))
		                .override(holder.itemSize, holder.itemSize)
		                .centerCrop()
		                .into(holder.image);
				
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//显示全屏图片浏览功能
						ImagePreviewActivity.openWithOptions(activity, imagePaths, position, true, previewRequestCode);
					}
				});
			} else {
				holder.defaultLayout.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.GONE);
				Glide.with(activity)
		                .load(Integer.valueOf(R.drawable.upload_pai_image_defult_icon))
		                .into(holder.image);
				holder.defaultLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The add tile asks for permission 1002; a grant reaches pickImages
						// through the proxy.
						requestStoragePermission();
					}
				});
			}
			// The size check keeps a tap on a recycled cell with a stale position from removing
			// past the end.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(imagePaths != null && imagePaths.size() > position) {
						imagePaths.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
		
		@Override
		public void moveItem(int from, int to) {
			// Remove then insert, so positions shift: moving 0 to 2 in [a, b, c] gives [b, c] then
			// [b, c, a].
			String path = imagePaths.remove(from);
			imagePaths.add(to, path);
			notifyDataSetChanged();
		}
	}
	
	private class ImageViewHolder {
		View defaultLayout;
		ImageView image, deleteButton;
		RelativeLayout imageLayout;
		int itemSize;
		public ImageViewHolder(View convertView) {
			defaultLayout =  convertView.findViewById(R.id.item_uploadpai_img_defult_lay);
			image = (ImageView) convertView.findViewById(R.id.item_uploadpai_img);
			deleteButton = (ImageView) convertView.findViewById(R.id.item_uploadpai_img_delete);
			imageLayout = (RelativeLayout) convertView.findViewById(R.id.item_uploadpai_img_lay);
			// Three equal columns from the screen width minus 52dp, e.g. 1080px at density 3 gives
			// (1080 - 156) / 3 = 308px.
			itemSize = (screenWidth - UiUtils.dp2px(activity, 52.0F)) / 3;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayout.getLayoutParams();
			params.width = itemSize;
			params.height = itemSize;
			imageLayout.setLayoutParams(params);
		}
	}
	/**
	 * Fills the banner with a title, a cancel button and a submit button; both buttons send clicks
	 * to onClick below, and returning true keeps the banner.
	 */
	protected boolean setupBanner() {
		TextView countView = (TextView) findViewById(R.id.base_banner_text_title);
		countView.setVisibility(View.VISIBLE);
		countView.setText("任务信息");
        
		TextView cancelView = (TextView) findViewById(R.id.base_banner_left_text);
		cancelView.setVisibility(View.VISIBLE);
		cancelView.setPadding(UiUtils.dp2px(this, 10.0F), 0, 0, 0);
		cancelView.setOnClickListener(this);
		cancelView.setTextSize(16);
		cancelView.setText("取消");
		
		TextView okView = (TextView) findViewById(R.id.base_banner_text_right);
		okView.setVisibility(View.VISIBLE);
		okView.setOnClickListener(this);
		okView.setTextSize(16);
		okView.setText("提交");
		return true;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_banner_left_text:
			confirmExit();
		break;
		case R.id.base_banner_text_right:
			// Upload does file work, so it runs off the UI thread at background priority; upload
			// is synchronized, so repeated taps run one at a time.
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					upload();
				}
			}).start();
		break;
		}
	}

	private synchronized void upload(){
		
		UiUtils.hideSoftInput(getWindow().getDecorView(), this);

		// External storage must be mounted, since the manifest and zip are written there.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			UiUtils.showToast(this, "内存卡不存在!");
			return;
		}

		String text = inputEdit.getText().toString().trim();

		// "1" or "3" needs non-empty trimmed text, and "2" or "3" needs at least one image; e.g.
		// "3" with text but no image stops at the image toast.
		if((detailBean.ismessage.equals("1") || detailBean.ismessage.equals("3")) 			
				&& StringUtils.isEmpty(text)){
			UiUtils.showToast(activity, "内容不能为空!");
			return;
		}

		if((detailBean.ismessage.equals("2") || detailBean.ismessage.equals("3"))
				&& (imagePaths.isEmpty())){
			UiUtils.showToast(activity, "图片不能为空!");
			return;
		}

		// Each submit zips to a new random name, so earlier archives in the folder are not
		// overwritten.
		final File zip = zipFile = new File(savePath + UUID.randomUUID().toString() + ".zip");

		HashMap<String,Object> manifestMap = new HashMap<String,Object>();
		manifestMap.put("username", UserSession.getUserName());
		manifestMap.put("taskid", detailBean.taskid);
		manifestMap.put("auditing", detailBean.auditing);
		manifestMap.put("type", detailBean.type);
		manifestMap.put("subject", detailBean.subject);

		if(!StringUtils.isEmpty(text)){
			// The message key is sent only when text was entered.
			manifestMap.put("message", text);
		}

		//图片
		if(imagePaths != null && ! imagePaths.isEmpty()){
			List<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
			Map<String, String> imageMap = null;
			String imageName = null;
			for(String imagePath : imagePaths){
				imageMap = new HashMap<String, String>();
				imageMap.put("type", "pic");
				// Each image is listed by its base name, e.g. "/sdcard/x/a.jpg" becomes "a.jpg",
				// in imagePaths order.
				imageName = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
				imageMap.put("pic", imageName);
				imageList.add(imageMap);
			}
			manifestMap.put("steps", imageList);
		}

		String manifestStr = JsonUtils.toJson(manifestMap);

		// The manifest keeps one fixed name in savePath and is rewritten on each submit.
		File manifestFile = new File(savePath , "manifest");
		
		// If writing fails, the error is printed and nothing is zipped or uploaded.
		try {
			FileUtils.writeString(manifestFile, manifestStr);
		} catch (IOException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					UiUtils.showToast(activity, "上传失败!");
				}
			});
			return;
		}

		// The manifest goes into the archive first, followed by every chosen image.
		ArrayList<String> filePaths = new ArrayList<String>();
		filePaths.add(manifestFile.getPath());
		if(imagePaths != null && !imagePaths.isEmpty()){
			filePaths.addAll(imagePaths);
		}
		FileUtils.zipFiles(zip.getPath(),
				filePaths);
		
		
		// The loading view and the network call run on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoadingView(STATE_LOADING);
				ApiClient.uploadDutyFile(DutySubmit.this.activity, zip, new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						hideLoadingView();
						String code = (String) result;
						// "1" sets RESULT_OK before finishing, which makes DutyMyList reload; "0"
						// shows a failure toast; any other code is handled as onFailure(-98).
						if(code.equals("1")){
							UiUtils.showToast(activity, "上传成功!");
							setResult(RESULT_OK);
							finish();
						}else if(code.equals("0")){
							UiUtils.showToast(activity, "上传失败!");
						}else{
							onFailure(-98);
						}
					}

					@Override
					public void onFailure(int status) {
						UiUtils.showToast(activity, "请求失败，请重试！");
						hideLoadingView();
					}
				});
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results go straight to the superclass.
		if(resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		try {
			switch (requestCode) {
				case pickRequestCode:
					if (data == null) {
						return;
					}
					// A missing list becomes empty, so the images are cleared rather than left as
					// they were.
					ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
					if(pathList == null) {
						pathList = new ArrayList<String>();
					}
					setImagePaths(pathList);
					break;
				case previewRequestCode:
					if (data == null) {
						return;
					}
					ArrayList<String> previewList = data.getStringArrayListExtra("paths");
					if(previewList == null) {
						previewList = new ArrayList<String>();
					}
					setImagePaths(previewList);
					break;
			}
		} catch (Exception e) {
			// Any failure while reading a result is printed, and the superclass still receives the
			// result.
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Contents are copied into the existing list, so the adapter keeps reading the same object.
	 */
	protected void setImagePaths(ArrayList<String> list) {
		imagePaths.clear();
		imagePaths.addAll(list);
		imageAdapter.notifyDataSetChanged();
	}
	
	@PermissionGrant(1002)
	public void pickImages() {
		// Creates the camera folder before the picker opens.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/recipehub/recipehub/camera/");    
		if(!file.exists()){
			file.mkdirs();
		}
		// The current paths are passed in with a limit of nine, matching the grid's cap.
		ImageSelectorStarter.start(activity, 
        		pickRequestCode, false, 9, imagePaths);
	}
	@PermissionDenied(1002)
	public void onStoragePermissionDenied() {
		// Unlike the 10001 denial, this dialog has no negative action and leaves the form open.
		DialogUtils.showTitledDialog(
				this,
				PermissionUtils.permissionDialogTexts[0],
				PermissionUtils.permissionDialogTexts[1],
				PermissionUtils.permissionDialogTexts[2],
				PermissionUtils.permissionDialogTexts[3],
				new DialogUtils.DialogClickListener() {

					@Override
					public void onClick() {
						PermissionUtils.openAppSettings(activity);
					}
				}, null);
	}

	private void requestStoragePermission() {
		MPermissions.requestPermissions(activity, 1002, "android.permission.READ_EXTERNAL_STORAGE");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards results to MPermissions, which calls the annotated grant and denial methods.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	private void confirmExit() {
		// Confirming finishes without uploading; the second button only closes the dialog.
		DialogUtils.showConfirmDialog(activity, "确定不提交任务了？", "不提交", "取消", new DialogUtils.DialogClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		}, null);
	}
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	public void onBackRequested() {
		confirmExit();
	}
}
