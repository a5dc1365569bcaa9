/*
 * Previews one grid entry from the file path it receives. On delete it hands the caller back the
 * position and mediaType it was started with, so the caller removes that entry itself; the path is
 * only shown and never returned.
 */
package com.galvovex.product.util.multiplechoicealbun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;

import java.io.File;

/**
 * Shows one picture of a form's grid (for a video, its thumbnail) with a delete button. Deleting
 * ends the screen with RESULT_OK and the extras position and mediaType it was given.
 */
public class ImageDelActivity extends BaseActivity {

    @Bind(R.id.image_del_image)
    ImageView imageView;
    @Bind(R.id.image_del_delete)
    TextView deleteButton;

    private int position;
    private String mediaType;
    private String path;

    @Override
    protected int getLayoutId() {
        return R.layout.image_del_activity;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.image_del_title);
    }

    @Override
    protected void initExtras(Bundle extras) {
        // This is -1 when the caller gave no position, and that -1 is what the result then
        // carries.
        position = extras.getInt("position", -1);
        mediaType = extras.getString("mediaType");
        path = extras.getString("path");
    }

    @Override
    protected void initViews() {
        // Without a path the image view stays empty, but delete still works.
        if (path != null) {
            Glide.with(this).load(new File(path)).fitCenter().into(imageView);
        }
    }

    @OnClick(R.id.image_del_delete)
    public void onDeleteClick(View view) {
        Intent data = new Intent();
        data.putExtra("position", position);
        data.putExtra("mediaType", mediaType);
        // Leaving by Back sets no result, so the caller sees RESULT_CANCELED and keeps the entry.
        setResult(RESULT_OK, data);
        finish();
    }
}
