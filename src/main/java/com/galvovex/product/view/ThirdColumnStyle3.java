/*
 * Builds a horizontal row with one inflated tile per Column, each showing the column's name and
 * its pad icon. Pad icons load through Glide, or not at all, depending on the application's
 * AppConfig, which is read once when the row is built. Each tile opens its own Column through
 * ColumnUtils when tapped.
 */
package com.galvovex.product.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.util.ColumnUtils;

import java.util.ArrayList;

/**
 * The sub-columns of a column as one or two wide tiles (picture and name) side by side, for at
 * most two sub-columns (ThirdColumnStyle2 shows more). A tap opens that sub-column.
 */
public class ThirdColumnStyle3 extends LinearLayout {

    public ThirdColumnStyle3(final Activity activity, ArrayList<Column> columns) {
        super(activity);
        setOrientation(HORIZONTAL);
        final ReaderApplication app = (ReaderApplication) activity.getApplication();
        AppConfig config = app.appConfig;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each tile's listener captures that loop's final column, so a tap opens the column the
        // tile shows.
        for (final Column column : columns) {
            // Inflating with false and adding the tile afterwards gives the item layout's root
            // layout parameters for this LinearLayout without attaching it twice.
            View tile = inflater.inflate(R.layout.third_column_style3_item, this, false);
            ((TextView) tile.findViewById(R.id.third_column_name)).setText(column.getColumnName());
            ImageView imageView = (ImageView) tile.findViewById(R.id.third_column_image);
            // When image loading is restricted and not allowed now, the default logo is set and no
            // request is made. Otherwise Glide shows that logo until the icon arrives and keeps
            // the icon in its disk cache.
            if (config.restrictImageLoading && !config.canLoadImages) {
                imageView.setImageResource(R.drawable.list_image_default_logo);
            } else {
                Glide.with(activity).load(column.getPadIcon()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.list_image_default_logo).into(imageView);
            }
            tile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColumnUtils.openColumn(activity, column, app);
                }
            });
            addView(tile);
        }
    }
}
