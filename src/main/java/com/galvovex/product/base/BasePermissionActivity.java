/*
 * Checks each permission, and requests only the ones not yet granted. It keeps the callback and
 * the toast choice in fields until onRequestPermissionsResult matches the request code. One
 * request can be pending at a time: a second call before the answer replaces the stored callback
 * and flag. When everything is already granted, the callback runs synchronously and nothing is
 * stored.
 */
package com.galvovex.product.base;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.galvovex.product.R;
import com.galvovex.product.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions and calls back once all of them are granted.
 */
public abstract class BasePermissionActivity extends AppCompatActivity {

    /** Called when every permission asked for is granted. */
    public interface ActivityGrantedCallback {
        void onGranted();
    }

    /**
     * Request code that onRequestPermissionsResult compares against to pick out the results of
     * this class's own requests.
     */
    private static final int REQUEST_PERMISSIONS = 0x5041;

    private ActivityGrantedCallback grantedCallback;
    private boolean tipWhenDenied;

    /**
     * Calls callback.onGranted() at once when all permissions are already granted; otherwise asks
     * for the missing ones and calls it when the user grants them all. When one is refused the
     * callback is not called, and with tipWhenDenied a toast says so.
     */
    public void requestPermissionsWithCallback(String[] permissions, boolean tipWhenDenied,
                                               ActivityGrantedCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Runs before this method returns, with no dialog shown.
            callback.onGranted();
            return;
        }
        this.grantedCallback = callback;
        this.tipWhenDenied = tipWhenDenied;
        // Only the missing permissions are asked, so the results cover just those.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no pending callback, are only passed to super.
        if (requestCode != REQUEST_PERMISSIONS || grantedCallback == null) {
            return;
        }
        ActivityGrantedCallback callback = grantedCallback;
        // Cleared before the callback runs, so a repeated result cannot fire it twice, and the
        // callback may start a new request without that request being wiped.
        grantedCallback = null;
        // An interrupted request comes back with no results, which counts as refused.
        boolean granted = grantResults.length > 0;
        // One refusal fails the whole request: results [GRANTED, DENIED] leave granted false, and
        // the callback is never called.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onGranted();
        } else if (tipWhenDenied) {
            ToastUtils.show(this, getString(R.string.permission_denied));
        }
    }
}
