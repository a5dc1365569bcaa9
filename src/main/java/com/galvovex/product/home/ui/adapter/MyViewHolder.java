/*
 * Keeps one grid cell's views so the adapter looks them up once, when the cell is created, instead
 * of on every bind.
 */
package com.galvovex.product.home.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvovex.product.R;

/**
 * A cell of the service grid (home_service_grid_item): the column's icon and name, the cell's
 * background view, and the minus badge shown in edit mode.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.home_service_griditem_image)
    ImageView homeServiceGriditemImage;
    @Bind(R.id.home_service_griditem_title)
    TextView homeServiceGriditemTitle;
    @Bind(R.id.holder_view)
    View holderView;
    @Bind(R.id.select_mode)
    ImageView selectMode;

    public MyViewHolder(View itemView) {
        super(itemView);
        // ButterKnife fills the four @Bind fields from itemView here, so they are set before any
        // adapter reads them; each id must exist in the cell layout.
        ButterKnife.bind(this, itemView);
    }
}
