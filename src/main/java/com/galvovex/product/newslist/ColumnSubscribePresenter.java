/*
 * Sends the reader's column requests to the server and passes the parsed replies to one of three
 * views. The list constructor sets the ModuleView used by load, setSearchColumnView sets the
 * ColumnDataView used by search, and attachView sets the ColumnItemView used by subscribe and
 * unsubscribe. Each request builds a URL or parameter map from its arguments or the stored reader
 * fields plus ReaderApplication.siteId, and hands an anonymous ResponseCallback to the shared
 * PostRequestClient. That callback parses the body and calls the view. The callbacks use the view
 * fields directly, so the matching view must be set before its request is made.
 */
package com.galvovex.product.newslist;

import android.content.Context;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.view2.ColumnDataView;
import com.galvovex.product.view2.ColumnItemView;
import com.galvovex.product.view2.ModuleView;
import com.galvovex.product.widget.ListViewOfNews;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Column subscriptions of a reader (the user's uid, or "0" and the device for a guest).
 * <ul>
 * <li>loadData / refreshData: the subscribed columns under a parent column (mySubscribe), handed to
 * the ModuleView as showColumnModules, then their latest articles by column id (showModuleMap),
 * then the parent's insert modules (showInsertModules).</li>
 * <li>search: the columns under a parent whose name or description hold a keyword
 * (searchColumns), to the ColumnDataView.</li>
 * <li>subscribeColumn / unsubscribeColumn: the ColumnItemView gets onItemAction("Add" or "Cancle",
 * the column, the server's {success} map, or null when no reply came).</li>
 * </ul>
 * Replies come back on the main thread.
 */
public class ColumnSubscribePresenter {
    private static final String TAG = "ColumnSubscribePresenter";

    /**
     * Used only to read the loading_error string shown when a request or its parsing fails.
     */
    private Context context;
    private ModuleView moduleView;
    private ColumnItemView itemView;
    private ColumnDataView searchView;
    /** The parent column whose subscribed columns loadData lists. */
    private int columnId;
    /**
     * deviceId and uid go only into the mySubscribe URL; subscribeColumn and unsubscribeColumn
     * take their own uid and deviceId as arguments.
     */
    private String deviceId;
    private String uid;

    /** For subscribe, unsubscribe and search only. */
    public ColumnSubscribePresenter(Context context, ReaderApplication app) {
        this.context = context;
    }

    /** For the subscribed columns under the parent column columnId. */
    public ColumnSubscribePresenter(Context context, ModuleView moduleView, int columnId, String deviceId,
                                    String uid, ReaderApplication app) {
        this(context, app);
        this.moduleView = moduleView;
        this.columnId = columnId;
        this.deviceId = deviceId;
        this.uid = uid;
    }

    /** The view that gets the subscribe and unsubscribe results. */
    public void attachView(ColumnItemView itemView) {
        this.itemView = itemView;
    }

    /** The view that gets the search results. */
    public void setSearchColumnView(ColumnDataView searchView) {
        this.searchView = searchView;
    }

    /** Loads the subscribed columns, their articles and the insert modules. */
    public void loadData() {
        load(null);
    }

    /** As loadData, for a pull on listView: its refresh ends when the reply has come. */
    public void refreshData(ListViewOfNews listView) {
        load(listView);
    }

    /**
     * listView is null when called from loadData. When set, its refresh is ended in both onSuccess
     * and onFail, so every reply closes the pull indicator.
     */
    private void load(final ListViewOfNews listView) {
        // Example: columnId 12, uid "0" and deviceId "d1" give serverUrl +
        // "mySubscribe?columnId=12&uid=0&deviceId=d1&siteID=" + siteId; the values are appended as
        // they are, without URL encoding.
        String url = ReaderApplication.serverUrl + "mySubscribe?columnId=" + columnId + "&uid=" + uid
                + "&deviceId=" + deviceId + "&siteID=" + ReaderApplication.siteId;
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                // Loading is shown before the request goes out; onSuccess and onFail each hide it
                // again.
                moduleView.showLoading();
            }

            @Override
            public void onSuccess(String body) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                // All three parts are parsed into locals before the view is touched, so a reply
                // that fails on any part never leaves the view half filled.
                ArrayList<Column> columns;
                HashMap<Integer, ArrayList<HashMap<String, String>>> articles = new HashMap<>();
                ArrayList<InsertModuleBean> modules;
                try {
                    JSONObject reply = new JSONObject(body);
                    // The reply must be one object holding "columns" (array), "articles" (object)
                    // and "modules" (array); a missing key throws JSONException and takes the
                    // failure path.
                    columns = JsonUtil.parseColumns(reply.getJSONArray("columns").toString());
                    JSONObject byColumn = reply.getJSONObject("articles");
                    // Each key of "articles" is a column id as text and is parsed with
                    // Integer.valueOf, so keys must be decimal ints; e.g. {"31": [...]} ends up as
                    // articles.get(31).
                    Iterator<String> ids = byColumn.keys();
                    while (ids.hasNext()) {
                        String id = ids.next();
                        articles.put(Integer.valueOf(id), ReaderHelper.parseJsonList(byColumn.getJSONArray(id).toString()));
                    }
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds InsertModuleBean items instead of plain maps.
                    modules = new Gson().fromJson(reply.getJSONArray("modules").toString(),
                            new TypeToken<ArrayList<InsertModuleBean>>() {
                            }.getType());
                } catch (JSONException e) {
                    LogUtil.logWarn(TAG, "mySubscribe: " + e);
                    // Calls this callback's own onFail, so a malformed body is shown to the user
                    // exactly like a failed request.
                    onFail(null);
                    return;
                }
                // The view receives the column list, then the articles per column, then the insert
                // modules, and only after that leaves its loading state.
                moduleView.showColumnModules(columns);
                moduleView.showModuleMap(articles);
                moduleView.showInsertModules(modules);
                moduleView.hideLoading();
            }

            @Override
            public void onFail(String msg) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                moduleView.hideLoading();
                // The msg argument is not shown; the user always sees the generic loading_error
                // text.
                moduleView.showError(context.getString(R.string.loading_error));
            }
        });
    }

    /** Searches the columns under parentColumnId (all columns when it is not above 0) for keyword. */
    public void search(String keyword, int parentColumnId) {
        String url;
        try {
            // The keyword is form-encoded, e.g. "a b" becomes "a+b"; parentColumnId is appended as
            // the plain int.
            url = ReaderApplication.serverUrl + "searchColumns?keyword=" + URLEncoder.encode(keyword, "UTF-8")
                    + "&parentColumnId=" + parentColumnId + "&siteID=" + ReaderApplication.siteId;
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not expected to run; the checked
            // exception is rethrown unchecked because it cannot leave the method.
            throw new IllegalStateException(e);
        }
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                ArrayList<Column> columns;
                try {
                    // Only the "columns" array of the reply is read; any other keys are ignored.
                    JSONArray found = new JSONObject(body).getJSONArray("columns");
                    columns = JsonUtil.parseColumns(found.toString());
                } catch (JSONException e) {
                    LogUtil.logWarn(TAG, "searchColumns: " + e);
                    onFail(null);
                    return;
                }
                searchView.showColumnData(columns);
            }

            @Override
            public void onFail(String msg) {
                // On failure the view first gets a message and then a null list, so showColumnData
                // must accept null.
                searchView.showMessage(context.getString(R.string.loading_error));
                searchView.showColumnData(null);
            }
        });
    }

    /** Subscribes the reader (uid, nickname, deviceId) to column. */
    public void subscribeColumn(Column column, String uid, String nickname, String deviceId) {
        HashMap<String, String> params = new HashMap<>();
        // columnId comes from the column argument, not from this presenter's columnId field; every
        // value is sent as text in the POST body.
        params.put("columnId", String.valueOf(column.getColumnId()));
        params.put("uid", uid);
        params.put("nickname", nickname);
        params.put("deviceId", deviceId);
        params.put("siteID", String.valueOf(ReaderApplication.siteId));
        // The "Add" tag and the column are carried through to the callback, so the item view can
        // tell which action on which column the reply belongs to.
        post("subscribe", "Add", column, params);
    }

    /** Ends the subscription of the reader (uid, deviceId) to column. */
    public void unsubscribeColumn(Column column, String uid, String deviceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("columnId", String.valueOf(column.getColumnId()));
        params.put("uid", uid);
        params.put("deviceId", deviceId);
        params.put("siteID", String.valueOf(ReaderApplication.siteId));
        // Unlike subscribe, this body has no nickname; the action tag is exactly "Cancle", and the
        // item view must compare against that spelling.
        post("unsubscribe", "Cancle", column, params);
    }

    /**
     * path is appended to serverUrl as the endpoint name. onStart does nothing, so the item view
     * gets no loading signal.
     */
    private void post(String path, final String action, final Column column, HashMap<String, String> params) {
        PostRequestClient.getInstance().post(ReaderApplication.serverUrl + path, params, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                // The raw body goes to MapUtils.jsonToMap, and the item view reads the outcome
                // from the resulting map.
                itemView.onItemAction(action, column, MapUtils.jsonToMap(body));
            }

            @Override
            public void onFail(String msg) {
                // Passing null instead of a map is how the item view learns that no reply came.
                itemView.onItemAction(action, column, null);
            }
        });
    }
}
