/*
 * Shows a column's child services in two grids, lets the reader move services between them and
 * remembers the split in the cache. onFirstUserVisible loads the children, and showServices splits
 * them into services and moreServices using the stored removed set. Each move updates both
 * adapters, then saveRemoved writes moreServices back and refreshes the label. The two lists are
 * the ones handed to the adapters when they were built. editMode decides whether a tap on a
 * main-grid tile opens the service or is ignored.
 */
package com.galvovex.product.home.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.home.ui.adapter.HomeServiceGridAdapter;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.welcome.beans.ColumnsResponse;

import java.util.ArrayList;

/**
 * The service column (style 103): its child columns as a grid of tiles (HomeServiceGridAdapter);
 * a tap opens the service. In edit mode (the title bar's button, or a long press) the tiles show
 * a minus mark that moves the service to the "more services" grid below, and a tap there moves it
 * back. The services moved down are kept under "cache_service_removed_<columnId>_siteID_<siteId>".
 */
public class HomeServiceFragment extends BaseFragment {

    /**
     * Tiles per row in both grids.
     */
    private static final int GRID_COLUMNS = 4;

    @Bind(R.id.home_service_title)
    TextView titleView;
    @Bind(R.id.home_service_edit)
    TextView editButton;
    @Bind(R.id.home_service_grid)
    RecyclerView serviceGrid;
    @Bind(R.id.home_service_more_label)
    View moreLabel;
    @Bind(R.id.home_service_more_grid)
    RecyclerView moreGrid;

    private Column column;
    private final ArrayList<Column> services = new ArrayList<>();
    private final ArrayList<Column> moreServices = new ArrayList<>();
    private HomeServiceGridAdapter serviceAdapter;
    private HomeServiceGridAdapter moreAdapter;
    /**
     * While this is true, a tap on a main-grid tile no longer opens the service; a tap on the
     * minus mark moves the service down whatever this flag says.
     */
    private boolean editMode = false;

    @Override
    protected void parseArguments(Bundle arguments) {
        column = (Column) arguments.getSerializable("column");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_service_fragment;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView.setText(column.getColumnName());
        serviceAdapter = new HomeServiceGridAdapter(context, services, false);
        serviceGrid.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
        serviceGrid.setAdapter(serviceAdapter);
        serviceAdapter.setListener(new HomeServiceGridAdapter.ItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A negative position is ignored, so no list lookup is made with it.
                if (position < 0) {
                    return;
                }
                // The whole tile is a child of the grid; the minus mark sits inside a tile.
                if (v.getParent() != serviceGrid) {
                    moveDown(position);
                } else if (!editMode) {
                    ColumnUtils.openColumn(context, services.get(position), application);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                // A long press only switches edit mode on, and returns true to report the long
                // press as handled.
                setEditMode(true);
                return true;
            }
        });
        moreAdapter = new HomeServiceGridAdapter(context, moreServices, false);
        moreGrid.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
        moreGrid.setAdapter(moreAdapter);
        moreAdapter.setListener(new HomeServiceGridAdapter.ItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position >= 0) {
                    // Any tap in the lower grid moves that service back up, in or out of edit
                    // mode.
                    moveUp(position);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                // Long presses in the lower grid are not handled.
                return false;
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        // The children are loaded once, the first time the fragment becomes visible to the user,
        // for this column and the current site.
        CacheManagerHolder.getInstance().loadColumns("" + ReaderApplication.siteId, "" + column.getColumnId(), "0",
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(String body) {
                        hideLoading();
                        ColumnsResponse response = JsonUtil.fromJson(body, ColumnsResponse.class);
                        // A null response, or one with no columns, is shown as an empty list
                        // rather than as an error.
                        showServices(response != null && response.columns != null ? response.columns : new ArrayList<Column>());
                    }

                    @Override
                    public void onFail(String msg) {
                        hideLoading();
                        showError(getString(R.string.home_service_load_failed));
                    }
                });
    }

    private void showServices(ArrayList<Column> columns) {
        // The stored removed set is read again on every load. Services the server no longer lists
        // therefore drop out of both grids, and new ones appear in the main grid.
        ColumnsResponse removed = (ColumnsResponse) cache.getAsObject(removedKey());
        services.clear();
        moreServices.clear();
        for (Column service : columns) {
            if (service.isShowcolumn()) {
                continue;
            }
            // Membership uses List.contains, so a service counts as removed when it equals a
            // stored Column.
            if (removed != null && removed.columns != null && removed.columns.contains(service)) {
                moreServices.add(service);
            } else {
                services.add(service);
            }
        }
        serviceAdapter.notifyDataSetChanged();
        moreAdapter.notifyDataSetChanged();
        updateMoreLabel();
    }

    @OnClick(R.id.home_service_edit)
    public void onEditClick(View v) {
        setEditMode(!editMode);
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Only the main grid is redrawn, because only its adapter is switched into edit mode.
        editButton.setText(editMode ? R.string.home_service_edit_done : R.string.home_service_edit);
        serviceAdapter.setEditMode(editMode);
        serviceAdapter.notifyDataSetChanged();
    }

    private void moveDown(int position) {
        Column service = services.get(position);
        serviceAdapter.removeItem(position);
        moreAdapter.addColumn(service);
        // saveRemoved reads moreServices, so it runs only after the adapters have moved the
        // service.
        saveRemoved();
    }

    private void moveUp(int position) {
        Column service = moreServices.get(position);
        moreAdapter.removeItem(position);
        serviceAdapter.addColumn(service);
        saveRemoved();
    }

    private void saveRemoved() {
        ColumnsResponse removed = new ColumnsResponse();
        // A copy of the lower list is stored, wrapped in a ColumnsResponse, under removedKey().
        removed.columns = new ArrayList<>(moreServices);
        cache.put(removedKey(), removed);
        updateMoreLabel();
    }

    private void updateMoreLabel() {
        // The "more services" label shows only while the lower grid has something in it.
        moreLabel.setVisibility(moreServices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String removedKey() {
        // There is one entry per column and site; for example, column 12 on site 3 gives
        // "cache_service_removed_12_siteID_3".
        return "cache_service_removed_" + column.getColumnId() + "_siteID_" + ReaderApplication.siteId;
    }
}
