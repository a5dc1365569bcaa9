package com.galvovex.product.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.stubserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

        // Its first comment takes one praise; a recommendation opens in place.
        ListView list = (ListView) activity.findViewById(R.id.video_list);
        Await.until(() -> count(list) == 4);
        View comment = row(list, 3);
        comment.findViewById(R.id.comment_prise_fl).performClick();
        TextView praises = (TextView) comment.findViewById(R.id.newcomment_great_count);
        Await.until(() -> "1".equals(praises.getText().toString()));
        comment.findViewById(R.id.comment_prise_fl).performClick();
        assertEquals(1, server.store().records(Store.PRAISES).size());
        assertEquals("1", ((TextView) row(list, 3).findViewById(R.id.newcomment_great_count)).getText().toString());

        row(list, 1).performClick();
        Await.until(() -> "视频：湿地公园航拍".equals(activity.title.getText().toString()));
    }

    /** Live: the line plays; ended: the playback line once the viewer asks; not started: the cover. */
    @Test
    public void liveStateChoosesWhatPlays() {
        ActivityController<LivingListItemDetailActivity> live = room("5001");
        assertTrue(path(live.get()).endsWith("/media/live_5001_line1.m3u8"));
        live.destroy();

        ActivityController<LivingListItemDetailActivity> ended = room("5003");
        assertEquals(null, path(ended.get()));
        ended.get().findViewById(R.id.btn_is_play).performClick();
        assertTrue(path(ended.get()).endsWith("/media/live_5003.mp4"));
        assertEquals(View.VISIBLE, ended.get().findViewById(R.id.playback_tag).getVisibility());
        ended.destroy();

        LivingListItemDetailActivity coming = room("5002").get();
        assertEquals(View.GONE, coming.mVideoView.getVisibility());
        assertEquals(null, path(coming));
    }

    /** A room as a live row opens it, its first page in. */
    private static ActivityController<LivingListItemDetailActivity> room(String fileId) {
        SeeLiving live = new SeeLiving();
        live.fileId = fileId;
        Intent intent = new Intent().putExtra("seeLiving", live).putExtra("newsid", 1301).putExtra("fullNodeName", "直播");
        ActivityController<LivingListItemDetailActivity> room =
                Robolectric.buildActivity(LivingListItemDetailActivity.class, intent).setup();
        Await.until(() -> room.get().liveTakeNum.getText().length() > 0);
        return room;
    }

    private static String path(LivingListItemDetailActivity room) {
        return shadowOf(room.mVideoView).getVideoPath();
    }

    private static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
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

        row(feed, 0).performClick();  // a comment on a post of the feed, kept with the room's
        Dialog bar = ShadowDialog.getLatestDialog();
        ((EditText) bar.findViewById(R.id.comment_dialog_input)).setText("加油！");
        bar.findViewById(R.id.comment_dialog_send).performClick();
        Await.until(() -> ShadowToast.showedToast("评论成功"));
        assertEquals(3, server.store().commentCount(5001));
    }

    private static int count(ListView list) {
        return list == null || list.getAdapter() == null ? -1
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
