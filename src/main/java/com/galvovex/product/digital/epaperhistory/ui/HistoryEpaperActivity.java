/*
 * Requests every paper with its issue dates from getPapers and flattens the reply into one row per
 * issue in issues. A SimpleAdapter shows each row as the paper name over the day. initViews wires
 * the adapter and click listener to issues, and the reply fills it later. A pick reports the row
 * position to the static epaperFragment, which the caller sets through setEpaperFragment, then
 * finishes with the issue key in the form that EpaperPresenter.loadIssue takes.
 */
package com.galvovex.product.digital.epaperhistory.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.epaper.ui.EpaperFragment;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.Bind;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The past issues of every paper (getPapers), one row each. Picking one tells the e-paper screen
 * which row was picked and returns the issue as result 2001, extra "selectData"
 * ("&lt;paperId&gt;:yyyyMMdd").
 */
public class HistoryEpaperActivity extends BaseActivity {

    /** The e-paper screen that opened this one; set before it starts. */
    private static EpaperFragment epaperFragment;

    @Bind(R.id.history_list)
    ListView historyList;
    @Bind(R.id.history_progress)
    MaterialProgressBar progressBar;

    /** The rows: "paperId", "name", "date" (yyyyMMdd) and "day" (yyyy-MM-dd, shown). */
    private final List<Map<String, String>> issues = new ArrayList<>();

    public static void setEpaperFragment(EpaperFragment fragment) {
        epaperFragment = fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_epaper;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.epaper_history);
    }

    @Override
    protected void initViews() {
        // The name and day keys fill text1 and text2 of the platform's two-line row. SimpleAdapter
        // reads issues directly, so rows added later appear after notifyDataSetChanged.
        historyList.setAdapter(new SimpleAdapter(this, issues, android.R.layout.simple_list_item_2,
                new String[]{"name", "day"}, new int[]{android.R.id.text1, android.R.id.text2}));
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> issue = issues.get(position);
                // The e-paper screen gets the row position, not the issue; rows are ordered paper
                // by paper, each paper's dates in reply order.
                epaperFragment.setDateCheckId(position);
                Intent data = new Intent();
                // The key is the paperId, a colon and the yyyyMMdd date, the form that loadIssue's
                // dateStr accepts.
                data.putExtra("selectData", issue.get("paperId") + ":" + issue.get("date"));
                // The caller reads result code 2001 together with selectData.
                setResult(2001, data);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        PostRequestClient.getInstance().request(ReaderApplication.serverUrl + "getPapers", new ResponseCallback<String>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String body) {
                hideLoading();
                // {list: [{id, name, charge, dates: [yyyyMMdd]}]}
                for (JsonElement element : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject paper = element.getAsJsonObject();
                    // Every date of every paper becomes its own row, so a paper with 30 dates
                    // contributes 30 rows.
                    for (JsonElement date : paper.getAsJsonArray("dates")) {
                        Map<String, String> issue = new HashMap<>();
                        issue.put("paperId", paper.get("id").getAsString());
                        issue.put("name", paper.get("name").getAsString());
                        issue.put("date", date.getAsString());
                        String day = date.getAsString();
                        // Splits yyyyMMdd for display as characters 0 to 3, 4 to 5, and 6 to the
                        // end, so an eight-digit date gains two hyphens.
                        issue.put("day", day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6));
                        issues.add(issue);
                    }
                }
                ((SimpleAdapter) historyList.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {
                hideLoading();
                showError(getString(R.string.loading_error));
            }
        });
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
