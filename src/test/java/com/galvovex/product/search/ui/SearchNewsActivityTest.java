/*
 * Drives the search screen end to end against the test server. It opens the screen from the home
 * screen's top-right button and searches a keyword with no match, then one with matches. It then
 * clicks one article row and checks that the started intent names that article.
 * HomeChannelsTest.home() and AppStarter supply the home screen, the screen changes and the row
 * texts.
 */
package com.galvovex.product.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.home.ui.HomeChannelsTest;
import com.galvovex.product.welcome.ui.AppStarter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchNewsActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The home screen's search button: a keyword found nowhere says so; one found lists article rows that open. */
    @Test
    public void theSearchButtonListsTheArticlesHoldingAKeyword() {
        HomeActivity home = HomeChannelsTest.home();
        home.findViewById(R.id.home_top_right).performClick();
        // followTo keeps running started services until home starts SearchNewsActivity, then
        // builds that screen from the intent it was given.
        Activity search = AppStarter.followTo(home, SearchNewsActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_news_list);

        search(search, "无此新闻");
        // Results arrive asynchronously from the server, so each search waits for its outcome
        // before the next one is typed.
        Await.until(() -> search.findViewById(R.id.search_news_empty).isShown());
        search(search, "三号线");
        Await.until(() -> AppStarter.texts(list).contains("视频：三号线试乘体验"));
        assertFalse(search.findViewById(R.id.search_news_empty).isShown());

        // Only rows laid out as children of the list can be clicked, and every laid-out row whose
        // texts hold the headline gets clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStarter.texts(list.getChildAt(i)).contains("示例城地铁三号线年内开通")) {
                list.getChildAt(i).performClick();
            }
        }
        Intent[] opened = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda stores it in the
        // one-slot array for the assertion below.
        Await.until(() -> (opened[0] = shadowOf(search).getNextStartedActivity()) != null);
        assertEquals(1001, opened[0].getIntExtra("news_id", 0));
    }

    /**
     * The keyword must be in the input before the button is clicked, because the click starts the
     * search.
     */
    private static void search(Activity screen, String keyword) {
        ((TextView) screen.findViewById(R.id.search_news_input)).setText(keyword);
        screen.findViewById(R.id.search_news_button).performClick();
    }
}
