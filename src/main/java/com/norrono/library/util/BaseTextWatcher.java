/*
 * Watches an EditText and reports to a listener whether its text is acceptable. In limit mode,
 * afterTextChanged cuts text longer than mMaxValue and keeps the cursor within range. It then
 * calls onCallback(true), followed by onCallback(false) when the text is shorter than mMinValue,
 * so one edit can produce two calls. Without the limit, any non-empty text reports true and moves
 * the cursor to the end.
 */
package com.norrono.library.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norrono.library.interfaces.JWTextWatcherListener;

public class BaseTextWatcher implements TextWatcher {

    private JWTextWatcherListener mListener;
    private EditText mEditText;
    private boolean isLimit;
    private int mMaxValue;
    private int mMinValue;

    public BaseTextWatcher(EditText editText, int minValue, int maxValue,
            boolean isLimit, JWTextWatcherListener listener) {
        mListener = listener;
        mEditText = editText;
        this.isLimit = isLimit;
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isLimit) {
            int length = mEditText.getText().length();
            if (length > mMaxValue) {
                int selEndIndex = Selection.getSelectionEnd(s);
                String str = s.toString();
                // 新字符串
                String newStr = str.substring(0, mMaxValue);
                // setText changes the text again, so the watcher runs once more if it is attached
                // to this EditText; that nested pass finds the length within the maximum and does
                // not cut again.
                mEditText.setText(newStr);
                Editable newEditable = mEditText.getText();

                // 新字符串的长度
                int newLen = newEditable.length();
                // Example: with a maximum of 5, "abcdef" with the cursor at 6 becomes "abcde", and
                // the cursor is clamped to 5.
                if (selEndIndex > newLen) {
                    selEndIndex = newEditable.length();
                }
                // 设置新光标所在的位置
                Selection.setSelection(newEditable, selEndIndex);
            }
            mListener.onCallback(true);
            if (length < mMinValue) {
                mListener.onCallback(false);
            }
        } else {
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                mListener.onCallback(true);
                mEditText.setSelection(s.length());
            } else {
                mListener.onCallback(false);
            }
        }
    }
}
