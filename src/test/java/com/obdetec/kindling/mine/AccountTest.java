/*
 * Covers the account screens of the Mine section. Each test starts from a fresh user and checks
 * the result both on screen and in the server's profile, read through me(). The avatar flow is
 * driven by hand: a gallery is registered, the pick and crop results are fed back to the profile
 * screen, and the cropped picture is written to the path the crop intent names. Real name,
 * password and nickname tests type into fields, press confirm, and wait for a server toast or for
 * the screen to finish. The QR test decodes the shown bitmap with ZXing, then saves and shares the
 * card.
 */
package com.obdetec.kindling.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norrono.library.util.FileUtils;
import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.mine.IdentificationNameActivity;
import com.obdetec.kindling.activity.mine.MineQrCodeActivity;
import com.obdetec.kindling.activity.mine.ModifyNickNameActivity;
import com.obdetec.kindling.activity.mine.ModifyPasswordActivity;
import com.obdetec.kindling.activity.mine.PersonDatumActivity;
import com.obdetec.kindling.activity.mine.SetCenterActivity;
import com.obdetec.kindling.tools.DbCacheTools;
import com.widgetlibrary.widgets.ShareWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

/** Profile (avatar, nickname, gender), real name, password, and the invite QR card. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends MineTestSupport {

    /**
     * Reads the text of the R.id.content view inside the given row view.
     */
    private static String content(Activity a, int row) {
        return text(a.findViewById(row), R.id.content);
    }

    @Test
    public void profileChangesAvatarNicknameAndGender() throws Exception {
        newUser();
        String oldFace = (String) me().get("face");
        PersonDatumActivity datum = open(PersonDatumActivity.class);
        assertEquals(me().get("nickname"), content(datum, R.id.id_nickNameView));

        // a gallery is installed: pick a picture, then the crop screen writes its 150px square
        ResolveInfo gallery = new ResolveInfo();
        // Registering a handler for the image pick intent gives the avatar tap an activity to
        // start for result.
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(datum.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        datum.findViewById(R.id.id_headImgView).performClick();
        IntentForResult pick = shadowOf(datum).getNextStartedActivityForResult();
        // The pick returns a media content URI, and the profile screen then starts the crop
        // request that is read next.
        shadowOf(datum).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(datum).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap square = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.rgb(40, 120, 200));
        // The crop intent's EXTRA_OUTPUT names the file the screen expects. The test writes the
        // picture there itself, creating the parent directory first.
        File file = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, which is why the colour check below uses ranges instead
            // of exact values.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(datum).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // the uploaded picture comes back from the server into the avatar view
        waitFor(() -> !oldFace.equals(me().get("face")));
        BufferedImage served = ImageIO.read(new URL((String) me().get("face")));
        int centre = served.getRGB(served.getWidth() / 2, served.getHeight() / 2);
        // The fill was rgb(40, 120, 200), so blue above 150 and red below 90 at the centre confirm
        // that the served image is the uploaded square, allowing for recompression.
        assertTrue(Color.blue(centre) > 150 && Color.red(centre) < 90);

        // nickname: an empty one is not sent, a typed one is saved and the screen closes
        datum.findViewById(R.id.id_nickNameView).performClick();
        assertEquals(ModifyNickNameActivity.class.getName(), nextStarted(datum));
        ModifyNickNameActivity nick = open(ModifyNickNameActivity.class);
        // Pressing confirm with the field still empty must leave the screen open.
        nick.findViewById(R.id.id_right).performClick();
        assertFalse(nick.isFinishing());
        type(nick, R.id.id_putNickNameWidget, "新昵称");
        nick.findViewById(R.id.id_right).performClick();
        waitFor(nick::isFinishing);

        datum.findViewById(R.id.id_genderView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.id_womenView).performClick();
        // Picking the women option updates the row text to the same value that is checked as sex
        // below, and it dismisses the dialog.
        waitFor(() -> "美女".equals(content(datum, R.id.id_genderView)));
        assertFalse(dialog.isShowing());

        Map<String, Object> me = me();
        assertEquals("新昵称", me.get("nickname"));
        assertEquals("美女", me.get("sex"));
        assertNotEquals(oldFace, me.get("face"));
        // The locally cached user info must hold the same face URL as the server profile.
        assertEquals(me.get("face"), JsonConvertor.getMap(DbCacheTools.getInstance().getUserInfo(datum)).get("face"));
    }

    @Test
    public void realNameIsSentAndClosesTheScreenAndAWrongIdNumberShowsTheServersMessage() {
        newUser();
        IdentificationNameActivity id = open(IdentificationNameActivity.class);
        type(id, R.id.id_putRealNameWidget, "张三");
        // A 10-character ID number is refused; the toast carries the server's message and the
        // screen stays open.
        type(id, R.id.id_putIdentityCardWidget, "1101011990");
        id.findViewById(R.id.id_confirmButton).performClick();
        waitFor(() -> "请输入正确的身份证号码".equals(latestToast()));
        assertFalse(id.isFinishing());
        // An 18-character number ending in lowercase x is accepted, and the stored value below has
        // it upper-cased to X.
        type(id, R.id.id_putIdentityCardWidget, "11010119900307123x");
        id.findViewById(R.id.id_confirmButton).performClick();
        waitFor(id::isFinishing);
        assertEquals("11010119900307123X", me().get("idcard"));
        assertEquals("张三", me().get("realname"));
    }

    /**
     * Fills the old, new and repeated password fields in that order, then presses confirm.
     */
    private static void password(Activity a, String old, String password, String repeat) {
        type(a, R.id.id_originalPdWidget, old);
        type(a, R.id.id_putNewPdWidget, password);
        type(a, R.id.id_againPutPdWidget, repeat);
        a.findViewById(R.id.id_confirmButton).performClick();
    }

    @Test
    public void passwordChangesFromSettingsAndRefusalsShowTheServersMessage() {
        String phone = newUser();
        SetCenterActivity settings = open(SetCenterActivity.class);
        settings.findViewById(R.id.id_modifyPasswordView).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), nextStarted(settings));
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
        // Three attempts are made on the same screen: a wrong old password, then a mismatched
        // repeat, then a valid change. Only the last one closes the screen.
        password(modify, "wrong1", "654321", "654321");
        waitFor(() -> "原密码错误".equals(latestToast()));
        password(modify, "123456", "654321", "654320");
        waitFor(() -> "两次输入的密码不一致".equals(latestToast()));
        assertFalse(modify.isFinishing());
        password(modify, "123456", "654321", "654321");
        waitFor(modify::isFinishing);
        // The test treats 123456 as the new user's starting password. After the change, logging in
        // with it must fail and logging in with the new one must return a token.
        assertTrue(call("index/login", "username", phone, "passwd", "123456").startsWith("FAIL:"));
        assertTrue(call("index/login", "username", phone, "passwd", "654321").contains("token"));
    }

    @Test
    public void inviteQrCardHoldsTheInviteLinkAndIsSavedAndShared() throws Exception {
        newUser();
        Map<String, Object> me = me();
        MineQrCodeActivity qr = open(MineQrCodeActivity.class);
        assertEquals(me.get("nickname"), text(qr, R.id.id_userNameView));
        // The QR image view must hold a BitmapDrawable; its pixels are copied into an int array
        // for ZXing's RGB luminance source.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.id_qrCodeImageView)).getDrawable()).getBitmap();
        int w = code.getWidth();
        int[] pixels = new int[w * code.getHeight()];
        code.getPixels(pixels, 0, w, 0, 0, w, code.getHeight());
        assertEquals("https://qrcode.example/h5#/pages/index/home?in_code=" + me.get("in_code"), new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, code.getHeight(), pixels)))).getText());

        File album = new File(FileUtils.getInstance().getDiskCache());
        // Counting the disk cache entries before and after checks that the save adds exactly one
        // file.
        int saved = album.list().length;
        qr.findViewById(R.id.id_saveToPhoneView).performClick();
        assertEquals(qr.getString(R.string.save_success), latestToast());
        assertEquals(saved + 1, album.list().length);

        qr.findViewById(R.id.id_shareView).performClick();
        ((ShareWidget) ShadowDialog.getLatestDialog().findViewById(R.id.id_shareWidget)).getmWeixinShare().performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, which is what the assertions
        // inspect.
        Intent send = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        // The shared text is the nickname, and the stream extra must be a Uri pointing to the PNG
        // card.
        assertEquals(me.get("nickname"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
