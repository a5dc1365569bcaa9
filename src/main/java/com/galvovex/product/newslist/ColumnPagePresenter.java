/*
 * start loads the channel's visible children through loadChildren. That method tries
 * CacheManagerHolder, falls back to the stored reply on failure, and hands the result to deliver,
 * which parses and filters it. showColumns merges the list with the reader's stored tab list and
 * other-column list, writes both back, finds the location and member-centre columns, and passes
 * everything to the view. When there is a location column, a second loadChildren fetches its
 * cities. Column equality, through contains and indexOf, decides which stored columns still exist.
 */
package com.galvovex.product.newslist;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.view2.ColumnMoveView;
import com.galvovex.product.welcome.beans.ColumnsResponse;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.ArrayList;

/**
 * Loads the columns of a home channel (the children of columnAttId) and splits them into the
 * tabs and the other columns. The reader's own split is kept in the caches
 * "cache_selected_columns_<attId>_siteID_<siteId>" and "cache_unselected_columns_…" (ColumnsResponse);
 * the first time every column is a tab, and a column the server adds later joins the tabs.
 * Columns the server drops or hides leave both lists.
 * <p>
 * The view then gets moveColumn (with the caches written), the city columns of the channel's
 * location column (style 205) through showSelectedColumns, and showOtherColumns.
 */
public class ColumnPagePresenter implements BasePresenter {

    /** The first tab (the channel's front page) keeps its place. */
    private static final int FIXED_COUNT = 1;
    /**
     * Matched against Column.getColumnStyleIndex().
     */
    private static final int STYLE_LOCATION = 205;
    private static final int STYLE_MEMBER_CENTER = 218;

    private final Context context;
    private final ColumnMoveView view;
    private final int columnAttId;
    private final ReaderApplication application;
    /**
     * The same CacheManager serves the stored split and the fallback reply lookups.
     */
    private final CacheManager cache;

    public ColumnPagePresenter(Context context, ColumnMoveView view, int columnAttId, ReaderApplication application) {
        this.context = context;
        this.view = view;
        this.columnAttId = columnAttId;
        this.application = application;
        this.cache = CacheManager.getInstance(context);
    }

    @Override
    public void start() {
        loadChildren(columnAttId, new ResponseCallback<ArrayList<Column>>() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onSuccess(ArrayList<Column> columns) {
                view.hideLoading();
                showColumns(columns);
            }

            @Override
            public void onFail(ArrayList<Column> columns) {
                view.hideLoading();
                // A fixed message is shown. deliver always passes null as onFail's columns.
                view.showError("栏目加载失败");
            }
        });
    }

    /**
     * GETs the visible children of parentId; without an answer, the children last stored for
     * it (CacheManagerHolder keeps every reply under "cache_allColumns_<parentId>_siteID_<siteId>").
     * onFail is called when neither exists.
     */
    private void loadChildren(final int parentId, final ResponseCallback<ArrayList<Column>> callback) {
        // siteId and parentId are sent as strings, e.g. 7 and 30 become "7" and "30".
        CacheManagerHolder.getInstance().loadColumns("" + ReaderApplication.siteId, "" + parentId, "0",
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String body) {
                        deliver(body, callback);
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure, the stored reply for the same parentId and site is parsed as
                        // if it had just arrived, e.g. parentId 30 and siteId 7 read
                        // "cache_allColumns_30_siteID_7". A missing entry reaches onFail through
                        // deliver.
                        deliver(cache.getAsString("cache_allColumns_" + parentId + "_siteID_" + ReaderApplication.siteId), callback);
                    }
                });
    }

    private void deliver(String body, ResponseCallback<ArrayList<Column>> callback) {
        ColumnsResponse response = null;
        try {
            // A null body skips parsing, and a parse error leaves response null.
            response = body == null ? null : JsonUtil.fromJson(body, ColumnsResponse.class);
        } catch (RuntimeException e) {
            // Not a column list: treated as no answer.
        }
        // Having no usable list from either source is the only path to onFail.
        if (response == null || response.columns == null) {
            callback.onFail(null);
            return;
        }
        ArrayList<Column> visible = new ArrayList<>();
        for (Column column : response.columns) {
            // isShowcolumn() carries the reply's noShowcolumn: true hides the column.
            if (!column.isShowcolumn()) {
                visible.add(column);
            }
        }
        callback.onSuccess(visible);
    }

    private void showColumns(ArrayList<Column> columns) {
        String selectedKey = "cache_selected_columns_" + columnAttId + "_siteID_" + ReaderApplication.siteId;
        String unselectedKey = "cache_unselected_columns_" + columnAttId + "_siteID_" + ReaderApplication.siteId;
        ColumnsResponse cachedSelected = (ColumnsResponse) cache.getAsObject(selectedKey);
        ColumnsResponse cachedUnselected = (ColumnsResponse) cache.getAsObject(unselectedKey);

        ArrayList<Column> selected = new ArrayList<>();
        ArrayList<Column> unselected = new ArrayList<>();
        // On the first run, or when the cached entry has no list, every visible column becomes a
        // tab in server order and the other list stays empty.
        if (cachedSelected == null || cachedSelected.columns == null) {
            selected.addAll(columns);
        } else {
            // The reader's order, with the server's current copy of each column.
            keepCurrent(cachedSelected.columns, columns, selected);
            if (cachedUnselected != null && cachedUnselected.columns != null) {
                keepCurrent(cachedUnselected.columns, columns, unselected);
            }
            // Anything left is new to this reader and is added after the stored tabs; e.g. stored
            // tabs A,B, stored other C and server A,B,C,D give tabs A,B,D. A server list of A,C
            // gives tabs A and other C.
            for (Column column : columns) {
                if (!selected.contains(column) && !unselected.contains(column)) {
                    selected.add(column);
                }
            }
        }
        ColumnsResponse selectResponse = new ColumnsResponse();
        selectResponse.columns = selected;
        // Both merged lists are written back before the view sees them, so the next start merges
        // against this result.
        cache.put(selectedKey, selectResponse);
        ColumnsResponse unselectResponse = new ColumnsResponse();
        unselectResponse.columns = unselected;
        cache.put(unselectedKey, unselectResponse);

        // Searched among all visible columns, tab or not; the first match wins.
        Column locationColumn = findByStyle(columns, STYLE_LOCATION);
        if (locationColumn != null) {
            // A channel without a location column leaves any earlier application.locationColumn in
            // place.
            application.locationColumn = locationColumn;
        }
        // The member centre among the app's top columns: the title bar's button opens it.
        Column memberColumn = findByStyle(application.columns, STYLE_MEMBER_CENTER);
        // locationColumn and memberColumn may each be null here.
        view.moveColumn(selected, FIXED_COUNT, locationColumn, memberColumn);

        if (locationColumn != null) {
            // showOtherColumns does not wait for the cities, which arrive through their own
            // callback.
            loadCityColumns(locationColumn);
        }
        view.showOtherColumns(unselected);
    }

    private static Column findByStyle(ArrayList<Column> columns, int style) {
        for (Column column : columns) {
            if (column.getColumnStyleIndex() == style) {
                return column;
            }
        }
        return null;
    }

    private static void keepCurrent(ArrayList<Column> stored, ArrayList<Column> current, ArrayList<Column> into) {
        for (Column column : stored) {
            // indexOf relies on Column.equals to match a stored column to its current copy. The
            // stored order is kept and the server order is ignored.
            int index = current.indexOf(column);
            if (index >= 0) {
                into.add(current.get(index));
            }
        }
    }

    // The cities the location column can show; the view builds the tabs once it has them.
    private void loadCityColumns(Column locationColumn) {
        loadChildren(locationColumn.getColumnId(), new ResponseCallback<ArrayList<Column>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ArrayList<Column> cities) {
                view.showSelectedColumns(cities);
            }

            @Override
            public void onFail(ArrayList<Column> cities) {
                // A failed city load still calls showSelectedColumns with an empty list, so the
                // view always gets an answer.
                view.showSelectedColumns(new ArrayList<Column>());
            }
        });
    }
}
