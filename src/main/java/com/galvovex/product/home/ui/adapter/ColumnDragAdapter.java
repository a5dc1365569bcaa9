/*
 * Drives the upper grid of the column-management popup, which owns the two column lists this
 * adapter shares. setColumns must come before any drop or removal, because it hands over the lists
 * and fixes currentColumn from the static currentPosition. After each drop or removal, the current
 * tab's column is found again by indexOf so the highlight follows it. A removal also writes both
 * lists to the cache and refreshes the lower grid, through the adapter and view given by the two
 * setters when they are set.
 */
package com.galvovex.product.home.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.view.CustomGridView;
import com.galvovex.product.welcome.beans.ColumnsResponse;

import java.util.ArrayList;

/**
 * The columns shown as tabs, in the column-management popup's drag grid. The tab shown when the
 * popup opened is drawn in the theme colour, the first fixedCount columns on a grey ground. In
 * edit mode (isDraggable) every other column carries a remove mark: a tap on it moves the column
 * to the front of the other columns, stores both lists and tells the listener that the tabs
 * changed.
 */
public class ColumnDragAdapter extends BaseAdapter {

    /** Told that the tab columns were changed here. */
    public interface ColumnChangeListener {
        void setColumnsChanged(boolean isColumnsChanged);
    }

    /** The tab shown when the popup opened; set before the adapter is made. */
    public static int currentPosition = 0;
    /** Edit mode: the movable columns show their remove mark. */
    public static boolean isDraggable = false;

    private final Context context;
    private final int columnAttId;
    private final ColumnChangeListener listener;
    /**
     * Positions below this count are fixed: they get a grey ground and never a remove mark.
     */
    private final int fixedCount;
    private ArrayList<Column> selectedColumns = new ArrayList<>();
    private ArrayList<Column> unselectedColumns = new ArrayList<>();
    private UnselectedColumnAdapter unselectedAdapter;
    private CustomGridView unselectedGridView;
    /** The column of the current tab, found again after a move. */
    private Column currentColumn;

    public ColumnDragAdapter(Context context, int columnAttId, ColumnChangeListener listener, int fixedCount) {
        this.context = context;
        this.columnAttId = columnAttId;
        this.listener = listener;
        this.fixedCount = fixedCount;
    }

    /** The tab columns and the other columns, shared with the popup, which changes them too. */
    public void setColumns(ArrayList<Column> selectedColumns, ArrayList<Column> unselectedColumns) {
        this.selectedColumns = selectedColumns;
        this.unselectedColumns = unselectedColumns;
        // If the saved tab lies past the end of the list, currentColumn stays null and later moves
        // leave currentPosition as it was.
        currentColumn = currentPosition < selectedColumns.size() ? selectedColumns.get(currentPosition) : null;
        notifyDataSetChanged();
    }

    /** The adapter of the other columns, redrawn when a column is removed here. */
    public void setUnselectedAdapter(UnselectedColumnAdapter unselectedAdapter) {
        this.unselectedAdapter = unselectedAdapter;
    }

    /** The grid of the other columns, scrolled to show a column removed here. */
    public void setUnselectedGridView(CustomGridView unselectedGridView) {
        this.unselectedGridView = unselectedGridView;
    }

    /**
     * A dragged column was dropped at position (the popup has moved it in the list already): the
     * current tab's column is looked up again, as the move shifted the places between.
     */
    public void setDropPosition(int position) {
        if (currentColumn != null) {
            // For example, with tabs A B C D and D current at 3, dragging D to place 1 gives A D B
            // C, and indexOf sets currentPosition to 1.
            currentPosition = selectedColumns.indexOf(currentColumn);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return selectedColumns.size();
    }

    @Override
    public Column getItem(int position) {
        return selectedColumns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.column_drag_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.column_item_name);
        View removeView = convertView.findViewById(R.id.column_item_remove);
        nameView.setText(getItem(position).getColumnName());
        // Colours are set on every call because rows are recycled; only the row at currentPosition
        // gets the theme colour.
        nameView.setTextColor(context.getResources().getColor(
                position == currentPosition ? R.color.theme_color : R.color.text_color_333));
        nameView.setBackgroundResource(position < fixedCount ? R.color.column_item_fixed : R.color.column_item_background);
        // The remove mark needs edit mode and a movable position. Otherwise the listener is
        // cleared, so a recycled row cannot remove a column.
        if (isDraggable && position >= fixedCount) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one this row was bound with; notifyDataSetChanged after each
                    // removal rebinds the rows, so it matches the list again.
                    removeColumn(position);
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        return convertView;
    }

    private void removeColumn(int position) {
        // For example, removing C from A B C D with D current leaves A B D, puts C first among the
        // other columns and sets currentPosition to 2.
        Column column = selectedColumns.remove(position);
        unselectedColumns.add(0, column);
        if (currentColumn != null) {
            // If the removed column was the current tab, indexOf gives -1 and no tile takes the
            // theme colour.
            currentPosition = selectedColumns.indexOf(currentColumn);
        }
        saveColumns();
        listener.setColumnsChanged(true);
        notifyDataSetChanged();
        if (unselectedAdapter != null) {
            unselectedAdapter.notifyDataSetChanged();
        }
        if (unselectedGridView != null) {
            // The lower grid scrolls to its top, where the removed column now sits.
            unselectedGridView.setSelection(0);
        }
    }

    // The same cache entries the popup writes after a drag or an addition.
    private void saveColumns() {
        // Copies of both lists are stored, under keys made of the column attribute id and the site
        // id.
        CacheManager cache = CacheManager.getInstance(context);
        ColumnsResponse selectResponse = new ColumnsResponse();
        selectResponse.columns = new ArrayList<>(selectedColumns);
        cache.put("cache_selected_columns_" + columnAttId + "_siteID_" + ReaderApplication.siteId, selectResponse);
        ColumnsResponse unselectResponse = new ColumnsResponse();
        unselectResponse.columns = new ArrayList<>(unselectedColumns);
        cache.put("cache_unselected_columns_" + columnAttId + "_siteID_" + ReaderApplication.siteId, unselectResponse);
    }
}
