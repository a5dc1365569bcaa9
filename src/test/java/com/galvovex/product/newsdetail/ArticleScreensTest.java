/*
 * Robolectric tests of the article detail screen and the screens it opens, against the stub
 * server. The page is a WebView observed through its shadow. pageOf() finds the WebView, and
 * last() reads the last URL loaded into it, which also shows the javascript: calls the screen
 * makes. pageLoaded() plays the engine's end-of-load callbacks, and link() hands a custom-scheme
 * URL to the WebViewClient as a tap on the page would. open() chains these so a test starts from a
 * loaded article. tap() and later() run the main looper so that clicks and timed steps take
 * effect.
 */
package com.galvovex.product.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.activity.ImageGalleryActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.home.ui.XHSpecialActivity;
import com.galvovex.product.newsdetail.presenter.ColumnDetailPresenter;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.search.ui.SearchNewsActivity;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.galvovex.product.welcome.ui.SplashActivity;
import com.galvovex.stubserver.Store;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A returning reader taps an article on the home list: the start's config brought the template,
     * the page gets its data, and the page's links praise, open the author, pictures, tag search.
     */
    @Test
    public void articleRowShowsTheTemplatePageAndFollowsItsLinks() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("privacyPolicy", 0).edit().putBoolean("isShowedPrivacyPolicy", true).commit();
        DeviceUtils.shouldShowHelp(app, true);
        SplashActivity splash = AppStarter.launch().get();
        AppStarter.grantRequestedPermissions(splash);
        Activity home = AppStarter.followTo(splash, HomeActivity.class);
        Await.until(() -> AppStarter.firstList(home.getWindow().getDecorView()) != null);
        ListView list = AppStarter.firstList(home.getWindow().getDecorView());
        // The row is searched for again on each poll, because the list fills after it first
        // appears.
        Await.until(() -> row(list, "示例城地铁三号线年内开通") != null);
        row(list, "示例城地铁三号线年内开通").performClick();
        Activity article = AppStarter.followTo(home, NewsDetailService.NewsDetailActivity.class);
        WebView web = pageOf(article);
        // The page ends on the local template file. The template must exist in TEMPLATE_DIR, and
        // the article's data must have been written to articleJson.js beside it.
        Await.until(() -> String.valueOf(last(web)).endsWith("/localClientTemplate/content_template.html"));
        File folder = new File(article.getFilesDir(), NewsDetailService.TEMPLATE_DIR);
        assertTrue(new File(folder, "content_template.html").exists());
        assertTrue(ColumnFileCache.readFile(new File(folder, "articleJson.js")).contains("设站18座"));

        pageLoaded(web);
        TextView comments = article.findViewById(R.id.tv_detailed_comment_num);
        // The comment count and the page's follow call come only after pageLoaded; the wait needs
        // both the count of 3 and changeFollowImg(0).
        Await.until(() -> "3".equals(comments.getText().toString()) && "javascript:changeFollowImg(0)".equals(last(web)));

        link(web, "praiseclick://");
        TextView praises = article.findViewById(R.id.tv_detail_praise_num);
        // One praise link raises the count to 9, tells the page isPraised(true), and leaves
        // exactly one praise in the store.
        Await.until(() -> "9".equals(praises.getText().toString()));
        assertEquals("javascript:isPraised(true)", last(web));
        assertEquals(1, server.store().records(Store.PRAISES).size());

        link(web, "showauthorlist://");
        Activity author = AppStarter.followTo(article, MyFocusDetaileActivity.class);
        // The author link opens the author's screen, which must list both the name and the title.
        assertTrue(AppStarter.texts(author.getWindow().getDecorView()).containsAll(Arrays.asList("李记者", "本报记者")));

        link(web, "imageclick://http://127.0.0.1:18089/images/article_1001_0.png");
        Activity images = AppStarter.followTo(article, ImageViewActivity.class);
        // The viewer of this single picture reads 1/1 and shows the praise given above, with the
        // praised label and 9. The test's steps therefore depend on their order.
        assertEquals(Arrays.asList("1/1", "示例城地铁三号线年内开通", "已赞", "9", "分享"),
                AppStarter.texts(images.getWindow().getDecorView()));

        // The tag goes in percent-encoded, and the search screen must show a matching result.
        link(web, "articletag:///%E5%9C%B0%E9%93%81");
        Activity search = AppStarter.followTo(article, SearchNewsActivity.class);
        Await.until(() -> AppStarter.texts(search.getWindow().getDecorView()).contains("视频：三号线试乘体验"));

        // A vote row asks a signed-out reader to log in first.
        row(list, "年度民生实事投票开始").performClick();
        AppStarter.followTo(home, NewLoginActivity.class);
    }

    /** Signed in: collect the article, follow its author, and set the font size in the "more" panel. */
    @Test
    public void signedInReaderCollectsFollowsAndSetsTheFontSize() {
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"username\":\"13800000001\",\"nickname\":\"示例用户\"}}");
        ReaderApplication.isLogin = true;
        Activity article = open(1001);
        WebView web = pageOf(article);
        View collect = article.findViewById(R.id.img_btn_detail_collect);
        // Waits for both a clickable collect button and the page's follow call before tapping.
        Await.until(() -> collect.isClickable() && "javascript:changeFollowImg(0)".equals(last(web)));

        collect.performClick();
        // A stored collect swaps the button for its cancel twin, and the record carries newsId
        // 1001.
        Await.until(() -> article.findViewById(R.id.img_btn_detail_collect_cancle).getVisibility() == View.VISIBLE);
        assertEquals("1001", server.store().records(Store.COLLECTIONS).get(0).get("newsId").getAsString());

        link(web, "relatedauthor://1");
        Await.until(() -> "javascript:changeFollowImg(1)".equals(last(web)));
        assertEquals(1, server.store().records(Store.FOLLOWS).size());

        tap(article, R.id.lldetail_more);
        // The more panel is a PopupWindow, reached as the application shadow's latest popup.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_fontsize).performClick();
        View sizes = ShadowDialog.getLatestDialog().findViewById(R.id.custom_view);
        // The size bar has no width until it is laid out, and the touch below is placed by that
        // width.
        Await.until(() -> sizes.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x = width, y = 1 lands at the bar's right end. It picks the size sent to
        // the page as '10' and cached as "10".
        sizes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sizes.getWidth(), 1, 0));
        assertEquals("javascript:changeFontSize('10')", last(web));
        assertEquals("10", CacheManager.getInstance(article).getAsString("detailFontSize_siteID_" + ReaderApplication.siteId));

        // Undo both; the next article opens at the size picked here.
        tap(article, R.id.img_btn_detail_collect_cancle);
        // The cancel tap must bring back the collect button and empty COLLECTIONS.
        Await.until(() -> collect.getVisibility() == View.VISIBLE);
        assertTrue(server.store().records(Store.COLLECTIONS).isEmpty());
        link(web, "relatedauthor://1");
        Await.until(() -> server.store().records(Store.FOLLOWS).isEmpty());
        assertEquals("javascript:changeFontSize('10')", last(pageOf(open(1002))));  // as the page comes in
    }

    /** The page's own links and the "more" panel: read aloud, media, a related article, shares, night. */
    @Test
    public void pageReadsAloudPlaysMediaOpensRelatedAndShares() {
        Activity article = open(1001);
        WebView web = pageOf(article);
        link(web, "audio://");
        View panel = article.findViewById(R.id.ll_detail_audio);
        // Lets the read-aloud start, which comes a step later, show its toast.
        later();
        assertTrue(ShadowToast.showedToast("开始播放"));
        tap(article, R.id.news_detail_audio_pause);
        assertTrue(ShadowToast.showedToast("暂停播放"));
        tap(article, R.id.news_detail_audio_resume);
        assertTrue(ShadowToast.showedToast("继续播放"));
        tap(article, R.id.news_detail_audio_cancel);
        assertEquals(View.GONE, panel.getVisibility());

        link(web, "videoclick://http://127.0.0.1:18089/media/video_1201.mp4");
        assertEquals(View.VISIBLE, article.findViewById(R.id.video_videoview).getVisibility());
        link(web, "videoclick://http://127.0.0.1:18089/media/a.mp3");
        assertEquals(View.VISIBLE, article.findViewById(R.id.video_audioview).getVisibility());
        // The file type in the link picks the player: an .mp4 shows the video view, and an .mp3
        // shows the audio view and hides the video view.
        assertEquals(View.GONE, article.findViewById(R.id.video_videoview).getVisibility());

        more(article, R.id.popwindow_wechat);
        // The WeChat entry sends an event to the stub; the test waits for its record and then
        // checks the article id.
        Await.until(() -> !server.store().records("events").isEmpty());
        assertEquals("1001", server.store().records("events").get(0).get("articleId").getAsString());
        more(article, R.id.popwindow_copy_url);
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied address is shareBaseUrl, then the article id, then the site parameter:
        // /1001?siteID=1.
        assertEquals(ReaderApplication.shareBaseUrl + "/1001?siteID=1", clip.getPrimaryClip().getItemAt(0).getText());
        more(article, R.id.popwindow_more_share);
        // The system share goes through a chooser, and the text of the intent inside it starts
        // with the title and a line break.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("示例城地铁三号线年内开通\n"));
        more(article, R.id.popwindow_night);
        assertTrue(app().getSharedPreferences("NightModeMsg", 0).getBoolean("nightState", false));
        assertTrue(article.findViewById(R.id.view_nightmode_mask).isShown());  // shaded at once

        link(web, "relatedarticle:///1002.js");
        Activity related = AppStarter.followTo(article, NewsDetailService.NewsDetailActivity.class);
        // The second detail screen reads the saved night setting, so it must start shaded; turning
        // night off there hides its mask.
        assertTrue(related.findViewById(R.id.view_nightmode_mask).isShown());  // the next article is shaded
        more(related, R.id.popwindow_night);
        assertFalse(related.findViewById(R.id.view_nightmode_mask).isShown());
        // Both screens write into the same template directory, so once the related article loads,
        // articleJson.js holds its data instead of the first one's.
        Await.until(() -> ColumnFileCache.readFile(new File(related.getFilesDir(),
                NewsDetailService.TEMPLATE_DIR + "/articleJson.js")).contains("老城区改造首批项目启动"));
    }

    /** Writing a comment: the login screen unless the site allows anonymous ones; none where it closes them. */
    @Test
    public void commentBarFollowsTheSiteRules() {
        ReaderApplication application = (ReaderApplication) app();
        // Gson's fromJson on a string reads leniently, so unquoted keys and single quotes parse.
        // siteConfig is replaced before each open(), so each article reads the rule set just above
        // it.
        application.siteConfig = new Gson().fromJson("{discuss:{auditType:'0',showAnonymous:false}}", ConfigResponse.SiteConfig.class);
        Activity article = open(1001);
        article.findViewById(R.id.img_btn_comment_publish).performClick();
        // With anonymous comments off and no reader signed in, the publish tap starts the login
        // screen.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        application.siteConfig = new Gson().fromJson("{discuss:{auditType:'0',showAnonymous:true}}", ConfigResponse.SiteConfig.class);
        article = open(1001);
        later();
        article.findViewById(R.id.img_btn_comment_publish).performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        ((EditText) bar.findViewById(R.id.comment_dialog_input)).setText("匿名说一句");
        bar.findViewById(R.id.comment_dialog_send).performClick();
        // With anonymous comments on, the tap opens the comment dialog instead, and the sent text
        // becomes a new record, bringing the store to 7 comments.
        Await.until(() -> server.store().records(Store.COMMENTS).size() == 7);

        application.siteConfig = new Gson().fromJson("{discuss:{auditType:'2'}}", ConfigResponse.SiteConfig.class);
        article = open(1001);
        // auditType '2' leaves the publish and comment-view buttons INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, article.findViewById(R.id.img_btn_comment_publish).getVisibility());
        assertEquals(View.INVISIBLE, article.findViewById(R.id.img_btn_commont_viewer).getVisibility());
    }

    /** The page and presenter an article gets: by its column's style, else by its article type. */
    @Test
    public void columnStyleAndArticleTypePickThePage() {
        Column interaction = new Column();
        interaction.setColumnId(20);
        interaction.setColumnStyle(5001);
        // Column 20 with style 5001 gives blog.html and the ColumnDetailPresenter, with the
        // collect layout hidden.
        NewsDetailService.NewsDetailActivity post = start(new Intent().putExtra("news_id", 1001).putExtra("column", interaction));
        Await.until(() -> String.valueOf(last(pageOf(post))).endsWith("/localClientTemplate/blog.html"));
        assertTrue(post.presenter instanceof ColumnDetailPresenter);
        assertEquals(View.GONE, post.findViewById(R.id.collect_layout).getVisibility());

        // With no column but articleType 101, the page is qaPage.html and the presenter is of
        // another type.
        NewsDetailService.NewsDetailActivity qa = start(new Intent().putExtra("news_id", 1001).putExtra("articleType", "101"));
        Await.until(() -> String.valueOf(last(pageOf(qa))).endsWith("/localClientTemplate/qaPage.html"));
        assertFalse(qa.presenter instanceof ColumnDetailPresenter);
    }

    /** A praise the server refuses leaves the count; a collect it refuses leaves the button. */
    @Test
    public void refusedPraiseAndCollectChangeNothing() {
        CacheManager.getInstance(app()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");
        Activity article = open(1001);
        WebView web = pageOf(article);
        TextView praises = article.findViewById(R.id.tv_detail_praise_num);
        link(web, "praiseclick://");
        Await.until(() -> "9".equals(praises.getText().toString()));
        link(web, "praiseclick://");
        // open() starts the count at 8, so the first praise shows 9. The second praise is refused
        // with a toast, the count stays 9, and the store keeps one praise.
        Await.until(() -> ShadowToast.showedToast("点赞失败，请稍后重试"));
        assertEquals("9", praises.getText().toString());
        assertEquals(1, server.store().records(Store.PRAISES).size());
        assertEquals("javascript:isPraised(true)", last(pageOf(open(1001))));  // opened again: the page shows it praised

        CacheManager.getInstance(app()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"member\":{\"uid\":\"4242\",\"userid\":\"54242\"}}");
        ReaderApplication.isLogin = true;
        article = open(1002);
        View collect = article.findViewById(R.id.img_btn_detail_collect);
        Await.until(collect::isClickable);
        tap(article, R.id.img_btn_detail_collect);
        Await.until(() -> ShadowToast.showedToast("收藏接口异常"));
        // After the refusal toast the collect button is still visible, so no swap to the cancel
        // button took place.
        assertEquals(View.VISIBLE, collect.getVisibility());
    }

    /** A gallery row as NewsListAdapter opens it: the article's pictures; a live comment's pictures. */
    @Test
    public void galleryArticleShowsItsPictures() {
        Intent intent = new Intent().putExtra("news_id", 1003).putExtra("column_id", 12)
                .putExtra("countPraise", 12).putExtra("title", "图集：春日花海").putExtra("fullNodeName", "要闻");
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.image_view_pager);
        Await.until(() -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.image_view_index)).getText().toString());
        // The praise count shows the countPraise extra of 12, and article 1003 has 3 pictures, so
        // the index starts at 1/3.
        assertEquals("12", ((TextView) activity.findViewById(R.id.image_view_praise_num)).getText().toString());

        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:18089/images/a.png", "http://127.0.0.1:18089/images/b.png"));
        Intent comment = new Intent().putStringArrayListExtra("urls", urls).putExtra("position", 1);
        Activity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, comment).setup().get();
        // position is zero-based and the index one-based, so position 1 of 2 URLs reads 2/2.
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.image_gallery_index)).getText().toString());
    }

    /** A special row as NewsListAdapter opens it: each sub-column with its articles. */
    @Test
    public void specialTopicListsItsSections() {
        Intent intent = new Intent().putExtra("specialnodeid", "300").putExtra("title", "专题：老城区改造")
                .putExtra("newsid", 1004).putExtra("fullNodeName", "要闻");
        Activity special = Robolectric.buildActivity(XHSpecialActivity.class, intent).setup().get();
        // Waits for one article text, then checks that the topic's heading, both section names and
        // another article are shown.
        Await.until(() -> AppStarter.texts(special.getWindow().getDecorView()).contains("首个改造小区加装电梯完工"));
        assertTrue(AppStarter.texts(special.getWindow().getDecorView()).containsAll(
                Arrays.asList("老城区改造的规划和进展", "规划", "老城区改造规划公示", "进展")));
    }

    /** A pushed link as ReceiveGeTuiData opens it: the address with the reader's data appended. */
    @Test
    public void linkPageLoadsItsAddress() {
        Intent intent = new Intent().putExtra("theNewsID", 1007).putExtra("URL", "http://127.0.0.1:18089/other/welfare.html");
        Activity link = Robolectric.buildActivity(LinkWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) link.findViewById(R.id.fl_web_view)).getChildAt(0);
        // The loaded URL is the assertion message, so a failure shows what was loaded; the
        // reader's data follows ?data=.
        assertTrue(last(web), last(web).startsWith("http://127.0.0.1:18089/other/welfare.html?data="));
    }

    private static NewsDetailService.NewsDetailActivity start(Intent intent) {
        // Returns the concrete activity type so that tests can read its presenter.
        return Robolectric.buildActivity(NewsDetailService.NewsDetailActivity.class, intent).setup().get();
    }

    /** An article as a home row opens it, with its page in. */
    private static Activity open(int newsId) {
        // The extras a home row sends; countPraise 8 is the base the praise tests count from.
        Activity article = start(new Intent().putExtra("news_id", newsId).putExtra("column_id", 12)
                .putExtra("countPraise", 8).putExtra("fullNodeName", "要闻"));
        WebView web = pageOf(article);
        // Waits for the template URL first, because pageLoaded passes last(web) as the finished
        // page.
        Await.until(() -> String.valueOf(last(web)).endsWith("content_template.html"));
        pageLoaded(web);
        return article;
    }

    /** Lets a second pass: taps a moment apart, timed steps run. */
    private static void later() {
        // Runs everything the main looper has due within the next second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap on a bound button (ButterKnife takes one tap a frame). */
    private static void tap(Activity activity, int id) {
        // Idling first lets the frame end before the click, so back-to-back taps in a test each
        // register.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    /** A tap on an entry of the page's "more" panel. */
    private static void more(Activity article, int entry) {
        tap(article, R.id.lldetail_more);
        // The popup is the application's latest PopupWindow, so it must be the one the more button
        // just opened.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static WebView pageOf(Activity article) {
        ViewGroup holder = article.findViewById(R.id.layout_newdetail);
        // The WebView is taken to be the holder's last child; a view added after it would be
        // returned instead.
        return (WebView) holder.getChildAt(holder.getChildCount() - 1);
    }

    private static String last(WebView web) {
        // Also records javascript: URLs the screen loads, which is how calls such as
        // isPraised(true) are seen.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** What the web engine reports once the page is in. */
    private static void pageLoaded(WebView web) {
        // Plays both callbacks the engine gives at the end of a load: the client's finished call
        // with the current URL, then the chrome client's progress of 100.
        shadowOf(web).getWebViewClient().onPageFinished(web, last(web));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    /** A tap on a link of the page. */
    private static void link(WebView web, String url) {
        // Whether the client took the URL is ignored; the effect is checked on the screen or in
        // the store.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    public static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a fresh view for every adapter position, so off-screen rows count
            // too, and header and footer positions are included. A click on the returned view
            // reaches only the listener set on that row view itself, not the list's item click.
            View row = list.getAdapter().getView(i, null, list);
            if (AppStarter.texts(row).contains(title)) {
                return row;
            }
        }
        // Null when no row holds the title, which callers poll for.
        return null;
    }
}
