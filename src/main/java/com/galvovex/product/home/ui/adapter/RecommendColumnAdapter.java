/*
 * Binds each column to a cell of a horizontal row and turns a tap into an intent for
 * HomeColumnNewsListActivity that carries the column. Icons follow the image-loading setting in
 * the application's AppConfig. SpacingDecoration supplies the gaps between cells when it is set on
 * the row's RecyclerView.
 */
package com.galvovex.product.home.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.home.ui.HomeColumnNewsListActivity;

import java.util.ArrayList;

/**
 * A side-scrolling row of recommended columns (icon and name), as in the "号外" module. A tap opens
 * the column's article list, where it can be subscribed to.
 */
public class RecommendColumnAdapter extends RecyclerView.Adapter<RecommendColumnAdapter.ColumnHolder> {

    private final Context context;
    private final ArrayList<Column> columns;
    private final AppConfig config;

    public RecommendColumnAdapter(Context context, ArrayList<Column> columns) {
        this.context = context;
        this.columns = columns;
        // The application context must be ReaderApplication, or this cast fails. The config's
        // flags are read on every bind, so a changed setting shows on the next bind.
        this.config = ((ReaderApplication) context.getApplicationContext()).appConfig;
    }

    @Override
    public ColumnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColumnHolder(LayoutInflater.from(context).inflate(R.layout.recommend_column_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColumnHolder holder, int position) {
        final Column column = columns.get(position);
        holder.nameView.setText(column.getColumnName());
        // Images are skipped only when loading is restricted and not currently allowed. The
        // default logo is then set directly, which also replaces any image a recycled cell still
        // shows.
        if (config.restrictImageLoading && !config.canLoadImages) {
            holder.iconView.setImageResource(R.drawable.list_image_default_logo);
        } else {
            // The placeholder shows until Glide delivers the icon, and DiskCacheStrategy.ALL keeps
            // both the source and the resized image on disk for later binds.
            Glide.with(context).load(column.getPadIcon()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.list_image_default_logo).into(holder.iconView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The column id travels as text under thisAttID, next to the serialized column
                // itself.
                bundle.putString("thisAttID", column.getColumnId() + "");
                bundle.putSerializable("column", column);
                bundle.putString("columnName", column.getColumnName());
                bundle.putBoolean("isFromSubscribe", true);
                Intent intent = new Intent(context, HomeColumnNewsListActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the row then shows no cells.
        return columns == null ? 0 : columns.size();
    }

    static class ColumnHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        ColumnHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.recommend_column_icon);
            nameView = (TextView) itemView.findViewById(R.id.recommend_column_name);
        }
    }

    /**
     * Keeps spacing pixels between neighbouring items of a side-scrolling row.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Item 0 gets no left gap and every later item gets spacing: with spacing 10 and cells
            // w wide, cells start at 0, w+10, 2w+20. A view with no adapter position (NO_POSITION,
            // -1) gets no gap.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = spacing;
            }
        }
    }
}
