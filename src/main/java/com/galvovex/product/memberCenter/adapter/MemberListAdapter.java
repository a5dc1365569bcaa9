/*
 * Supplies the view-recycling code shared by the member-centre text lists. getView inflates
 * member_list_item once for each recycled view, stores a RowHolder as its tag, and passes the
 * holder and the item to the subclass's bindRow, which usually calls RowHolder.show. A subclass
 * may also override getCount to show fewer rows than items holds.
 */
package com.galvovex.product.memberCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvovex.product.R;

import java.util.List;

/**
 * Text rows of the member-centre lists (title, summary, time); a subclass says what an item shows.
 */
public abstract class MemberListAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * Held by reference and not copied. getCount and getView read it on every call, so a change to
     * it must be followed by notifyDataSetChanged.
     */
    protected List<T> items;

    public MemberListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.member_list_item, null);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // bindRow runs on every bind, new or recycled, so it has to set every text and visibility
        // it touches. Otherwise a recycled row keeps values from its earlier item.
        bindRow(holder, items.get(position));
        return convertView;
    }

    /**
     * Fills a row from its item.
     */
    protected abstract void bindRow(RowHolder holder, T item);

    public static class RowHolder {
        @Bind(R.id.member_item_title)
        public TextView title;
        @Bind(R.id.member_item_summary)
        public TextView summary;
        @Bind(R.id.member_item_time)
        public TextView time;

        RowHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Shows the three texts of a row; a blank summary or time takes no space.
         */
        public void show(String titleText, String summaryText, String timeText) {
            title.setText(titleText);
            summary.setText(summaryText);
            // TextUtils.isEmpty treats null and "" alike as empty, but a string of spaces still
            // counts as text and is shown.
            summary.setVisibility(TextUtils.isEmpty(summaryText) ? View.GONE : View.VISIBLE);
            time.setText(timeText);
            time.setVisibility(TextUtils.isEmpty(timeText) ? View.GONE : View.VISIBLE);
        }
    }
}
