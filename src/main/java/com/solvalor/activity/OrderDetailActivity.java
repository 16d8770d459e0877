/*
 * Shows one order, fetched by the "id" intent extra. loadData requests an OrderDetailInfo through
 * ApiClient, and bindData maps the order's type, mold, state and istask codes onto view
 * visibility, text and click listeners. onClick dispatches by view id. Depending on the state, a
 * click edits the address (EventUserInfoInput, returning through onActivityResult with request
 * code 1001), submits the address, confirms receipt or opens an upload screen. After a submission
 * or receipt confirmation succeeds, the order is reloaded and an intent for action 16 is
 * broadcast. orderInfo stays null until the first successful load.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.OrderDetailInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * Always this activity; kept so the anonymous callbacks can pass a Context without qualifying
	 * the outer instance.
	 */
	private BaseActivity activity;
	/**
	 * True until the first successful load. It decides whether a failure shows the full-screen
	 * error view or only a toast.
	 */
	private boolean firstLoad = true;

	private String orderId;
	private OrderDetailInfo orderInfo;
	
	private ScrollView scrollView;
	private ImageView goodsImg, goodsBuyImg;
	private TextView goodsTitle, goodsFrom, goodsPrice;
	private TextView typeText, meiliNumText, eventTitle;
	private ImageView eventGoImg;
	private View userLay, userLine, userNameLay;
	private TextView userName, userAddressTag, userAddress;
	private ImageView userGoImg;
	private TextView orderIdText, orderTimeText, orderTimeTag;
	private TextView expressTag, expressText;
	private ImageView orderGoImg;
	private TextView expressCopy;
	private LinearLayout submitLay, submit01Lay;
	private TextView submitText, submit02;
	private TextView submitTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		orderId = getIntent().getStringExtra("id");
		// With no order id nothing can be fetched, so the screen closes. The return keeps the
		// layout from being inflated and no request is sent.
		if (StringUtils.isEmpty(orderId)) {
			finish();
			return;
		}
		
		activity = this;

		setContentView(R.layout.lay_order_detail);
		// initViews must run before loadData, because the callback's bindData writes into these
		// view fields.
		initViews();
		loadData();
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.lay_order_detail_root_scrollview);
		goodsImg = (ImageView) findViewById(R.id.lay_order_detail_goods_img);
		goodsBuyImg = (ImageView) findViewById(R.id.lay_order_detail_goods_buy);
		goodsTitle = (TextView) findViewById(R.id.lay_order_detail_goods_title);
		goodsFrom = (TextView) findViewById(R.id.lay_order_detail_goods_from);
		goodsPrice = (TextView) findViewById(R.id.lay_order_detail_goods_price);
		goodsPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		typeText = (TextView) findViewById(R.id.lay_order_detail_type);
		meiliNumText = (TextView) findViewById(R.id.lay_order_detail_meilinum);
        eventTitle = (TextView) findViewById(R.id.lay_order_detail_event_title);
        eventGoImg = (ImageView) findViewById(R.id.lay_order_detail_evevt_go_img);
        userLay = findViewById(R.id.lay_order_detail_user_lay);
		userLine = findViewById(R.id.lay_order_detail_user_line);
		userNameLay = findViewById(R.id.lay_order_detail_user_name_lay);
		userName = (TextView) findViewById(R.id.lay_order_detail_user_name);
		userAddressTag = (TextView) findViewById(R.id.lay_order_detail_user_address_tag);
		userAddress = (TextView) findViewById(R.id.lay_order_detail_user_address);
		userGoImg = (ImageView) findViewById(R.id.lay_order_detail_user_go_img);
		orderIdText = (TextView) findViewById(R.id.lay_order_detail_order_id);
		orderTimeText = (TextView) findViewById(R.id.lay_order_detail_order_time);
		orderTimeTag = (TextView) findViewById(R.id.lay_order_detail_order_time_tag);
		expressTag = (TextView) findViewById(R.id.lay_order_detail_order_express_tag);
		expressText = (TextView) findViewById(R.id.lay_order_detail_order_express);
		orderGoImg = (ImageView) findViewById(R.id.lay_order_detail_order_go_img);
		expressCopy = (TextView) findViewById(R.id.lay_order_detail_order_express_copy);
		submitLay = (LinearLayout) findViewById(R.id.lay_order_detail_submit_lay);
		submit01Lay = (LinearLayout) findViewById(R.id.lay_order_detail_submit01_lay);
		submitText = (TextView) findViewById(R.id.lay_order_detail_submit);
		submit02 = (TextView) findViewById(R.id.lay_order_detail_submit02);
		// submit02 is the only listener attached here. The other listeners depend on order codes
		// and are set or cleared in bindData.
		submit02.setOnClickListener(this);
		submitTip = (TextView) findViewById(R.id.lay_order_detail_submit_tip);
	}
	
	private void bindData() {
		// fix() runs on the bean before any of its fields is read for display.
		orderInfo.fix();
		// The requested size is 60dp square, converted to pixels for the screen density and
		// center-cropped.
		GlideHelper.loadImageCropped(activity, orderInfo.cpicurl, goodsImg, UiUtils.dip2px(activity, 60.0F), UiUtils.dip2px(activity, 60.0F), GlideHelper.CropType.centerCrop);
		goodsTitle.setText(orderInfo.cname);
		goodsFrom.setText(orderInfo.slname);
		goodsPrice.setText("¥" + orderInfo.cprice);
		
		typeText.setText(orderInfo.getTypeName());
		// Only type "101" makes the event title tappable. Passing null clears a listener left by
		// an earlier bind, because bindData runs again after each reload.
		eventTitle.setOnClickListener(orderInfo.type.equals("101") ? this : null);
		
		// Type "1" or "2" hides the gold text and the event row, "3" shows the gold count, and
		// "101" shows the event title with its arrow. Other type codes leave these views as they
		// were.
		if (orderInfo.type.equals("1") || orderInfo.type.equals("2")) {
			meiliNumText.setVisibility(View.GONE);
			eventGoImg.setVisibility(View.GONE);
			eventTitle.setVisibility(View.GONE);
		} else if (orderInfo.type.equals("3")) {
			eventTitle.setVisibility(View.GONE);
			eventGoImg.setVisibility(View.GONE);
			meiliNumText.setVisibility(View.VISIBLE);
			meiliNumText.setText(orderInfo.gold + "美粒");
		} else if (orderInfo.type.equals("101")) {
		    meiliNumText.setVisibility(View.GONE);
		    eventTitle.setVisibility(View.VISIBLE);
            eventGoImg.setVisibility(View.VISIBLE);
            eventTitle.setText(orderInfo.info);
		}
		
		// For mold "1" the recipient section is shown. Its arrow and click handler exist only in
		// state "9". INVISIBLE rather than GONE keeps the arrow's space, so the row does not
		// shift.
		if (orderInfo.mold.equals("1")) { // 快递
			userLay.setVisibility(View.VISIBLE);
			userLine.setVisibility(View.VISIBLE);
			userGoImg.setVisibility(orderInfo.state.equals("9") ? View.VISIBLE : View.INVISIBLE);
			userLay.setOnClickListener(orderInfo.state.equals("9") ? this : null);
			// When address_is_invalid() returns true, the stored name, phone and address are
			// shown. Otherwise the name row is hidden and the tag shows a placeholder.
			if (orderInfo.address_is_invalid()) {
				userNameLay.setVisibility(View.VISIBLE);
				userName.setText(orderInfo.realname + " " + orderInfo.tel);
				userAddressTag.setText("收货地址：");
				userAddress.setText(orderInfo.getAddress());
			} else {
				userNameLay.setVisibility(View.GONE);
				userAddressTag.setText("未填写收货信息");
				userAddress.setText("");
			}
		} else {
			userLay.setVisibility(View.GONE);
			userLine.setVisibility(View.GONE);
		}
		
		orderIdText.setText(orderInfo.id);
		orderTimeTag.setText(orderInfo.getDatelineTag());
		orderTimeText.setText(orderInfo.getDatelineFormat());
		
		// States "1" and "2" hide the whole express row. In any other state the number is shown,
		// the tag is hidden in state "9", and the copy label is hidden in state "9" or mold "3".
		// The number is tappable, with an arrow, unless mold is "2".
		if (orderInfo.state.equals("2") || orderInfo.state.equals("1")) {
			expressText.setVisibility(View.GONE);
			expressTag.setVisibility(View.GONE);
			expressCopy.setVisibility(View.GONE);
			orderGoImg.setVisibility(View.INVISIBLE);
		} else {
			expressText.setVisibility(View.VISIBLE);
			expressTag.setVisibility(orderInfo.state.equals("9") ? View.GONE : View.VISIBLE);
			expressTag.setText(orderInfo.get_ex_Name());
			expressText.setText(orderInfo.get_ex_number());
			expressCopy.setVisibility(orderInfo.state.equals("9") ? View.GONE: (orderInfo.mold.equals("3") ? View.GONE : View.VISIBLE));
			expressText.setOnClickListener(orderInfo.mold.equals("2") ? null : this);
			orderGoImg.setVisibility(orderInfo.mold.equals("2") ? View.INVISIBLE : View.VISIBLE);
		}
		// This runs after the branch above so that state "9" always ends with the arrow hidden,
		// overriding what that branch set.
		if (orderInfo.state.equals("9")) {
			orderGoImg.setVisibility(View.INVISIBLE);
		}
		
		// only states 9, 4 and 3 have an action on the submit button
		submit01Lay.setOnClickListener(("9,4,3".contains(orderInfo.state)) ? this : null);
		// Example: state "3" gets the btn_login background and white text on both labels. State
		// "2" gets a white background and grey (0xFF999999) text.
		if ("9,4,3".contains(orderInfo.state)) {
			submit01Lay.setBackgroundResource(R.drawable.btn_login);
		} else {
			submit01Lay.setBackgroundColor(0xFFFFFFFF);
		}
		submitText.setTextColor("9,4,3".contains(orderInfo.state) ? 0xFFFFFFFF : 0xFF999999);
		submitTip.setTextColor("9,4,3".contains(orderInfo.state) ? 0xFFFFFFFF: 0xFF999999);
		
        // State "4" with istask "3" shows both buttons, and submit02 opens the photo upload.
        // Otherwise an empty state name hides the button row, and any other name shows one button
        // with submit02 hidden.
        if (orderInfo.state.equals("4") && orderInfo.istask.equals("3")) {
            submitLay.setVisibility(View.VISIBLE);
            submit01Lay.setBackgroundResource(R.drawable.btn_login);
            submit02.setVisibility(View.VISIBLE);
            submitText.setText(orderInfo.getStateName());
        } else if (StringUtils.isEmpty(orderInfo.getStateName())) {
			submitLay.setVisibility(View.GONE);
		} else {
			submitLay.setVisibility(View.VISIBLE);
			submit02.setVisibility(View.GONE);
			submitText.setText(orderInfo.getStateName());
		}
		if (StringUtils.isEmpty(orderInfo.getStateTip())) {
			submitTip.setVisibility(View.GONE);
		} else {
			submitTip.setVisibility(View.VISIBLE);
			submitTip.setText(orderInfo.getStateTip());
		}
	}

	/**
	 * Used for the first load and for the reloads after a submission. Only the first load shows
	 * the loading overlay; later results rebind the views in place.
	 */
	private void loadData() {
		if (firstLoad) {
			showLoadingView(STATE_LOADING);
		}

		ApiClient.getOrderDetail(activity, orderId, new ResultCallback() {

			@Override
			public void onSuccess(Object object) {
				orderInfo = (OrderDetailInfo) object;
				// A null result is routed into onFailure with -98, so both cases share one error
				// path.
				if (orderInfo == null) {
					onFailure(-98);
					return;
				}
				if (firstLoad) {
					hideLoadingView();
					firstLoad = false;
				}
				bindData();
			}

			@Override
			public void onFailure(int state) {
				if (firstLoad) {
					// The retry calls loadData again. firstLoad is still true, so the loading view
					// comes back.
					showErrorView(STATE_ERROR, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData();
						}
					});
				} else {
					UiUtils.showToast(activity, "加载失败");
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used when the recipient row starts EventUserInfoInput. The
		// orderInfo check skips the update when no order has been loaded.
		if (resultCode == RESULT_OK && requestCode == 1001 && data != null && orderInfo != null) {
			// Only the local bean and views change here. The server gets the address when
			// submitAddress runs from the state "9" button.
			userNameLay.setVisibility(View.VISIBLE);
			orderInfo.realname = data.getStringExtra("realname");
			orderInfo.tel = data.getStringExtra("tel");
			orderInfo.province = data.getStringExtra("province");
			orderInfo.city = data.getStringExtra("city");
			orderInfo.district = data.getStringExtra("district");
			orderInfo.address = data.getStringExtra("address");
			userName.setText(orderInfo.realname + " " + orderInfo.tel);
            userAddressTag.setText("收货地址：");
			if (orderInfo.address_is_invalid()) {
				userAddress.setText(orderInfo.getAddress());
			}
		}
	}
	
	private void submitAddress() {
		// The request is sent only when address_is_invalid() returns true; otherwise a toast asks
		// the user to complete the details.
		if (!orderInfo.address_is_invalid()) {
			UiUtils.showToast(activity, "请补全收货信息");
			return;
		}
		// The JSON is assembled by hand, and JSONObject.quote escapes each value and wraps it in
		// quotes. For example, id 7 and realname Li produce {"id":"7","realname":"Li",...}.
		String addressJson = "{\"id\":" + JSONObject.quote(orderInfo.id) + ",\"realname\":" + JSONObject.quote(orderInfo.realname) + ",\"tel\":"
                + JSONObject.quote(orderInfo.tel) + ",\"province\":" + JSONObject.quote(orderInfo.province) + ",\"city\":" + JSONObject.quote(orderInfo.city) + ",\"district\":" + JSONObject.quote(orderInfo.district)
                + ",\"address\":" + JSONObject.quote(orderInfo.address) + "}" ;
		
		ApiClient.submitOrderAddress(activity, addressJson, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                loadData();
                // Action 16 is the action OrderListActivity registers for, so the list can refresh
                // as well.
                sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(16));
            }

            @Override
            public void onFailure(int code) {
                UiUtils.showToast(activity, "请求失败,请重试！");
            }
        });
	}

	private void confirmReceipt() {
		// Reached from the submit button in state "3". On success the order is reloaded and action
		// 16 is broadcast, the same as after an address submission.
		ApiClient.confirmOrderReceipt(activity, orderInfo.id, new ResultCallback() {

			@Override
			public void onSuccess(Object object) {
				loadData();
				sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(16));
			}

			@Override
			public void onFailure(int code) {
				UiUtils.showToast(activity, "请求失败,请重试！");
			}
		});
	}

	/**
	 * Shows the back button and the title text, and wires the back button to onClick.
	 */
	protected boolean initTitleBar() {
		View backLeft = findViewById(R.id.base_banner_back_left);
		backLeft.setVisibility(View.VISIBLE);
		backLeft.setOnClickListener(this);

		TextView defaultText = (TextView) findViewById(R.id.base_banner_text_title);
		defaultText.setText("福利社订单");
		defaultText.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onBackAction() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.lay_order_detail_user_lay:
			if (orderInfo == null) {
				return;
			}
			// This repeats the state "9" condition used in bindData. Existing values are prefilled
			// only when address_is_invalid() returns true.
			if (!orderInfo.state.equals("9")) {
				return;
			}
			Intent intent = new Intent(activity, EventUserInfoInput.class);
			intent.putExtra("from", "UserInformationActivity");
			intent.putExtra("from_order", true);
			if (orderInfo.address_is_invalid()) {
				intent.putExtra("realname", orderInfo.realname);
				intent.putExtra("tel", orderInfo.tel);
				intent.putExtra("province", orderInfo.province);
				intent.putExtra("city", orderInfo.city);
                intent.putExtra("district", orderInfo.district);
				intent.putExtra("address", orderInfo.address);
			}
			startActivityForResult(intent, 1001);
			break;
		case R.id.lay_order_detail_event_title:
            Intent eventIntent = new Intent(activity, ActivityDetailsNew.class);
		    eventIntent.putExtra("id", orderInfo.eid);
		    startActivity(eventIntent);
		    break;
		// Only tappable when mold is not "2". For mold "3" the express number itself is passed as
		// the URL. For mold "1" the number is appended as the nu query parameter of a tracking
		// page.
		case R.id.lay_order_detail_order_express:
			Intent intent2 = new Intent(activity, WebActivity.class);
			if (orderInfo.mold.equals("3")) {
				intent2.putExtra("url", orderInfo.exnumber);
			} else if (orderInfo.mold.equals("1")) {
				intent2.putExtra("url", "http://m.kuaidi100.com/result.jsp?nu=" + orderInfo.exnumber);
			}
			startActivity(intent2);
			break;
		case R.id.lay_order_detail_submit01_lay:
			// State "9" submits the address and state "3" confirms receipt. In state "4", istask
			// "1" or "3" opens recipe upload, and istask "2" opens PaiUpLoad with type index 5 and
			// the goods id.
			if (orderInfo.state.equals("9")) {
				submitAddress();
			} else if (orderInfo.state.equals("4")) {
				if (orderInfo.istask.equals("1") || orderInfo.istask.equals("3")) {
				    startActivity(new Intent(activity, UpLoadRecipeCreate.class));
				} else if (orderInfo.istask.equals("2")){
					Intent intent3 = new Intent(activity, PaiUpLoad.class);
                    intent3.putExtra("paiTypeIndex", 5);
                    intent3.putExtra("gid", orderInfo.cid);
                    startActivity(intent3);
				}
			} else if (orderInfo.state.equals("3")) {
				confirmReceipt();
			}
			break;
		case R.id.lay_order_detail_goods_buy_lay:
			if (orderInfo == null) {
				return;
			}
			Intent intent33 = new Intent(activity, ShoppingGoodsDetailsActivity.class);
			intent33.putExtra("id", orderInfo.cid);
			startActivity(intent33);
			break;
        case R.id.lay_order_detail_submit02:
            // The same PaiUpLoad start as the istask "2" branch above. This button is visible only
            // for state "4" with istask "3".
            Intent intent3 = new Intent(activity, PaiUpLoad.class);
            intent3.putExtra("paiTypeIndex", 5);
            intent3.putExtra("gid", orderInfo.cid);
            startActivity(intent3);
            break;
		}
	}
}
