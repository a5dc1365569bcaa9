/*
 * Checks the share helper against the test server and the platform fakes. A logged-in member is
 * cached, and a QQ share is made. The test then waits for the server to record a task and an
 * event, and checks the toast and the on-device share counters. A second test shares to several
 * platforms and reads back what each one was handed.
 */
package com.galvovex.product.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvovex.product.Await;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.core.cache.CacheManager;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class ShareSdkUtilsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aShareIsRecordedAndEarnsTheShareTask() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        // The login record is cached under a key that ends in the site id. The share is then
        // credited to uid 1001, which the task record below must carry.
        CacheManager.getInstance(app).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");

        ShareSdkUtils.getInstance(app).shareContentFull("标题", "<p>正文。其余</p>", "", "",
                "http://127.0.0.1:18089/a/2001", QQ.NAME, "2001", "要闻");

        // The task and the event are posted separately and may arrive in either order, so the test
        // waits for both before reading the first record of each.
        Await.until(() -> !server.store().records("tasks").isEmpty() && !server.store().records("events").isEmpty());
        JsonObject task = server.store().records("tasks").get(0);
        assertEquals("1001", task.get("uid").getAsString());
        assertEquals("分享成功", task.get("label").getAsString());
        JsonObject event = server.store().records("events").get(0);
        assertEquals("share", event.get("event").getAsString());
        assertEquals("2001", event.get("articleId").getAsString());
        assertEquals("要闻", event.get("column").getAsString());
        // The share callback tells the user; the device counts the share.
        assertTrue(ShadowToast.showedToast("分享成功"));
        // One share of article 2001 leaves its per-site counter at "1" and stores the column it
        // was shared from.
        assertEquals("1", CacheManager.getInstance(app).getAsString("share_2001_siteID_" + ReaderApplication.siteId));
        assertEquals("要闻", CacheManager.getInstance(app).getAsString("share_column_2001_siteID_" + ReaderApplication.siteId));
    }

    /** WeChat and QQ keep the article's first sentence; Weibo and others send title and link. */
    @Test
    public void theShareTextFollowsThePlatform() {
        ShareSdkUtils share = ShareSdkUtils.getInstance(RuntimeEnvironment.getApplication());
        String link = "http://127.0.0.1:18089/a/2001";
        String picture = "http://127.0.0.1:18089/p.jpg";

        share.shareContent("标题", "<p>第一句。第二句</p>", "", picture, link, "", "");  // the panel: its first platform
        // shared() drains the main looper, so the share queued by the call above has run before
        // its payload is read.
        HashMap<String, Object> wechat = shared(Wechat.NAME);
        assertEquals("第一句。", wechat.get("text"));
        assertEquals(picture, wechat.get("imageUrl"));
        // For Weibo the text is the title, one space and the link, and the body's first sentence
        // is not used.
        share.shareContentFull("标题", "<p>第一句。</p>", "", picture, link, SinaWeibo.NAME, "", "");
        assertEquals("标题 " + link, shared(SinaWeibo.NAME).get("text"));
        share.shareContentFull("标题", "<p>第一句。</p>", "", picture, link, ShortMessage.NAME, "", "");
        HashMap<String, Object> sms = shared(ShortMessage.NAME);
        // The SMS text puts a newline between the title's trailing space and the link, and it
        // carries no image.
        assertEquals("标题 \n" + link, sms.get("text"));
        assertNull(sms.get("imageUrl"));
    }

    /**
     * Returns what the named platform was last handed to share, or null if the queued work shared
     * nothing to it.
     */
    private static HashMap<String, Object> shared(String platform) {
        // The stale payload is cleared first, so a value left by an earlier share to the same
        // platform cannot pass for this one.
        ShareSDK.getPlatform(platform).lastShared = null;
        shadowOf(Looper.getMainLooper()).idle();
        return ShareSDK.getPlatform(platform).lastShared;
    }
}
