package com.galvovex.product.newsdetail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.newsdetail.bean.SeeLiving;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveAndVideoScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Opened as a video row opens it: the video's title and play count. */
    @Test
    public void videoPageShowsTheVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailVideoActivity.class);
        intent.putExtra("news_id", 1201);
        intent.putExtra("column_id", 14);
        intent.putExtra("fullNodeName", "node");
        DetailVideoActivity activity = Robolectric.buildActivity(DetailVideoActivity.class, intent).setup().get();

        Await.until(() -> activity.title.getText().length() > 0);
        assertEquals("视频：三号线试乘体验", activity.title.getText().toString());
        assertEquals("301次播放", activity.readCount.getText().toString());
    }

    /** Opened as a live row opens it: the room's state, its feed and its chat. */
    @Test
    public void liveRoomShowsFeedChatAndPlayer() {
        SeeLiving live = new SeeLiving();
        live.fileId = "5001";
        live.title = "live";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingListItemDetailActivity.class);
        intent.putExtra("seeLiving", live);
        intent.putExtra("newsid", 5001);
        intent.putExtra("fullNodeName", "node");
        LivingListItemDetailActivity activity =
                Robolectric.buildActivity(LivingListItemDetailActivity.class, intent).setup().get();
        final ListView feed = (ListView) activity.findViewById(R.id.see_detail_living_list);
        final ListView chat = (ListView) activity.findViewById(R.id.comment_list);

        Await.until(() -> count(feed) == 3 && count(chat) == 2 && activity.liveTakeNum.getText().length() > 0);
        assertEquals("示例城马拉松直播", activity.liveTitle.getText().toString());
        assertEquals("211人参加", activity.liveTakeNum.getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.mVideoView.getVisibility());
    }

    private static int count(ListView list) {
        return list == null || list.getAdapter() == null ? -1
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
