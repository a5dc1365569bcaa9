/*
 * Checks two fragment-based screens: a tab host that creates its pages up front but loads the web
 * page only when its tab is shown, and a live room whose chat list sends a reply under the tapped
 * comment. Both wait with Await.until on what the stub server returns, and then read the comments
 * it stored.
 */
package com.galvovex.product.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Tabs as ColumnUtils opens them: the list page loads at once, the web page when its tab is shown. */
    @Test
    public void tabPagesLoadWhenFirstShown() {
        ArrayList<Column> columns = new ArrayList<>();
        // Tab columns carry a style and, for web tabs, a link; a null link is left for the list
        // tab.
        columns.add(column(17, 225, "直播", null));
        columns.add(column(22, 206, "便民", "http://127.0.0.1:18089/other/service.html"));
        Intent intent = new Intent().putExtra("column", column(3, 301, "我的", null)).putExtra("columns", columns);
        ColumnFragmentActivity host = Robolectric.buildActivity(ColumnFragmentActivity.class, intent).setup().get();
        Fragment tabs = host.getSupportFragmentManager().findFragmentById(R.id.container);
        // The list page is the first tab, so it loads straight away and shows the stub server's
        // live item.
        Await.until(() -> AppStarter.texts(tabs.getView()).contains("直播：示例城马拉松"));

        // The second child fragment is the web tab; no loaded URL at this point shows that it has
        // not loaded while hidden.
        WebViewBaseFragment web = (WebViewBaseFragment) tabs.getChildFragmentManager().getFragments().get(1);
        assertNull(shadowOf(web.webView).getLastLoadedUrl());
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switching pages posts work to the main looper, so the looper is idled before the URL is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18089/other/service.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    /** A tap on a live-chat comment aims the input at it; the reply is posted under it and the chat reloads. */
    @Test
    public void liveChatReplyGoesUnderTheTappedComment() {
        SeeLiving live = new SeeLiving();
        live.fileId = "5001";
        live.title = "live";
        Intent intent = new Intent().putExtra("seeLiving", live).putExtra("newsid", 5001).putExtra("fullNodeName", "node");
        LivingListItemDetailActivity room = Robolectric.buildActivity(LivingListItemDetailActivity.class, intent).setup().get();
        final ListView chat = (ListView) room.findViewById(R.id.comment_list);
        // The chat needs an adapter with exactly two comments, counted without header rows, before
        // one is tapped.
        Await.until(() -> chat.getAdapter() != null && wrapped(chat) == 2);

        // Positions in the list's adapter include headers, so the header count is added to reach
        // the first comment.
        Comment tapped = (Comment) chat.getAdapter().getItem(chat.getHeaderViewsCount());
        // The row view is made fresh through the adapter rather than taken from the ListView, so
        // its click listener is called directly.
        chat.getAdapter().getView(chat.getHeaderViewsCount(), null, chat).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.comment_dialog_input)).setText("同问");
        input.findViewById(R.id.comment_dialog_send).performClick();

        // A third comment only appears after the chat reloads once the reply is saved.
        Await.until(() -> wrapped(chat) == 3);
        List<JsonObject> comments = server.store().records(Store.COMMENTS);
        JsonObject sent = comments.get(comments.size() - 1);
        assertEquals(5001, sent.get("newsId").getAsInt());
        // The reply's parentID must equal the tapped comment's id, and source "1" is what this
        // live room sends.
        assertEquals(tapped.getId(), sent.get("parentID").getAsInt());
        assertEquals("1", sent.get("source").getAsString());
    }

    private static Column column(int id, int style, String name, String link) {
        Column column = new Column();
        column.setColumnId(id);
        column.setColumnStyle(style);
        column.setColumnName(name);
        column.setLinkUrl(link);
        return column;
    }

    private static int wrapped(ListView list) {
        // This cast only holds when the list has header or footer views, which wrap its adapter in
        // a HeaderViewListAdapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
