/*
 * Shows the signed-in user's profile from the locally cached user-info JSON. It lets the user
 * change the avatar and gender, or open pages for nickname, identity, phone and inviter. initView,
 * initData and initEvent fill the fields and register this activity as the click listener, and
 * onClick dispatches taps by view id. An avatar change runs as a chain: gallery pick, then the
 * crop screen writing to a file URI kept in a field, then decoding that file and posting it as
 * base64, after which the new face URL is shown and written back to the cache. Gender is posted
 * with the activity as the request callback, and serviceJsonData then shows the chosen value.
 */
package com.obdetec.kindling.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.activity.login.FillInInviteCodeActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.mine.SetItemView;
import com.widgetlibrary.utils.ImgUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料
 */
public class PersonDatumActivity extends KindlingActivity {
    /**
     * 头像
     */
    private ImageView mHeadImgView;
    /**
     * 昵称
     */
    private SetItemView mNickNameView;
    /**
     * 性别
     */
    private SetItemView mGenderView;
    /**
     * 认证
     */
    private SetItemView mIdentificationView;
    /**
     * 微信绑定
     */
    private SetItemView mBindWechatView;
    /**
     * 手机绑定
     */
    private SetItemView mBindPhoneView;
    /**
     * 我的邀请人
     */
    private SetItemView mMineInviteView;
    /**
     * 点燃账号
     */
    private SetItemView mKindlingAccountView;
    /**
     * 性别选择器
     */
    private Dialog mGenderDialog;
    /**
     * 性别
     */
    private String mGender;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the gallery
     * pick (0) from the crop result (2).
     */
    private static final int REQUEST_IMAGE_GET = 0;
    private static final int REQUEST_SMALL_IMAGE_CUTTING = 2;
    /**
     * File URI the crop screen writes to. It is set in startSmallPhotoZoom before the crop starts
     * and read back in onActivityResult, so it must keep its value across that round trip.
     */
    private Uri mUritempFile;
    /**
     * Turns mUserInfoMap back into JSON when the cached profile is rewritten after an avatar
     * upload.
     */
    private Gson mGson;
    /**
     * Parsed copy of the cached user info. It stays null when nothing is cached, and then the
     * avatar upload skips rewriting the cache.
     */
    private Map<String, Object> mUserInfoMap;
    /**
     * 邀请人手机号
     */
    private String mInviterPhone;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_persion_datum;
    }

    @Override
    protected void initView() {
        super.initView();
        mHeadImgView = findViewById(R.id.id_headImgView);
        mNickNameView = findViewById(R.id.id_nickNameView);
        mGenderView = findViewById(R.id.id_genderView);
        mIdentificationView = findViewById(R.id.id_identificationView);
        mBindWechatView = findViewById(R.id.id_bindWechatView);
        mBindPhoneView = findViewById(R.id.id_bindPhoneView);
        mMineInviteView = findViewById(R.id.id_mineInviteView);
        mKindlingAccountView = findViewById(R.id.id_kindlingAccountView);
    }

    @Override
    protected void initData() {
        super.initData();
        // When the cache holds no user info, no field is filled and the views keep their layout
        // defaults. Any exception is logged, and the fields after the failing step stay as they
        // were.
        try {
            mGson = new Gson();
            String userInfo = DbCacheTools.getInstance().getUserInfo(this);
            if (!TextUtils.isEmpty(userInfo)) {
                mUserInfoMap = JsonConvertor.getMap(userInfo);
                String faceUrl = Tools.getInstance().getString(mUserInfoMap.get("face"));
                String nickName = Tools.getInstance().getString(mUserInfoMap.get("nickname"));
                String sex = Tools.getInstance().getString(mUserInfoMap.get("sex"));
                String idCard = Tools.getInstance().getString(mUserInfoMap.get("idcard"));
                String phone = Tools.getInstance().getString(mUserInfoMap.get("phone"));
                // Kept in a field because onClick uses it to choose between the inviter page and
                // the invite-code page.
                mInviterPhone = Tools.getInstance().getString(mUserInfoMap.get("inviter_phone"));
                String account = Tools.getInstance().getString(mUserInfoMap.get("account"));
                mNickNameView.setContentText(nickName);
                // Empty values fall back to prompt strings, so each row still shows some text.
                if (!TextUtils.isEmpty(sex)) {
                    mGenderView.setContentText(sex);
                } else {
                    mGenderView.setContentText(getResources().getString(R.string.please_select));
                }
                if (!TextUtils.isEmpty(idCard)) {
                    mIdentificationView.setContentText(idCard);
                } else {
                    mIdentificationView.setContentText(getResources().getString(R.string.leave_identity));
                }
                if (!TextUtils.isEmpty(phone)) {
                    // Phone numbers are shown masked through showStar.
                    mBindPhoneView.setContentText(showStar(phone));
                } else {
                    mBindPhoneView.setContentText(getResources().getString(R.string.leave_bind));
                }
                if (!TextUtils.isEmpty(mInviterPhone)) {
                    mMineInviteView.setContentText(showStar(mInviterPhone));
                } else {
                    mMineInviteView.setContentText(getResources().getString(R.string.leave_bind));
                }
                mKindlingAccountView.setContentText(account);
                int space_30dp = this.getResources().getDimensionPixelOffset(R.dimen.space_30dp);
                // Builds loader options from a 30dp size in pixels and a placeholder icon; the
                // same options are rebuilt when an uploaded avatar is shown.
                DisplayImageOptions headOptions = ImgUtils.mDisplayImageOptions(this, space_30dp, R.mipmap.icon_no);
                // Every occurrence of the text https in the URL is replaced with http before
                // loading.
                String imageUrl = faceUrl.replace("https", "http");
                ImageLoader.getInstance().displayImage(imageUrl, mHeadImgView, headOptions);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            // The account row gets no listener, so it only displays the account; the other rows
            // route to onClick.
            mHeadImgView.setOnClickListener(this);
            mNickNameView.setOnClickListener(this);
            mGenderView.setOnClickListener(this);
            mIdentificationView.setOnClickListener(this);
            mBindWechatView.setOnClickListener(this);
            mBindPhoneView.setOnClickListener(this);
            mMineInviteView.setOnClickListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 手机号码中间部分用*隐藏
     *
     * @param phone 手机号码
     * @return 手机号码
     */
    private String showStar(String phone) {
        try {
            if (!TextUtils.isEmpty(phone)) {
                // Null or empty input returns an empty string, and input shorter than 7 characters
                // comes back unchanged.
                int length = phone.length();
                // Keeps the first 4 and last 3 characters and turns each one in between into an
                // asterisk: 13812345678 splits into 1381, 2345 and 678, and the middle becomes
                // ****, giving 1381****678. With exactly 7 characters the middle is empty, so the
                // number comes back unchanged.
                if (length >= 7) {
                    //获取前4位
                    String leftNum = phone.substring(0, 4);
                    //获取后3位
                    String rightNum = phone.substring(length - 3, length);
                    //得到前四位与后三位之间需要替换的字符
                    String afterReplace = phone.substring(4, length - 3);
                    //使用正则表达式匹配替换字符
                    String matchString = afterReplace.replaceAll(".", "*");
                    return leftNum + matchString + rightNum;
                }
                return phone;
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return "";
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_headImgView:
                //头像上传
                try {
                    // ACTION_PICK with an image type asks a gallery app for one picture.
                    // resolveActivity checks that some app can handle the request, and a fixed
                    // toast is shown when none can.
                    Intent headImgIntent = new Intent(Intent.ACTION_PICK);
                    headImgIntent.setType("image/*");
                    PackageManager packageManager = getPackageManager();
                    if (headImgIntent.resolveActivity(packageManager) != null) {
                        startActivityForResult(headImgIntent, REQUEST_IMAGE_GET);
                    } else {
                        Tools.getInstance().myToast(this, "\u672a\u627e\u5230\u56fe\u7247\u67e5\u770b\u5668", true);
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case R.id.id_nickNameView:
                //修改昵称
                Tools.getInstance().intoIntent(this, ModifyNickNameActivity.class);
                break;
            case R.id.id_genderView:
                //性别选择
                try {
                    // Reuses the dialog from an earlier tap when it is hidden; in every other case
                    // a new full-width dialog is built and shown.
                    if (mGenderDialog != null && !mGenderDialog.isShowing() && !isFinishing()) {
                        mGenderDialog.show();
                    } else {
                        // The men row posts sex code 1 and the women row posts 0 through
                        // GenderClick; cancel closes the dialog without sending a request.
                        mGenderDialog = new AlertDialog.Builder(this)
                                .setContentView(R.layout.dialog_gender_view)
                                .setOnClickListener(R.id.id_menView, new GenderClick(1))
                                .setOnClickListener(R.id.id_womenView, new GenderClick(0))
                                .setOnClickListener(R.id.id_cancelView, view1 -> mGenderDialog.cancel())
                                .fullWith()
                                .show();
                        // Anchors the dialog to the bottom of the screen, using the window of the
                        // dialog that show returned.
                        mGenderDialog.getWindow().setGravity(Gravity.BOTTOM);
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case R.id.id_identificationView:
                //实名认证
                Tools.getInstance().intoIntent(this, IdentificationNameActivity.class);
                break;
            case R.id.id_bindPhoneView:
                //绑定手机
                Map<String, Object> map = new HashMap<>();
                map.put("TYPE", Constants.platform.bindPhone);
                //跳转到验证手机号界面
                Tools.getInstance().intoIntent(this, BindPhoneSureActivity.class);
                break;
            case R.id.id_mineInviteView:
                //我的邀请人
                if (!TextUtils.isEmpty(mInviterPhone)) {
                    //已经绑定了邀请人跳转到邀请人页面
                    map = new HashMap<>();
                    // Opens the inviter page in HtmlActivity, passing the address and the title
                    // under the URL and TITLE keys.
                    String url = "https://app.example/h5/#/pages/index/inviter?platform=android";
                    map.put("URL", url);
                    map.put("TITLE", getResources().getString(R.string.mine_inviter));
                    Tools.getInstance().intoParamIntent(this, HtmlActivity.class, map);
                } else {
                    //跳转到填写邀请码页面
                    map = new HashMap<>();
                    map.put("MODIFY", "MODIFY");
                    Tools.getInstance().intoParamIntent(this, FillInInviteCodeActivity.class, map);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        // Handles responses to requests sent with this activity as the callback, which here is the
        // gender post from GenderClick. It closes the dialog and shows the gender that GenderClick
        // stored in mGender.
        super.serviceJsonData(jsonData);
        try {
            if (!TextUtils.isEmpty(jsonData)) {

            }
            if (mGenderDialog != null) {
                mGenderDialog.dismiss();
            }
            mGenderView.setContentText(mGender);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_GET) {

                try {
                    // The picked image URI goes on to the crop screen; a null data intent throws
                    // here and is caught.
                    startSmallPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }

            } else if (requestCode == REQUEST_SMALL_IMAGE_CUTTING) {
                if (data != null) {
                    Bitmap bitmap = null;
                    // The cropped image is read from mUritempFile, the output file set before
                    // cropping, not from the returned intent; try-with-resources closes the
                    // stream.
                    try (InputStream in = this.getContentResolver().openInputStream(mUritempFile)) {
                        bitmap = BitmapFactory.decodeStream(in);
                        // A file that does not decode to a bitmap is not uploaded.
                        if (bitmap != null) {
                            //请求服务，修改头像
                            requestHeadImgDo(bitmap);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            }
        }
    }

    /**
     * 打开截图界面
     */
    public void startSmallPhotoZoom(Uri data) {
        try {
            // The grant flags let the app that handles the crop action read the source URI and
            // write the output.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(data, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例这里设置正方形
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            // scale lets the crop app resize the selection to the 150x150 output.
            intent.putExtra("scale", true);
            // The crop result is written to small.jpg in external storage, and the URI is kept so
            // onActivityResult can read back the same file.
            mUritempFile = Uri.parse("file://" + "/" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);

            // outputFormat is passed as the enum name JPEG.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, REQUEST_SMALL_IMAGE_CUTTING);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 头像设置
     *
     * @param bitmap bitmap
     */
    private void requestHeadImgDo(Bitmap bitmap) {
        try {
            // The bitmap is sent base64-encoded in a form field named base64 to the index/face
            // endpoint.
            String base64 = Tools.getInstance().bitmapToBase64(bitmap);
            Map<String, String> map = new HashMap<>();
            map.put("base64", base64);
            String url = "index/face";
            OkHttpUtil.getInstance().postHttp(url, map, new HttpRequestCallback() {

                @Override
                public void onRequestSuccess(String jsonString) {
                    try {
                        // Only a response holding a non-empty face URL changes anything; otherwise
                        // the avatar and the cache stay as they were.
                        if (!TextUtils.isEmpty(jsonString)) {
                            Map<String, Object> jsonToMap = JsonConvertor.getMap(jsonString);
                            String face = Tools.getInstance().getString(jsonToMap.get("face"));
                            if (!TextUtils.isEmpty(face)) {
                                // runOnUiThread posts the image update to the main thread;
                                // exceptions inside it are dropped.
                                runOnUiThread(() -> {
                                    try {
                                        int space_30dp = getResources().getDimensionPixelOffset(R.dimen.space_30dp);
                                        DisplayImageOptions headOptions = ImgUtils.mDisplayImageOptions(PersonDatumActivity.this, space_30dp, R.mipmap.icon_no);
                                        String imageUrl = face.replace("https", "http");
                                        ImageLoader.getInstance().displayImage(imageUrl, mHeadImgView, headOptions);
                                    } catch (Exception e) {
                                    }
                                });
                                // The new face URL replaces the old one in the parsed user info.
                                // That map is then written back to the cache as JSON, so later
                                // reads of the cached profile show the new avatar.
                                if (mUserInfoMap != null) {
                                    mUserInfoMap.remove("face");
                                    mUserInfoMap.put("face", face);
                                    String userInfoJson = mGson.toJson(mUserInfoMap);
                                    DbCacheTools.getInstance().saveUserInfo(PersonDatumActivity.this, userInfoJson);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }

                @Override
                public void onRequestFail(String msg, int code) {
                    // The failure message from the request is shown as a toast.
                    Tools.getInstance().myToast(PersonDatumActivity.this, msg, true);
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 性别选择，提交到服务器
     */
    private class GenderClick implements View.OnClickListener {
        /**
         * Sex code given at construction: 1 selects the first fixed label, and any other value
         * selects the second.
         */
        private int mSex;

        public GenderClick(int sex) {
            mSex = sex;
        }

        @Override
        public void onClick(View view) {
            try {
                // Stores the label in mGender so serviceJsonData can show it after the request
                // returns; this label text is also what gets posted as sex.
                mGender = mSex == 1 ? "\u5e05\u54e5" : "\u7f8e\u5973";
                Map<String, String> map = new HashMap<>();
                map.put("sex", mGender);
                // The activity itself is passed as the request callback.
                OkHttpUtil.getInstance().postHttp("index/sex", map, PersonDatumActivity.this);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
