/*
 * Search bar combining an ActionBar, an EditText and a clear icon. A search starts either from the
 * keyboard search key or when the ActionBar reports the skip action. Both paths go through
 * searchData, which records the keyword through DbTools. It then opens GameSearchActivity when
 * hosted in GameSearchTypeAcitivity, or otherwise hands the keyword to the registered
 * EventListener. Typing toggles the clear icon, and clicking the icon empties the field.
 */
package com.obdetec.kindling.widgets.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameSearchActivity;
import com.obdetec.kindling.activity.home.GameSearchTypeAcitivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;
import com.widgetlibrary.basepackage.BaseLinearLayout;

import java.util.HashMap;
import java.util.Map;

public class SearchActionBar extends BaseLinearLayout {

    private ActionBar mActionBar;

    private ImageView mDeleteImg;

    private EditText mSearchEdit;

    /**
     * Receives the keyword from searchData only when the host context is not
     * GameSearchTypeAcitivity; it may stay null, and then the search is only recorded.
     */
    private EventListener mListener;


    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    public SearchActionBar(Context context) {
        this(context, null);
    }

    public SearchActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            mActionBar = (ActionBar) findViewById(R.id.id_actionBar);
            mSearchEdit = (EditText) findViewById(R.id.id_searchEdit);
            mDeleteImg = (ImageView) findViewById(R.id.id_deleteImg);
            // The clear icon reports to this view's own onClick, which is why the class must act
            // as a click listener.
            mDeleteImg.setOnClickListener(this);
            mActionBar.setmListener(new EventListener() {
                @Override
                public void listener(String... args) {
                    try {
                        // The skip constant is compared as text because the ActionBar passes its
                        // events as strings. Any other action, or a missing argument, is ignored.
                        String action = Constants.actionType.skip + "";
                        if (args != null && args.length > 0) {
                            String value = args[0];
                            if (value.equals(action)) {
                                searchData();
                            }
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        try {
                            searchData();
                        } catch (Exception e) {
                            Tools.getInstance().printLog(e);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the default editor handling
                    // still runs after the search.
                    return false;
                }
            });
            mSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // The clear icon is visible only while the field has text. This also hides
                        // it when onClick empties the field.
                        if (editable != null && editable.toString() != null && editable.toString().length() > 0) {
                            mDeleteImg.setVisibility(VISIBLE);
                        } else {
                            mDeleteImg.setVisibility(GONE);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void searchData() {
        try {
            // Empty input does nothing: no record, no navigation and no listener call. The field
            // is read again for each use.
            if (!TextUtils.isEmpty(getEditTextValue())) {
                DbTools.getInstance().gameSearch(mContext, getEditTextValue());
                // The host context picks the route: from the type screen a new GameSearchActivity
                // opens with the KEYWORD extra, and anywhere else the listener handles the search
                // in place.
                if (mContext instanceof GameSearchTypeAcitivity) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("KEYWORD", getEditTextValue());
                    Tools.getInstance().intoParamIntent(mContext, GameSearchActivity.class, map);
                } else if (mListener != null) {
                    mListener.listener(getEditTextValue());
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    @Override
    public int getResourceId() {
        return R.layout.search_action_bar;
    }

    @Override
    public void onClick(View view) {
        // Base handling runs first, and only the clear icon id is handled here.
        super.onClick(view);
        if (view.getId() == R.id.id_deleteImg) {
            mSearchEdit.setText("");
            mDeleteImg.setVisibility(GONE);
        }
    }

    /**
     * 设置搜索框内容
     *
     * @param value
     */
    public void setEditTextValue(String value) {
        try {
            // Empty values are ignored, so this cannot clear the field; onClick does that.
            if (!TextUtils.isEmpty(value)) {
                mSearchEdit.setText(value);
                // Places the cursor after the inserted text.
                mSearchEdit.setSelection(value.length());
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 获取搜索框内容
     *
     * @return
     */
    public String getEditTextValue() {
        try {
            // Returns an empty string rather than null if reading the field throws.
            return mSearchEdit.getText().toString();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return "";
    }
}
