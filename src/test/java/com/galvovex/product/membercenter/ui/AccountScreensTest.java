package com.galvovex.product.memberCenter.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.core.cache.CacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theProfileShowsTheAccountAndTheBindingsTheServerHolds() {
        ReaderApplication app = ReaderApplication.getInstance();
        // signed in, as the login screens leave it
        CacheManager.getInstance(app).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\","
                        + "\"phone\":\"13800000001\",\"sex\":\"1\"},\"value\":{\"uid\":\"1001\"}}");

        // as MemberCenterFragment starts it: no extras
        final PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

        assertEquals("示例用户", ((TextView) activity.findViewById(R.id.personal_info_et_nickname)).getText().toString());
        assertEquals("138****0001", ((TextView) activity.findViewById(R.id.et_mobilephone)).getText().toString());
        assertEquals("男", ((TextView) activity.findViewById(R.id.personal_info_et_sex)).getText().toString());
        // the seed user has QQ bound and nothing else (member/openAccounts)
        Await.until(() -> activity.findViewById(R.id.personal_info_btn_bind_wechat).getAlpha() < 1f);
        assertEquals(1f, activity.findViewById(R.id.personal_info_btn_bind_qq).getAlpha(), 0.001f);
    }
}
