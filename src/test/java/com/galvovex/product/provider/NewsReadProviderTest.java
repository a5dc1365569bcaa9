/*
 * Checks that NewsReadHelper stores read marks through NewsReadProvider, and that read marks and
 * praises survive reopening a screen. The first test writes one mark twice and counts the
 * provider's rows through the content resolver. The second test opens NewsDetailActivity, which
 * writes the mark, and praises the article through the page's WebViewClient. It then reopens the
 * article to see the stored count, praises a comment in CommentActivity and builds that comment
 * row again. The helpers article, praises and firstComment build the screens from the same intent
 * extras the app passes.
 */
package com.galvovex.product.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.comment.ui.CommentActivity;
import com.galvovex.product.download.NewsReadHelper;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.welcome.ui.AppStarter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsReadProviderTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aReadMarkIsStoredOnceWithItsTime() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any insert, id 1001 has no mark.
        assertFalse(NewsReadHelper.hasReadRecord(act, act, 1001));

        NewsReadHelper.insertReadRecord(act, act, 1001);
        // The second insert for the same id must not add a row; the count below stays at 1.
        NewsReadHelper.insertReadRecord(act, act, 1001);

        assertTrue(NewsReadHelper.hasReadRecord(act, act, 1001));
        assertFalse(NewsReadHelper.hasReadRecord(act, act, 1002));
        Cursor c = act.getContentResolver().query(NewsReadProvider.CONTENT_URI, NewsReadColumns.PROJECTION, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The insert is given only the id, yet the time column holds a positive value.
        assertTrue(c.getLong(c.getColumnIndex(NewsReadColumns.NEWS_READ_TIME)) > 0);
        c.close();
    }

    /** Reader.db keeps an opened article's read mark, its praise and a praised comment; reopened, they show. */
    @Test
    public void readMarksAndPraisesAreKeptAndShownAgain() {
        // Opening the detail screen alone writes the read mark for 1002.
        Activity article = article(1002);
        assertTrue(NewsReadHelper.hasReadRecord(article, article, 1002));
        ViewGroup holder = article.findViewById(R.id.layout_newdetail);
        // The article's WebView is taken as the last child of the detail layout.
        WebView page = (WebView) holder.getChildAt(holder.getChildCount() - 1);
        // Calling shouldOverrideUrlLoading with the praise scheme does what a tap on the page's
        // praise link does.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "praiseclick://");
        // The count starts from the intent's countPraise of 5, so one praise shows 6.
        Await.until(() -> "6".equals(praises(article)));
        // A new screen for the same article is again given countPraise 5 but shows 6, so the
        // praise was stored and not only drawn.
        assertEquals("6", praises(article(1002)));

        View first = firstComment();
        first.findViewById(R.id.comment_prise_fl).performClick();
        // Waits for the praised comment's count to reach 4.
        Await.until(() -> "4".equals(((TextView) first.findViewById(R.id.newcomment_great_count)).getText().toString()));
        // A fresh CommentActivity and row. The cancel icon and the count can only come from what
        // was stored, not from the old row's state.
        View again = firstComment();
        assertEquals(View.VISIBLE, again.findViewById(R.id.newcomment_great_cancle_image).getVisibility());
        assertEquals("4", ((TextView) again.findViewById(R.id.newcomment_great_count)).getText().toString());
    }

    private static Activity article(int id) {
        // The extras the detail screen reads; countPraise 5 is the base that praises() is compared
        // against.
        return Robolectric.buildActivity(NewsDetailService.NewsDetailActivity.class, new Intent().putExtra("news_id", id)
                .putExtra("column_id", 12).putExtra("countPraise", 5).putExtra("fullNodeName", "要闻")).setup().get();
    }

    private static String praises(Activity article) {
        return ((TextView) article.findViewById(R.id.tv_detail_praise_num)).getText().toString();
    }

    /** The comments of article 1001 as its comment button opens them; the row of the oldest, 6001. */
    private static View firstComment() {
        Intent intent = new Intent().putExtra("newsid", 1001).putExtra("source", 0).putExtra("type", 0)
                .putExtra("title", "示例城地铁三号线年内开通").putExtra("fullNodeName", "要闻");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.comment_list);
        // The wrapped adapter is counted, so header and footer views don't count toward the 3
        // comments.
        Await.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
        // Rows are matched by their text, so the position of the wanted comment in the list
        // doesn't matter.
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppStarter.texts(row).contains("期待早日通车！")) {
                return row;
            }
        }
    }
}
