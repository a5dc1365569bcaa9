/*
 * Lists one downloaded column's article records, kept as maps, through MemberListAdapter. It caps
 * the count for the preview and puts the title and publish time into each row.
 */
package com.galvovex.product.memberCenter.adapter;

import android.content.Context;

import com.galvovex.product.download.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloaded articles of one column (title and publish time): all of them when showAll, else the
 * first three (the preview in the column list).
 */
public class OfflineDownloadArticlesAdapter extends MemberListAdapter<HashMap<String, String>> {
    /** Articles a preview shows. */
    static final int PREVIEW_COUNT = 3;
    private boolean showAll;

    public OfflineDownloadArticlesAdapter(Context context, ArrayList<HashMap<String, String>> articles, boolean showAll) {
        super(context, articles);
        this.showAll = showAll;
    }

    @Override
    public int getCount() {
        // With 5 articles, a preview returns min(5, 3) = 3 and showAll returns 5. With 2 articles,
        // both return 2.
        return showAll ? items.size() : Math.min(items.size(), PREVIEW_COUNT);
    }

    @Override
    protected void bindRow(RowHolder holder, HashMap<String, String> article) {
        // The summary is passed as "", so RowHolder.show hides it. Each other value is read from
        // the map by its key through MapUtils.getString.
        holder.show(MapUtils.getString(article, "title"), "", MapUtils.getString(article, "publishtime"));
    }
}
