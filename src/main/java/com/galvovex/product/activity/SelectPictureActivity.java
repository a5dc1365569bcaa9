/*
 * Lets the user confirm the centre square of a picture as their avatar. initExtras takes the
 * source path, initViews makes the image view a square as wide as the screen, and initData decodes
 * the picture at reduced size, closing the screen cancelled if that fails. On OK the decoded
 * bitmap is cut to its centre square, the square is saved through ColumnFileCache, and its path
 * goes back to the caller in the result; cancel sets RESULT_CANCELED. picture, set in initData, is
 * the bitmap that both the view and the crop use.
 */
package com.galvovex.product.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.util.ToastUtils;

/**
 * Crops a picture to a square for the avatar. The picture at the extra "picturePath" is shown
 * filling a square, so what the screen shows is what is kept: its centre square. OK saves that
 * square as a JPEG and returns its path in the result extra "clip_img" (RESULT_OK); cancel or
 * Back return RESULT_CANCELED.
 */
public class SelectPictureActivity extends BaseActivity {

    /** Longest side, in pixels, the picture is decoded to. */
    private static final int MAX_DECODE_SIDE = 1024;

    @Bind(R.id.select_picture_image)
    ImageView pictureView;

    private String picturePath;
    private Bitmap picture;

    @Override
    protected int getLayoutId() {
        return R.layout.select_picture_activity;
    }

    @Override
    protected String getTitleText() {
        return "裁剪头像";
    }

    @Override
    protected void initExtras(Bundle extras) {
        // A missing extra leaves this null, so decode returns null and the screen closes
        // cancelled.
        picturePath = extras.getString("picturePath");
    }

    @Override
    protected void initViews() {
        // A square as wide as the screen; with centerCrop it shows the picture's centre square.
        pictureView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void initData() {
        picture = decode(picturePath);
        // An unreadable or missing picture shows a toast and returns RESULT_CANCELED instead of
        // leaving an empty square; the return keeps a null bitmap out of the view.
        if (picture == null) {
            ToastUtils.show(this, "图片加载失败");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        pictureView.setImageBitmap(picture);
    }

    @OnClick({R.id.select_picture_ok, R.id.select_picture_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_picture_ok:
                // The crop, not the bitmap on screen, is saved; the time in milliseconds in the
                // file name gives each save a new file.
                String path = ColumnFileCache.saveBitmap(cropCentre(picture), "clip_" + System.currentTimeMillis() + ".jpg");
                // A null path counts as a failed save: the screen stays open so the user can press
                // OK again.
                if (path == null) {
                    ToastUtils.show(this, "图片保存失败");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("clip_img", path);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.select_picture_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /** The picture at path, halved until its longest side is at most MAX_DECODE_SIDE; null if unreadable. */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 4000x3000 picture, 4000/1 and 4000/2 exceed 1024 but 4000/4 = 1000 does not, so
        // sample 4 decodes about 1000x750. If the size cannot be read, outWidth and outHeight are
        // -1, the loop stops at 1 and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The decoder keeps one pixel in every sample along each side; doubling keeps the value a
        // power of two.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest square in the middle of the bitmap. */
    private static Bitmap cropCentre(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 1000x750 bitmap gives side 750 and a left offset of (1000 - 750) / 2 = 125 with a top
        // offset of 0, the same square that centerCrop showed.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
