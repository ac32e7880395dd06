/*
 * Drives sign-up in two modes that share one set of fields. initView binds the widgets, and
 * initData sets phone mode. initEvent wires the listeners, which keep the register button enabled
 * only while all three fields hold text and the agreement box is ticked. A click on the register
 * button posts the fields to a mode-specific endpoint. serviceJsonData then stores the returned
 * token and user info and routes to the next screen, which also depends on the mode.
 */
package com.obdetec.kindling.activity.login;

import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.RequestTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.EditTextWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers either by phone (the default, isAccountRegister false) or by account name (true). The same
 * three fields serve both modes: the account field takes the phone or the account name, and the
 * confirm field takes the SMS code or the repeated password.
 */
public class RegisterActivity extends KindlingActivity implements CompoundButton.OnCheckedChangeListener {
	private TextView mRegisterWayView;  //注册方式
	private TextView mNotRecommendView; //暂不推荐
	private EditTextWidget mAccountWidget;  //登陆账号
	private EditTextWidget mPutPasswordWidget;   //输入密码
	private EditTextWidget mConfirmPasswordWidget;  //确认密码
	private CheckBox mUserAgreementBox;     //用户服务协议按钮组
	private Button mRegisterButton;     //注册按钮
	private TextView mRegisterView;

	/**
	 * Read by registerAccount and serviceJsonData to pick the endpoint, parameter names and next
	 * screen; only the mode-switch view in onClick flips it after initData sets it to false.
	 */
	private boolean isAccountRegister;

	@Override
	protected void initView() {
		super.initView();
		mRegisterWayView = (TextView) findViewById(R.id.id_registerWayView);
		mNotRecommendView = (TextView) findViewById(R.id.id_notRecommendView);
		mAccountWidget = (EditTextWidget) findViewById(R.id.id_accountWidget);
		mPutPasswordWidget = (EditTextWidget) findViewById(R.id.id_putPasswordWidget);
		mConfirmPasswordWidget = (EditTextWidget) findViewById(R.id.id_confirmPasswordWidget);
		mUserAgreementBox = (CheckBox) findViewById(R.id.id_userAgreementBox);
		mRegisterButton = (Button) findViewById(R.id.id_registerButton);
		mRegisterView = (TextView) findViewById(R.id.id_registerView);
	}

	@Override
	protected void initData() {
		super.initData();
		try{
			String registerAgreement = getResources().getString(R.string.kindling_user_agreement);
			// Html.fromHtml lets markup inside the agreement string show as styled text on the
			// checkbox label.
			mUserAgreementBox.setText(Html.fromHtml(registerAgreement));
			isAccountRegister = false;  //默认是手机注册
			// Applies phone-mode input types, hints and labels so the screen matches the flag set
			// just above.
			setPhoneRegister();
			//密码输入框属性
			mPutPasswordWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		try{
			// All three views send clicks to onClick; the agreement box also reports check changes
			// to onCheckedChanged, which reruns the same enable rule.
			mRegisterButton.setOnClickListener(this);
			mUserAgreementBox.setOnClickListener(this);
			mRegisterView.setOnClickListener(this);
			mUserAgreementBox.setOnCheckedChangeListener(this);
			// The three field listeners share one rule: enable only when this field's reported
			// value is non-empty, the other two fields have text and the box is ticked; for
			// example, account and password typed with confirm empty gives 0.5, disabled.
			mAccountWidget.setmListener(new EventListener() {
				@Override
				public void listener(String... value) {
					try{
						if(value != null && value.length > 0 && !TextUtils.isEmpty(value[0])){
							if (mPutPasswordWidget != null && mPutPasswordWidget.getEditValue().length() > 0
									&& mConfirmPasswordWidget.getEditValue().length() > 0
									&& mUserAgreementBox.isChecked()) {
								setRegisterButtonStatus(1);
							} else {
								setRegisterButtonStatus(0.5f);
							}
						}else {
							setRegisterButtonStatus(0.5f);
						}
					}catch (Exception e){
						Tools.getInstance().printLog(e);
					}
				}
			});
			/*输入密码*/
			mPutPasswordWidget.setmListener(new EventListener() {
				@Override
				public void listener(String... value) {
					try{
						if(value != null && value.length > 0 && !TextUtils.isEmpty(value[0])){
							if (mAccountWidget != null && mAccountWidget.getEditValue().length() > 0
									&& mConfirmPasswordWidget.getEditValue().length() > 0
									&& mUserAgreementBox.isChecked()) {
								setRegisterButtonStatus(1);
							} else {
								setRegisterButtonStatus(0.5f);
							}
						}else {
							setRegisterButtonStatus(0.5f);
						}
					}catch (Exception e){
						Tools.getInstance().printLog(e);
					}
				}
			});
			mConfirmPasswordWidget.setmListener(new EventListener() {
				@Override
				public void listener(String... value) {
					try{
						// A value equal to Constants' getVerificationCode field is taken as a
						// request for an SMS code, not as typed text, so it calls
						// getVerificationCode and leaves the button state as it was.
						if(value != null && value.length > 0 && !TextUtils.isEmpty(value[0])){
							//获取验证码
							if(value[0].equals(Constants.getInstance().getVerificationCode)){
								getVerificationCode();
							}else{
								if (mAccountWidget != null && mAccountWidget.getEditValue().length() > 0
										&& mPutPasswordWidget.getEditValue().length() > 0
										&& mUserAgreementBox.isChecked()) {
									setRegisterButtonStatus(1);
								} else {
									setRegisterButtonStatus(0.5f);
								}
							}
						}else {
							setRegisterButtonStatus(0.5f);
						}
					}catch (Exception e){
						Tools.getInstance().printLog(e);
					}
				}
			});
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	/**
	 * Only an exact 1 enables the button at full opacity; any other value, such as 0.8, gives 0.5
	 * and disabled.
	 */
	private void setRegisterButtonStatus(float alpha) {
		try{
			if (alpha == 1) {
				mRegisterButton.setAlpha(1);
				mRegisterButton.setEnabled(true);
			} else {
				mRegisterButton.setAlpha(0.5f);
				mRegisterButton.setEnabled(false);
			}
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	/**
	 * Phone mode: numeric keyboards for the phone and the code, the note hidden, the confirm
	 * widget's right view shown, and the switch view labelled with the other mode.
	 */
	private void setPhoneRegister() {
		try{
			mAccountWidget.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			mConfirmPasswordWidget.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			mNotRecommendView.setVisibility(View.GONE);
			mRegisterView.setText(R.string.kindling_account_register);
			mRegisterWayView.setText(R.string.phone_register);
			mAccountWidget.getEditText().setHint(R.string.please_put_phone);
			mConfirmPasswordWidget.showRightView(true);
			mConfirmPasswordWidget.getEditText().setHint(R.string.please_put_auth_code);
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	/**
	 * Account mode mirrors phone mode: text input for the account name, a masked confirm field for
	 * the repeated password, the note shown and the right view hidden.
	 */
	private void setKindlingRegister() {
		try{
			mAccountWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
			mConfirmPasswordWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mNotRecommendView.setVisibility(View.VISIBLE);
			mRegisterView.setText(R.string.phone_register);
			mRegisterWayView.setText(R.string.kindling_account_register);
			mAccountWidget.getEditText().setHint(R.string.letter_under_line);
			mConfirmPasswordWidget.showRightView(false);
			mConfirmPasswordWidget.getEditText().setHint(R.string.again_put_password);
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.id_registerButton:
				registerAccount();
				break;
			case R.id.id_registerView:
				// Flip first, then rebuild. Typed text is not cleared and the enable rule is not
				// rerun, so the button keeps the state it had in the previous mode.
				isAccountRegister = !isAccountRegister;
				if (isAccountRegister) {
					setKindlingRegister();  //1.设置账号注册
				} else {
					setPhoneRegister(); //2.设置手机号注册
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try{
			if (isChecked && mPutPasswordWidget.getEditValue().length() > 0
					&& mConfirmPasswordWidget.getEditValue().length() > 0
					&& mAccountWidget.getEditValue().length() > 0) {
				setRegisterButtonStatus(1);
			} else {
				setRegisterButtonStatus(0.5f);
			}
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	@Override
	protected int getResouceLayoutId() {
		return R.layout.activity_register;
	}

	/*获取验证码*/
	private void getVerificationCode(){
		try{
			// The account field holds the phone number in this mode; "reg" names the purpose, and
			// the confirm widget is handed over along with the activity.
			String phone = mAccountWidget.getEditValue();
			RequestTools.getInstance().requestVerificationCode("reg", phone, this, mConfirmPasswordWidget);
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	/*注册账号*/
	private void registerAccount(){
		try{
			// Values are read at click time with no further checks; the enable rule in the
			// listeners is the only gate on empty fields.
			String putAccountValue = mAccountWidget.getEditValue();
			String putPasswordValue = mPutPasswordWidget.getEditValue();
			String confirmValue = mConfirmPasswordWidget.getEditValue();
			Map<String, String> params = new HashMap<>();
			// Phone registration is the default endpoint; account mode overwrites it and sends the
			// confirm value as reply_passwd instead of vcode.
			String url = "index/regphone";
			if (isAccountRegister) {
				//当前是账号注册
				params.put("account", putAccountValue);
				params.put("passwd", putPasswordValue);
				params.put("reply_passwd", confirmValue);
				url = "index/regaccount";
			} else {
				//当前是手机号注册
				params.put("phone", putAccountValue);
				params.put("passwd", putPasswordValue);
				params.put("vcode", confirmValue);
			}
			// The activity itself is passed as the request callback.
			OkHttpUtil.getInstance().postHttp(url, params, this);
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	@Override
	protected void serviceJsonData(String jsonData) {
		super.serviceJsonData(jsonData);
		try{
			// An empty response changes nothing and leaves the user on this screen.
			if(!TextUtils.isEmpty(jsonData)){
				Map<String, Object> dataMap = JsonConvertor.getMap(jsonData);
				String token = Tools.getInstance().getString(dataMap.get("token"));
				String info = Tools.getInstance().getString(dataMap.get("info"));//获取用户信息
				// The info value is itself a JSON string, so it is parsed a second time to reach
				// inviter_code.
				Map<String,Object>userMap=JsonConvertor.getMap(info);
				String inviteCode = Tools.getInstance().getString(userMap.get("inviter_code"));
				/*把用户信息保存到数据库中*/
				DbCacheTools.getInstance().saveUserInfo(this, info);
				Constants.getInstance().inviteCode = inviteCode;
				SharePreUtil.saveString(this, "TOKEN_KEY", token);
				// Account sign-ups go on to FindPasswordActivity with the bindPhone type; phone
				// sign-ups go to the invite-code screen. This activity is not finished in either
				// case.
				if (isAccountRegister) {
					//当前是账号注册
					Map<String, Object> params = new HashMap<>();
					params.put("TYPE", Constants.platform.bindPhone);   //绑定手机号
					Tools.getInstance().intoParamIntent(this, FindPasswordActivity.class, params);
				} else {
					//手机号注册
					Tools.getInstance().intoIntent(RegisterActivity.this, FillInInviteCodeActivity.class);
				}
			}
		}catch (Exception e){
			Tools.getInstance().printLog(e);
		}
	}

	@Override
	public void onRequestFail(String errorMsg, int requestCode) {
		super.onRequestFail(errorMsg, requestCode);
	}
}
