/*
 * Loads the column's submissions page by page into items, which the inner ItemAdapter draws and
 * the row click handler reads. The base fragment drives it: parseArguments takes the column,
 * initViewsAndEvents sets up the list, and onFirstUserVisible loads page 0. onRefresh and
 * onLoadMore arrive through the listener passed to initListView. Every load ends in loadPage's
 * callback, which replaces or extends items, records the page and reports whether more pages
 * exist.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.home.ui.InteractionSubmitActivity;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.widget.ListViewOfNews;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The interaction (style 5001) and message (style 5002) columns: what readers sent in to the
 * column's group (getQaList, kind "interaction", 20 a page, newest first), with a button that
 * opens InteractionSubmitActivity for the column. A row opens the submission's page.
 */
public class InteractionListFragment extends NewsListBaseFragment implements NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.interaction_list)
    ListViewOfNews interactionList;
    @Bind(R.id.interaction_list_submit)
    TextView submitButton;
    @Bind(R.id.interaction_list_empty)
    View emptyView;

    /**
     * Read from the arguments' column entry; initViewsAndEvents and every load need it, so the
     * fragment cannot start without it.
     */
    private Column column;
    private final ArrayList<HashMap<String, String>> items = new ArrayList<>();
    private ItemAdapter adapter;
    /**
     * The last page that loaded successfully. A failed load leaves it unchanged, so the next load
     * more asks for the same page again. Example: after pages 0 and 1, page is 1 and load more
     * asks for 2.
     */
    private int page = 0;

    @Override
    protected void parseArguments(Bundle arguments) {
        column = (Column) arguments.getSerializable("column");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.interaction_list_fragment;
    }

    @Override
    protected void initViewsAndEvents() {
        // Style 5002 gets the message label; any other style gets the interaction label.
        submitButton.setText(column.getColumnStyleIndex() == 5002 ? R.string.interaction_submit_message : R.string.interaction_submit);
        adapter = new ItemAdapter();
        interactionList.setAdapter(adapter);
        initListView(interactionList, this);
        interactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header rows come first.
                int index = position - interactionList.getHeaderViewsCount();
                // Taps on header or footer rows fall outside the items and are ignored; with one
                // header row, list position 1 is item 0.
                if (index >= 0 && index < items.size()) {
                    openItem(items.get(index));
                }
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        loadPage(0);
    }

    @Override
    public void onRefresh() {
        // A refresh goes back to page 0, which clears the old items once its reply arrives.
        loadPage(0);
    }

    @Override
    public void onLoadMore() {
        loadPage(page + 1);
    }

    /** The group the column's submissions go to; none (all interactions) when the config names none. */
    private String getGroupId() {
        String groupId = column.getColumnStyleIndex() == 5002 ? application.messageGroupId : application.interactionGroupId;
        // An empty string keeps the text null out of the query and leaves groupId= empty.
        return groupId != null ? groupId : "";
    }

    private void loadPage(final int pageIndex) {
        // The site and group come from the application; pages are counted from 0.
        String url = application.mCommonUrl + "getQaList?siteID=" + ReaderApplication.siteId + "&page=" + pageIndex
                + "&kind=interaction&groupId=" + getGroupId();
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                if (interactionList == null) {
                    // The view is gone.
                    return;
                }
                // The pull indicator stops before parsing, so it ends even when the reply is not
                // valid JSON.
                interactionList.onRefreshComplete();
                try {
                    JSONObject reply = new JSONObject(body);
                    // A reply without a list gives an empty page rather than an error.
                    ArrayList<HashMap<String, String>> rows = ReaderHelper.parseJsonList(reply.optString("list", "[]"));
                    // Page 0 replaces the items; any later page is appended to them.
                    if (pageIndex == 0) {
                        items.clear();
                    }
                    items.addAll(rows);
                    // The page is recorded only after a successful parse.
                    page = pageIndex;
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    // A missing hasMore counts as false.
                    setHasMore(reply.optBoolean("hasMore"));
                } catch (JSONException e) {
                    // On a bad reply the items, the page and the more flag all stay as they were.
                    showError(getString(R.string.interaction_load_failed));
                }
            }

            @Override
            public void onFail(String msg) {
                if (interactionList == null) {
                    return;
                }
                interactionList.onRefreshComplete();
                // A failed load reports no more pages to the base list and shows the load error.
                setHasMore(false);
                showError(getString(R.string.interaction_load_failed));
            }
        });
    }

    @OnClick(R.id.interaction_list_submit)
    public void onSubmitClick(View v) {
        Intent intent = new Intent(context, InteractionSubmitActivity.class);
        intent.putExtra("column", column);
        startActivity(intent);
    }

    // The submission's page, as the detail screen opens a sent-in question (source 5).
    private void openItem(HashMap<String, String> item) {
        HashMap<String, Object> fields = new HashMap<>();
        // The text fields become numbers, then the map goes through JSON so AskGovBean is filled
        // by field name.
        fields.put("fileId", parseInt(item.get("fileId")));
        fields.put("groupId", parseInt(item.get("groupId")));
        fields.put("imageUrl", item.get("imageUrl"));
        fields.put("title", item.get("title"));
        AskGovBean bean = JsonUtil.fromJson(JsonUtil.toJson(fields), AskGovBean.class);
        Intent intent = new Intent(context, NewsDetailService.NewsDetailActivity.class);
        intent.putExtra("askGovBean", bean);
        intent.putExtra("column", column);
        startActivity(intent);
    }

    private static int parseInt(String text) {
        // Missing or non-numeric text, including null, gives 0: "12" gives 12, "12a" gives 0.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.interaction_list_item, parent, false);
            }
            HashMap<String, String> item = getItem(position);
            TextView titleView = (TextView) convertView.findViewById(R.id.interaction_item_title);
            String title = item.get("title");
            titleView.setText(title);
            // A blank title hides its view so the content moves up; since this runs on every bind,
            // it also resets recycled rows.
            titleView.setVisibility(StringUtils.isBlank(title) ? View.GONE : View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.interaction_item_content)).setText(item.get("content"));
            ((TextView) convertView.findViewById(R.id.interaction_item_info)).setText(getString(R.string.interaction_item_info,
                    item.get("userName"), DateUtil.formatPublishTime(item.get("publishtime")), item.get("countDiscuss")));
            return convertView;
        }
    }
}
