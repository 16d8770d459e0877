/*
 * Builds a password field from an EditText, a show/hide toggle and a clear button, and reports
 * whether the typed password is acceptable. setupViews (or setup) must run before getText, since
 * it creates the input. Each edit then updates the clear button and calls updateValidity, which
 * sends the result to the listener from set_listener. A valid password has at least 6 characters,
 * plus a letter and a digit unless set_isLogin(true) was called.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.util.MscTools;

/**
 * 密码
 */
public class PassWordView extends RelativeLayout {
	/** The validity listener of the reset screen. */
	public interface TextChangeListener extends AutoCompleteTextViewEx.PasswordValidityListener {
		/**
		 * Receives the value passed to onValidityChanged, through the default method below.
		 */
		void textChange(boolean validate);

		@Override
		default void onValidityChanged(boolean valid) {
			textChange(valid);
		}
	}

	/**
	 * Null until set_listener is called; while it is null, validity is not computed.
	 */
	private AutoCompleteTextViewEx.PasswordValidityListener listener;
	private Context context;
	/**
	 * Read on every check, so it should be set before text is typed; false demands both letters
	 * and digits.
	 */
	private boolean isLogin;
	private EditText _passwordInput;

	public PassWordView(Context context) {
		this(context, null);
	}

	public PassWordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	private void updateValidity(String newPassWord) {
		if (listener == null) return;

		// 密码是六位以上，非登录时须同时包含数字和字母
		if (newPassWord == null || newPassWord.length() < 6 || (!isLogin && !newPassWord.matches(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*"))) {
			listener.onValidityChanged(false);// 密码无效
		} else {
			listener.onValidityChanged(true);// 密码有效
		}
	}

	public void setupViews() {
		// 5dp in pixels. The buttons below are 40dp square with 15dp left/top and 10dp
		// right/bottom padding, leaving 15dp for the image.
		int margin = MscTools.dpToPx(context, 5);
		// 密码输入框
		_passwordInput = new EditText(this.context);// 密码
		LayoutParams passwordInputParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The input stretches up to the clear button, which sits left of the show toggle at the
		// right edge. RelativeLayout resolves these rules by id at layout time, so the input can
		// be added last.
		passwordInputParams.addRule(RelativeLayout.LEFT_OF, R.id.msc_input_password_delete);
		_passwordInput.setLayoutParams(passwordInputParams);
		_passwordInput.setBackgroundColor(0x00000000);
		_passwordInput.setHintTextColor(0xffdddddd);
		_passwordInput.setTextSize(22);
		_passwordInput.setHint("密码");
		MscTools.setMaxLength(this.context, _passwordInput, 25, "密码不能超过25位");
		_passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// 显示密码
		final ImageView _passwordShow = new ImageView(this.context);
		LayoutParams passwordShowParams = new LayoutParams(8 * margin, 8 * margin);
		passwordShowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		passwordShowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		_passwordShow.setLayoutParams(passwordShowParams);
		_passwordShow.setPadding(3 * margin, 3 * margin, 2 * margin, 2 * margin);
		_passwordShow.setScaleType(ImageView.ScaleType.FIT_XY);
		_passwordShow.setImageResource(R.drawable.selector_password_showorhide);
		_passwordShow.setId(R.id.msc_input_password_show);
		_passwordShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means the password is shown as plain text. The cursor is saved and
				// restored because swapping the transformation can move it.
				int selectionStart = _passwordInput.getSelectionStart();
				_passwordShow.setSelected(!_passwordShow.isSelected());
				_passwordInput.setTransformationMethod(_passwordShow.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				_passwordInput.setSelection(selectionStart);
			}
		});

		// 删除按钮
		final ImageView _deletePassword = new ImageView(this.context);
		LayoutParams deletePasswordParams = new LayoutParams(8 * margin, 8 * margin);
		deletePasswordParams.addRule(RelativeLayout.LEFT_OF, R.id.msc_input_password_show);
		deletePasswordParams.addRule(RelativeLayout.CENTER_VERTICAL);
		_deletePassword.setLayoutParams(deletePasswordParams);
		_deletePassword.setScaleType(ImageView.ScaleType.FIT_XY);
		_deletePassword.setPadding(3 * margin, 3 * margin, 2 * margin, 2 * margin);
		_deletePassword.setImageResource(R.drawable.delete_edittext);
		_deletePassword.setId(R.id.msc_input_password_delete);
		_deletePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through the TextWatcher, which hides this button and reports the
				// empty text as invalid.
				_passwordInput.setText("");
			}
		});
		// INVISIBLE keeps the button's space, so the input's width does not change when text
		// appears.
		_deletePassword.setVisibility(View.INVISIBLE);

		// 添加
		this.addView(_passwordShow);
		this.addView(_deletePassword);
		this.addView(_passwordInput);

		_passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {// s表示改变前的字符串
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {// s表示改变后的字符串

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including programmatic setText, so the clear button and
				// validity stay in step with the text.
				_deletePassword.setVisibility((s != null && s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
				updateValidity(s.toString());
			}
		});
	}

	public String getText() {
		return this._passwordInput.getText().toString();
	}

	public void set_isLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void set_listener(AutoCompleteTextViewEx.PasswordValidityListener listener) {
		this.listener = listener;
		// Reports the empty starting state at once; it is always invalid, being shorter than 6
		// characters.
		updateValidity("");
	}

	public void setup() {
		setupViews();
	}

}
