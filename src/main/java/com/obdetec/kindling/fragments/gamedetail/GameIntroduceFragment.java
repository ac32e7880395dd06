/*
 * Shows a game's introduction text and a row of screenshots on its detail page. getInstance packs
 * the HTML intro and a JSON array of image URLs into the arguments, and onCreate reads them back
 * into fields. initView finds the views and initData fills them, so initData needs both to have
 * run first. The intro starts collapsed to two lines with the unfold label visible; tapping that
 * label, wired up in initEvent, lifts the limit and hides the label. Every step logs and swallows
 * its own exceptions.
 */
package com.obdetec.kindling.fragments.gamedetail;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.home.GameDetailImage;

/**
 * 游戏简介
 */
public class GameIntroduceFragment extends KindlingFragment {
    private String mGametext;
    private TextView mIntroduceView;
    private TextView mUnfoldView;
    private String mMorepic;
    private Gson mGson;
    private LinearLayout mLayout;

    /**
     * 获得实例对象
     *
     * @param gameText 游戏简介
     * @param morePic 更多截图
     * @return
     */
    public static KindlingFragment getInstance(String gameText, String morePic) {
        // Builds the instance in the base class's static mFragment and returns that field, so the
        // values travel in the argument Bundle under the GAMETEXT and MOREPIC keys that onCreate
        // reads.
        try {
            mFragment = new GameIntroduceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("GAMETEXT", gameText);
            bundle.putString("MOREPIC", morePic);
            mFragment.setArguments(bundle);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                mGametext = getArguments().getString("GAMETEXT");
                mMorepic = getArguments().getString("MOREPIC");
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }



    @Override
    protected int getResourceId() {
        return R.layout.fragment_game_introduce;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        try {
            mIntroduceView = (TextView) rootView.findViewById(R.id.id_introduceView);
            mUnfoldView = (TextView) rootView.findViewById(R.id.id_unfoldView);
            mLayout = (LinearLayout) rootView.findViewById(R.id.id_layout);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mGson = new Gson();
            mIntroduceView.setMaxLines(2);
            mUnfoldView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mGametext)) {
                // Html.fromHtml renders the tags in the intro text; a null or empty text leaves
                // whatever the layout put in the view.
                mIntroduceView.setText(Html.fromHtml(mGametext));
            }

            if (!TextUtils.isEmpty(mMorepic)) {
                // Expects a JSON array of strings, e.g. ["a.png","b.png"] gives two entries and so
                // two image views; a literal null gives null, which the next check skips.
                String[] pictures = mGson.fromJson(mMorepic, String[].class);
                if (pictures != null) {
                    // Clears earlier images so that running initData again does not append a
                    // second set.
                    mLayout.removeAllViews();
                    for (int i = 0; i < pictures.length; i++) {
                        GameDetailImage image = new GameDetailImage(getActivity());
                        image.setGameDetailImg(pictures[i]);
                        mLayout.addView(image);
                    }
                }
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mUnfoldView.setOnClickListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String json) {
        super.serviceJsonData(json);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_unfoldView:
                // 100 lines serves as the expanded height, and the label goes away because nothing
                // is left to unfold.
                mIntroduceView.setMaxLines(100);
                mUnfoldView.setVisibility(View.GONE);
                break;
        }
    }
}
