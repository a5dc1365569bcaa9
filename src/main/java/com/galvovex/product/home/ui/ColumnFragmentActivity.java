/*
 * Hosts a single column screen. initExtras reads the column, the optional column list and the
 * title from the starting extras. initViews then puts either a tab pager over all the columns or
 * the column's own fragment into R.id.container, tagged with the column id. The fragment is added
 * only while the container is empty, so a fragment restored after recreation is left alone.
 */
package com.galvovex.product.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.newsFragments.TabViewPagerFargment;
import com.galvovex.product.util.ColumnUtils;

import java.util.ArrayList;

/**
 * A column opened on its own screen (ColumnUtils.openColumn): the column's fragment, as
 * ColumnUtils makes it, under a title bar whose right-hand text button the fragment may use.
 * With the extra "columns" the screen shows one tab per column instead (TabViewPagerFargment,
 * which brings its own back button and tab row, so the title bar is hidden).
 */
public class ColumnFragmentActivity extends BaseActivity {

    @Bind(R.id.column_title_layout)
    View titleLayout;
    @Bind(R.id.title_bar_right)
    TextView rightButton;

    private Column column;
    private ArrayList<Column> columns;
    private String columnName;

    @Override
    protected void initExtras(Bundle extras) {
        column = (Column) extras.getSerializable("column");
        // The cast is unchecked. A bundle without "columns" gives null, which selects the
        // single-column layout.
        columns = (ArrayList<Column>) extras.getSerializable("columns");
        columnName = extras.getString("columnName");
        // An explicit columnName wins; otherwise the column's own name is used. When both are null
        // the title stays null.
        if (columnName == null && column != null) {
            columnName = column.getColumnName();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.column_fragment_activity;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return columnName;
    }

    @Override
    protected void initViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            // Created again: the fragment manager has put the column's fragment back.
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (columns != null) {
            titleLayout.setVisibility(View.GONE);
            Fragment fragment = new TabViewPagerFargment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("column", column);
            arguments.putSerializable("columns", columns);
            fragment.setArguments(arguments);
            // column must be non-null here as well, since its id names the fragment tag; the pager
            // gets it together with the whole list.
            transaction.add(R.id.container, fragment, "" + column.getColumnId());
        } else {
            // Made without the transaction: the column's own content under this title bar (a
            // plain list for the default styles, not a channel of its sub-columns).
            transaction.add(R.id.container, ColumnUtils.createColumnFragment(column, null), "" + column.getColumnId());
        }
        // commit is asynchronous, so the fragment is not yet in the container when initViews
        // returns.
        transaction.commit();
    }

    /** The title bar's text button on the right: empty until the column's fragment fills it. */
    public View getRightButton() {
        return rightButton;
    }
}
