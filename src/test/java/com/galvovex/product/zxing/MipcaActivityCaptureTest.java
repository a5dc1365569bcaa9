/*
 * A Robolectric test that drives MipcaActivityCapture with Robolectric's fake camera and shows it
 * a QR code. It grants the CAMERA permission and registers camera 0, creates the activity without
 * extras, then calls the preview surface's callbacks itself, because Robolectric never creates a
 * real surface. It reads the activity's private camera field by reflection, builds an NV21 frame
 * whose brightness plane holds a QR code of a share URL, and hands that frame to the camera's
 * preview callback. Once the activity is finishing, it checks that the next started activity is
 * LinkWebViewActivity with the decoded text as its URL extra.
 */
package com.galvovex.product.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    /** As style 305 opens it (no extras): a preview frame showing a QR code opens its text in the link page. */
    @Test
    public void aCodeInThePreviewOpensItsLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registering camera info for id 0 gives Robolectric a camera to open; without it, no
        // camera is reported to the activity.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        final MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.capture_preview);
        // Calling surfaceCreated on every callback registered on the fake holder stands in for the
        // surface appearing, which is when the activity starts using the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The test depends on the private field being named camera; renaming the field breaks
        // getDeclaredField here.
        Field cameraField = MipcaActivityCapture.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(activity);

        // an NV21 frame whose brightness plane holds the code
        Camera.Size size = camera.getParameters().getPreviewSize();
        String url = "http://127.0.0.1:18089/share/article/9001";
        // The code is a square of the preview height so it fits the frame; with a 640 by 480
        // preview it would fill the left 480 columns of all 480 rows.
        BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame holds width times height brightness bytes followed by half as many
        // interleaved chroma bytes, so 1.5 bytes per pixel; the chroma part is left at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Set modules become black (0) and everything else white (255), including every
                // column to the right of the code's width.
                frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
            }
        }
        // This delivers the frame to the preview callback that the activity set on this camera.
        shadowOf(camera).invokePreviewCallback(frame);
        Await.until(activity::isFinishing);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("URL"));
    }
}
