/*
 * Test helpers that act for the user and for the Android runtime during start-up. The helpers
 * launch the splash, find the policy dialog, answer permission requests, and run services that
 * Robolectric only records. followTo polls with Await, running started services each round until
 * the expected screen is started, then builds it. texts, firstList and pull read and drag the
 * resulting views.
 */
package com.galvovex.product.welcome.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's start as a user does: the launcher screen, the policy dialog, the permission
 * answer, the splash, and the screens it goes on to. Robolectric records started services and
 * activities without running them, so this runs each one the way Android would.
 */
public class AppStarter {

    /** Starts SplashActivity as the launcher does. */
    public static ActivityController<SplashActivity> launch() {
        // The intent carries the MAIN action and the LAUNCHER category, so the splash sees the
        // same launch a home-screen tap gives.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    /** The policy dialog shown over the splash, or null. */
    public static Dialog policyDialog() {
        // Only the latest dialog is checked. It counts as the policy dialog only while it is
        // showing and holds an R.id.ok view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ok) != null ? dialog : null;
    }

    /** Answers the screen's pending permission request: all granted. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no pending request there is nothing to answer.
        if (request == null) {
            return;
        }
        // The permissions are granted on the app before the callback runs, so any check the
        // activity makes inside it sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One result goes to each requested permission, in the same order, and all are GRANTED.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the services the app has started since the last call, as Android would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // getNextStartedService consumes the queue. Services started by those run here are queued
        // too and run in the same loop.
        while ((intent = app.getNextStartedService()) != null) {
            try {
                Class service = Class.forName(intent.getComponent().getClassName());
                // IntentService is tested first because an IntentService is also a Service, and it
                // must have its intent handled rather than a start command.
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService(service, intent).create().handleIntent();
                } else if (Service.class.isAssignableFrom(service)) {
                    // The start command runs with flags 0 and start id 1.
                    Robolectric.buildService(service, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                // A started service whose class cannot be loaded fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits, running started services, until the activity starts another screen, then builds that
     * screen from the intent it was given.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Activity followTo(Activity from, Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        Await.until(() -> {
            runStartedServices();
            // Each poll consumes one started intent. Intents for other screens are dropped, and
            // only the expected class is kept.
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(expected.getName())) {
                next[0] = started;
            }
            // Once found, the intent stays in the slot, so later rounds end the wait.
            return next[0] != null;
        });
        // The raw Class cast lets buildActivity take a wildcard type, and setup brings the screen
        // to resumed.
        return (Activity) Robolectric.buildActivity((Class) expected, next[0]).setup().get();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so none of its texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first list view with children under a view, or null while it shows no row past its headers. */
    public static ListView firstList(View view) {
        // The list counts only if some visible row lies past the headers and the first visible row
        // comes before the footers. For example, with 1 header, no footers and 4 entries,
        // lastVisible 0 gives null and lastVisible 2 gives the list.
        ListView list = listWithChildren(view);
        return list != null && list.getLastVisiblePosition() >= list.getHeaderViewsCount()
                && list.getFirstVisiblePosition() < list.getCount() - list.getFooterViewsCount() ? list : null;
    }

    private static ListView listWithChildren(View view) {
        // The search is depth-first in child order and returns the first visible list that has
        // children, even one showing only headers.
        if (view instanceof ListView && ((ListView) view).getChildCount() > 0 && view.getVisibility() == View.VISIBLE) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = listWithChildren(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags a list down from its top and lets go: its pull to refresh. */
    public static void pull(ListView list) {
        // The gesture presses at y 50, moves to y 400 in steps of 20, and releases at 500 ms. Each
        // move's y value doubles as its time offset in milliseconds.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
