/*
 * Robolectric tests for DetailVideoActivity and LivingListItemDetailActivity against the stub
 * server of ServerRule. Each test builds an activity with the extras a list row would pass and
 * waits with Await.until for server data to reach its views. It then clicks through and checks the
 * views, the shadowed video view's path, started activities, dialogs and toasts, or the records in
 * server.store(). The helpers unwrap the HeaderViewListAdapter that ListView puts around an
 * adapter once headers are added, so positions and counts are those of the app's own adapter.
 */
package com.galvovex.product.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.comment.ui.CommentActivity;
import com.galvovex.product.newsdetail.adapter.VideoListAdapter;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.stubserver.Store;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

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

        // The detail arrives asynchronously, so a non-empty title is taken as the sign it has been
        // bound.
        Await.until(() -> activity.title.getText().length() > 0);
        assertEquals("视频：三号线试乘体验", activity.title.getText().toString());
        assertEquals("301次播放", activity.readCount.getText().toString());

        // Its first comment takes one praise; a recommendation opens in place.
        ListView list = (ListView) activity.findViewById(R.id.video_list);
        // Four rows of the wrapped adapter; per the test, row 1 holds a recommendation and row 3
        // the first comment.
        Await.until(() -> count(list) == 4);
        View comment = row(list, 3);
        comment.findViewById(R.id.comment_prise_fl).performClick();
        TextView praises = (TextView) comment.findViewById(R.id.newcomment_great_count);
        Await.until(() -> "1".equals(praises.getText().toString()));
        // A second click must not praise again: the store keeps one record and a freshly built row
        // still shows 1.
        comment.findViewById(R.id.comment_prise_fl).performClick();
        assertEquals(1, server.store().records(Store.PRAISES).size());
        // The row is rebuilt with no convertView, so the count shown comes from the adapter's
        // data, not from the clicked view.
        assertEquals("1", ((TextView) row(list, 3).findViewById(R.id.newcomment_great_count)).getText().toString());

        // This view is built while recommendations exist; after they are cleared and row 1 is
        // rebuilt, clicking it must still open the video it was built for.
        View recommendation = row(list, 1);
        // Recommendations taken away: row 1 is the comment header again.
        ((VideoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setRecommends(null);
        row(list, 1);
        recommendation.performClick();
        Await.until(() -> "视频：湿地公园航拍".equals(activity.title.getText().toString()));
    }

    /** Before the detail has come (here it never does), both comment buttons still work. */
    @Test
    public void commentButtonsWorkBeforeTheDetail() {
        // Stopped before the activity is built, so no detail ever arrives.
        server.stop();
        ((ReaderApplication) RuntimeEnvironment.getApplication()).siteConfig =
                new Gson().fromJson("{discuss:{auditType:'0',showAnonymous:true}}", ConfigResponse.SiteConfig.class);
        // Only news_id is passed, without the column or node name the full row intent carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailVideoActivity.class).putExtra("news_id", 1201);
        DetailVideoActivity activity = Robolectric.buildActivity(DetailVideoActivity.class, intent).setup().get();

        activity.findViewById(R.id.img_btn_commont_viewer).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Lets a second of main-looper time pass so work posted by the first click runs before the
        // publish click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.img_btn_comment_publish).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Live: the line plays; ended: the playback line once the viewer asks; not started: the cover. */
    @Test
    public void liveStateChoosesWhatPlays() {
        ActivityController<LivingListItemDetailActivity> live = room("5001");
        // A live room plays its first line straight away.
        assertTrue(path(live.get()).endsWith("/media/live_5001_line1.m3u8"));
        // Each room is destroyed before the next one is built, so only one room is active at a
        // time.
        live.destroy();

        ActivityController<LivingListItemDetailActivity> ended = room("5003");
        // An ended room sets no path until btn_is_play is clicked.
        assertEquals(null, path(ended.get()));
        ended.get().findViewById(R.id.btn_is_play).performClick();
        assertTrue(path(ended.get()).endsWith("/media/live_5003.mp4"));
        assertEquals(View.VISIBLE, ended.get().findViewById(R.id.playback_tag).getVisibility());
        ended.destroy();

        JsonObject noLines = server.store().records(Store.LIVES).get(2);  // 5003, ended, with its lines taken away
        noLines.getAsJsonObject("config").add("videos", new JsonArray());
        // The changed record is added as a new live, and the id add returns becomes the room's
        // fileId.
        ActivityController<LivingListItemDetailActivity> bare = room(String.valueOf(server.store().add(Store.LIVES, noLines)));
        assertEquals("直播已结束，稍后回来看精彩回放", bare.get().liveStatus.getText().toString());
        assertEquals(null, path(bare.get()));
        bare.destroy();

        LivingListItemDetailActivity coming = room("5002").get();
        // A room not yet started hides the video view and sets no path.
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
        // The participant count filling in is taken as the sign the first page has come; the
        // controller is returned so callers can destroy the room.
        Await.until(() -> room.get().liveTakeNum.getText().length() > 0);
        return room;
    }

    private static String path(LivingListItemDetailActivity room) {
        // The shadow records the path given to setVideoPath; it stays null when that was never
        // called.
        return shadowOf(room.mVideoView).getVideoPath();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh view with no convertView, so each call reflects the adapter's current
        // data.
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

        // All three parts load independently, so the wait covers the feed, the chat and the
        // participant count together.
        Await.until(() -> count(feed) == 3 && count(chat) == 2 && activity.liveTakeNum.getText().length() > 0);
        assertEquals("示例城马拉松直播", activity.liveTitle.getText().toString());
        assertEquals("211人参加", activity.liveTakeNum.getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.mVideoView.getVisibility());

        row(feed, 0).performClick();  // a comment on a post of the feed, kept with the room's
        Dialog bar = ShadowDialog.getLatestDialog();
        ((EditText) bar.findViewById(R.id.comment_dialog_input)).setText("加油！");
        bar.findViewById(R.id.comment_dialog_send).performClick();
        Await.until(() -> ShadowToast.showedToast("评论成功"));
        // The chat's two seeded comments plus the new one make 3, counted under the room's id 5001
        // although it was posted on a feed item.
        assertEquals(3, server.store().commentCount(5001));
    }

    /** The room's chat takes a page at the bottom once; a pull that fails, or finds no network, ends with a word. */
    @Test
    public void liveListsPageOnceAndEndFailedPulls() throws Exception {
        for (int i = 1; i <= 21; i++) {
            get("discuss?newsId=5001&source=1&content=c" + i);  // with the seed's 2: 23
        }
        LivingListItemDetailActivity activity = room("5001").get();
        ListView feed = (ListView) activity.findViewById(R.id.see_detail_living_list);
        ListView chat = (ListView) activity.findViewById(R.id.comment_list);
        // The chat's first page holds 20 of the 23 comments.
        Await.until(() -> count(chat) == 20);
        LiveCommentListFragment chatPage = (LiveCommentListFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof LiveCommentListFragment).findFirst().get();
        chatPage.onLoadMore();  // the bottom reached twice before the page comes
        chatPage.onLoadMore();
        // 20 + 3 = 23 once the second page lands; a page loaded twice would push the count above
        // 23.
        Await.until(() -> count(chat) >= 23);
        long end = System.currentTimeMillis() + 1000;
        // A further second of wall time gives a duplicate page the chance to arrive before the
        // exact check.
        Await.until(() -> System.currentTimeMillis() > end);
        assertEquals(23, count(chat));

        server.stop();
        AppStarter.pull(chat);
        AppStarter.pull(feed);
        // Checked at once, before any response, to see the header switch to its refreshing state.
        assertEquals("正在刷新…", tips(chat));
        Await.until(() -> "下拉刷新".equals(tips(chat)) && "下拉刷新".equals(tips(feed)));
        assertTrue(ShadowToast.showedToast("加载失败，请检查网络后重试"));

        // With no active network the pull below ends at once, so its check needs no wait.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppStarter.pull(feed);
        assertEquals("下拉刷新", tips(feed));
        assertTrue(ShadowToast.showedToast("请检查您的网络设置"));
    }

    private static void get(String path) throws Exception {
        try (InputStream in = new URL(ReaderApplication.serverUrl + path).openStream()) {
            // Reading one byte makes the request complete; the body itself is not needed.
            in.read();
        }
    }

    private static String tips(ListView list) {
        return ((TextView) list.findViewById(R.id.list_header_tips)).getText().toString();
    }

    private static int count(ListView list) {
        // Returns -1 while the list or its adapter is missing, so wait conditions stay false
        // instead of throwing.
        return list == null || list.getAdapter() == null ? -1
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
