/*
 * Robolectric tests of game search started from the home search bar. main() waits until the app
 * has stored hot words in shared preferences, searchBar() taps the bar and builds the search
 * screen from the intent it started, and search() types a keyword into a screen's box and taps
 * search. results() builds the results screen from the next started intent and waits for at least
 * one game, so it is only called after a search that matches. History is kept across visits from
 * the same main screen, which the first test checks and then clears.
 */
package com.obdetec.kindling.catalogue;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameSearchActivity;
import com.obdetec.kindling.activity.home.GameSearchTypeAcitivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job: search games from the home search bar (hot words, history, keyword or tag, results or no data). */
@RunWith(RobolectricTestRunner.class)
public class GameSearchJobTest extends CatalogueSupport {

    /** The main screen once the start has cached the config with its hot words. */
    private static KindlingMainActivity main() {
        KindlingMainActivity main = openMain();
        // Only the key's value being non-empty is checked; the hot words themselves are read from
        // the search screen.
        waitFor(() -> !TextUtils.isEmpty(SharePreUtil.getString(main, "HOT_SEARCH_KEY")));
        return main;
    }

    private static GameSearchTypeAcitivity searchBar(KindlingMainActivity main) {
        main.findViewById(R.id.id_searchLayout).performClick();
        // Under Robolectric the tap only records an intent, so the screen is built by hand from it
        // and setup() runs it through to resume.
        return Robolectric.buildActivity(GameSearchTypeAcitivity.class, next(main, GameSearchTypeAcitivity.class))
                .setup().get();
    }

    /** Types the keyword into the screen's search box and taps "search". */
    private static void search(Activity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.id_searchEdit)).setText(keyword);
        screen.findViewById(R.id.id_right).performClick();
    }

    private static GameSearchActivity results(Activity from) {
        GameSearchActivity results = Robolectric.buildActivity(GameSearchActivity.class, next(from, GameSearchActivity.class))
                .setup().get();
        // A search with no match never passes this wait, which is why the no-match case reads the
        // no-data widget instead of calling results().
        waitFor(() -> games(list(results)).size() > 0);
        return results;
    }

    private static RecyclerView list(GameSearchActivity results) {
        return results.findViewById(R.id.swipe_target);
    }

    private static List<String> tags(Activity screen, int flowLayout) {
        return shownTexts(screen.findViewById(flowLayout));
    }

    @Test
    public void searchBarShowsHotWordsAndAKeywordListsItsGamesAndIsRemembered() {
        KindlingMainActivity main = main();
        GameSearchTypeAcitivity type = searchBar(main);
        // Four hot words are expected in this order, and the history section stays hidden while it
        // has no entries.
        assertEquals(asList("传奇", "三国", "仙侠", "消消乐"), tags(type, R.id.id_hotFlowLayout));
        assertFalse(type.findViewById(R.id.id_historyLayout).isShown());
        search(type, "三国");
        assertEquals(asList("三国群英传"), games(list(results(type))));
        // the next visit lists the keyword; clearing forgets it
        type = searchBar(main);
        // On the next visit the keyword searched above is the only history entry.
        assertEquals(asList("三国"), tags(type, R.id.id_historyFlowLayout));
        type.findViewById(R.id.id_clearView).performClick();
        assertFalse(type.findViewById(R.id.id_historyLayout).isShown());
        // A newly built search screen also has no history, so the clear is stored and not only
        // hidden on the screen that was tapped.
        assertFalse(searchBar(main).findViewById(R.id.id_historyLayout).isShown());
    }

    @Test
    public void aTagSearchesItsWordNoMatchShowsNoDataAndAnEmptyKeywordIsNotSearched() {
        GameSearchTypeAcitivity type = searchBar(main());
        // An empty keyword starts no activity, which the null next intent confirms.
        search(type, "");
        assertNull(shadowOf(type).getNextStartedActivity());
        ArrayList<View> tag = new ArrayList<>();
        // findViewsWithText finds the tag by its text, so the test does not depend on the tag's
        // position in the flow layout.
        type.findViewById(R.id.id_hotFlowLayout).findViewsWithText(tag, "消消乐", View.FIND_VIEWS_WITH_TEXT);
        tag.get(0).performClick();
        GameSearchActivity results = results(type);
        // The tapped tag's word is copied into the results screen's box and used as the search.
        assertEquals("消消乐", text(results, R.id.id_searchEdit));
        assertEquals(asList("方块消消乐"), games(list(results)));
        // The second search runs on the same results screen, so the test waits on that screen's
        // no-data widget instead of a new activity.
        search(results, "没有这个游戏");
        waitFor(() -> results.findViewById(R.id.id_noDataWidget).isShown());
        // The swipe layout holding the list is hidden while the no-data widget shows.
        assertFalse(results.findViewById(R.id.id_swipeToLoadLayout).isShown());
        assertTrue(shownTexts(results.findViewById(R.id.id_noDataWidget)).contains("暂无数据"));
    }
}
