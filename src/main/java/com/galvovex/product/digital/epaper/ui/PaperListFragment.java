/*
 * Loads the same issue JSON as PaperLayoutFragment, through EpaperPresenter.loadIssue and its
 * whenReadable gate. It then flattens the issue into one list: each page object becomes a heading
 * row followed by its list entries as article rows. pageRows records where each heading sits, so
 * setCurrentIndex can jump to a page's articles by list position. load clears rows and pageRows
 * before each request, and loadedKey together with the listView null check discards replies that
 * are stale or that arrive after the view is gone. A tap on an article row opens it through
 * PaperLayoutFragment.openArticle.
 */
package com.galvovex.product.digital.epaper.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.digital.EpaperBaseFragment;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.mvp.presenter.EpaperPresenter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of one e-paper issue, under a heading for each page; a tap opens the article. The
 * issue is the one layoutIdAndDate names; a paid paper shows only when the reader may read the
 * issue.
 */
public class PaperListFragment extends EpaperBaseFragment {

    /** The issue to show, as PaperLayoutFragment.layoutIdAndDate. */
    public String layoutIdAndDate;
    /** True while the list is on screen (it has its view). */
    public boolean isShowing;

    private ListView listView;
    private TextView emptyText;
    /** The issue asked for last. */
    private String loadedKey;
    /** The page whose articles are shown first (from 0). */
    private int currentIndex;
    /** The rows: a page (it has a "list") is its heading, followed by its articles. */
    private final List<JsonObject> rows = new ArrayList<>();
    /** The row of each page's heading. */
    private final List<Integer> pageRows = new ArrayList<>();
    /**
     * One adapter serves the fragment's whole lifetime; it reads rows directly, so every change to
     * rows is followed by notifyDataSetChanged.
     */
    private final RowsAdapter adapter = new RowsAdapter();

    // As PaperLayoutFragment: a tab switch that keeps this page but changes its issue reloads it.
    private final FragmentManager.OnBackStackChangedListener tabSwitchListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (!issueKey().equals(loadedKey)) {
                load();
            }
        }
    };

    /** Scrolls to the articles of page index (from 0). */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        // Before showIssue fills pageRows, the index is only stored; showIssue calls this again
        // once the rows exist. An index past the last page leaves the list where it is.
        if (listView != null && index < pageRows.size()) {
            // Brings the page's heading row to the top of the list.
            listView.setSelection(pageRows.get(index));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paper_list_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.paper_list);
        emptyText = (TextView) rootView.findViewById(R.id.paper_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonObject row = rows.get(position);
                // Matches the adapter's isEnabled rule: only rows without a list are articles.
                if (!row.has("list")) {
                    PaperLayoutFragment.openArticle(getActivity(), row);
                }
            }
        });
        isShowing = true;
        getFragmentManager().addOnBackStackChangedListener(tabSwitchListener);
        load();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShowing = false;
        getFragmentManager().removeOnBackStackChangedListener(tabSwitchListener);
        listView = null;
    }

    private String issueKey() {
        return layoutIdAndDate == null ? "" : layoutIdAndDate;
    }

    /**
     * Unlike PaperLayoutFragment.load, this keeps currentIndex across issues; setCurrentIndex
     * ignores it when the new issue has fewer pages.
     */
    private void load() {
        final String key = issueKey();
        loadedKey = key;
        // ListView expects a notifyDataSetChanged right after rows changes; this also removes the
        // old issue while the new one loads.
        rows.clear();
        pageRows.clear();
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        // Type 1, as in PaperLayoutFragment.
        EpaperPresenter.loadIssue(1, key, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                // a later request, or the page is gone
                if (!key.equals(loadedKey) || listView == null) {
                    return;
                }
                final JsonObject issue = new JsonParser().parse(body).getAsJsonObject();
                PaperLayoutFragment.whenReadable(getActivity(), issue, new Runnable() {
                    @Override
                    public void run() {
                        showIssue(issue);
                    }
                });
            }

            @Override
            public void onFail(String message) {
                if (key.equals(loadedKey) && listView != null) {
                    emptyText.setText(R.string.epaper_no_issue);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showIssue(JsonObject issue) {
        if (listView == null) {
            return;
        }
        // With two pages of 3 and 2 articles, pageRows becomes [0, 4] and rows holds 7 entries: a
        // heading, 3 articles, a heading, 2 articles.
        for (JsonElement page : issue.getAsJsonArray("layouts")) {
            pageRows.add(rows.size());
            rows.add(page.getAsJsonObject());
            for (JsonElement article : page.getAsJsonObject().getAsJsonArray("list")) {
                rows.add(article.getAsJsonObject());
            }
        }
        adapter.notifyDataSetChanged();
        // Applies a page index stored before the rows existed.
        setCurrentIndex(currentIndex);
    }

    private class RowsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle headings only into headings and articles only
            // into articles, so convertView always has the expected layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a page heading (it has a list); type 1 is an article.
            return rows.get(position).has("list") ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Heading rows are not clickable.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JsonObject row = rows.get(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.paper_list_heading, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.paper_heading_name)).setText(row.get("name").getAsString());
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.paper_list_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.paper_item_title)).setText(row.get("title").getAsString());
                ((TextView) convertView.findViewById(R.id.paper_item_abstract)).setText(row.get("attAbstract").getAsString());
            }
            return convertView;
        }
    }
}
