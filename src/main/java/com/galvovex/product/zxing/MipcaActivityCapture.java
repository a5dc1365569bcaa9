/*
 * Scans QR codes from the camera preview and hands the first decoded text to LinkWebViewActivity.
 * The camera opens only once the preview surface exists and the CAMERA permission is granted,
 * which can happen in either order, so both callbacks call startPreview and it checks the flags. A
 * preview frame goes to a single background thread only while no decode is running. The result
 * comes back on the main thread, where onDecoded clears the busy flag and, on success, stops the
 * camera and finishes.
 */
package com.galvovex.product.zxing;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.base.BasePermissionActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.util.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import butterknife.Bind;

/**
 * The QR scanner ("扫一扫"): the back camera's preview, each frame read for a QR code (ZXing) off
 * the main thread; the first code read opens in LinkWebViewActivity and the scanner closes.
 * The camera needs the CAMERA permission, asked for when the screen opens.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "MipcaActivityCapture";

    @Bind(R.id.capture_preview)
    SurfaceView preview;

    private Camera camera;
    private boolean hasSurface;
    private boolean cameraPermitted;
    /** A frame is being read; frames that come meanwhile are skipped. */
    private boolean decoding;
    /** A code was read: the scanner is done. */
    private boolean found;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * One worker thread, so at most one frame decodes at a time and the single QRCodeReader is
     * only ever used from that thread.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.capture_title);
    }

    @Override
    protected void initViews() {
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void initData() {
        // Only after the grant does startPreview run from here. If the surface is not ready yet it
        // returns, and surfaceCreated opens the camera later.
        requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA}, true,
                new BasePermissionActivity.ActivityGrantedCallback() {
                    @Override
                    public void onGranted() {
                        cameraPermitted = true;
                        startPreview();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // shutdownNow drops any queued frame and interrupts the worker, so no new decode starts
        // after the activity is gone.
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera draws onto this surface, so it is stopped before the surface goes; a new
        // surface reopens it through surfaceCreated.
        hasSurface = false;
        stopPreview();
    }

    /** Opens the camera onto the preview once there are both the surface and the permission. */
    private void startPreview() {
        // Each guard covers one case: no surface or permission yet, a camera already open because
        // both callbacks arrived, or a code already read.
        if (!hasSurface || !cameraPermitted || camera != null || found) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            // no back camera
            showMessage(getString(R.string.capture_no_camera));
            return;
        }
        try {
            // setDisplayOrientation turns only what is shown; the frames given to onPreviewFrame
            // keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "preview: " + e);
            // Releases the half-set-up camera so camera is null again and a later startPreview can
            // retry.
            stopPreview();
            showMessage(getString(R.string.capture_no_camera));
        }
    }

    private void stopPreview() {
        if (camera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // onPreviewFrame comes on the thread that opened the camera, here the main thread, as does
        // onDecoded, which alone clears the flag. Frames that arrive in between are dropped rather
        // than queued.
        if (decoding || found) {
            return;
        }
        decoding = true;
        // The preview size tells the luminance source how to read the frame: at 640 x 480, the
        // first 307200 bytes are read as brightness.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    /** The text of the QR code in a preview frame (NV21: its first width x height bytes are the brightness), or null. */
    private String decode(byte[] frame, int width, int height) {
        // The crop is the whole frame, from offset 0,0 at full width and height, and false means
        // the frame is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // no code in this frame
            return null;
        } finally {
            // reset runs in finally, so the reader's state is cleared after every frame whether or
            // not a code was found.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        decoding = false;
        // A null result only re-arms scanning, since decoding has already been cleared for the
        // next frame.
        if (text == null || found || isFinishing()) {
            return;
        }
        found = true;
        stopPreview();
        Intent intent = new Intent(this, LinkWebViewActivity.class);
        // The decoded text is passed unchanged as the URL extra, and the share flag is passed as
        // the string "false".
        intent.putExtra("URL", text);
        intent.putExtra("isHasShare", "false");
        startActivity(intent);
        finish();
    }
}
