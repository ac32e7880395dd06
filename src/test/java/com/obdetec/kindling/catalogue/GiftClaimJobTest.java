package com.obdetec.kindling.catalogue;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: claim a game's gift pack on its detail page. */
@RunWith(RobolectricTestRunner.class)
public class GiftClaimJobTest extends CatalogueSupport {

    private static View newbiePack(GameDetailActivity detail) {
        RecyclerView gifts = detail.findViewById(R.id.id_giftsRecycleView);
        waitFor(() -> gifts.getChildCount() > 0);
        return gifts.getChildAt(0);
    }

    private static int left(View pack) {
        return Integer.parseInt(text(pack, R.id.id_residueView).replace("剩余：", ""));
    }

    @Test
    public void claimTurnsToReceivedAndASecondClaimIsRefused() {
        loginNewUser();
        View pack = newbiePack(detail("1"));
        View stale = newbiePack(detail("1")); // the same page, opened before the claim
        assertEquals("新手礼包", text(pack, R.id.id_giftNameView));
        int before = left(pack);
        pack.findViewById(R.id.id_receiveView).performClick();
        waitFor(() -> "已领取".equals(text(pack, R.id.id_receiveView)));
        assertEquals("领取成功", latestToast());
        // the server keeps the claim: the page opened again shows it received, one pack fewer
        View again = newbiePack(detail("1"));
        assertEquals("已领取", text(again, R.id.id_receiveView));
        assertEquals(before - 1, left(again));
        // its row recycled for the unclaimed VIP pack, as the list does on scrolling: that pack can be claimed
        RecyclerView gifts = (RecyclerView) again.getParent();
        gifts.getAdapter().bindViewHolder(gifts.getChildViewHolder(again), 1);
        assertEquals("VIP专属礼包", text(again, R.id.id_giftNameView));
        assertEquals("领取", text(again, R.id.id_receiveView));
        // claiming again from the older page: the server refuses and its message is shown
        stale.findViewById(R.id.id_receiveView).performClick();
        waitFor(() -> "您已领取过该礼包".equals(latestToast()));
        assertEquals("领取", text(stale, R.id.id_receiveView));
    }
}
