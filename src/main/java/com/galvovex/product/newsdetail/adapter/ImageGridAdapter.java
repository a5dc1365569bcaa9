/*
 * Supplies one fixed-size square ImageView per picture URL to an AbsListView, loading each through
 * Glide.
 */
package com.galvovex.product.newsdetail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;

import java.util.ArrayList;

/**
 * The pictures of a live comment in a grid: square cells of CELL_SIZE_DP times scale (fewer than
 * three pictures are shown larger), cropped to fill.
 */
public class ImageGridAdapter extends BaseAdapter {
    /** Side of a cell at scale 1, in dp. */
    private static final int CELL_SIZE_DP = 80;

    private final Context context;
    private final ArrayList<String> urls;
    /**
     * Cell side in pixels: at scale 1.5 and density 2, 80 × 1.5 × 2 = 240.
     */
    private final int cellSize;

    public ImageGridAdapter(Context context, ArrayList<String> urls, float scale) {
        this.context = context;
        // Kept by reference, so the count follows the caller's list.
        this.urls = urls;
        this.cellSize = (int) (CELL_SIZE_DP * scale * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Size and scale type are set only on new cells; recycled ones already have them.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Loaded on every bind, so a recycled cell gets this position's picture, with a
        // placeholder until it arrives.
        Glide.with(context).load(urls.get(position)).placeholder(R.drawable.list_image_default).centerCrop()
                .into(imageView);
        return imageView;
    }
}
