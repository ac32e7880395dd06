/*
 * Tests sharing a game and the links that bring players in: the detail page's poster (its QR code
 * decoded with ZXing), a list row's share sheet, SchemeActivity links carrying an invite code and
 * a game, and an install channel naming a game. Screens are chained by opening each one from the
 * intent the previous one started, through open(), which first asserts that the intent targets the
 * expected class. started() and sharedText() take launches off the application's queue, so a null
 * proves nothing further was opened.
 */
package com.obdetec.kindling.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.home.ShareActivity;
import com.obdetec.kindling.activity.scheme.SchemeActivity;
import com.widgetlibrary.widgets.ShareWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Share a game (the detail page's poster, a list row's link) and the links and channels that bring players in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends WebJobSupport {

    private static SchemeActivity follow(String link) {
        // A null link gives a VIEW intent with no data, for the case of a launch without any link.
        Intent view = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
    }

    private static String qrText(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One int per pixel, e.g. 90000 for a 300x300 bitmap, read row by row with the width as
        // stride.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        // ZXing throws when no code is found, so a poster without a readable QR fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void detailShareShowsThePosterWhichIsSharedOrSaved() throws Exception {
        signIn("demo", "123456");
        GameDetailActivity detail = open(GameDetailActivity.class, new Intent(getApplication(), GameDetailActivity.class).putExtra("ID", "1"));
        // The detail data loads asynchronously; the game's name appearing marks it done.
        waitFor(() -> textView(detail.getWindow().getDecorView(), "龙城霸业") != null);
        detail.findViewById(R.id.id_shareLayout).performClick();
        ShareActivity share = open(ShareActivity.class, shadowOf(detail).getNextStartedActivity());
        ImageView qr = share.findViewById(R.id.id_qrCodeImageView);
        waitFor(() -> qr.getDrawable() != null);
        assertEquals("[龙城霸业, 龙城霸业：角色扮演精品，1折畅玩，邀请好友一起来！, 首充, 1, 折]",
                shownTexts(share.findViewById(R.id.id_imgLayout)).toString());
        // The QR points at the game's APK under /files/ instead of /api/, with the app id and the
        // demo user's own invite code.
        assertEquals(server.baseUrl().replace("/api/", "/files/apk/g1.apk?appid=101&in_code=DEMO88"), qrText(qr));
        assertEquals(3, share.<ViewPager>findViewById(R.id.id_viewPager).getAdapter().getCount());

        share.findViewById(R.id.id_wechatView).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT; that inner intent
        // carries a PNG and the game's name.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png 龙城霸业", sent.getType() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.id_savePhoneView).performClick();
        // Saving is asynchronous, so only its toast is awaited.
        waitFor(() -> "已保存到相册".equals(latestToast()));
    }

    @Test
    public void rowShareSendsTheGamesLinkWithTheUsersCode() {
        signIn("demo", "123456");
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        View share = row(main, "龙城霸业").findViewById(R.id.id_shareView);
        share.performClick();
        ((ShareWidget) shownDialog(R.id.id_shareWidget).findViewById(R.id.id_shareWidget)).getmWeixinFriendShare().performClick();
        String shared = sharedText();
        // The link carries the game id and the sharer's code DEMO88.
        assertTrue(shared, shared.contains("龙城霸业：角色扮演精品") && shared.contains("down?id=1&in_code=DEMO88"));
        // a tap beside the sheet closes it without sharing
        share.performClick();
        View sheet = shownDialog(R.id.id_shareWidget).findViewById(R.id.id_shareWidget);
        ((View) sheet.getParent()).performClick();
        assertFalse(sheet.isShown());
        assertNull(started());
    }

    @Test
    public void linkKeepsTheInvitersCodeAndOpensTheGameWithItsDownload() {
        SchemeActivity scheme = follow("kindling://open?in_code=AB12CD&game_ver_id=103");
        // The inviter's code is kept before any screen opens.
        assertEquals("AB12CD", SharePreUtil.getString(scheme, "invite_parent_code"));
        KindlingMainActivity main = open(KindlingMainActivity.class, shadowOf(scheme).getNextStartedActivity());
        // peekNextStartedActivity leaves the detail intent on the queue, so started() below can
        // still read its extras.
        GameDetailActivity game = open(GameDetailActivity.class, shadowOf(main).peekNextStartedActivity());
        // ID and AUTO_DOWNLOAD both carry the link's game_ver_id.
        assertEquals("GameDetailActivity 103 103", started("ID", "AUTO_DOWNLOAD"));
        waitFor(() -> textView(game.getWindow().getDecorView(), "仙侠奇缘") != null);
        // the download starts at once: on mobile data it first asks to go on
        assertEquals("当前为流量是否继续下载？", text(shownDialog(R.id.id_dialogContentView), R.id.id_dialogContentView));
    }

    @Test
    public void ownCodeIsNotKeptAndOtherLinksOpenTheStartOrNothing() {
        signIn("demo", "123456");
        SchemeActivity scheme = follow("kindling://open?in_code=DEMO88");
        // DEMO88 is the signed-in demo user's own code, so nothing is stored and the key reads
        // back as empty.
        assertEquals("", SharePreUtil.getString(scheme, "invite_parent_code"));
        assertEquals("StartActivity", started());
        follow("kindling://open");
        assertEquals("StartActivity", started());
        // With no data at all the scheme screen starts nothing.
        follow(null);
        assertNull(started());
    }

    @Test
    public void installChannelWithAGameOpensItOnFirstLaunchOnly() {
        shadowOf(getApplication().getPackageManager()).getInternalMutablePackageInfo(getApplication().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "official_AB12CD_104");
        Robolectric.buildActivity(KindlingMainActivity.class).setup();
        assertEquals("GameDetailActivity 104 104", started("ID", "AUTO_DOWNLOAD"));
        Robolectric.buildActivity(KindlingMainActivity.class).setup();
        // A second launch with the same channel opens nothing: the game is shown on the first
        // launch only.
        assertNull(started());
    }
}
