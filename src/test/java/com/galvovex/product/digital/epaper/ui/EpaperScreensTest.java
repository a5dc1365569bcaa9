package com.galvovex.product.digital.epaper.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.epaperhistory.ui.HistoryEpaperActivity;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.welcome.ui.AppStarter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EpaperScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Style 102 as a tab: the newest issue, its articles, a past one from the history. */
    @Test
    public void showsTheNewestIssueItsArticlesAndAPastOne() {
        Column paper = new Column();
        paper.setColumnStyle(102);
        Activity tab = Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", paper)).setup().get();
        awaitPage(tab, 0, "01版 要闻");
        assertEquals("2024-01-06", ((TextView) tab.findViewById(R.id.digital_right_date)).getText().toString());
        tab.findViewById(R.id.l3).performClick();
        Await.until(() -> AppStarter.texts(tab.getWindow().getDecorView()).contains("马拉松赛鸣枪开跑"));

        assertEquals("[往期回顾, 示例日报, 2024-01-05, 示例日报, 2024-01-06, 示例晚报, 2024-01-05]", pickFromHistory(tab, 0));
        awaitPage(tab, 1, "02版 民生");
    }

    /** On its own screen (openColumn 102): a paid issue shows once the reader may read it, else the purchase dialog. */
    @Test
    public void aPaidIssueNeedsThePermission() {
        CacheManager.getInstance(ReaderApplication.getInstance()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");
        Activity activity = Robolectric.buildActivity(EpapaerActivity.class).setup().get();
        pickFromHistory(activity, 2);
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("此报卡需付费后才能阅读", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        server.store().grantPaper("1001", "示例晚报", "20240105");
        activity = Robolectric.buildActivity(EpapaerActivity.class).setup().get();
        pickFromHistory(activity, 2);
        awaitPage(activity, 0, "01版 晚报头条");
    }

    private static void awaitPage(Activity activity, int index, String name) {
        Await.until(() -> {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.paper_pager);
            return pager != null && pager.getChildCount() > index && name.equals(pager.getChildAt(index).getContentDescription());
        });
    }

    /** Picks a row of the history, hands its result back; gives the history's texts. */
    private static String pickFromHistory(Activity activity, int row) {
        activity.findViewById(R.id.main_history_btn).performClick();
        Activity history = AppStarter.followTo(activity, HistoryEpaperActivity.class);
        ListView issues = (ListView) history.findViewById(R.id.history_list);
        Await.until(() -> issues.getAdapter().getCount() == 3);
        String shown = AppStarter.texts(history.getWindow().getDecorView()).toString();
        issues.performItemClick(null, row, row);
        shadowOf(activity).receiveResult(history.getIntent(), shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        return shown;
    }
}
