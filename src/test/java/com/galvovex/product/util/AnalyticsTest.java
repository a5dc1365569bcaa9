/*
 * Checks that analytics events reach the test server's event store across a full session. The
 * session covers the home start, one article read to full load, and the home screen's destroy. A
 * second home start must then rank a row matching the article read above the subway row. A
 * separate test checks that stopping a sound during its prepare delay keeps its completion
 * callback from ever running.
 */
package com.galvovex.product.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.home.ui.HomeChannelsTest;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.welcome.ui.AppStarter;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The app's start, its lists, an article and its close reach the analytics gateway; the next
     * start's recommendations put what matches the article read first.
     */
    @Test
    public void eventsReachTheGatewayAndLiftTheNextRecommendations() {
        HomeActivity home = HomeChannelsTest.home();
        // Starting home alone sends these three events, whatever order they arrive in.
        Await.until(() -> sent("appInit") && sent("columnClick") && sent("recommendShow"));

        // The intent sends article 1602 of column 162 named 美食, so a later recommendation can
        // match the article's column.
        Activity article = Robolectric.buildActivity(NewsDetailService.NewsDetailActivity.class, new Intent()
                .putExtra("news_id", 1602).putExtra("column_id", 162).putExtra("fullNodeName", "美食")).setup().get();
        ViewGroup holder = article.findViewById(R.id.layout_newdetail);
        // The article's WebView is taken as the last child of the detail layout.
        WebView page = (WebView) holder.getChildAt(holder.getChildCount() - 1);
        // Progress is reported only after the template page is loaded, or the view event would
        // have no page to belong to.
        Await.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("content_template.html"));
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);  // the page is in
        Await.until(() -> sent("view"));
        // The destroy path runs by reflection without the activity controller, so the close event
        // is sent as if the user left.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performDestroy");  // the reader leaves home
        Await.until(() -> sent("appClose"));

        // The ranking check passes only if both rows are present and the article's row comes
        // first, because a missing row gives indexOf -1.
        View next = AppStarter.firstList(HomeChannelsTest.home().getWindow().getDecorView());
        List<String> rows = AppStarter.texts(next);
        assertTrue(rows.toString(), rows.indexOf("老字号面馆的百年味道") > -1
                && rows.indexOf("老字号面馆的百年味道") < rows.indexOf("视频：三号线试乘体验"));
    }

    /** A sound stopped while it is still being prepared never plays. */
    @Test
    public void audioStoppedWhilePreparingStaysSilent() {
        String sound = "http://127.0.0.1:18089/a.mp3";
        // The fake media for this URL lasts 500 ms and takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 100));
        boolean[] played = {false};
        AudioPlayerUtil.play(sound, mp -> played[0] = true);
        AudioPlayerUtil.stop();
        // Two seconds of looper time is far past the 100 ms prepare, so a callback not cancelled
        // by stop would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(played[0]);
    }

    /**
     * Scans every event the server has recorded so far for one with this name.
     */
    private boolean sent(String event) {
        for (JsonObject e : server.store().records("events")) {
            if (event.equals(e.get("event").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
