/*
 * Draws one row per downloaded column, and each row holds its own nested ListView fed by a
 * preview-mode OfflineDownloadArticlesAdapter. columns and the parallel articles list are read
 * together at the same position. The row's more link appears only when a column has more articles
 * than the preview holds, and it starts OfflineDownloadMoreActivity with that column's name and
 * full list.
 */
package com.galvovex.product.memberCenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvovex.product.R;
import com.galvovex.product.bean.Column;
import com.galvovex.product.memberCenter.ui.OfflineDownloadMoreActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloaded columns: each column's name and its first articles; "更多" opens all of them in
 * OfflineDownloadMoreActivity (extras columnName, list). articles.get(i) belongs to columns.get(i).
 */
public class OfflineDownloadColumnsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Column> columns;
    /**
     * Needs at least as many entries as columns. getCount reads columns alone, so a shorter list
     * throws IndexOutOfBoundsException in getView.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> articles;

    public OfflineDownloadColumnsAdapter(Context context, ArrayList<Column> columns,
                                         ArrayList<ArrayList<HashMap<String, String>>> articles) {
        this.context = context;
        this.columns = columns;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.offline_download_column_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Column column = columns.get(position);
        final ArrayList<HashMap<String, String>> columnArticles = articles.get(position);
        holder.name.setText(column.getColumnName());
        // A new nested adapter is made on every bind, because a recycled row may have shown
        // another column's articles.
        holder.list.setAdapter(new OfflineDownloadArticlesAdapter(context, columnArticles, false));
        // With PREVIEW_COUNT at 3, a column of 4 articles shows the link and a column of 3 does
        // not. The link therefore appears exactly when the preview leaves rows out.
        holder.more.setVisibility(columnArticles.size() > OfflineDownloadArticlesAdapter.PREVIEW_COUNT ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled row opens the column it now shows.
        // The final locals it captures fix the column and list of this position.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OfflineDownloadMoreActivity.class);
                intent.putExtra("columnName", column.getColumnName());
                // ArrayList and HashMap are Serializable, so putExtra takes the Serializable
                // overload and the whole list of String maps goes along as one extra.
                intent.putExtra("list", columnArticles);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.offline_column_name)
        TextView name;
        @Bind(R.id.offline_column_more)
        TextView more;
        @Bind(R.id.offline_column_articles)
        ListView list;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
