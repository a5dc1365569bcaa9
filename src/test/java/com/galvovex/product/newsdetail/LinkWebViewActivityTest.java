/*
 * Robolectric tests that drive LinkWebViewActivity against the stub server the rule runs. The
 * download test makes the downloader's service bindable inside the test process, fires the web
 * view's download listener by hand, and pumps the main looper until a toast appears. The vote test
 * clears the static login flag and checks that creation alone finishes the activity.
 */
package com.galvovex.product.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LinkWebViewActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** A link page (as a column of style 106 opens it) saves a file the page offers in the download folder. */
    @Test
    public void aFileThePageOffersIsDownloaded() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);  // Android binds the library's service
        // Robolectric runs no real service for bindService; registering this component with the
        // binder from a created service's onBind lets the library's bind succeed in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
        LinkWebViewActivity page = Robolectric.buildActivity(LinkWebViewActivity.class,
                new Intent().putExtra("URL", "http://127.0.0.1:18089/other/service.html")).setup().get();
        // The web view has no id of its own here, so it is reached as the first child of the
        // fl_web_view container.
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.fl_web_view)).getChildAt(0);

        // Calls the listener the activity set on its web view, as a page link would; the file
        // check below expects the name from the URL's last segment.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:18089/images/article_1001_0.png", "", "", "image/png", 0);
        // Without idling inside the condition, nothing posted to the main thread would run and the
        // toast would never appear.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));  // the downloader reports at intervals
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("已下载到" + ColumnFileCache.getDownloadDir(), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ColumnFileCache.getDownloadDir(), "article_1001_0.png").length() > 0);
    }

    /**
     * A vote link (as a push of type 4 opens it) sends a signed-out reader to the login screen and
     * closes while it is created; Android then neither resumes it nor loads its page.
     */
    @Test
    public void aVoteLinkAsksASignedOutReaderToLogIn() {
        // Set here rather than relying on whatever the static held before this test.
        ReaderApplication.isLogin = false;
        LinkWebViewActivity page = Robolectric.buildActivity(LinkWebViewActivity.class,
                new Intent().putExtra("URL", "http://127.0.0.1:18089/other/vote.html?vType=0&uid=")).create().get();
        assertTrue(page.isFinishing());
        assertTrue(ShadowToast.showedToast("请登录后再进行投票"));
        // getNextStartedActivity gives null when nothing was started, so a missing start fails
        // here with an exception rather than an assertion.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
