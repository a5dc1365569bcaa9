/*
 * Lets the reader choose gallery media for a form and returns the choice to the caller. initExtras
 * reads the mode and the paths already chosen. initData asks for read access and, once it is
 * granted, loadMedia fills mediaPaths from MediaStore. Grid taps toggle paths in selected, which
 * the adapter reads to draw check marks and the Done label reads for its count. onDoneClick puts
 * selected into the result and, for a video, also a list of thumbnail files.
 */
package com.galvovex.product.util.multiplechoicealbun;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.base.BasePermissionActivity;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.util.multiplechoicealbun.utils.ImageFileSaver;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks media from the device's gallery: up to 9 pictures (whoCalled "picture", the pictures in
 * dataList shown as already chosen) or one video (whoCalled "video"). "Done" ends the screen with
 * RESULT_OK and the extras mediaType (whoCalled), dataList (the chosen paths) and, for a video,
 * videoThumbnails (a saved thumbnail of each chosen video, in the same order).
 */
public class AlbumActivity extends BaseActivity {

    /** Pictures a form uploads at most. */
    private static final int MAX_PICTURES = 9;

    @Bind(R.id.album_grid)
    GridView gridView;
    @Bind(R.id.album_empty)
    TextView emptyView;
    @Bind(R.id.album_done)
    TextView doneButton;

    private String whoCalled;
    /**
     * Chosen paths, in the order chosen. Paths passed in dataList stay here even when the gallery
     * no longer lists them.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * Paths in grid order: a grid position indexes this list directly.
     */
    private ArrayList<String> mediaPaths = new ArrayList<>();
    private AlbumAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.album_activity;
    }

    @Override
    protected String getTitleText() {
        return getString(isVideo() ? R.string.album_title_video : R.string.album_title_picture);
    }

    @Override
    protected void initExtras(Bundle extras) {
        // Any value other than "video" works in picture mode, because isVideo tests only for
        // "video".
        whoCalled = extras.getString("whoCalled", "picture");
        ArrayList<String> chosen = extras.getStringArrayList("dataList");
        if (chosen != null) {
            selected.addAll(chosen);
        }
    }

    @Override
    protected void initViews() {
        adapter = new AlbumAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mediaPaths.get(position));
            }
        });
        // Runs before any media is loaded, so the label already counts the paths passed in
        // dataList.
        updateDoneButton();
    }

    @Override
    protected void initData() {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The READ_MEDIA_IMAGES and READ_MEDIA_VIDEO permissions exist from Android 13.
            // Earlier versions need storage read access for the same query.
            permission = isVideo() ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.READ_MEDIA_IMAGES";
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        // loadMedia runs only from onGranted, so without permission the grid stays empty.
        requestPermissionsWithCallback(new String[]{permission}, true,
                new BasePermissionActivity.ActivityGrantedCallback() {
                    @Override
                    public void onGranted() {
                        loadMedia();
                    }
                });
    }

    private boolean isVideo() {
        return "video".equals(whoCalled);
    }

    /** The gallery's pictures or videos, newest first. */
    private void loadMedia() {
        Uri uri = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // DATA holds each file's path. Sorting by DATE_ADDED DESC puts the newest media first.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        mediaPaths.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mediaPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        emptyView.setVisibility(mediaPaths.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** Chooses or un-chooses path: a video replaces the one chosen before; pictures stop at 9. */
    private void toggle(String path) {
        // Tapping a chosen item un-chooses it in both modes, so removing is never blocked by the
        // limit.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (isVideo()) {
            selected.clear();
            selected.add(path);
        } else if (selected.size() >= MAX_PICTURES) {
            ToastUtils.show(context, getString(R.string.album_limit, MAX_PICTURES));
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        // The label gets the chosen count and the maximum: 1 for video, 9 for pictures.
        doneButton.setText(getString(R.string.album_done, selected.size(), isVideo() ? 1 : MAX_PICTURES));
    }

    @OnClick(R.id.album_done)
    public void onDoneClick(View view) {
        Bundle result = new Bundle();
        result.putString("mediaType", whoCalled);
        // Stored as a Serializable ArrayList; the receiver reads it back under "dataList".
        result.putSerializable("dataList", selected);
        if (isVideo()) {
            ArrayList<String> thumbnails = new ArrayList<>();
            for (String path : selected) {
                Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                // A null frame adds the video's own path, so there is still one entry for each
                // chosen video in the same order. The thumbnail file name comes from the video's
                // file name, so each video gets its own file.
                thumbnails.add(frame == null ? path
                        : ImageFileSaver.saveImage(frame, "thumb_" + new File(path).getName() + ".jpg"));
            }
            result.putSerializable("videoThumbnails", thumbnails);
        }
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }

    /** The gallery's media, each with a mark when chosen. */
    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mediaPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused, and the picture and mark are set on every call, so a reused cell
            // never keeps the previous item's state.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.album_grid_item, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.album_item_image);
            View checkMark = convertView.findViewById(R.id.album_item_check);
            String path = mediaPaths.get(position);
            Glide.with(AlbumActivity.this).load(new File(path)).centerCrop().into(imageView);
            // The mark is read from selected each time, so notifyDataSetChanged after a toggle is
            // enough to redraw it.
            checkMark.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
