/*
 * Checks the comment screen as the article opens it. It must list the article's comments newest
 * first, and a signed-in user must be able to write a comment, open a reply thread and report a
 * comment from there. The stub server supplies the comments and records each post and report, and
 * the test checks those records.
 */
package com.galvovex.product.comment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.comment.adapter.ReplyAdapter;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Opened as the article's comment button opens it: the article's comments, newest first. */
    @Test
    public void listsTheNewsComments() {
        // These are the extras the article's comment button sets; isInput false means the screen
        // opens without the input dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("isInput", false);
        intent.putExtra("newsid", 1001);
        intent.putExtra("source", 0);
        intent.putExtra("type", 0);
        intent.putExtra("isPdf", false);
        intent.putExtra("title", "title");
        intent.putExtra("fullNodeName", "node");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.comment_list);

        // Three comments are counted without headers; the wrapped adapter's index 0 must hold id
        // 6003, the newest.
        Await.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
        Comment newest = (Comment) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals(6003, newest.getId());
    }

    /** Signed in: write a comment, open a comment's reply thread, report the comment from there. */
    @Test
    public void writesAndReportsComments() {
        // Writing the member into the cache before the activity starts makes the screen treat the
        // user as signed in.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\"}}");
        Intent intent = new Intent().putExtra("newsid", 1001).putExtra("source", 0).putExtra("type", 0)
                .putExtra("title", "示例城地铁三号线年内开通").putExtra("fullNodeName", "node");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.comment_list);
        Await.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);

        activity.findViewById(R.id.comment_write).performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        ((EditText) bar.findViewById(R.id.comment_dialog_input)).setText("期待通车");
        bar.findViewById(R.id.comment_dialog_send).performClick();
        // The list reloads after a post, so four comments show that the new one was fetched back.
        Await.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4);
        List<JsonObject> comments = server.store().records(Store.COMMENTS);
        assertEquals("期待通车", comments.get(comments.size() - 1).get("content").getAsString());

        // Every row view is built fresh and each visible "more replies" link is clicked; the test
        // then expects the start that follows to be CommentReplyActivity.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View more = list.getAdapter().getView(i, null, list).findViewById(R.id.more_reply_text);
            if (more != null && more.getVisibility() == View.VISIBLE) {
                more.performClick();
            }
        }
        Activity thread = AppStarter.followTo(activity, CommentReplyActivity.class);
        ListView replies = (ListView) thread.findViewById(R.id.reply_list);
        // Position 0 of the reply adapter is the top comment, and the replies follow it.
        View top = replies.getAdapter().getView(0, null, replies);
        assertTrue(AppStarter.texts(top).contains("高新区那边的站点能不能多设几个？"));
        assertTrue(AppStarter.texts(replies.getAdapter().getView(1, null, replies)).contains("同问，上班方便多了。"));
        // Built with no comments and null arguments, the adapter's first view falls back to
        // showing the article title.
        ReplyAdapter bare = new ReplyAdapter(thread, new ArrayList<Comment>(), null, null, "示例城地铁三号线年内开通");
        assertTrue(AppStarter.texts(bare.getView(0, null, replies)).contains("示例城地铁三号线年内开通"));  // no top comment

        top.findViewById(R.id.more_jubao).performClick();
        View reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) reasons.findViewById(R.id.report_reason_list)).getChildAt(0).performClick();
        Await.until(() -> server.store().records(Store.REPORTS).size() == 1);
        // rootID must be the id of the thread's top comment.
        assertEquals("6002", server.store().records(Store.REPORTS).get(0).get("rootID").getAsString());
    }
}
