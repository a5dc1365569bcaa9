/*
 * Robolectric tests for three member-centre jobs: paging and refreshing the reader's comment list,
 * offline download later read with the server stopped, and the once-a-day limit on a task reward.
 * They reuse MemberCenterScreensTest's navigation helpers and add openFirst, which that test also
 * calls. The stub server from ServerRule supplies the data and records every request, and the
 * tests assert on its Store.
 */
package com.galvovex.product.memberCenter.ui;

import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.awaitText;
import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.home;
import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.memberTab;
import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.next;
import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.memberCenter.beans.MyComment;
import com.galvovex.product.net.url.NewsUrlBuilder;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.TaskSubmitUtil;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.product.widget.ListViewOfNews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Taps the first row of the screen's list and gives what it started. */
    static Intent openFirst(Activity screen, String text) {
        // The text only gates the wait. The click always goes to the first data row at position
        // getHeaderViewsCount(), so with one header the tap lands on position 1.
        awaitText(screen, text);
        ListView list = AppStarter.firstList(screen.getWindow().getDecorView());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Takes the started intent off the queue, so each openFirst call sees only its own tap.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static ListAdapter rows(ListView list) {
        // Counts data rows only, without the header and footer views the list wraps around them.
        // The cast fails for a list whose adapter is not wrapped.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void get(String path) throws Exception {
        try (InputStream in = new URL(ReaderApplication.serverUrl + path).openStream()) {
            // Reading one byte waits for the response to begin, so the stub has handled this
            // request before the next one is sent.
            in.read();
        }
    }

    @Test
    public void myCommentsPageAtTheBottomRefreshOnAPullAndOpenTheirArticle() throws Exception {
        CacheManager.getInstance(ReaderApplication.getInstance()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\"},\"value\":{}}");
        ReaderApplication.isLogin = true;
        for (int i = 1; i <= 21; i++) {
            get("discuss?newsId=1201&userID=1001&content=c" + i);  // with the seed's 3: 24
        }
        Column column = new Column();
        column.setColumnStyle("303");
        column.setColumnName("我的评论");
        Activity member = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens a column of style 303 from a bare activity; the intent it starts is then built as
        // the comment screen.
        ColumnUtils.openColumn(member, column, ReaderApplication.getInstance());
        Intent started = shadowOf(member).getNextStartedActivity();
        Activity comments = Robolectric.buildActivity(ColumnFragmentActivity.class, started).setup().get();
        Await.until(() -> AppStarter.firstList(comments.getWindow().getDecorView()) != null);
        ListViewOfNews list = (ListViewOfNews) AppStarter.firstList(comments.getWindow().getDecorView());
        // The first page stops at 20 of the 24 comments.
        Await.until(() -> rows(list).getCount() == 20);

        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is never really scrolled, so selecting the last row and then reporting
        // SCROLL_STATE_IDLE by hand is what makes it load the next page. 20 rows plus the
        // remaining 4 gives 24.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Await.until(() -> rows(list).getCount() == 24);

        get("discuss?newsId=1001&userID=1001&content=newest");
        // A 25th comment is added before the pull. The refresh starts again from the first page,
        // so the list holds 20 rows with the newest on top, not 25.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        AppStarter.pull(list);
        Await.until(() -> "newest".equals(((MyComment.ListEntity) rows(list).getItem(0)).getContent()));
        assertEquals(20, rows(list).getCount());

        // The newest comment was on article 1001, so its row opens that article.
        Intent article = openFirst(comments, "newest");
        assertEquals(1001, article.getIntExtra("news_id", 0));
    }

    @Test
    public void offlineReadingDownloadsTheHomeColumnsAndShowsThemWithoutNetwork() throws Exception {
        ReaderApplication app = ReaderApplication.getInstance();
        Activity home = memberTab(home());
        // nothing kept yet: the page the home screen showed is dropped
        CacheManager.getInstance(app).remove("news_list_" + NewsUrlBuilder.getNewsListUrl(app.apiUrl, 12, 0L, 0, 0)
                + "_siteID_" + ReaderApplication.siteId);
        // With the cached first page of column 12 removed, opening this entry begins the download
        // without a tap.
        Activity offline = open(home, "离线下载");
        // with nothing cached the download starts by itself
        Await.until(() -> ShadowToast.showedToast("下载完成"));
        awaitText(offline, "已为您下载3条新闻");
        awaitText(offline, "要闻");

        // Once the server stops, the second visit can only show what was downloaded, and the tip
        // layout must stay hidden.
        server.stop();
        Activity again = open(home, "离线下载");
        awaitText(again, "老城区改造首批项目启动");
        assertEquals(View.GONE, again.findViewById(R.id.tip_layout).getVisibility());
    }

    @Test
    public void aTaskRewardShowsUntilTheDailyLimit() {
        ReaderApplication app = ReaderApplication.getInstance();
        app.taskSubmitUtil.submitTask(app, TaskSubmitUtil.TaskType.REGIST, "50001");
        Await.until(() -> ShadowToast.showedToast("安装注册成功!奖励20积分"));

        // the second registration of the day earns nothing ("-1"): no toast
        app.taskSubmitUtil.submitTask(app, TaskSubmitUtil.TaskType.REGIST, "50001");
        // The second submission shows nothing, so there is no event to wait for. The test instead
        // waits until AsyncTask's pool has no running or queued work, then runs the main looper
        // dry, so any toast would already count below.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Await.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(140, server.store().user("13800000001").get("score").getAsInt());
    }
}
