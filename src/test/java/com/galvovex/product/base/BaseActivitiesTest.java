/*
 * Checks that screens built on the base activity and base screens bind their title and views from
 * the extras they are started with, and load the content those extras name. It also checks that
 * the video page's comment dialog posts to the stub server. Each activity is built through setup()
 * so that its views are bound before any check. Anything the server feeds in is awaited with
 * Await.until before it is read.
 */
package com.galvovex.product.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.home.ui.HomeColumnNewsListActivity;
import com.galvovex.product.home.ui.HomeServiceWebViewActivity;
import com.galvovex.product.memberCenter.ui.AboutActivity;
import com.galvovex.product.memberCenter.ui.DealForgetPWActivity;
import com.galvovex.product.newsdetail.DetailVideoActivity;
import com.galvovex.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Screens on BaseActivity, started without extras as settings and login start them. */
    @Test
    public void baseScreensShowTitleAndBoundViewsAndGoBack() {
        // Built with no intent at all, the way the settings screen starts it; the title and the
        // version text must still be filled in.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于我们", text(about, R.id.tv_home_title));
        assertTrue(text(about, R.id.about_version).startsWith("版本 "));
        // The back button in the title bar finishes the screen.
        about.findViewById(R.id.title_bar_back).performClick();
        assertTrue(about.isFinishing());

        DealForgetPWActivity reset = Robolectric.buildActivity(DealForgetPWActivity.class).setup().get();
        assertEquals("重置密码", text(reset, R.id.tv_home_title));
        // The reset screen needs no extras either; its button must be laid out and visible.
        assertTrue(reset.findViewById(R.id.forgetpwBtn).isShown());
    }

    /** The invite page as ColumnUtils opens it, and a column list as the column search opens it. */
    @Test
    public void webAndListScreensLoadWhatTheirExtrasName() {
        // The page is never fetched; the shadow WebView only records the URL it was asked to load.
        String url = "http://127.0.0.1:18089/invite/inviteIndex.html?uid=50001";
        Intent web = new Intent().putExtra("url", url).putExtra("title", "输入邀请码");
        HomeServiceWebViewActivity page = Robolectric.buildActivity(HomeServiceWebViewActivity.class, web).setup().get();
        assertEquals("输入邀请码", text(page, R.id.tv_home_title));
        // The base screen must put its WebView into the frame layout of its own layout.
        assertSame(page.webView.getParent(), page.findViewById(R.id.fl_home_webview_activity));
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

        Column column = new Column();
        column.setColumnId(12);
        column.setColumnName("要闻");
        // These are the extras the column search passes; isFromSubscribe is what must make the
        // subscribe button visible.
        Intent list = new Intent().putExtra("thisAttID", "12").putExtra("column", column)
                .putExtra("columnName", "要闻").putExtra("isFromSubscribe", true);
        HomeColumnNewsListActivity screen = Robolectric.buildActivity(HomeColumnNewsListActivity.class, list).setup().get();
        final ListView rows = (ListView) screen.findViewById(R.id.lv_home_service_newlist);
        // The adapter is set only once data arrives, so the wait checks both that it exists and
        // that it has rows beyond the header.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        assertEquals("要闻", text(screen, R.id.tv_home_title));
        // Header and footer rows are subtracted so that only the 8 news items served for column 12
        // are counted.
        assertEquals(8, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertTrue(screen.findViewById(R.id.fr_right_subscribe).isShown());
    }

    /** The video page's comment bar posts the comment for the video it shows. */
    @Test
    public void commentBarPostsForTheScreensNews() {
        // The signed-in member is seeded by writing login JSON into the cache under the site-keyed
        // login key, before the activity starts, since the comment bar reads the uid from there.
        CacheManager.getInstance(ReaderApplication.getInstance()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"nickname\":\"示例用户\"}}");
        Intent intent = new Intent().putExtra("news_id", 1201).putExtra("column_id", 14).putExtra("fullNodeName", "node");
        DetailVideoActivity video = Robolectric.buildActivity(DetailVideoActivity.class, intent).setup().get();
        // The title comes from the server, so the comment button is only used once the news has
        // loaded.
        Await.until(() -> text(video, R.id.video_detail_title).length() > 0);

        video.findViewById(R.id.img_btn_comment_publish).performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        ((EditText) bar.findViewById(R.id.comment_dialog_input)).setText("很清楚");
        bar.findViewById(R.id.comment_dialog_send).performClick();

        // The dialog closes only after the post succeeds, so waiting on it also orders the store
        // check after the request.
        Await.until(() -> !bar.isShowing());
        List<JsonObject> comments = server.store().records(Store.COMMENTS);
        JsonObject sent = comments.get(comments.size() - 1);
        assertEquals(1201, sent.get("newsId").getAsInt());
        assertEquals("很清楚", sent.get("content").getAsString());
        assertEquals("1001", sent.get("userID").getAsString());
        // The newsId comes from the intent extra, the userID from the cached uid, and a parentID
        // of 0 marks a top-level comment.
        assertEquals(0, sent.get("parentID").getAsInt());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
