/*
 * Feeds a GridView one tile per entry of the paths list, loading each tile from its file through
 * Glide. The adapter keeps the list it was given rather than a copy, so the caller changes that
 * list and then calls notifyDataSetChanged.
 */
package com.galvovex.product.util.multiplechoicealbun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The grid of the pictures (or the video) a form will upload. An entry holding "default"
 * ("camera_default") is the tile that adds media; a video is shown by its thumbnail, the entry of
 * videoThumbnails at the same position.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths;
    private ArrayList<String> videoThumbnails;

    public ImageGridAdapter(Context context, ArrayList<String> paths) {
        this(context, paths, null);
    }

    public ImageGridAdapter(Context context, ArrayList<String> paths, ArrayList<String> videoThumbnails) {
        this.context = context;
        this.paths = paths;
        this.videoThumbnails = videoThumbnails;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.image_grid_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_grid_item_image);
        String path = paths.get(position);
        // Any entry whose text contains default, anywhere in the path, becomes the add tile.
        if (path.contains("default")) {
            // Clears a Glide load still pending on a recycled view, which would otherwise replace
            // the add tile when it finished.
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.camera_default);
            return convertView;
        }
        // With no thumbnail list, or a position past its end, the path itself is loaded; getItem
        // still returns the path, not the thumbnail.
        if (videoThumbnails != null && position < videoThumbnails.size()) {
            path = videoThumbnails.get(position);
        }
        Glide.with(context).load(new File(path)).centerCrop().into(imageView);
        return convertView;
    }
}
