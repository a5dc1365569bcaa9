package com.galvovex.product.discovery.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.AddSubscribeColumnActivity;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.welcome.ui.AppStarter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Subscription (215) and discovery (204) tabs: their add screens list the columns under them; one subscribed shows in its tab. */
    @Test
    public void columnsSubscribedFromTheAddScreensShowInTheirTabs() {
        Activity tab = openTab(15, 215);
        Await.until(() -> AppStarter.texts(tab.getWindow().getDecorView()).contains("精选"));
        assertEquals("[下拉刷新, 科技, 科技动态与数码产品, 财经, 本地经济与理财, 体育, 赛事与全民健身]",
                subscribe(tab, R.id.subscribe_add, AddSubscribeColumnActivity.class, "科技"));
        Activity again = openTab(15, 215);
        Await.until(() -> AppStarter.texts(again.getWindow().getDecorView()).contains("高新区人工智能产业园开园"));

        Activity discovery = openTab(16, 204);
        Await.until(() -> discovery.findViewById(R.id.discovery_no).isShown());
        assertEquals("[下拉刷新, 旅游, 周边游和景区资讯, 美食, 老字号和新餐馆]",
                subscribe(discovery, R.id.rl_discovery_discovery, AddDiscoveryColumnActivity.class, "美食"));
        Activity discoveryAgain = openTab(16, 204);
        Await.until(() -> AppStarter.texts(discoveryAgain.getWindow().getDecorView()).contains("老字号面馆的百年味道"));
    }

    private static Activity openTab(int id, int style) {
        Column column = new Column();
        column.setColumnId(id);
        column.setColumnStyle(style);
        return Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", column)).setup().get();
    }

    /** Subscribes to the row named name on the add screen the tab opens; gives the rows it listed. */
    private static String subscribe(Activity tab, int addButton, Class<? extends Activity> addScreen, String name) {
        Await.until(() -> tab.findViewById(addButton) != null);
        tab.findViewById(addButton).performClick();
        ListView rows = (ListView) AppStarter.followTo(tab, addScreen).findViewById(R.id.lv_searchcolumn_searchresult);
        Await.until(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        String shown = AppStarter.texts(rows).toString();
        rowNamed(rows, name).findViewById(R.id.searchcolumn_right_add).performClick();
        Await.until(() -> rowNamed(rows, name).findViewById(R.id.searchcolumn_right_cancel).isShown());
        return shown;
    }

    private static View rowNamed(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppStarter.texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
