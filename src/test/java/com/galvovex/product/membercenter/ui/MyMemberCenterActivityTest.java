package com.galvovex.product.memberCenter.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.memberCenter.ui.fragments.MyCollectionFragment;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.stubserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyMemberCenterActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theCollectionsScreenListsWhatTheUserCollected() {
        ReaderApplication app = ReaderApplication.getInstance();
        // logged in, as the login screens leave it
        CacheManager.getInstance(app).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\"}}");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "1001");
        params.put("newsId", "1001");
        params.put("siteId", "1");
        params.put("state", "1");
        PostRequestClient.getInstance().post(ReaderApplication.serverUrl + "collect", params, null);
        Await.until(() -> server.store().records(Store.COLLECTIONS).size() == 1);

        // as ColumnUtils.openColumn starts it for the "my collection" column (style 302)
        Intent intent = new Intent(app, MyMemberCenterActivity.class).putExtra("mctype", 4);
        MyMemberCenterActivity activity = Robolectric.buildActivity(MyMemberCenterActivity.class, intent).setup().get();
        final MyCollectionFragment fragment = (MyCollectionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.member_center_content);
        Await.until(() -> fragment.items.size() == 1);

        assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals("示例城地铁三号线年内开通", ((Map) fragment.items.get(0)).get("theTitle"));
    }
}
