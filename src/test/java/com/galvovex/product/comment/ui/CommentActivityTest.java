package com.galvovex.product.comment.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.comment.bean.Comment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Opened as the article's comment button opens it: the article's comments, newest first. */
    @Test
    public void listsTheNewsComments() {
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

        Await.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
        Comment newest = (Comment) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals(6003, newest.getId());
    }
}
