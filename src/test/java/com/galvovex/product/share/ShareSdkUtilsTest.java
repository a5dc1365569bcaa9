package com.galvovex.product.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class ShareSdkUtilsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aShareIsRecordedAndEarnsTheShareTask() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");

        ShareSdkUtils.getInstance(app).shareContentFull("标题", "<p>正文。其余</p>", "", "",
                "http://127.0.0.1:18089/a/2001", QQ.NAME, "2001", "要闻");

        Await.until(() -> !server.store().records("tasks").isEmpty() && !server.store().records("events").isEmpty());
        JsonObject task = server.store().records("tasks").get(0);
        assertEquals("1001", task.get("uid").getAsString());
        assertEquals("分享成功", task.get("label").getAsString());
        JsonObject event = server.store().records("events").get(0);
        assertEquals("share", event.get("event").getAsString());
        assertEquals("2001", event.get("articleId").getAsString());
        assertEquals("要闻", event.get("column").getAsString());
        // The share callback tells the user.
        assertTrue(ShadowToast.showedToast("分享成功"));
    }
}
