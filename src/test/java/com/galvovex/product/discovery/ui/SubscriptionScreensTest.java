/*
 * Exercises the subscription and discovery tabs and their add screens against the stub server's
 * store. openTab builds ColumnFragmentActivity for a column id and style. subscribe opens the add
 * screen, reads its rows and taps add on one of them. rowNamed finds a row by its text, and
 * subscribed reads the column ids from the store's SUBSCRIPTIONS records. A column subscribed on
 * an add screen appears in its tab only after the tab is built or refreshed again, so the tests
 * open a tab afresh to see the change.
 */
package com.galvovex.product.discovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.home.ui.AddSubscribeColumnActivity;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.home.ui.HomeChannelsTest;
import com.galvovex.product.home.ui.newsFragments.NewsSubscribeFragment;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.stubserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest {
    /**
     * Each test gets the stub server and its store. restart() in the last test swaps in a fresh
     * store.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Subscription (215) and discovery (204) tabs: their add screens list the columns under them; one subscribed shows in its tab. */
    @Test
    public void columnsSubscribedFromTheAddScreensShowInTheirTabs() {
        // A member uid 1001 is cached so the server ties the subscriptions to that member.
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        cache.put("login_siteID_" + ReaderApplication.siteId, "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");
        Activity tab = openTab(15, 215);
        Await.until(() -> AppStarter.texts(tab.getWindow().getDecorView()).contains("精选"));
        // The header text of the pull-to-refresh list comes first, followed by each column's name
        // and description.
        assertEquals("[下拉刷新, 科技, 科技动态与数码产品, 财经, 本地经济与理财, 体育, 赛事与全民健身]",
                subscribe(tab, R.id.subscribe_add, AddSubscribeColumnActivity.class, "科技"));
        // A new tab instance loads again and lists an article of the subscribed column 科技.
        Activity again = openTab(15, 215);
        Await.until(() -> AppStarter.texts(again.getWindow().getDecorView()).contains("高新区人工智能产业园开园"));
        cache.remove("login_siteID_" + ReaderApplication.siteId);  // signed out: a pull shows the device's own
        ((NewsSubscribeFragment) ((ColumnFragmentActivity) again).getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // Without a login the list no longer carries the member's column article.
        Await.until(() -> !AppStarter.texts(again.getWindow().getDecorView()).contains("高新区人工智能产业园开园"));

        Activity discovery = openTab(16, 204);
        // discovery_no is shown before anything under the discovery tab is subscribed.
        Await.until(() -> discovery.findViewById(R.id.discovery_no).isShown());
        assertEquals("[下拉刷新, 旅游, 周边游和景区资讯, 美食, 老字号和新餐馆]",
                subscribe(discovery, R.id.rl_discovery_discovery, AddDiscoveryColumnActivity.class, "美食"));
        Activity discoveryAgain = openTab(16, 204);
        Await.until(() -> AppStarter.texts(discoveryAgain.getWindow().getDecorView()).contains("老字号面馆的百年味道"));
    }

    /**
     * The add screen's column search: a keyword found nowhere says so, one found lists its columns
     * (gone again after a search that finds nothing); add and cancel reach the server; the
     * subscription tab shows the change when next shown.
     */
    @Test
    public void theColumnSearchSubscribesAndTheTabShowsItWhenNextShown() {
        // The home screen comes from the HomeChannelsTest helpers. Page 4 is found by its text 号外,
        // and its add button opens the add screen.
        HomeActivity home = HomeChannelsTest.home();
        HomeChannelsTest.page(home, 4, "号外").findViewById(R.id.subscribe_add).performClick();
        Activity add = AppStarter.followTo(home, AddSubscribeColumnActivity.class);
        ListView rows = (ListView) add.findViewById(R.id.lv_searchcolumn_searchresult);
        Await.until(() -> rows.getChildCount() == 4);  // the three columns under 订阅
        // A keyword matching no column shows the no-result view.
        search(add, "无此栏目");
        Await.until(() -> add.findViewById(R.id.ll_searchcolumn_no_result).isShown());
        search(add, "健身");
        // Only the matching column 体育 remains, after the header row.
        Await.until(() -> AppStarter.texts(rows).toString().equals("[下拉刷新, 体育, 赛事与全民健身]"));
        assertFalse(add.findViewById(R.id.ll_searchcolumn_no_result).isShown());

        // Each toggle waits for the other button to appear before subscribed() reads the store.
        toggle(rows, "体育", R.id.searchcolumn_right_add, R.id.searchcolumn_right_cancel);
        assertEquals("[153]", subscribed());
        toggle(rows, "体育", R.id.searchcolumn_right_cancel, R.id.searchcolumn_right_add);
        assertEquals("[]", subscribed());
        // The column is added again, so the next search must clear a list that is not empty.
        toggle(rows, "体育", R.id.searchcolumn_right_add, R.id.searchcolumn_right_cancel);
        search(add, "无此栏目");  // the columns found before are no longer listed
        Await.until(() -> add.findViewById(R.id.ll_searchcolumn_no_result).isShown());
        // Only the header is left. The earlier results are removed, not kept beside the empty
        // result.
        assertEquals("[下拉刷新]", AppStarter.texts(rows).toString());

        // Moving to page 3 and back to 4 shows the subscription tab anew. Per the test name, that
        // is when it picks up the new column and lists its article.
        HomeChannelsTest.page(home, 3, null);
        HomeChannelsTest.page(home, 4, "市篮球联赛决赛周末开打");
    }

    /** A column opened from the subscription tab: its articles; add and cancel, and their refused and lost replies. */
    @Test
    public void aColumnOpenedFromTheTabSubscribesAndCancels() throws Throwable {
        Activity tab = openTab(15, 215);
        Await.until(() -> tab.findViewById(R.id.subscribelist_choice_column) != null);
        // No login is cached in this test. The choice column opens the column detail screen for
        // 科技.
        tab.findViewById(R.id.subscribelist_choice_column).performClick();  // 精选: its column 科技
        Activity column = AppStarter.followTo(tab, NewsDiscoveryDetailActivity.class);
        Await.until(() -> AppStarter.texts(column.getWindow().getDecorView()).contains("高新区人工智能产业园开园"));
        View add = column.findViewById(R.id.img_right_add);
        View cancel = column.findViewById(R.id.img_right_cancel);
        ReaderApplication app = ReaderApplication.getInstance();

        add.performClick();
        // The cancel button shows only once the server has accepted the add.
        Await.until(cancel::isShown);
        assertEquals("[151]", subscribed());
        // After an add the new column is the last entry of the application's subscribeColumns
        // list.
        assertEquals(151, app.subscribeColumns.get(app.subscribeColumns.size() - 1).getColumnId());
        cancel.performClick();
        Await.until(add::isShown);
        assertEquals("[]", subscribed());
        // Cancelling removes it again, leaving the list empty.
        assertTrue(app.subscribeColumns.isEmpty());

        add.performClick();
        Await.until(cancel::isShown);
        // With the server stopped the cancel request fails outright, which gives the 请求失败 toast.
        server.stop();
        cancel.performClick();
        Await.until(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        server.restart();  // a fresh store: the server holds no subscription to cancel
        cancel.performClick();
        // Here the server does reply but refuses the cancel. The toast differs from the one for a
        // lost reply, and the cancel button stays shown.
        Await.until(() -> "取消订阅失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cancel.isShown());
    }

    /**
     * style decides which screen the tab shows: 215 for subscription, 204 for discovery.
     */
    private static Activity openTab(int id, int style) {
        Column column = new Column();
        column.setColumnId(id);
        column.setColumnStyle(style);
        return Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", column)).setup().get();
    }

    /** Subscribes to the row named name on the add screen the tab opens; gives the rows it listed. */
    private static String subscribe(Activity tab, int addButton, Class<? extends Activity> addScreen, String name) {
        // The add button belongs to the tab's content, which is inflated after setup, so the test
        // waits for it to exist.
        Await.until(() -> tab.findViewById(addButton) != null);
        tab.findViewById(addButton).performClick();
        ListView rows = (ListView) AppStarter.followTo(tab, addScreen).findViewById(R.id.lv_searchcolumn_searchresult);
        // More than one child means at least one column row has arrived below the header.
        Await.until(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        String shown = AppStarter.texts(rows).toString();
        // The test taps add on the row, then waits on the same row's cancel button, which shows
        // once the server has accepted.
        rowNamed(rows, name).findViewById(R.id.searchcolumn_right_add).performClick();
        Await.until(() -> rowNamed(rows, name).findViewById(R.id.searchcolumn_right_cancel).isShown());
        return shown;
    }

    private static void search(Activity screen, String keyword) {
        ((TextView) screen.findViewById(R.id.et_searchcolumn_keyword)).setText(keyword);
        screen.findViewById(R.id.bt_searchcolumn_searchbt).performClick();
    }

    /** Taps the button tapped on the row named name and waits until the row shows the button shown. */
    private static void toggle(ListView rows, String name, int tapped, int shown) {
        rowNamed(rows, name).findViewById(tapped).performClick();
        Await.until(() -> rowNamed(rows, name).findViewById(shown).isShown());
    }

    /** The column ids the server holds subscriptions to. */
    private String subscribed() {
        // Ids are joined by commas in the store's record order, for example [151], or [] when
        // nothing is stored.
        StringBuilder ids = new StringBuilder();
        for (com.google.gson.JsonObject s : server.store().records(Store.SUBSCRIPTIONS)) {
            ids.append(ids.length() > 0 ? "," : "").append(s.get("columnId").getAsInt());
        }
        return "[" + ids + "]";
    }

    private static View rowNamed(ListView rows, String name) {
        // Only the rows currently laid out as children are searched. A row that is off screen is
        // reported as not listed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppStarter.texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
