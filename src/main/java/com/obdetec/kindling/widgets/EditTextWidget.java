/*
 * Input field with an optional right-hand action label and a scan icon, configured from
 * EditTextWidget styled attributes. The single EventListener receives three kinds of string: the
 * trimmed text after every edit, the verification-code request when the label reads the get-code
 * text, and the scan request from the icon. startCount runs a countdown on a Timer thread and
 * hands each tick to a Handler, which rewrites the label. While the label shows the countdown it
 * matches neither action text, so taps on it do nothing.
 */
package com.obdetec.kindling.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.login.FindPasswordActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EditTextWidget extends BaseLinearLayout implements TextWatcher {

    // 控件
    private EditText mEditText;
    private TextView mFindBackPs;
    private ImageView mScanCodeImg;

    /**
     * mTimer, mCount and isCancel are shared between the Timer thread and the handler. mCount is
     * set to 60 in the constructor and again after each finished countdown.
     */
    private Timer mTimer;
    private int mCount;
    private TimerTask mTimerTask;
    private boolean isCancel;

    private EventListener mListener;

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    public EditTextWidget(Context context) {
        this(context, null);
    }

    public EditTextWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            mEditText = findViewById(R.id.id_editText);
            mFindBackPs = findViewById(R.id.id_findBackPs);
            mScanCodeImg = findViewById(R.id.id_scanCodeImg);

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextWidget);
            CharSequence hint = typedArray.getText(R.styleable.EditTextWidget_et_hint);
            if (!TextUtils.isEmpty(hint)) {
                mEditText.setHint(hint);
            }
            boolean findPassword = typedArray.getBoolean(R.styleable.EditTextWidget_et_showRight, false);
            if (findPassword) {
                mFindBackPs.setVisibility(VISIBLE);
            }
            CharSequence findPasswordText = typedArray.getText(R.styleable.EditTextWidget_et_rightText);
            if (!TextUtils.isEmpty(findPasswordText)) {
                mFindBackPs.setText(findPasswordText);
            }
            boolean scanCode = typedArray.getBoolean(R.styleable.EditTextWidget_et_showScan, false);
            if (scanCode) {
                mScanCodeImg.setVisibility(VISIBLE);
            }
            typedArray.recycle();
            isCancel = false;
            mCount = 60;
            mFindBackPs.setOnClickListener(this);
            mScanCodeImg.setOnClickListener(this);
            mEditText.addTextChangedListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Null or empty input is ignored and the old text stays. Otherwise the cursor moves to the end
     * of the new value. Setting the text triggers afterTextChanged, so the listener also receives
     * it.
     */
    public void setEditValue(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                mEditText.setText(value);
                mEditText.setSelection(value.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw, untrimmed text, or "" if reading it fails.
     */
    public String getEditValue() {
        try {
            return mEditText.getText().toString();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
            return "";
        }
    }

    public void showRightView(boolean isShow) {
        try {
            if (isShow) {
                mFindBackPs.setVisibility(VISIBLE);
            } else {
                mFindBackPs.setVisibility(GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_findBackPs:
                try {
                    if (mFindBackPs != null) {
                        // The action is picked by comparing the label with string resources, so it
                        // follows what the label shows. During a countdown the label reads the
                        // reload text, a number and 秒, so neither branch matches.
                        if (getResources().getString(R.string.find_password).equals(mFindBackPs.getText().toString())
                                /*找回密码*/) {
                            Map<String, Object> map = new HashMap<>();
                            // FindPasswordActivity gets TYPE set to
                            // Constants.platform.findPassword.
                            map.put("TYPE", Constants.platform.findPassword);
                            Tools.getInstance().intoParamIntent(mContext, FindPasswordActivity.class, map);
                        } else if (getResources().getString(R.string.obtain_auth_code)
                                .equals(mFindBackPs.getText().toString())
                                /*获取验证码*/) {
                            // The request goes out only while isCancel is false. Starting the
                            // countdown is left to the caller through startCount.
                            if (!isCancel) {
                                if (mListener != null) {
                                    mListener.listener(Constants.getInstance().getVerificationCode);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case R.id.id_scanCodeImg:
                try {
                    if (mListener != null) {
                        mListener.listener(Constants.getInstance().SCAN_CODE);
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Fires on every edit, including when the field becomes empty, with surrounding
            // whitespace trimmed.
            if (s != null && mListener != null) {
                mListener.listener(s.toString().trim());
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.eidttext_widget;
    }

    /**
     * 启动倒计时
     */
    public final void startCount(int... viewType) {
        // Cancelling first means repeated calls replace the timer rather than run two. mCount is
        // not reset here, so a call mid-countdown resumes from the current count. The first tick
        // runs at once and then one runs per second. With mCount at 60 the label shows 60 down to
        // 1, and the tick that finds 0 cancels the timer and sends the reload text instead.
        timerCancel();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Message message = Message.obtain();
                    message.what = 0;
                    if (mCount > 0) {
                        message.obj = mCount;
                    } else {
                        mTimer.cancel();
                        message.obj = getResources().getString(R.string.reload);
                    }
                    // Counted down before the message goes, so the handler's reset to 60 comes last.
                    mCount--;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * 取消定时器
     */
    public void timerCancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Built with the no-argument constructor, it posts to the looper of the thread that creates
     * the widget. The label changes from Timer ticks therefore run there, not on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /*倒计时*/
            String seconds = msg.obj.toString();
            // A message carrying the reload text ends the countdown: the count and isCancel are
            // reset and the label is left reading the reload text. Any other value is a second
            // count, shown between the reload text and 秒.
            if (seconds.equals(getResources().getString(R.string.reload))) {
                mCount = 60;
                isCancel = false;
                mFindBackPs.setText(seconds);
            } else {
                mFindBackPs.setText(getResources().getString(R.string.reload) + " " + seconds + " " + "秒");
            }
        }
    };
}
