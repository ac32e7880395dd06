/*
 * Header of a game detail page. The caller passes a map of game fields to detailGameViewValue,
 * which fills the icon, name, ratios, type, size, version, player count and up to two tips. It
 * then reads the cached user info to decide whether the promotion block is shown. The constructor
 * wires the promotion block and the discount label to this view's onClick, and the ratio badge is
 * wired only when its value is "?". onClick turns these taps into a toast, a launch of
 * KindlingMainActivity with type "1", or the customer service page in HtmlActivity.
 */
package com.obdetec.kindling.widgets.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;
import com.widgetlibrary.utils.ImgUtils;

import java.util.HashMap;
import java.util.Map;

public class DetailGameView extends BaseLinearLayout {
    private ImageView mGameIconImg;
    private TextView mGameNameView, mLoseView, mDivideIntoView, mGameTypeView, mGameSizeView, mGameVersionView, mPersonGameView,
            mGiftView, mActivityView, mDiscountView, mUpgradeView;
    private View id_view1, id_view2;
    private RelativeLayout mPromotionLayout;
    private DetailGameLabelView mCashCouponLabelView, mDiscountLabelView;
    /**
     * A single Gson instance, reused on each call to parse the tip JSON array.
     */
    private Gson mGson;

    public DetailGameView(Context context) {
        this(context, null);
    }

    public DetailGameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            mGameIconImg = (ImageView) this.findViewById(R.id.id_gameIconImg);
            mGameNameView = (TextView) this.findViewById(R.id.id_gameNameView);
            mLoseView = (TextView) this.findViewById(R.id.id_loseView);
            mDivideIntoView = (TextView) this.findViewById(R.id.id_divideIntoView);
            mGameTypeView = (TextView) this.findViewById(R.id.id_gameTypeView);
            mGameSizeView = (TextView) this.findViewById(R.id.id_gameSizeView);
            id_view1 = (View) this.findViewById(R.id.id_view1);
            id_view2 = (View) this.findViewById(R.id.id_view2);
            mGameVersionView = (TextView) this.findViewById(R.id.id_gameVersionView);
            mPersonGameView = (TextView) this.findViewById(R.id.id_personGameView);
            mGiftView = (TextView) this.findViewById(R.id.id_giftView);
            mActivityView = (TextView) this.findViewById(R.id.id_activityView);
            mDiscountView = (TextView) this.findViewById(R.id.id_discountView);
            mUpgradeView = (TextView) this.findViewById(R.id.id_upgradeView);
            mCashCouponLabelView = (DetailGameLabelView) this.findViewById(R.id.id_cashCouponLabelView);
            mDiscountLabelView = (DetailGameLabelView) this.findViewById(R.id.id_discountLabelView);
            mPromotionLayout = (RelativeLayout) this.findViewById(R.id.id_promotionLayout);
            mGson = new Gson();

            mPromotionLayout.setOnClickListener(this);
            mDiscountLabelView.setOnClickListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * The method can be called again with new data, but views are only overwritten, never reset.
     * For example, mDiscountView, or mActivityView when the new map has only one tip, keeps its
     * earlier content if the new map does not set it.
     */
    public void detailGameViewValue(Map<String, Object> detailMap) {
        try {
            if (detailMap != null) {
                String iconValue = Tools.getInstance().getString(detailMap.get("icon"));
                String gameNameValue = Tools.getInstance().getString(detailMap.get("gamename"));
                String disRatioValue = Tools.getInstance().getString(detailMap.get("dis_ratio"));
                String oneRatioValue = Tools.getInstance().getString(detailMap.get("one_ratio"));
                String gameTypeValue = Tools.getInstance().getString(detailMap.get("gametype"));
                String fileSizeValue = Tools.getInstance().getString(detailMap.get("filesize"));
                String verNameValue = Tools.getInstance().getString(detailMap.get("ver_name"));
                String playNumValue = Tools.getInstance().getString(detailMap.get("play_num"));
                String tipValue = Tools.getInstance().getString(detailMap.get("tip"));
                String platformId = Tools.getInstance().getString(detailMap.get("platform_id"));

                DisplayImageOptions options = ImgUtils.mImageOptions();
                ImageLoader.getInstance().displayImage(iconValue, mGameIconImg, options);

                mGameNameView.setText(gameNameValue);

                // A ratio of 10 or more hides the badge. Below that the badge is shown with the 折
                // suffix, so "8.5" becomes "8.5折". When the value is the literal "?", the badge is
                // also made clickable, and that listener stays attached on later calls.
                if (Tools.getInstance().getFloat(disRatioValue) >= 10) {
                    mLoseView.setVisibility(View.GONE);
                } else {
                    mLoseView.setText(disRatioValue + "折");
                    mLoseView.setVisibility(View.VISIBLE);
                    if (disRatioValue.equals("?")) {
                        mLoseView.setOnClickListener(this);
                    }
                }

                // Only the exact string "0" hides the share badge. Any other value shows it with a
                // percent sign, so "30" gives "30%", and also writes the discount line; an empty
                // value shows just "%".
                if (oneRatioValue.equals("0")) {
                    mDivideIntoView.setVisibility(View.GONE);
                } else {
                    mDivideIntoView.setText(oneRatioValue + "%");
                    mDivideIntoView.setVisibility(View.VISIBLE);

                    mDiscountView.setText("享受玩家折扣充的" + oneRatioValue + "%");
                }
                mGameTypeView.setText(gameTypeValue);
                // An empty size shows a single space instead of nothing and hides the separator
                // id_view2.
                if (!TextUtils.isEmpty(fileSizeValue)) {
                    mGameSizeView.setText(fileSizeValue);
                    id_view2.setVisibility(View.VISIBLE);
                } else {
                    mGameSizeView.setText(" ");
                    id_view2.setVisibility(View.GONE);
                }
                mGameVersionView.setText(verNameValue);
                mPersonGameView.setText(playNumValue + "人在玩");

                if (!TextUtils.isEmpty(tipValue)) {
                    // The tip is a JSON array of strings. The first element goes to mGiftView and
                    // the second to mActivityView, and the break ignores any further elements.
                    // Malformed JSON throws into the catch, which also skips the platform and
                    // user-info steps below.
                    String[] valueString = mGson.fromJson(tipValue, String[].class);
                    if (valueString != null) {
                        for (int index = 0; index < valueString.length; index++) {
                            if (index == 0) {
                                mGiftView.setVisibility(View.VISIBLE);
                                mGiftView.setText(valueString[index]);
                            } else if (index == 1) {
                                mActivityView.setVisibility(View.VISIBLE);
                                mActivityView.setText(valueString[index]);
                                break;
                            }
                        }
                    }
                } else {
                    mGiftView.setVisibility(View.GONE);
                    mActivityView.setVisibility(View.GONE);
                }

                // Platform id "6" hides both separators plus the size and version views. Any other
                // id shows size and version again but leaves the separators as set above, so
                // id_view1 stays hidden after a "6" call.
                if ("6".equals(platformId)) {
                    id_view1.setVisibility(View.GONE);
                    id_view2.setVisibility(View.GONE);
                    mGameSizeView.setVisibility(View.GONE);
                    mGameVersionView.setVisibility(View.GONE);
                } else {
                    mGameSizeView.setVisibility(View.VISIBLE);
                    mGameVersionView.setVisibility(View.VISIBLE);
                }
            }

            // This runs even when detailMap is null. Grade "1" or "2" hides the promotion block
            // and every other grade shows it. With no cached user info, the block keeps its
            // current visibility.
            String userInfo = DbCacheTools.getInstance().getUserInfo(mContext);
            if (!TextUtils.isEmpty(userInfo)) {
                Map<String, Object> userMap = JsonConvertor.getMap(userInfo);
                String gradeValue = Tools.getInstance().getString(userMap.get("grade"));
                if (gradeValue.equals("1") || gradeValue.equals("2")) {
                    mPromotionLayout.setVisibility(View.GONE);
                } else {
                    mPromotionLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_loseView:
                // The toast text depends on whether a non-empty TOKEN_KEY is stored in shared
                // preferences.
                if (!TextUtils.isEmpty(SharePreUtil.getString(mContext, "TOKEN_KEY"))) {
                    Tools.getInstance().myToast(mContext, "升级推广师查看", true);
                } else {
                    Tools.getInstance().myToast(mContext, "登陆后查看", true);
                }
                break;

            case R.id.id_promotionLayout:
                Map<String, Object> mapValue = new HashMap<>();
                mapValue.put("type", "1");
                Tools.getInstance().intoParamIntent(mContext, KindlingMainActivity.class, mapValue);
                break;

            case R.id.id_discountLabelView:
                // Only this branch catches exceptions; failures in the other two branches
                // propagate to the caller of onClick.
                try {
                    Map<String, Object> mapValues = new HashMap<>();
                    mapValues.put("URL", "https://app.example/h5/#/pages/index/kefu?platform=android");
                    mapValues.put("TITLE", getResources().getString(R.string.mine_customer));
                    Tools.getInstance().intoParamIntent(mContext, HtmlActivity.class, mapValues);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.detail_game_view;
    }
}
