/*
 * Drives the app under Robolectric from the splash screen to the home screen, against the stub
 * server that ServerRule holds, and checks the channel pages, tab editing, city switching, opened
 * columns, row types, list paging and push handling. Every test starts from home(), and page,
 * tabs, shown, find, tap and webUrl all walk the views of the activity it returns; other tests
 * reuse these static helpers. Pages load asynchronously from the server, so each check polls with
 * Await.until instead of reading the views at once. Login is shared static state: tests write the
 * login cache and set ReaderApplication.isLogin themselves.
 */
package com.galvovex.product.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.welcome.beans.ColumnsResponse;
import com.galvovex.product.cache.core.CacheHelper;
import com.galvovex.product.home.ui.newsFragments.NewsViewPagerFragment;
import com.galvovex.product.newsdetail.ArticleScreensTest;
import com.galvovex.product.newsdetail.ImageViewActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.util.ClickTracker;
import com.galvovex.stubserver.Store;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.product.welcome.ui.SplashActivity;
import com.galvovex.product.widget.ListViewOfNews;
import com.galvovex.product.widget.RollViewPager.RollPagerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

/** The home screen as a returning reader reaches it, its channel pages and the columns it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeChannelsTest {
    /**
     * An instance field, so JUnit builds a new rule for every test method; tests read what the app
     * sent through server.store().
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Channel pages are addressed by pager index (要闻 at 1, video at 3, live at 6, 互动 at 9, 便民 at
     * 11), so reordering the seeded columns shifts every index used here.
     */
    @Test
    public void eachTabAndChannelPageShowsItsColumn() {
        HomeActivity home = home();
        assertFalse(tabs(home).contains("会员专享"));  // not permitted to a guest
        assertTrue(shown(page(home, 1, "老城区改造首批项目启动")).contains("专题"));  // 要闻: the carousel, a special
        // page asserts nothing itself: the test gets past this line only once the text has
        // appeared on that page.
        page(home, 3, "视频：三号线试乘体验");
        page(home, 6, "直播：示例城马拉松");
        page(home, 6, "直播预告");  // live notices above the rows
        page(home, 9, "周末公园有市集");  // 互动
        // webUrl returns the last URL loaded by the first WebView found on the page, so the 便民
        // column has to load its link into a WebView.
        assertTrue(webUrl(page(home, 11, null)).endsWith("/other/service.html"));  // 便民: the column's link

        home.findViewById(R.id.home_top_left_layout).performClick();  // the member button
        // Tag "5" is the member fragment; it is added asynchronously after the tap, so the test
        // waits for it before checking visibility.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("5") != null);  // 我的
        // isVisible requires the fragment to be added and shown, not only found by its tag.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("5").isVisible());
        ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(3).performClick();  // 服务
        // The service tab's tiles are searched across the whole window because they are not on a
        // channel page.
        Await.until(() -> shown(home.getWindow().getDecorView()).contains("福利商城"));
    }

    /**
     * The module view is held back so that it answers only after page two has arrived; the exact
     * count then shows that its row is added on top of both pages.
     */
    @Test
    public void aListLoadsTheNextPageAtTheBottomAndReloadsOnAPull() throws Exception {
        server.store().holdModules(true);  // the module view answers after the next page
        HomeActivity home = home();
        ListViewOfNews recommended = (ListViewOfNews) AppStarter.firstList(page(home, 0, null));
        // The size of the first page is the baseline that both waits compare against.
        int firstPage = recommended.getCount();
        recommended.setSelection(firstPage - 1);
        // Idling the main looper applies the selection and the layout before the scroll event is
        // sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric does not scroll by itself, so the idle scroll state that a finished fling
        // would send is delivered by hand; the next page is expected to load on that event.
        recommended.onScrollStateChanged(recommended, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The count grows only once page two has been appended.
        Await.until(() -> recommended.getCount() > firstPage);
        int twoPages = recommended.getCount();
        // Released now, the module row arrives after both pages, so the count becomes exactly
        // twice-loaded plus one.
        server.store().holdModules(false);
        Await.until(() -> recommended.getCount() == twoPages + 1);  // its row joins both pages

        View news = page(home, 1, "128人阅读");
        // Fetches the article straight from the stub server, bypassing the app, so the app can
        // show the new count only by fetching the list again.
        try (InputStream read = new URL("http://127.0.0.1:18089/getArticleContent?fileId=1001&columnId=12").openStream()) {
            read.read();  // someone reads the article: 129 reads
        }
        ListView list = AppStarter.firstList(news);
        // The pull has to refetch the list instead of reusing the shown data, or 128 would stay on
        // screen.
        AppStarter.pull(list);
        Await.until(() -> shown(news).contains("129人阅读"));
    }

    @Test
    public void theReaderChoosesACityAndRemovesAChannelTab() {
        HomeActivity home = home();
        // Page 2 is the location channel, whose header holds the change-city button.
        page(home, 2, "切换城市").findViewById(R.id.news_loc_header_changecity).performClick();
        Activity cities = AppStarter.followTo(home, SwitchLocationActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.switch_location_list);
        // The seeded city list has two entries; clicking before the adapter is filled would hit an
        // empty list.
        Await.until(() -> list.getAdapter().getCount() == 2);
        // Position 1 selects the second city; no row view is needed to fire the item click.
        list.performItemClick(null, 1, 1);
        assertEquals(1, home.getSharedPreferences("readerMsg", 0).getInt("citySelectedPos", -1));  // for the next start
        // The tab at index 2 takes the name of the chosen city, and its page reloads with that
        // city's articles.
        assertEquals("县区", tabs(home).get(2));
        page(home, 2, "县区特色农产品展销会开幕");

        home.findViewById(R.id.rl_news_subcribe).performClick();
        // Tag "1" is the news pager fragment, whose popupWindow field is read directly to reach
        // the column editor.
        NewsViewPagerFragment channel = (NewsViewPagerFragment) home.getSupportFragmentManager().findFragmentByTag("1");
        PopupWindow popup = channel.popupWindow;
        // The edit toggle shows the remove marks on the selected tiles.
        popup.getContentView().findViewById(R.id.custom_edit_toggle).performClick();
        ViewGroup grid = (ViewGroup) popup.getContentView().findViewById(R.id.custom_gridview_above);
        // Twelve selected columns are shown before any edit.
        Await.until(() -> grid.getChildCount() == 12);
        // The last tile is 便民, which moves into the unselected grid below.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.column_item_remove).performClick();
        Await.until(() -> shown(popup.getContentView()).contains("+ 便民"));  // among the other columns
        grid.getChildAt(3).findViewById(R.id.column_item_remove).performClick();  // 视频, then back at the end
        android.widget.GridView others = (android.widget.GridView) popup.getContentView().findViewById(R.id.custom_gridview_under);
        // The unselected grid is searched by text because 视频's position in it depends on the
        // removals before.
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            if (shown(others.getAdapter().getView(i, null, others)).contains("视频")) {
                others.performItemClick(null, i, i);
            }
        }
        // Dismissing the popup applies the edits to the tab strip.
        popup.dismiss();
        assertFalse(tabs(home).contains("便民"));
        // Twelve columns minus 便民 leave 11; 视频, removed from index 3 and added back, is now last
        // at index 10.
        assertEquals(11, tabs(home).size());
        assertEquals("视频", tabs(home).get(10));
        // The selected columns are cached as a ColumnsResponse in the same order as the tabs.
        ColumnsResponse kept = (ColumnsResponse) CacheHelper.getInstance().cache.getAsObject("cache_selected_columns_1_siteID_1");
        assertEquals("视频", kept.columns.get(10).getColumnName());  // for the next start
    }

    /** Columns opened on a screen of their own, as ColumnUtils.openColumn starts them. */
    @Test
    public void openedColumnsShowTheirOwnContent() {
        // This test opens each column on its own screen and checks what that screen shows.
        HomeActivity home = home();
        tap(page(home, 2, "城区"), "城区");  // the location column's sub-columns
        Activity cityList = AppStarter.followTo(home, ColumnFragmentActivity.class);
        // The sub-column screen loads its own article list from the server.
        Await.until(() -> shown(cityList.getWindow().getDecorView()).contains("城区新增三处口袋公园"));

        ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(3).performClick();
        Await.until(() -> find(home.getWindow().getDecorView(), "福利商城") != null);
        tap(home.getWindow().getDecorView(), "福利商城");
        Activity mall = AppStarter.followTo(home, ColumnFragmentActivity.class);
        Await.until(() -> webUrl(mall.getWindow().getDecorView()) != null);
        // The mall tile opens through single sign-on: a guest has an empty token and uid, and the
        // column's own page is passed as the redirect.
        assertEquals(mall.getString(R.string.sso_address) + "simpleLogin?code=wz&devid=" + ReaderApplication.getInstance().deviceId
                + "&token=&uid=&redirectUrl=http://127.0.0.1:18089/other/welfare.html", webUrl(mall.getWindow().getDecorView()));

        // Only the style is set; openColumn picks the screen from it, and this one shows tabs that
        // include 阅读成就.
        Column reading = new Column();
        reading.setColumnStyle(304);
        ColumnUtils.openColumn(home, reading, ReaderApplication.getInstance());
        Activity tabs = AppStarter.followTo(home, ColumnFragmentActivity.class);
        assertTrue(shown(tabs.findViewById(R.id.tablayout)).contains("阅读成就"));

        home.findViewById(R.id.home_service_edit).performClick();  // edit mode: a minus mark moves a tile down
        RecyclerView grid = home.findViewById(R.id.home_service_grid);
        // The minus marks appear only after edit mode has been entered, so the click waits for
        // them.
        Await.until(() -> grid.getChildAt(0).findViewById(R.id.select_mode).isShown());
        grid.getChildAt(0).findViewById(R.id.select_mode).performClick();
        // One tile stays in the upper grid, and the one removed, 公交查询, is the only tile in the
        // lower grid.
        Await.until(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("[公交查询]", shown(home.findViewById(R.id.home_service_more_grid)));

        Column invite = new Column();
        invite.setColumnStyle(9999);
        ColumnUtils.openColumn(home, invite, ReaderApplication.getInstance());  // login first
        // A guest is sent to the login screen instead of the invite page.
        AppStarter.followTo(home, com.galvovex.product.memberCenter.ui.NewLoginActivity.class);
        // Writes the login cache the same way the login screens do; the flag below has to be set
        // as well.
        com.galvovex.product.core.cache.CacheManager.getInstance(home).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");
        ReaderApplication.isLogin = true;
        // The same column now passes the login check and opens the invite page.
        ColumnUtils.openColumn(home, invite, ReaderApplication.getInstance());
        Activity page = AppStarter.followTo(home, HomeServiceWebViewActivity.class);
        assertTrue(shown(page.getWindow().getDecorView()).contains("输入邀请码"));
        // The URL carries the member's userid 50001, not its uid 1001.
        assertTrue(webUrl(page.getWindow().getDecorView()).contains("invite/inviteIndex.html?uid=50001&"));
        page.findViewById(R.id.btn_share).performClick();  // the invite link, shared: the share task
        // A successful share is recorded on the server as a task.
        Await.until(() -> server.store().records(Store.TASKS).toString().contains("分享成功"));
    }

    /** The video channel plays a row in place; turning to another tab stops it and records that column. */
    @Test
    public void theVideoChannelPlaysARowInPlaceUntilTheTabChanges() {
        HomeActivity home = home();
        // find returns the title's TextView; the loop climbs its parents to the row that holds the
        // play button.
        View row = find(page(home, 3, "视频：三号线试乘体验"), "视频：三号线试乘体验");
        while (row.findViewById(R.id.video_play) == null) {
            row = (View) row.getParent();
        }
        View play = row.findViewById(R.id.video_play);
        play.performClick();
        // Playing in place hides the row's play button.
        assertEquals(View.GONE, play.getVisibility());
        // Turning to page 4 stops the player, and the play button shows again.
        page(home, 4, null);
        assertEquals(View.VISIBLE, play.getVisibility());
        // The tab change is sent to the server as a columnClick event.
        Await.until(() -> server.store().records(Store.EVENTS).toString().contains("columnClick"));
    }

    /** Each row type of 要闻 opens its own screen with what that screen reads, and the tap is recorded. */
    @Test
    public void eachRowTypeOpensItsScreenAndRecordsTheRead() {
        // The login is written before home starts, so the vote link is built with userid 50001.
        com.galvovex.product.core.cache.CacheManager.getInstance(RuntimeEnvironment.getApplication()).put(
                "login_siteID_" + ReaderApplication.siteId, "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");
        ReaderApplication.isLogin = true;
        HomeActivity home = home();
        View news = page(home, 1, "图集：春日花海");
        ViewPager carousel = ((RollPagerView) news.findViewById(R.id.viewpager)).getViewPager();
        // Moves the carousel two pages on without animation, so the title tapped next is the
        // current page.
        carousel.setCurrentItem(carousel.getCurrentItem() + 2, false);  // the carousel's third article
        tap(news, "图集：春日花海");
        // The picture viewer opens at the first of three pictures.
        shows(AppStarter.followTo(home, ImageViewActivity.class).getWindow().getDecorView(), "1/3");
        ListView list = AppStarter.firstList(news);
        shows(open(home, list, "专题", XHSpecialActivity.class), "老城区改造规划公示");
        shows(open(home, list, "直播：示例城马拉松", LivingListItemDetailActivity.class), "示例城马拉松直播");
        // The vote link carries the member's userid in its query.
        assertTrue(webUrl(open(home, list, "年度民生实事投票开始", LinkWebViewActivity.class)).contains("vote.html?vType=0&uid=50001&data="));
        assertTrue(webUrl(open(home, list, "积分商城上新", LinkWebViewActivity.class)).contains("/other/welfare.html"));
        // loadReadRecords lists the newest read first, so the last row opened is at index 0.
        assertEquals("积分商城上新", ClickTracker.loadReadRecords(home, ReaderApplication.getInstance(), 0, null).get(0).title);
        // Five opens (pictures, special, live, vote, mall) give five reading tasks.
        Await.until(() -> server.store().records(Store.TASKS).size() == 5);  // a reading task for each

        Column reading = new Column();  // the reading history, newest first, reopens each by its type
        reading.setColumnStyle(304);
        ColumnUtils.openColumn(home, reading, ReaderApplication.getInstance());
        Activity historyScreen = AppStarter.followTo(home, ColumnFragmentActivity.class);
        View history = historyScreen.getWindow().getDecorView();
        // Polls until the history list exists and holds more than five rows.
        Await.until(() -> AppStarter.firstList(history) != null && AppStarter.firstList(history).getCount() > 5);
        ListView records = AppStarter.firstList(history);
        // The newest record is checked at adapter position 1.
        assertTrue(shown(records.getAdapter().getView(1, null, records)).contains("积分商城上新"));
        shows(open(historyScreen, records, "直播：示例城马拉松", LivingListItemDetailActivity.class), "示例城马拉松直播");
    }

    /** The column list adapters bind each row from its own item, recycled views included. */
    @Test
    public void listRowsAndTilesBindTheirOwnItems() {
        HomeActivity home = home();
        ListView news = AppStarter.firstList(page(home, 1, "老城区改造首批项目启动"));
        // The ListView wraps its adapter (for headers and footers), so the ColumnListAdapter is
        // taken from inside the wrapper.
        com.galvovex.product.home.ui.adapter.ColumnListAdapter rows = (com.galvovex.product.home.ui.adapter.ColumnListAdapter)
                ((android.widget.WrapperListAdapter) news.getAdapter()).getWrappedAdapter();
        android.widget.BaseAdapter inner = rows.getInnerAdapter();
        // The carousel sits in front of the inner rows, so outer positions are shifted; the last
        // outer item still has to map to the last inner item.
        assertEquals(inner.getItem(inner.getCount() - 1), rows.getItem(rows.getCount() - 1));  // past the carousel

        java.util.ArrayList<java.util.HashMap<String, String>> items = new java.util.ArrayList<>();
        // A three-picture article; item takes alternating keys and values.
        items.add(item("fileId", "1", "articleType", "1", "title", "三图", "pic0", "a", "pic1", "b", "pic2", "c"));
        items.add(item("fileId", "2", "articleType", "1", "title", "一图", "pic0", "a"));
        items.add(item("module", "{\"type\":0,\"name\":\"精选甲\",\"data\":{\"list\":\"[]\"}}"));
        Column column = new Column();
        column.setColumnId(12);
        column.setColumnName("要闻");
        com.galvovex.product.home.ui.adapter.NewsListAdapter adapter =
                new com.galvovex.product.home.ui.adapter.NewsListAdapter(home, items, 12, "要闻", 12, column);
        View pictures = adapter.getView(0, null, news);
        // The view from the three-picture row is recycled for a one-picture row, so the third
        // image must be hidden instead of keeping the old picture.
        adapter.getView(1, pictures, news);  // recycled for a one-picture row
        assertEquals(View.INVISIBLE, pictures.findViewById(R.id.iamgelist_iv3).getVisibility());
        // A module row takes its title from the module's JSON name.
        assertTrue(shown(adapter.getView(2, null, news)).contains("精选甲"));
        java.util.ArrayList<java.util.HashMap<String, String>> next = new java.util.ArrayList<>(items);
        next.set(2, item("module", "{\"type\":0,\"name\":\"精选乙\",\"data\":{\"list\":\"[]\"}}"));
        // After new data replaces the list, the module row has to be bound from the new module,
        // not from the first one.
        adapter.setDataAndColumn(next, column);
        assertTrue(shown(adapter.getView(2, null, news)).contains("精选乙"));

        java.util.List<Column> tiles = new java.util.ArrayList<>();
        for (String name : new String[]{"甲", "乙", "丙"}) {
            Column tile = new Column();
            tile.setColumnName(name);
            tiles.add(tile);
        }
        RecyclerView grid = new RecyclerView(home);
        grid.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(home));
        // Three tiles with edit mode on, so each shows its minus mark.
        grid.setAdapter(new com.galvovex.product.home.ui.adapter.HomeServiceGridAdapter(home, tiles, true));
        // Attaching the grid to the window lets it lay out; idling the looper then creates the
        // three child views.
        home.setContentView(grid);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Keeps 丙's view from before any removal.
        View last = grid.getChildAt(2);
        grid.getChildAt(0).findViewById(R.id.select_mode).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tile removed has to be 丙, the one this view shows, though its bind position 2 is
        // past the end of the two-tile list by now; the surviving 乙 shows that.
        last.findViewById(R.id.select_mode).performClick();  // not bound again since the first removal
        assertEquals(1, tiles.size());
        assertEquals("乙", tiles.get(0).getColumnName());
    }

    /**
     * Keys and values alternate; an odd number of arguments throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static java.util.HashMap<String, String> item(String... pairs) {
        java.util.HashMap<String, String> item = new java.util.HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            item.put(pairs[i], pairs[i + 1]);
        }
        return item;
    }

    /** A pull whose load fails (no page kept to fall back on) ends the refresh, so the list can be pulled again. */
    @Test
    public void aFailedPullEndsTheRefresh() {
        // With the server stopped, every load fails and there is no cached page to fall back on.
        server.stop();
        // The extras name column 12 and its title, the same column as 要闻.
        Intent open = new Intent().putExtra("thisAttID", "12").putExtra("columnName", "要闻");
        Activity screen = Robolectric.buildActivity(HomeColumnNewsListActivity.class, open).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_home_service_newlist);
        Await.until(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 1);  // the first page fails
        AppStarter.pull(list);
        // The second toast comes from the pull's failed load.
        Await.until(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 2);
        assertEquals("加载失败，请稍后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppStarter.pull(list);  // asks again
        // A third toast shows that the failed refresh ended and the list accepted another pull.
        Await.until(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 3);
    }

    /**
     * Polls until the view's texts contain the text.
     */
    static void shows(View view, String text) {
        Await.until(() -> shown(view).contains(text));
    }

    static View open(Activity home, ListView list, String title, Class<? extends Activity> screen) {
        // Waits until the row is in the list, taps its title, and returns the window of the screen
        // started.
        Await.until(() -> ArticleScreensTest.row(list, title) != null);
        tap(ArticleScreensTest.row(list, title), title);
        return AppStarter.followTo(home, screen).getWindow().getDecorView();
    }

    /** The splash hands on a pushed article: home opens it over the channels. */
    @Test
    public void aPushedArticleOpensOverHome() {
        // The extras the splash screen hands on for a pushed article, with its id both as an extra
        // and in the push data.
        Intent fromSplash = new Intent().putExtra("isFromGeTui", true).putExtra("theNewsID", 1001)
                .putExtra("getuiData", "{\"type\":0,\"theNewsID\":1001,\"getui_title\":\"地铁\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromSplash).setup().get();
        // Home starts the article screen during setup, before any tap.
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The article screen is a nested class, so it is compared by its binary name.
        assertEquals("com.galvovex.product.newsdetail.NewsDetailService$NewsDetailActivity", opened.getComponent().getClassName());
        // The pushed article's id reaches the article screen as news_id.
        assertEquals(1001, opened.getIntExtra("news_id", 0));
    }

    public static HomeActivity home() {
        // Marks the privacy policy as accepted, so the splash screen does not stop on it; commit
        // writes synchronously, before the launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacyPolicy", 0).edit()
                .putBoolean("isShowedPrivacyPolicy", true).commit();
        DeviceUtils.shouldShowHelp(RuntimeEnvironment.getApplication(), true);  // the guide was seen
        SplashActivity splash = AppStarter.launch().get();
        // Grants the permissions the splash screen requests, so it goes on to home.
        AppStarter.grantRequestedPermissions(splash);
        Activity home = AppStarter.followTo(splash, HomeActivity.class);
        // Home is ready once any list has been laid out on one of its pages.
        Await.until(() -> AppStarter.firstList(home.getWindow().getDecorView()) != null);
        return (HomeActivity) home;
    }

    /** Turns the channel to page i and waits until it shows text (null: its view exists). */
    public static View page(Activity home, int i, String text) {
        // Turns the pager without animation, so the fragment is attached on the same pass.
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_news);
        pager.setCurrentItem(i, false);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // With null text, only the page's view needs to exist.
        Await.until(() -> fragment.getView() != null && (text == null || shown(fragment.getView()).contains(text)));
        return fragment.getView();
    }

    public static java.util.List<String> tabs(Activity home) {
        // The labels of the tab strip in their order on screen.
        return AppStarter.texts(home.findViewById(R.id.mainview_column));
    }

    /**
     * The texts are joined as a list string such as "[公交查询]", so contains also matches parts of a
     * single label.
     */
    static String shown(View view) {
        return AppStarter.texts(view).toString();
    }

    /**
     * A depth-first search for the first TextView whose whole text equals the text; it returns
     * null when none matches.
     */
    static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing text, through its nearest parent that takes taps. */
    static void tap(View root, String text) {
        // Climbs from the text to the first view with a click listener, since the text itself
        // usually takes no taps.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * A depth-first search returning the last URL loaded by the first WebView found, or null,
     * which lets callers wait for a page to load.
     */
    static String webUrl(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = webUrl(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }
}
