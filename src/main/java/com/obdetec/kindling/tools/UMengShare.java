/*
 * Builds share requests with the Umeng social SDK and sends them to the WEIXIN or WEIXIN_CIRCLE
 * platform picked in a dialog. The constructor fills the link, title and description, falling back
 * to a preset link and the app name when those arguments are empty, and creates the
 * UMengShareDialog. postShare shows that dialog and installs a listener whose first argument names
 * the tapped platform; the flags set through setShareMiniProgram and setShareSingleImage then
 * choose between a mini-program card, a single bitmap or a web link. The instance methods cast the
 * stored Context to Activity, so the object must be built with an Activity. The two static methods
 * share directly, without the dialog or any instance state.
 */
package com.obdetec.kindling.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obdetec.kindling.R;
import com.obdetec.kindling.dialogs.UMengShareDialog;
import com.obdetec.kindling.interfaces.EventListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 友盟社会化分享
 */
public class UMengShare {

    /**
     * Every instance share builds its ShareAction from this by casting to Activity; with a
     * non-Activity Context the cast throws, and the surrounding try blocks catch it, so nothing is
     * shared.
     */
    private Context mContext;
    private EventListener mListener;
    private Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<>();
    /**
     * Default link, replaced only when the constructor receives a non-empty shareUrl.
     */
    private String mShareUrl = "http://www.share-host.example/";
    /**
     * Stored exactly as passed; only null makes shareWeb use the bundled logo bitmap as the
     * thumbnail.
     */
    private String mShareImage;
    private String mShareTitle;
    /**
     * Always overwritten by the constructor, either with the argument or with the app name.
     */
    private String mShareContent = "";
    private String mMiniProgramPath;
    /**
     * On the friend option this flag is tested before isShareSingleImage; the circle option never
     * reads it.
     */
    private boolean isShareMiniProgram;
    private boolean isShareSingleImage;
    /**
     * Shared only while isShareSingleImage is true; otherwise the web link is used.
     */
    private Bitmap mSingleBitmap;

    private UMengShareDialog mShareDialog;

    /**
     * Empty or null title and content both fall back to R.string.app_name, so both fields always
     * get a value, while shareImage is kept as given, null included.
     */
    public UMengShare(Context context, String shareUrl, String shareImage, String shareTitle, String shareContent) {
        this.mContext = context;
        this.mShareDialog = new UMengShareDialog(context, R.style.my_dialog);
        this.mShareImage = shareImage;
        if (!TextUtils.isEmpty(shareUrl)) {
            this.mShareUrl = shareUrl;
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            this.mShareTitle = shareTitle;
        } else {
            this.mShareTitle = context.getString(R.string.app_name);
        }
        if (!TextUtils.isEmpty(shareContent)) {
            this.mShareContent = shareContent;
        } else {
            this.mShareContent = context.getString(R.string.app_name);
        }
        initView();
        initPlatformMap();
    }

    private void initView() {
    }

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    public void setShareMiniProgram(boolean isShareMiniProgram, String miniProgramPath) {
        this.isShareMiniProgram = isShareMiniProgram;
        this.mMiniProgramPath = miniProgramPath;
    }

    public void setShareSingleImage(boolean shareSingleImage, Bitmap bitmap) {
        this.isShareSingleImage = shareSingleImage;
        this.mSingleBitmap = bitmap;
    }

    /**
     * The listener reads the flags and fields when a platform is tapped, not when it is installed,
     * so setters called after postShare still affect the next tap.
     */
    public final void postShare() {
        mShareDialog.show();
        // Lets a tap outside the dialog close it without sharing anything.
        mShareDialog.setCanceledOnTouchOutside(true);
        shareClickListener();
    }

    /**
     * 设置分享平台点击监听
     */
    private void shareClickListener() {
        // args[0] carries the tapped platform key, compared with the two Constants values; null or
        // empty args, or any other key, share nothing.
        mShareDialog.setmListener(new EventListener() {
            @Override
            public void listener(String... args) {
                try {
                    if (args != null && args.length > 0) {
                        if (args[0].equals(Constants.getInstance().WECHAT_CIRCLE)) {
                            if (isShareSingleImage) {
                                shareSingleImage(mSingleBitmap, SHARE_MEDIA.WEIXIN_CIRCLE);
                            } else {
                                shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE);
                            }
                        } else if (args[0].equals(Constants.getInstance().WECHAT_FRIEND)) {
                            if (isShareMiniProgram) {
                                // For example, with both isShareMiniProgram and isShareSingleImage
                                // true, a friend tap sends the mini-program card, because this
                                // branch is tested first.
                                UMengShare.shareMiniProgram((Activity) mContext, mShareUrl, mMiniProgramPath, mShareTitle, mShareContent, mShareImage);
                            } else if (isShareSingleImage) {
                                shareSingleImage(mSingleBitmap, SHARE_MEDIA.WEIXIN);
                            } else {
                                shareWeb(SHARE_MEDIA.WEIXIN);
                            }
                        }
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
            }
        });
    }

    /**
     * Maps the two display labels to their SHARE_MEDIA values.
     */
    private void initPlatformMap() {
        mPlatformsMap.put("微信", SHARE_MEDIA.WEIXIN);
        mPlatformsMap.put("微信朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * Wraps the stored link, title, description and thumbnail in a UMWeb card for the given
     * platform; the callbacks are empty, so the share outcome is not reported back to this class.
     */
    public void shareWeb(SHARE_MEDIA platform) {
        try {
            UMImage image;
            // Only null selects the kindling_logo bitmap; any other value goes to UMImage as an
            // image address.
            if (mShareImage == null) {
                image = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.kindling_logo));
            } else {
                image = new UMImage(mContext, mShareImage);
            }
            UMWeb web = new UMWeb(mShareUrl);
            web.setTitle(mShareTitle);
            web.setThumb(image);
            web.setDescription(mShareContent);
            new ShareAction((Activity) mContext)
                    .setPlatform(platform)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).withMedia(web).share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享好友微信小程序
     */
    public static void shareMiniProgram(Activity activity, String shareUrl, String miniProgramPath, String shareTitle, String shareContent, String shareImage) {
        // Uses only its arguments and always targets SHARE_MEDIA.WEIXIN; shareImage is used as
        // given, with no logo fallback as in shareWeb.
        try {
            //微信小程序低版本url分享使用
            UMMin umMin = new UMMin(shareUrl);
            umMin.setThumb(new UMImage(activity, shareImage));
            umMin.setTitle(shareTitle);
            umMin.setDescription(shareContent);
            //小程序页面路径
            umMin.setPath(miniProgramPath);
            //小程序原始id,在微信平台查询
            umMin.setUserName("");

            new ShareAction(activity).withMedia(umMin)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    })
                    .share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享单张图片
     */
    public void shareSingleImage(Bitmap bitmap, SHARE_MEDIA platform) {
        // Sends the bitmap as image media with mShareTitle as its text; unlike shareWeb, no link
        // or description is attached.
        try {
            UMImage umImage = new UMImage(mContext, bitmap);
            new ShareAction((Activity) mContext)
                    .withText(mShareTitle)
                    .setPlatform(platform)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).withMedia(umImage).share();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 分享图片和文字到指定平台
     */
    public static void shareFriendCircle(Activity context, SHARE_MEDIA platform, String shareContent, String url, boolean hasBase64) {
        // With hasBase64 true, url holds Base64 image data that Tools turns into a Bitmap;
        // otherwise url is used as an image address. In both cases the same source also serves as
        // its own thumbnail, and the platform argument alone decides where it goes.
        try {
            UMImage umImage;
            if (hasBase64) {
                Bitmap bitmap = Tools.getInstance().getBase64Bitmap(url);
                umImage = new UMImage(context, bitmap);
                umImage.setThumb(new UMImage(context, bitmap));
            } else {
                umImage = new UMImage(context, url);
                umImage.setThumb(new UMImage(context, url));
            }
            // shareContent travels as the accompanying text alongside the image.
            new ShareAction(context).withText(shareContent)
                    .setPlatform(platform)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).withMedia(umImage).share();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

}
