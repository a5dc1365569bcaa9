/*
 * Runs the app's whole start-up sequence against the test server and reports each step on standard
 * output. It launches the splash, accepts the policy dialog if one is shown, grants the requested
 * permissions and follows through the guide to the home screen. It prints the home screen's texts
 * and each row of its first list, then draws the screen to a PNG file.
 */
package com.galvovex.product.welcome.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.activity.HelpActivity;
import com.galvovex.product.home.ui.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as the README's start command runs it: the stand-in server, then the app from
 * SplashActivity to the home screen, whose tabs and first list rows are printed and drawn into
 * target/screenshots/home.png. (Not a test: its name keeps it out of the plain test run.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The rule serves the app's requests while it starts.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void startTheApp() throws Exception {
        SplashActivity splash = AppStarter.launch().get();
        System.out.println("Start: SplashActivity");
        // The dialog may not appear at all, and only a showing one is accepted.
        if (AppStarter.policyDialog() != null) {
            System.out.println("Privacy dialog shown: accepted");
            AppStarter.policyDialog().findViewById(R.id.ok).performClick();
        }
        // The splash waits for its permission answer before it moves on.
        AppStarter.grantRequestedPermissions(splash);
        Activity next = AppStarter.followTo(splash, HelpActivity.class);
        System.out.println("Splash shown, then the guide (HelpActivity)");
        // The guide activity goes through SplashActivityTest.goHome, and the test then waits for a
        // HomeActivity started from the activity it returns.
        Activity home = AppStarter.followTo(SplashActivityTest.goHome(next), HomeActivity.class);
        View root = home.getWindow().getDecorView();
        // The test waits until a list shows at least one row past its headers, so the printed rows
        // and the picture hold content.
        Await.until(() -> AppStarter.firstList(root) != null);
        System.out.println("Home screen (HomeActivity) shows: " + AppStarter.texts(root));
        ListView list = AppStarter.firstList(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  row " + i + ": " + AppStarter.texts(list.getChildAt(i)));
        }
        // The screenshot.dir system property overrides the output folder, and mkdirs creates it if
        // it is missing.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // The bitmap matches the decor view's size, and NATIVE graphics mode makes draw paint real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the home screen: " + png.getAbsolutePath());
    }
}
