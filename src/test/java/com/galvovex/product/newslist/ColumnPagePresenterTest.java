/*
 * Runs ColumnPagePresenter and NewsListPresenter against the ServerRule server under Robolectric
 * and records what each one hands to a hand-written view. The start helper clears the captured
 * lists, runs a presenter for channel 1 and waits until both moveColumn and showSelectedColumns
 * have fired. The first test calls start twice. Between the two runs it writes the reader's
 * selected and unselected columns into CacheManager, so the second run reads that split. The
 * second test counts showMaps and appendMaps calls to tell a first-page load apart from an
 * appended page.
 */
package com.galvovex.product.newslist;

import static org.junit.Assert.assertEquals;

import com.galvovex.product.Await;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.view2.ColumnMoveView;
import com.galvovex.product.view2.MapPageView;
import com.galvovex.product.welcome.beans.ColumnsResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColumnPagePresenterTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Filled by the view callbacks in start: tabs holds the list moveColumn receives, cities the
     * list showSelectedColumns receives and others the list showOtherColumns receives.
     */
    private ArrayList<Column> tabs, cities, others;
    /**
     * The gps column passed to moveColumn, kept so the test can check its id.
     */
    private Column location;

    /** News channel (1): all columns are tabs at first; the reader's split is kept. */
    @Test
    public void splitsTheChannelAndKeepsTheReadersChoice() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        start(app);
        // With no cached split yet, all 13 columns of the channel arrive as tabs, and the gps
        // column is the one with id 13.
        assertEquals(13, tabs.size());
        assertEquals(13, location.getColumnId());
        assertEquals(Arrays.asList(131, 132), Arrays.asList(cities.get(0).getColumnId(), cities.get(1).getColumnId()));

        // The popup moved 推荐 (11) to the others and 本地 (13) to the front.
        ColumnsResponse selected = new ColumnsResponse();
        // A new ArrayList, so the removals below leave the captured tabs list untouched.
        selected.columns = new ArrayList<>(tabs);
        // Removing index 0 takes out 11. For a list starting 11, 12, 13, the remainder starts 12,
        // 13.
        Column recommended = selected.columns.remove(0);
        // Index 1 is now 13. Moving it to index 0 gives 13, 12, and so on.
        selected.columns.add(0, selected.columns.remove(1));
        ColumnsResponse unselected = new ColumnsResponse();
        unselected.columns = new ArrayList<>(Arrays.asList(recommended));
        CacheManager cache = CacheManager.getInstance(app);
        // The keys combine the channel 1 and siteId. If they differ from what the presenter reads,
        // the second run finds no saved split and the asserts below fail.
        cache.put("cache_selected_columns_1_siteID_" + ReaderApplication.siteId, selected);
        cache.put("cache_unselected_columns_1_siteID_" + ReaderApplication.siteId, unselected);

        start(app);
        // One column fewer than the 13 of the first run, because 11 now sits in the others list.
        assertEquals(12, tabs.size());
        assertEquals(13, tabs.get(0).getColumnId());
        assertEquals(11, others.get(0).getColumnId());
    }

    /** A pull after the next page was loaded asks the first page again, which replaces the list. */
    @Test
    public void aPullAfterTheNextPageReplacesTheList() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        final List<String> shown = new ArrayList<>();
        Column column = new Column();
        column.setColumnId(12);
        column.setColumnStyle(201);
        // The view records only which of its two list callbacks fired; every other callback is a
        // no-op.
        NewsListPresenter presenter = new NewsListPresenter(app, new MapPageView() {
            public void showMaps(ArrayList<HashMap<String, String>> list) {
                shown.add("first page");
            }

            public void appendMaps(ArrayList<HashMap<String, String>> list) {
                shown.add("next page");
            }

            public void setPageIndex(int totalCount) {}
            public void showMapsWithModules(ArrayList<HashMap<String, String>> list, List<InsertModuleBean> modules) {}
            public void setLoading(boolean on) {}
            public void setLoadingAndEmpty(boolean on, boolean isTop) {}
            public void showRefreshing() {}
            public void setHasMore(boolean hasMore) {}
            public void setLastDocId(int lastDocId) {}
            public void showLoading(boolean isReload, boolean isLoadMore) {}
            public void showLoading() {}
            public void showError(String errString) {}
            public void hideLoading() {}
            public void showMessage(String message) {}
            public void dismiss() {}
        }, column, 0, app);
        presenter.start();
        Await.until(() -> shown.size() == 1);
        // Asks for the page after the lastDocId the presenter holds once the first page has
        // arrived.
        presenter.loadMore(presenter.lastDocId);
        Await.until(() -> shown.size() == 2);
        // The third entry must be "first page": a refresh after paging goes through showMaps
        // again, not appendMaps.
        presenter.refreshNews();
        Await.until(() -> shown.size() == 3);
        assertEquals(Arrays.asList("first page", "next page", "first page"), shown);
    }

    /**
     * tabs and cities are reset so the wait below only ends on callbacks of this run; others and
     * location are overwritten whenever their callbacks fire.
     */
    private void start(ReaderApplication app) {
        tabs = null;
        cities = null;
        new ColumnPagePresenter(app, new ColumnMoveView() {
            public void moveColumn(ArrayList<Column> columns, int fixedCount, Column gps, Column right) {
                tabs = columns;
                location = gps;
            }

            public void showSelectedColumns(ArrayList<Column> columns) {
                cities = columns;
            }

            public void showOtherColumns(ArrayList<Column> columns) {
                others = columns;
            }

            public void showLoading() {}
            public void showError(String errString) {}
            public void hideLoading() {}
            public void showMessage(String message) {}
            public void dismiss() {}
        }, 1, app).start();
        // Waits until both moveColumn and showSelectedColumns have run for this presenter.
        Await.until(() -> tabs != null && cities != null);
    }
}
