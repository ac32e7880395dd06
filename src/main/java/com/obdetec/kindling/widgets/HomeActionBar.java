/*
 * Home screen top bar with a search area and two buttons, each opening a different screen. The
 * constructor finds the child views and shows a top spacer when the hosting activity reports a
 * notch screen. It registers this view as the click listener for all three targets, and onClick
 * dispatches on the clicked view's id. Search opens GameSearchTypeAcitivity, the message button
 * opens HtmlActivity with a fixed page address and a localized title, and the download button
 * opens DownloadUpdateActivity.
 */
package com.obdetec.kindling.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norrono.library.util.AndroidBug54971Workaround;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.DownloadUpdateActivity;
import com.obdetec.kindling.activity.home.GameSearchTypeAcitivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.basepackage.KindlingLinearLayout;
import com.obdetec.kindling.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class HomeActionBar extends KindlingLinearLayout {
    private ConstraintLayout mSearchLayout;
    private Button mMessageView;
    private Button mDownloadView;
    private TextView mTextView;
    /**
     * Spacer that is made visible only on notch screens; otherwise it keeps the visibility given
     * in the layout.
     */
    private View mViewTop;
    private LottieAnimationView mMessageLottieView;

    public HomeActionBar(Context context) {
        this(context, null);
    }

    public HomeActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to Activity only for the notch check. That check has its own try, so a
     * non-Activity context skips the spacer but still reaches the listener setup. A failure in the
     * outer block is swallowed without logging, and any listeners not yet registered stay unset.
     */
    public HomeActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            mSearchLayout = (ConstraintLayout) this.findViewById(R.id.id_searchLayout);
            mTextView = this.findViewById(R.id.id_textView);
            mMessageView = this.findViewById(R.id.id_messageView);
            mDownloadView = this.findViewById(R.id.id_downloadView);
            mViewTop = this.findViewById(R.id.id_viewTop);

            try {
                // 判断是否刘海屏
                if (AndroidBug54971Workaround.hasNotchScreen((Activity) context)) {
                    mViewTop.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
            }

            mSearchLayout.setOnClickListener(this);
            mMessageView.setOnClickListener(this);
            mDownloadView.setOnClickListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before the id dispatch. Ids not listed below fall through with no
        // action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_searchLayout:
                try {
                    Tools.getInstance().intoIntent(mContext, GameSearchTypeAcitivity.class);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;

            case R.id.id_messageView:
                try {
                    // The page address and title go into a map under the keys URL and TITLE. If
                    // building the map or launching the screen fails, the error is logged and the
                    // tap does nothing else.
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("URL", "https://app.example/h5/#/pages/index/msg?platform=android");
                    paramMap.put("TITLE", getResources().getString(R.string.message_center));
                    Tools.getInstance().intoParamIntent(mContext, HtmlActivity.class, paramMap);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case R.id.id_downloadView:
                try {
                    Tools.getInstance().intoIntent(mContext, DownloadUpdateActivity.class);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
        }
    }

    /**
     * Layout resource for this bar; the ids looked up in the constructor are expected to come from
     * it.
     */
    @Override
    public int getResourceId() {
        return R.layout.home_action_bar;
    }
}
